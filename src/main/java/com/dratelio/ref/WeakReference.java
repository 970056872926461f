package com.dratelio.ref;

/** A reference that does not keep its referent alive. */
public class WeakReference extends Reference {

  public WeakReference(Object referent) {
    super(referent);
  }

  public WeakReference(Object referent, ReferenceQueue q) {
    super(referent, q);
  }
}
