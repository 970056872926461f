/*
 * Hands an object and an integer tag to one native method.
 */
package com.dratelio.vm;

public class JVMDI {

  public static native void userEvent(Object data, int etag);
 
}
