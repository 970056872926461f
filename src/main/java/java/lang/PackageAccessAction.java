/*
 * Privileged action that asks the given SecurityManager to check access to the named package; run
 * always returns null, so a denial shows up only as the manager's SecurityException.
 */
package java.lang;

import java.security.PrivilegedAction;

final class PackageAccessAction implements PrivilegedAction {
	private final String name;
	private final SecurityManager sm;

	PackageAccessAction(String name, SecurityManager sm) {
		this.name = name;
		this.sm = sm;
	}

	public Object run() {
		sm.checkPackageAccess(name);
		return null;
	}
}
