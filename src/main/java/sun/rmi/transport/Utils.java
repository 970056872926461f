package sun.rmi.transport;

import java.security.AccessController;

import sun.security.action.GetBooleanAction;

/**
 * Helpers of the RMI runtime.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * True if the system property of that name is "true" (ignoring case).
     */
    public static boolean getBoolean(String name) {
	return ((Boolean) AccessController.doPrivileged(
	    new GetBooleanAction(name))).booleanValue();
    }
}
