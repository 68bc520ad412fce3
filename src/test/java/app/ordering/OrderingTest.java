/*
 * Checks the Comparables helpers: compareNullsFirst ranks null below any value and returns 0 for
 * the same reference, and naturalOrder sorts ascending, reverses to descending, returns the same
 * instance when reversed twice, and rejects a null argument with a NullPointerException whose
 * message names that argument.
 */
package app.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class OrderingTest {

    @Test
    public void compareNullsFirstOrdersNullsAndValues() {
        String same = "x";
        assertEquals(0, Comparables.compareNullsFirst(same, same));
        assertEquals(0, Comparables.compareNullsFirst((String) null, null));
        // A null on one side must give exactly -1 or 1, while the value-to-value cases below check
        // only the sign.
        assertEquals(-1, Comparables.compareNullsFirst(null, "a"));
        assertEquals(1, Comparables.compareNullsFirst("a", null));
        assertTrue(Comparables.compareNullsFirst("a", "b") < 0);
        assertTrue(Comparables.compareNullsFirst(2, 1) > 0);
    }

    @Test
    public void naturalOrderSortsAndReversesBack() {
        Comparator<Integer> natural = Comparables.naturalOrder();
        List<Integer> values = Arrays.asList(3, 1, 2);
        values.sort(natural);
        assertEquals(Arrays.asList(1, 2, 3), values);

        // The raw cast, with its unchecked warning suppressed, lets the result of reversed() be
        // held as a Comparator<Integer>.
        @SuppressWarnings({"unchecked", "rawtypes"})
        Comparator<Integer> reverse = (Comparator) natural.reversed();
        values.sort(reverse);
        assertEquals(Arrays.asList(3, 2, 1), values);
        // Reversing the reversed comparator must give back the very same natural instance, not
        // just an equal one.
        assertSame(natural, reverse.reversed());
    }

    @Test
    public void nullArgumentIsStoppedByTheCheck() {
        Comparator<Integer> natural = Comparables.naturalOrder();
        try {
            natural.compare(null, 1);
            // Runs only if compare returned instead of throwing.
            fail();
        } catch (NullPointerException e) {
            assertEquals("a", e.getMessage());
        }
        try {
            natural.reversed().compare(1, null);
            fail();
        } catch (NullPointerException e) {
            // The reversed comparator's null check reports the argument by its own position, so a
            // null second argument names "b".
            assertEquals("b", e.getMessage());
        }
    }
}
