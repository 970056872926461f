/*
 * Privileged action whose run resolves the stored path to its canonical form through java.io.File,
 * letting any IOException escape to the caller.
 */
package java.lang;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedExceptionAction;

final class CanonicalPathAction implements PrivilegedExceptionAction {
    private final String file;
	
    CanonicalPathAction(String file) { 
    	this.file = file;
	}
	
    public Object run() throws IOException {
		return new File(file).getCanonicalPath();
    }
}
