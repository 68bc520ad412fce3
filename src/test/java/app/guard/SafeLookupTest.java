/*
 * Checks that SafeLookup.readOrNull returns AppHolder.value as text and throws
 * NullPointerException when it is null. clear() resets the shared static after each test, so the
 * tests stay independent.
 */
package app.guard;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import app.core.AppHolder;

public class SafeLookupTest {

    @After
    public void clear() {
        AppHolder.value = null;
    }

    @Test
    public void readsTheHeldValueAsText() {
        AppHolder.value = new StringBuilder("app");
        assertEquals("app", SafeLookup.readOrNull());
    }

    @Test(expected = NullPointerException.class)
    public void nullValueThrows() {
        AppHolder.value = null;
        SafeLookup.readOrNull();
    }
}
