package startup;

import util.AppLog;

/** Start-up hook HomeFragment runs on creation; this app has no start-up work, so it only logs. */
public class StartupHelper {

    private static final StartupHelper INSTANCE = new StartupHelper();

    public static StartupHelper getInstance() {
        return INSTANCE;
    }

    public void start() {
        AppLog.debug("StartupHelper", "start");
    }
}
