/*
 * Abstract timer whose getTimer lazily creates one shared DefaultPTimer; subclasses schedule and
 * deschedule PTimerSpec objects.
 */
package com.sun.util;

public abstract class PTimer {
  private static PTimer defaultTimer = null; 
  
  public PTimer() {
    super();
  }  

  public abstract void deschedule(PTimerSpec spec);  
  public abstract long getGranularity();
  public abstract long getMinRepeatInterval();

  /**
   * Returns the shared timer, creating a DefaultPTimer on first use.
   */
  public static PTimer getTimer() {
    if (defaultTimer != null) {
      return defaultTimer;
    } else {
      // Locks on the PTimer Class object, loaded by loadClass on first use and cached in
      // timerClass.
      synchronized (timerClass != null ? timerClass 
          : (timerClass = loadClass("com.sun.util.PTimer"))) {
        // Rechecking under the lock stops two racing callers from each creating a DefaultPTimer.
        if (defaultTimer == null) {
          defaultTimer = new DefaultPTimer();
        }
        return defaultTimer;
      }
    }
  }    
    
  public abstract void schedule(PTimerSpec spec);    
  public abstract PTimerSpec scheduleTimerSpec(PTimerSpec spec) 
    throws PTimerScheduleFailedException;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException exc) {
      // A missing class surfaces as an Error, so callers need no checked exception.
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }

  static Class timerClass;
}
