package java.rmi.registry;

import java.rmi.RemoteException;

/**
 * Creates a registry on this host and obtains stubs for registries, through
 * the RMI runtime's RegistryHandler (sun.rmi.registry.RegistryHandler).
 * A host of null or "" is this host; a port of 0 or less is REGISTRY_PORT.
 */
public final class LocateRegistry {

    private static final RegistryHandler handler =
	new sun.rmi.registry.RegistryHandler();

    private LocateRegistry() {
    }

    public static Registry getRegistry() throws RemoteException {
	return getRegistry(null, Registry.REGISTRY_PORT);
    }

    public static Registry getRegistry(int port) throws RemoteException {
	return getRegistry(null, port);
    }

    public static Registry getRegistry(String host) throws RemoteException {
	return getRegistry(host, Registry.REGISTRY_PORT);
    }

    public static Registry getRegistry(String host, int port)
	throws RemoteException
    {
	return handler.registryStub(host, port);
    }

    /**
     * Creates and exports a registry on this host that accepts requests
     * on the given port.
     */
    public static Registry createRegistry(int port) throws RemoteException {
	return handler.registryImpl(port);
    }
}
