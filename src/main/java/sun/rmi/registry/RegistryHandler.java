package sun.rmi.registry;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.rmi.registry.Registry;
import java.rmi.server.ObjID;

import sun.rmi.server.RemoteProxy;
import sun.rmi.server.UnicastRef;
import sun.rmi.transport.LiveRef;
import sun.rmi.transport.tcp.TCPEndpoint;

/**
 * Provides a way for the RMI runtime to obtain an internal registry stub,
 * and for creating the actual registry.
 */
public class RegistryHandler implements java.rmi.registry.RegistryHandler {

    /**
     * Constructs the information but does not bind ports
     */
    public Registry registryImpl(int port) throws RemoteException
    {
        return new RegistryImpl(port);
    }

    /**
     * Return a proxy for the remote object registry.
     */
    public Registry registryStub(String host, int port)
	throws RemoteException, UnknownHostException {

	String className = "sun.rmi.registry.RegistryImpl";
	if (port <= 0)
	    port = Registry.REGISTRY_PORT;
	if (host == null || host.length() == 0) {
	    try {
		host = InetAddress.getLocalHost().getHostName();
	    } catch (Exception ignore) {
		host = "";
	    }
	}
	ObjID id = new ObjID(ObjID.REGISTRY_ID);
	TCPEndpoint ep = new TCPEndpoint(host, port);
	LiveRef lref = new LiveRef(id, ep, false);
	UnicastRef uref = new UnicastRef(lref);
	return (Registry) RemoteProxy.getStub(className, uref);
    }
}
