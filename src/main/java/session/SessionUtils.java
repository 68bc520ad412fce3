package session;

import app.config.AppConfig;

/** Session values without a Context: the store this session belongs to. */
public class SessionUtils {

    /** The configured store (AppConfig.storeId). */
    public static String getStoreId() {
        return AppConfig.storeId;
    }
}
