/*
 * Class loader that fetches class files from URLs relative to a codebase. getClassLoader keeps one
 * loader per base URL in a static table, and getLocalLoader lazily builds a single loader from
 * java.rmi.server.codebase. A lookup first checks classes this loader has already defined, then
 * system classes, and only with a security manager installed the codebase. The codebase path maps
 * the class name to a resource URL, downloads the bytes and defines the class. Codebase failures
 * are written to System.err through the message handler and surface as ClassNotFoundException.
 */
package sun.rmi.server;

import com.dratelio.net.www.protocol.http.HttpURLConnection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RMISecurityException;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

/*
 * Class loader that fetches class files relative to a codebase URL.
 * Loaders are cached per URL.
*/
public class RMIClassLoader extends ClassLoader {

        private static Hashtable classloaders = new Hashtable();
    private URL base;
        /**
         * Set to false for good if constructing a loader ever throws. After that, getClassLoader
         * returns only cached loaders and null for new URLs.
         */
        private static boolean loaderenabled = true;
        private static RMIClassLoader localloader = null;
        /**
         * Cleared before setup runs, so getLocalLoader tries only once. An unset, empty or
         * malformed codebase leaves localloader null on every later call.
         */
        private static boolean initlocalloader = true;

        private static RMIMessageHandler rmh = 
	    new RMIMessageHandler("rmiclassloader"); 

    RMIClassLoader(URL base) 
    {
        super();
        this.base = base;
    }

    private void defineClassFromBytes(byte[] buf, int off, int len) 
    { 
        super.defineClass(buf, off, len);
    }

    void errorMsg(String msgid, String className) {
	System.err.println(rmh.getMessage(msgid,className));
    }

    void errorMsg(String msgid, String errname, String arg0) 
    {
	System.err.println(rmh.getMessage(msgid, errname, arg0));
    }

    /*
     * Loads the named class from the codebase URL, reporting any
     * failure and returning null in that case.
     */
    private synchronized Class findClassInCodebase(String cname) 
    {
        // Classes this loader has already defined are returned first, so the same name is never
        // defined twice.
        Class result = findLoadedClass(cname);

	if (result != null)
	    return result;

	// Make sure the package name is ok
	SecurityManager security = System.getSecurityManager();

	if (security != null) {
	    int idx = cname.lastIndexOf('.');
	    // Names with no '.' belong to the default package and skip the package check.
	    if (idx >= 0)
		security.checkPackageDefinition(cname.substring(0,idx));
	}

	// find the resource
	String rcname = cname.replace('.','/')+".class";

	try {
       	    result = loadClass(new URL(base,rcname));

	    // The downloaded bytes may define a different class than the one requested. That case is
	    // reported as "fileformat" and null is returned.
	    if (!cname.equals(result.getName())) {
	        Class loaded = result;
	        result = null;
		throw new ClassFormatError(cname + " != " + loaded.getName());
	    }

        } catch (java.io.FileNotFoundException ioex) {
	    errorMsg("filenotfound", cname);
        } catch (ClassFormatError cfex) {
            errorMsg("fileformat", cname);
        } catch (java.io.IOException ioex) {
            errorMsg("fileioexception", cname);
        } catch (Exception ex) {
	    errorMsg("fileexception", ex.toString(), cname);
	} catch (ThreadDeath tex) {
            errorMsg("filedeath", cname);
	    throw tex;
        } catch (Error err) {
            errorMsg("fileerror", err.toString(), cname);
	}

	return(result);
    }

    /**
     * The next getClassLoader call for this URL builds a fresh loader. Classes already defined
     * stay with the old one.
     */
    static synchronized void flushClassLoader(URL base) 
    {
        classloaders.remove(base);
    }

    public static synchronized RMIClassLoader getClassLoader(URL base)
    {     
	// Checked before the cache, so without a security manager even cached loaders are not
	// returned.
	if ( System.getSecurityManager() == null )   
	    throw new RMISecurityException("No security manager, stub class loader disabled");

        RMIClassLoader rv = (RMIClassLoader) classloaders.get(base);

        if (rv == null) {
	    if(loaderenabled) {
	        try {
                    rv = new RMIClassLoader(base);
                    classloaders.put(base,rv);
	        } catch (Exception ex) {
	            loaderenabled = false;
	        }
	    }
        }

        return rv;
    }

    public URL getCodeBase() { return base; }

    public static synchronized RMIClassLoader getLocalLoader() 
	throws MalformedURLException
    {
	if(initlocalloader) {
	    initlocalloader = false;
	    // "file:" is the resolution base, so a relative codebase becomes a file URL, while an
	    // absolute one with its own protocol replaces it.
	    URL baseurl = new URL("file:");
	    try {
	        String codebase =
                    System.getProperty("java.rmi.server.codebase");
                if( codebase != null && codebase.length() != 0) {
		    URL localbase = new URL(baseurl,codebase);

                    // Only MalformedURLException is caught, so this RMISecurityException reaches
                    // the caller. Because the flag is already cleared, later calls return null.
                    if ( System.getSecurityManager() != null )
                        localloader = new RMIClassLoader(localbase);
                    else
                        throw new RMISecurityException("No security manager, stub class loader disabled");
                }
	    } catch (MalformedURLException muex) {} 
	}
	
	return localloader;
    }

    public Class loadClass(String name) throws ClassNotFoundException
    { return loadClass(name,true); }

    protected Class loadClass(String name, boolean resolve) 
	throws ClassNotFoundException 
    {
        Class result = null;

	result = findLoadedClass(name);

	if ( result == null) {
	    SecurityManager security = System.getSecurityManager();
	    if (security != null) {
		int idx = name.lastIndexOf('.');
		if (idx >= 0)
		    security.checkPackageAccess(name.substring(0,idx));
	    }
	    try {
		// System classes are tried first, so a codebase cannot supply its own version of them.
		// This path returns without applying resolve.
		return findSystemClass(name);
	    } catch (ClassNotFoundException coex){
		// Without a security manager the codebase is never consulted, and the name ends in
		// ClassNotFoundException.
		if ( security != null ) // only load unsafe code within the context of running java application.
		    result = findClassInCodebase(name);
	    }
	}

	if (result  == null ) 
	    throw(new ClassNotFoundException(name));

	if (resolve) {
	  resolveClass(result);
	}

	return result;
    }

    private Class loadClass(final URL url) throws IOException {
	Class cl = null;
	InputStream is = null;
	byte[] bytecodes;

	try {
	    URLConnection connection = url.openConnection();
	    connection.setAllowUserInteraction(false);
	    if (connection instanceof com.dratelio.net.www.protocol.http.HttpURLConnection)
	      ((com.dratelio.net.www.protocol.http.HttpURLConnection) connection).setSecureRedirects();

	    is = (InputStream) AccessController.doPrivileged
	      (new PrivilegedExceptionAction() {
		public Object run() throws Exception {
		  return connection.getInputStream();
		}
	      });
	    // getContentLength returns -1 when the length is unknown.
	    int length = connection.getContentLength();
	    // unknown length: start with 4096 bytes and grow as needed
	    bytecodes = new byte[length == -1 ? 4096 : length];

	    int bytesread = 0;
	    int offset = 0;
	    Thread currentThread = Thread.currentThread();
	    // With a known length, reading stops once the buffer is full, and any further bytes are
	    // ignored. With an unknown length, the buffer doubles each time it fills (4096, 8192, ...)
	    // until read returns -1.
	    while ((bytesread = is.read(bytecodes, offset, bytecodes.length - offset)) >= 0) {
	            if (currentThread.isInterrupted()) {
		                throw new IOException("class loading interrupted: " + url);
			        }
		    offset += bytesread;
		    if (offset == bytecodes.length) {
			if (length >= 0) {
			    break;
			}
			byte tmp[] = new byte[offset*2];
			System.arraycopy(bytecodes, 0, tmp, 0, offset);
			bytecodes = tmp;
		    }
	    }

	    // Checked again after the loop, since the last read may finish after an interrupt.
	    if (currentThread.isInterrupted()) {
	    	throw new IOException("class loading interrupted: " + url);
	    }

	    // offset is the number of bytes of byte code
	    cl = defineClass(bytecodes, 0, offset);
	} catch (IOException e1) {
	    e1.printStackTrace();
	    throw e1;
	} catch (Throwable t) {
	    t.printStackTrace();
	    throw new IOException("class not loaded: " + url);
	} finally {
	    // Closed on every path, including when an exception is rethrown above.
	    if (is != null) {
	        is.close();
	    }
	}

	return cl;
    }

}
