/*
 * Checks Version's ordering, equality, text form and per-component range, and Pair's equality and
 * hash when components are null.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {
    @Test
    public void versionsCompareByTheirNumbers() {
        assertTrue(new Version(1, 4, 10).compareTo(new Version(1, 5, 0)) < 0);
        // The major number outranks the others, so 2.0.0 beats 1.255.255; 255 is an accepted
        // component, while 256 is refused below.
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
        assertEquals(0, Version.DEFAULT.compareTo(new Version(1, 4, 10)));
        assertEquals(Version.DEFAULT, new Version(1, 4, 10));
        // Equality needs a Version; the matching string is not equal to it.
        assertNotEquals(Version.DEFAULT, "1.4.10");
        assertEquals("1.4.10", Version.DEFAULT.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void componentsOutOfRangeAreRefused() {
        new Version(1, 256, 0);
    }

    @Test(expected = NullPointerException.class)
    public void comparingWithNullIsRefused() {
        Version.DEFAULT.compareTo(null);
    }

    @Test
    public void pairsAreEqualByBothComponents() {
        assertEquals(new Pair<>("a", null), new Pair<>("a", null));
        assertEquals(new Pair<>("a", null).hashCode(), new Pair<>("a", null).hashCode());
        assertNotEquals(new Pair<>("a", 1), new Pair<>("a", 2));
        assertNotEquals(new Pair<>(null, 1), new Pair<>("a", 1));
        // 33 is consistent with 31 × 1 + 2, the two Integer hashes combined.
        assertEquals(33, new Pair<>(1, 2).hashCode());
    }
}
