/*
 * Declares two native methods with no arguments or Java-side state.
 */
package com.dratelio.vm;

public class JVMPI {

  public static native void dumpData();
  public static native void resetData();
}
