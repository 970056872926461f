package com.dratelio.ref;

/**
 * The base of the library's references. The referent is held weakly by the host's collector; when
 * it is collected, the reference is handed to enqueueViaGC, which puts it on its queue, if any.
 */
public abstract class Reference {

  /** Holds the referent for the collector; null once cleared. */
  private volatile java.lang.ref.WeakReference holder;
  private ReferenceQueue queue;
  private boolean enqueued;

  Reference(Object referent) {
    this(referent, null);
  }

  Reference(Object referent, ReferenceQueue queue) {
    this.queue = queue;
    if (referent != null) {
      holder = new Collected(referent, this);
    }
  }

  public Object get() {
    java.lang.ref.WeakReference h = holder;
    return (h == null) ? null : h.get();
  }

  public void clear() {
    holder = null;
  }

  public synchronized boolean isEnqueued() {
    return enqueued;
  }

  /**
   * Puts this reference on its queue once. Returns false when it has no queue or was already
   * queued.
   */
  public boolean enqueue() {
    ReferenceQueue q;
    synchronized (this) {
      if (queue == null || enqueued) {
        return false;
      }
      enqueued = true;
      q = queue;
    }
    q.nqRef(this);
    return true;
  }

  /** Called when the collector has found the referent unreachable. */
  void enqueueViaGC() {
    enqueue();
  }

  /** The collector's queue, drained by one daemon thread that runs enqueueViaGC. */
  private static final java.lang.ref.ReferenceQueue collected = new java.lang.ref.ReferenceQueue();

  private static final class Collected extends java.lang.ref.WeakReference {
    /** Strong, so that the library reference lives until its referent is collected. */
    private final Reference owner;

    Collected(Object referent, Reference owner) {
      super(referent, collected);
      this.owner = owner;
    }
  }

  static {
    Thread t = new Thread("Reference Handler") {
      public void run() {
        for (;;) {
          try {
            Collected c = (Collected) collected.remove();
            if (c.owner.holder == c) {
              c.owner.enqueueViaGC();
            }
          } catch (InterruptedException e) {
            // keep serving the queue
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }
}
