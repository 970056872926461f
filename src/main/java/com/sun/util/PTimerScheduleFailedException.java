package com.sun.util;

/** Thrown when a timer cannot take a spec, e.g. one that repeats faster than it can go off. */
public class PTimerScheduleFailedException extends Exception {

  public PTimerScheduleFailedException() {
    super();
  }

  public PTimerScheduleFailedException(String s) {
    super(s);
  }
}
