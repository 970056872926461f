package sun.rmi.server;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Provides the functionality for the RMI runtime to load classes that
 * cannot be resolved locally.
 */
public class LoaderHandler implements java.rmi.server.LoaderHandler {

    /**
     * Returns the codebase of the given loader if it is an RMIClassLoader,
     * otherwise null.
     */
    public Object getSecurityContext(ClassLoader loader) {
	if (loader != null && loader instanceof RMIClassLoader) {
	    return ((RMIClassLoader)loader).getCodeBase();
	}
	return null;
    }

    /**
     * Load a class from a local class loader.
     */
    public Class loadClass(String name)
        throws MalformedURLException, ClassNotFoundException
    {
        RMIClassLoader loader = RMIClassLoader.getLocalLoader();
        if (loader != null) {
            return(loader.loadClass(name));
	} else {
	    return(Class.forName(name));
	}
    }

    /**
     * Load a class from an arbitrary URL.
     */
    public Class loadClass(URL codebase,String name)
        throws MalformedURLException, ClassNotFoundException
    {
        if (codebase == null) {
	    throw new MalformedURLException("null URL");
	}
	RMIClassLoader loader = RMIClassLoader.getClassLoader(codebase);
	return loader.loadClass(name);
    }
}
