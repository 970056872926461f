/*
 * Exposes only native static methods, so every setting here takes effect in native code, not Java
 * state.
 */
package com.dratelio.vm;

public class GCControl {

  public static native void compactNext();
  public static native void gcEnabled(boolean value);
  public static native void gcSynchronous(boolean value);
  public static native void compactionControl(int mode);
  public static native void compactionRate(int rate);
  public static native void compactionTuning(int reserve, int nobjects, 
              int headmin, int tailmin);
}
