package com.sun.util;

/**
 * What a PTimer is asked to do: go off a number of milliseconds after it is scheduled, and, if it
 * repeats, every that many milliseconds after, until it is descheduled. The timer calls wentOff
 * each time; a program overrides it.
 */
public class PTimerSpec {
  private long time;
  private boolean repeat;

  public PTimerSpec() {
    super();
  }

  /** The delay before the first go-off, and the interval between go-offs of a repeating spec. */
  public void setTime(long time) {
    this.time = time;
  }

  public long getTime() {
    return time;
  }

  public void setRepeat(boolean repeat) {
    this.repeat = repeat;
  }

  public boolean isRepeat() {
    return repeat;
  }

  /** Called by the timer, on its own thread, each time this spec goes off. */
  public void wentOff(PTimer timer) {
  }
}
