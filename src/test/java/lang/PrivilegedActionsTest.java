/*
 * Runs the java.lang privileged actions through the PrivilegedActions helper: canonical paths with
 * failures wrapped as PrivilegedActionException, the permissions policy grants any code, and
 * package access checks under a given SecurityManager.
 */
package lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.PrivilegedActions;
import java.security.AllPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.PrivilegedActionException;
import java.util.PropertyPermission;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrivilegedActionsTest {
    @Test
    void canonicalPathResolvesAndWrapsItsIOException(@TempDir File dir) throws Exception {
        // b need not exist: ".." cancels it, leaving the canonical path of a in the temporary
        // directory.
        assertEquals(new File(dir, "a").getCanonicalPath(), PrivilegedActions.canonicalPath(dir + "/b/../a"));
        PrivilegedActionException e = assertThrows(PrivilegedActionException.class,
                () -> PrivilegedActions.canonicalPath("bad\0name"));
        assertTrue(e.getException() instanceof IOException);
    }

    @Test
    void policyPermissionsAreWhatAnyCodeIsGranted() {
        PermissionCollection granted = PrivilegedActions.policyPermissions();
        assertTrue(granted.implies(new PropertyPermission("java.version", "read")));
        assertFalse(granted.implies(new AllPermission()));
    }

    @Test
    void packageAccessIsCheckedForTheCallerOfDoPrivileged() {
        // The test's own code is trusted (the VM's class path), so this manager grants nothing.
        SecurityManager sm = new SecurityManager() {
            public void checkPermission(Permission p) {
                throw new SecurityException(p.getName());
            }
        };
        // An allowed package yields null; sun.misc is restricted, so the manager's checkPermission
        // runs and throws.
        assertNull(PrivilegedActions.checkPackageAccess("java.util", sm));
        assertThrows(SecurityException.class, () -> PrivilegedActions.checkPackageAccess("sun.misc", sm));
    }
}
