/*
 * Forwards tagged user events to native methods; float and double values travel as raw IEEE bit
 * patterns through the int and long overloads.
 */
package com.dratelio.vm;

public class Event {

  public static native void genClassUser(int Tag, Class Cl);
  public static void genIntUser(int Tag, float Value) {
    // For example, 1.0f reaches the native call as 0x3F800000.
    genIntUser(Tag, Float.floatToIntBits(Value));
  }
  public static native void genIntUser(int Tag, int Value);
  public static void genLongUser(int Tag, double Value){
    genLongUser(Tag, Double.doubleToLongBits(Value));
  }
  public static native void genLongUser(int Tag, long Value);
  public static native void genObjectUser(int Tag, Object obj);
  public static native void genStringUser(int Tag, String Value);
  public static native void genUser(int Tag);
}
