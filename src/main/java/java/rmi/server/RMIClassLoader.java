package java.rmi.server;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads classes for the RMI runtime through its LoaderHandler
 * (sun.rmi.server.LoaderHandler).
 */
public class RMIClassLoader {

    private static final LoaderHandler handler =
	new sun.rmi.server.LoaderHandler();

    private RMIClassLoader() {
    }

    /**
     * Loads a class through the loader of the local codebase
     * (java.rmi.server.codebase), or else by Class.forName.
     */
    public static Class loadClass(String name)
	throws MalformedURLException, ClassNotFoundException
    {
	return handler.loadClass(name);
    }

    /**
     * Loads a class from the given codebase URL.
     */
    public static Class loadClass(URL codebase, String name)
	throws MalformedURLException, ClassNotFoundException
    {
	return handler.loadClass(codebase, name);
    }

    /**
     * The codebase of the loader if it is the RMI runtime's, else null.
     */
    public static Object getSecurityContext(ClassLoader loader) {
	return handler.getSecurityContext(loader);
    }
}
