/*
 * Keeps, under the map's lock, the java.util.Timer task now standing for each spec; scheduling
 * cancels the old task first, a one-shot task drops its own entry before calling wentOff, and a
 * repeating one stays until descheduled.
 */
package com.sun.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The timer PTimer.getTimer() hands out. One daemon thread serves every spec; scheduling a spec that
 * is already scheduled starts it over from now.
 */
class DefaultPTimer extends PTimer {
  private static final long GRANULARITY = 1;
  private static final long MIN_REPEAT_INTERVAL = 1;

  private final Timer timer = new Timer("PTimer", true);
  private final java.util.HashMap tasks = new java.util.HashMap();

  DefaultPTimer() {
    super();
  }

  public long getGranularity() {
    return GRANULARITY;
  }

  public long getMinRepeatInterval() {
    return MIN_REPEAT_INTERVAL;
  }

  public void schedule(PTimerSpec spec) {
    try {
      scheduleTimerSpec(spec);
    } catch (PTimerScheduleFailedException e) {
      // Wraps the checked failure, so a repeating spec under 1 ms fails here as an
      // IllegalArgumentException with the same message.
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public PTimerSpec scheduleTimerSpec(final PTimerSpec spec) throws PTimerScheduleFailedException {
    long time = spec.getTime();
    final boolean repeat = spec.isRepeat();
    if (repeat && time < MIN_REPEAT_INTERVAL) {
      throw new PTimerScheduleFailedException("repeat interval " + time + " ms is below "
          + MIN_REPEAT_INTERVAL + " ms");
    }
    synchronized (tasks) {
      deschedule(spec);
      TimerTask task = new TimerTask() {
        public void run() {
          if (!repeat) {
            synchronized (tasks) {
              // A cancel cannot stop a run that has already started, so a one-shot task checks
              // that it is still the spec's current task; a stale run returns without calling
              // wentOff.
              if (tasks.get(spec) != this) {
                return;
              }
              tasks.remove(spec);
            }
          }
          try {
            spec.wentOff(DefaultPTimer.this);
          } catch (RuntimeException e) {
            // one spec's failure must not stop the timer's thread for all the others
            e.printStackTrace();
          }
        }
      };
      tasks.put(spec, task);
      if (repeat) {
        timer.schedule(task, time, time);
      } else {
        // Negative delays are clamped to 0, since Timer.schedule rejects them; a time of -5 goes
        // off at once.
        timer.schedule(task, Math.max(time, 0));
      }
    }
    return spec;
  }

  public void deschedule(PTimerSpec spec) {
    synchronized (tasks) {
      TimerTask task = (TimerTask) tasks.remove(spec);
      if (task != null) {
        task.cancel();
      }
    }
  }
}
