package sun.rmi.server;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.StubNotFoundException;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;

/**
 * Stubs for remote objects: the stub class of a remote class, and the
 * stub that stands for an exported object when it is marshalled.
 */
public final class RemoteProxy {

    private RemoteProxy() {
    }

    /**
     * Returns an instance of className + "_Stub" that makes its calls
     * through the given reference.
     */
    public static Remote getStub(String className, RemoteRef ref)
	throws StubNotFoundException
    {
	String stubName = className + "_Stub";
	try {
	    Class cl = Class.forName(stubName);
	    return (Remote) cl.getConstructor(new Class[] { RemoteRef.class })
		.newInstance(new Object[] { ref });
	} catch (Exception e) {
	    throw new StubNotFoundException("Stub class not found: " + stubName, e);
	}
    }

    /**
     * Returns the stub of an exported remote object; any other object
     * (an object not exported, or already a stub) is returned as it is.
     */
    public static Object getProxy(Remote obj) {
	try {
	    return RemoteObject.toStub(obj);
	} catch (NoSuchObjectException e) {
	    return obj;
	}
    }
}
