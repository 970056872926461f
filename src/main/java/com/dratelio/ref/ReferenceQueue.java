/*
 * A FIFO queue of Reference objects held in a growable circular array, all guarded by one private
 * lock object. nqRef appends and wakes every waiting thread; poll, remove() and remove(millis)
 * take from the front through dqRef; contains scans the live range. An empty queue is marked by
 * out == -1, and a full one by in == out while out is not -1.
 */
package com.dratelio.ref;

/*
 * The queue is a circular buffer that doubles in size when full.
 * An 'out' index of -1 means the queue is empty.
 */

public class ReferenceQueue {

  /**
   * Holds live entries from out up to, but not including, in, wrapping at the end; nqRef replaces
   * it with an array twice the size when full.
   */
  private Reference [] fifo = new Reference [2];
  private int out = -1, in = 0;

  /**
   * Monitor for every read and write of fifo, out and in, and the object remove() waits on.
   */
  private Object queue = new Object();

  boolean contains(Reference ref) {
    synchronized (queue) {
      if (this.out < 0) {
        return false;
      }

      // Starting at the head, the do-while checks at least one slot, so a full buffer (in == out)
      // is still scanned all the way around.
      int out = this.out;
      Reference[] fifo = this.fifo;
      int size = fifo.length;
      do {
        if (fifo [out] == ref) {
          return true;
        }

        out += 1;
        if (out >= size) {
          out = 0;
        }
      } while (out != in);

      return false;
    }
  }

  /**
   * Callers must hold the queue lock; poll and both remove methods do.
   */
  private Reference dqRef() {
    if (out == -1) {
      return null;
    }

    int out = this.out;
    Reference[] fifo = this.fifo;
    Reference ref = fifo [out];
    fifo [out] = null;

    if (++out >= fifo.length) {
      out = 0;
    }

    // Catching up to in means the last entry was taken, so the queue is marked empty; in keeps its
    // stale value until nqRef resets both indices.
    if (out == in) {
      out = -1;
    }

    this.out = out;
    return ref;
  }

  void nqRef(Reference ref) {
    /* Only to be called by the system */
    synchronized (queue) {
      Reference [] fifo = this.fifo;
      // An empty queue restarts at slot 0 whatever the old indices were.
      if (this.out == -1) {
        this.out = 0;
        this.in = 1;
        fifo [0] = ref;

      } else if (this.in != this.out) {
        /* room left in the buffer */
        fifo [in] = ref;
        if (++in >= fifo.length) {
          in = 0;
        }

      } else {
        /* buffer full, copy into one twice the size and append */
        int size = fifo.length;
        // Example: length 2 with out = 1 and in = 1 copies fifo[1] and then fifo[0] into
        // grow[0..1], puts ref in grow[2], and sets out = 0, in = 3 in a length-4 array.
        Reference[] grow = new Reference [size<<1];
        int old_out = out;
        int i = 0;

        do {
          grow [i++] = fifo [old_out++];
          if (old_out >= size) {
            old_out = 0;
          }
        } while (old_out != in);

        grow [i++] = ref;

        out = 0;
        in = i;
        this.fifo = grow;
      }

      // Wakes every thread blocked in remove; each then tries dqRef, and any that finds nothing
      // waits again.
      queue.notifyAll();
    }
  }

  public Reference poll() {
    synchronized (queue) {
      return dqRef();
    }
  }

  public Reference remove() throws InterruptedException {
    synchronized (queue) {
      Reference ref = dqRef();

      if (ref != null) {
        return ref;
      }

      do {
        // A timeout of 0 waits until notified; the loop covers wake-ups that find the queue
        // already emptied.
        queue.wait(0);
        ref = dqRef();
      } while (ref == null);

      return ref;
    }
  }

  public Reference remove(long millis) throws IllegalArgumentException, InterruptedException {
    if (millis < 0) {
      throw new IllegalArgumentException();
    }
    // A zero timeout means wait without limit.
    if (millis == 0) {
      return remove();
    }

    synchronized (queue) {
      Reference ref = dqRef();
      if (ref != null) {
        return ref;
      }

      long now = System.currentTimeMillis();
      long end = now + millis;

      do {
        // Waits only for the time left, recomputed after each wake-up, so the whole call lasts
        // about millis in total.
        queue.wait(end - now);
        ref = dqRef();
        if (ref != null) {
          return ref;
        }

        now = System.currentTimeMillis();
      } while (end > now);

     return null;
    }
  }
    
}
