/*
 * Reads serialized objects for RMI, consuming one codebase annotation object from the stream
 * before it resolves each class descriptor. The writer must write exactly one such object per
 * class, as MarshalOutputStream.annotateClass does, or the stream falls out of step. Resolution
 * first tries the default ObjectInputStream lookup. It then tries an RMIClassLoader for the
 * annotated URL, or the local loader when the annotation is unusable or codebaseOnly is set.
 */
package sun.rmi.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;

import sun.rmi.transport.Utils;

public 
class MarshalInputStream extends ObjectInputStream
{
    /**
     * Read once, when the class is initialised. When true, codebase annotations are ignored and
     * only the local loader is used.
     */
    private static boolean codeBaseOnly =
	Utils.getBoolean("java.rmi.server.useCodebaseOnly");

    public MarshalInputStream(InputStream in) throws IOException, StreamCorruptedException {
        super(in);
    }

    /**
     * Loads a name through the given loader and also handles array descriptors. For "[[Lfoo.Bar;",
     * nbrack is 2: foo.Bar is loaded through cloader, and a zero-sized two-dimensional instance is
     * built only to obtain the class Bar[][].
     */
    private static Class loadClassFromLoader(String cname, ClassLoader cloader) 
        throws ClassNotFoundException
    {
        int nbrack = 0; 
        // Count leading '['
        // were there any dimensions?
        for (int i = 0; i < cname.length() && cname.charAt(i) == '['; i++)
            nbrack++;
        Class arrayclass = null;

        if (nbrack == 0)
	    return cloader.loadClass(cname);
        else
            // Array types
            if (cname.length() > nbrack && cname.charAt(nbrack) == 'L') { 
                int endOfRef = cname.indexOf(';',nbrack);
                // The ';' must be the last character. Any other shape, like primitive arrays such
                // as "[I", goes to Class.forName instead of cloader.
                if (endOfRef == cname.length() -1) {
                    // Object element type array
                    String tname = cname.substring(nbrack+1,endOfRef);
                    Class belemClass = cloader.loadClass(tname);
                    arrayclass = Array.newInstance(belemClass,new int[nbrack]).getClass();
                } else {
                    arrayclass = Class.forName(cname);
                }
            } else {
		arrayclass = Class.forName(cname);
            }
        return arrayclass;
    }

    protected Class resolveClass(final ObjectStreamClass desc) 
	throws IOException, ClassNotFoundException
    {
	// The annotation is read before the default lookup is tried, even when that lookup succeeds,
	// so the stream stays positioned at the next object.
	final Object csURL = readObject();
	ClassNotFoundException ex = null;
	try {
            // Class can be either on the calling context
            return super.resolveClass(desc);
        } catch (ClassNotFoundException _ex) {
	    // Kept so it can be rethrown if no RMI loader is available.
	    ex = _ex;
	}
            // or on the remote codebase URL either http: or file:
	final String cname = desc.getName();
	final RMIClassLoader rcl;
	String codeBase = null;
	try {
	    // A null or non-String annotation falls through to the local loader.
	    if (!codeBaseOnly && csURL != null &&
		csURL instanceof String)
	    {
		codeBase = (String) csURL;
		rcl = RMIClassLoader.getClassLoader(new URL(codeBase));
	    } else {
		/*
		 * Without a usable codebase annotation the local
		 * loader is used for loading classes.
		 */
		rcl = RMIClassLoader.getLocalLoader();
	    }
	} catch (MalformedURLException _mex) {
	    throw new IOException("Malformed URL " + codeBase);
	}
		
	// rcl is null when no local codebase is configured, or when getClassLoader has stopped
	// creating loaders for new URLs. In that case the original ClassNotFoundException is rethrown.
	if (rcl != null) {
	    return loadClassFromLoader(cname, rcl);
	}

	throw ex;
    }
}
