package com.dratelio.ref;

public class PhantomReference extends Reference {

  public PhantomReference(Object target, ReferenceQueue q) {
    super (target, q);
  }

  /**
   * get always returns null, so the referent can never be reached through a phantom reference.
   */
  @Override
  public Object get() {
    /* We don't let them see the thing in a phantom reference */
    return null;
  }

  @Override
  void enqueueViaGC() {
    /* Only to be called by the system */
    enqueue();
  }
  
}
