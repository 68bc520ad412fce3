package analytics;

import util.AppLog;

/** Stand-in for an analytics service (none can be reached here): events are only logged. */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    private final Tracker tracker = new Tracker();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public static class Tracker {

        public void logEvent(AnalyticsEvent event) {
            AppLog.info("Analytics", "event " + event);
        }
    }
}
