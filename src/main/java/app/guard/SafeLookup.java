package app.guard;

import app.core.AppHolder;

public final class SafeLookup {

    // Returns null when the holder class is not available at runtime.
    public static String readOrNull() {
        // Catches only a missing class; a null value still throws.
        try {
            return AppHolder.value.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
