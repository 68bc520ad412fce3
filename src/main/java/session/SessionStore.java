package session;

/**
 * Stand-in for the push-notification service's session: there is no push service here, so the
 * push id is a fixed placeholder.
 */
public class SessionStore {

    private static final SessionStore INSTANCE = new SessionStore();

    private final String pushId = "demo-push-id";

    public static SessionStore getInstance() {
        return INSTANCE;
    }

    public String getPushId() {
        return pushId;
    }
}
