package app.core;

// Holds the running app's object for SafeLookup; MainActivity sets it on start.
public final class AppHolder {
    public static Object value;

    private AppHolder() {
    }
}
