/*
 * Privileged action that fetches from the installed Policy the permissions granted to a code
 * source that has no location and no certificates.
 */
package java.lang;

import java.net.URL;
import java.security.CodeSource;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;

final class PolicyPermissionsAction implements PrivilegedAction {

	/**
	 * Implements PrivilegedAction interface, run method.
	 */
	public Object run() {
		// The casts pick the CodeSource constructor that takes a URL and a Certificate array.
		CodeSource codesource = new CodeSource((URL) null, (Certificate[]) null);
		return Policy.getPolicy().getPermissions(codesource);
	}
}
