/*
 * Static helpers that read and write 2- and 4-byte integers at an offset in a byte array, low byte
 * first (LSB) or high byte first (MSB).
 */
package com.dratelio.util;

/**
 * Provides an set of statically-accessible utility functions that deal with the
 * conversion of bytes.
 */
public class ByteConverter {

  public static int LSBToInt(byte[] data, int offset) {
    // Masking with 0xFF stops a negative byte from sign-extending into the upper bits; the top
    // byte needs no mask because shifting by 24 pushes those bits out.
    int a = (data[offset]&0xFF);
    int b = (data[offset+1]&0xFF)<<8;
    int c = (data[offset+2]&0xFF)<<16;
    int d = (data[offset+3])<<24;

    // Example: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
    return a|b|c|d;
  }

  public static short LSBToShort(byte[] data, int offset) {
    int a = (data[offset]&0xFF);
    int b = data[offset+1]<<8;

    // Sign bits carried in from the high byte lie above bit 15 and are dropped by the short cast.
    return (short)(a|b);
  }

  public static int MSBToInt(byte[] data, int offset) {
    int a = (data[offset])<<24;
    int b = (data[offset+1]&0xFF)<<16;
    int c = (data[offset+2]&0xFF)<<8;
    int d = (data[offset+3]&0xFF);

    return a|b|c|d;
  }

  public static short MSBToShort(byte[] data, int offset) {
    int a = data[offset]<<8;
    int b = (data[offset+1]&0xFF);

    return (short)(a|b);
  }

  public static void intToLSB(int value, byte[] data, int offset) {
    // The byte cast keeps only the low 8 bits of each shifted value.
    data[offset]   = (byte) value;
    data[offset+1] = (byte) (value >> 8);
    data[offset+2] = (byte) (value >> 16);
    data[offset+3] = (byte) (value >> 24);
  }

  public static void intToMSB(int value, byte[] data, int offset) {
    data[offset]   = (byte) (value >> 24);
    data[offset+1] = (byte) (value >> 16);
    data[offset+2] = (byte) (value >> 8);
    data[offset+3] = (byte) value;
  }

  public static void shortToLSB(short value, byte[] data, int offset) {
    data[offset]    = (byte) value;
    data[offset+1]  = (byte) (value >> 8);
  }

  public static void shortToMSB(short value, byte[] data, int offset) {
    data[offset]   = (byte) (value >> 8);
    data[offset+1] = (byte) value;
  }
  
}
