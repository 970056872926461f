/*
 * Passes diagnostic messages to a native sink and, if that throws, prints them to standard error
 * instead.
 */
package com.dratelio.vm;

public class Diagnostic {

  static private boolean nativeFailedBefore = false;
  static private native void sendMsg(String message);
  
  static public void printMsg(String message) {
    if (message != null) {
      try {
        sendMsg(message);
      }
      catch (Exception e) {
        // The failure notice is printed only on the first failure.
        if (!nativeFailedBefore) {
          System.err.println("Diagnostic Subsytem Failure - "+e);
        }
        System.err.println(message);
        nativeFailedBefore = true;
      }
    }
  }
}
