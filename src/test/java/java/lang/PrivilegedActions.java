/*
 * Exposes three package-private java.lang actions to tests in other packages, running each through
 * AccessController.doPrivileged and casting its result.
 */
package java.lang;

import java.security.AccessController;
import java.security.PermissionCollection;
import java.security.PrivilegedActionException;

/** Test helper: runs java.lang's package-private actions through doPrivileged, as the VM's core classes do. */
public final class PrivilegedActions {
    private PrivilegedActions() {
    }

    /**
     * An IOException from the canonical-path action reaches the caller wrapped in
     * PrivilegedActionException.
     */
    public static String canonicalPath(String file) throws PrivilegedActionException {
        return (String) AccessController.doPrivileged(new CanonicalPathAction(file));
    }

    public static PermissionCollection policyPermissions() {
        return (PermissionCollection) AccessController.doPrivileged(new PolicyPermissionsAction());
    }

    public static Object checkPackageAccess(String name, SecurityManager sm) {
        return AccessController.doPrivileged(new PackageAccessAction(name, sm));
    }
}
