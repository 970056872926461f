/*
 * Exercises the package's own reference classes: a Ref that rebuilds its value after the collector
 * clears it, weak and phantom references that the collector puts on a queue, and explicit
 * enqueueing with first-in first-out polling. The first two tests call System.gc() and wait, so
 * they depend on the collector running.
 */
package com.dratelio.ref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReferencesTest {
    /**
     * A new StringBuilder rather than a literal, since an interned literal would never become
     * unreachable; once set to null, nothing else holds it strongly.
     */
    private Object thing = new StringBuilder("first");

    @Test
    void refReconstitutesAfterCollection() throws InterruptedException {
        sun.misc.Ref ref = new sun.misc.Ref() {
            public synchronized Object reconstitute() {
                return "again";
            }
        };
        ref.setThing(thing);
        assertSame(thing, ref.get());
        thing = null;
        // Up to 100 collections 10 ms apart, stopping once check() reports the referent gone;
        // get() then falls back to reconstitute().
        for (int i = 0; i < 100 && ref.check() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(ref.check());
        assertEquals("again", ref.get());
    }

    @Test
    void weakAndPhantomReachTheirQueue() throws InterruptedException {
        ReferenceQueue q = new ReferenceQueue();
        WeakReference w = new WeakReference(new Object(), q);
        PhantomReference p = new PhantomReference(new Object(), q);
        assertNull(p.get());
        System.gc();
        Reference a = q.remove(5000);
        Reference b = q.remove(5000);
        // Both referents were unreachable, and the two references may reach the queue in either
        // order.
        assertTrue((a == w && b == p) || (a == p && b == w));
        assertNull(w.get());
        assertNull(q.remove(50));
    }

    @Test
    void queueKeepsOrderAcrossGrowthAndEnqueuesOnce() {
        ReferenceQueue q = new ReferenceQueue();
        Object keep = new Object();
        Reference[] refs = new Reference[5];
        for (int i = 0; i < refs.length; i++) {
            refs[i] = new WeakReference(keep, q);
            assertTrue(refs[i].enqueue());
        }
        // Enqueueing twice, or a reference built without a queue, returns false.
        assertFalse(refs[0].enqueue());
        assertFalse(new WeakReference(keep).enqueue());
        for (Reference r : refs) {
            assertSame(r, q.poll());
        }
        assertNull(q.poll());
    }
}
