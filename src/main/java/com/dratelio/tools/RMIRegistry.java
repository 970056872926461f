/*
 * Starts an RMI registry on a port given as the first argument, or on Registry.REGISTRY_PORT, then
 * keeps the main thread blocked for good.
 */
package com.dratelio.tools;

import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Starts an RMI registry on the given port (1099 by default) and then
 * waits forever.
 */
public class RMIRegistry {
    
    public static void main( String[] args ) throws RemoteException{
        
        int port = Registry.REGISTRY_PORT;

        if ( args.length > 0 ) {
            try{
                port = Integer.parseInt( args[0] );
            }
            catch ( NumberFormatException e ){
                // A bad port prints a message and returns before any registry is created.
                System.out.println("Port must be a number.");
                return;
            }
        }
        
        System.setSecurityManager( new RMISecurityManager() );

        LocateRegistry.createRegistry( port );

        final Object mutex = new Object();
        synchronized( mutex ) {
            // Nothing notifies mutex, so wait ends only through an interrupt or a spurious
            // wake-up, and the loop goes straight back to waiting.
            while ( true ) {
                try {
                    mutex.wait();
                }
                catch ( InterruptedException e ) {
                }
            }
        }
        
    }
    
}
