package cache;

import util.AppLog;

/** Cache hook HomeFragment runs on creation; this app keeps no such cache, so the steps only log. */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void prepare() {
        AppLog.debug("CacheManager", "prepare");
    }

    public void clear() {
        AppLog.debug("CacheManager", "clear");
    }

    public void refresh() {
        AppLog.debug("CacheManager", "refresh");
    }
}
