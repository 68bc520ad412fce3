package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network availability check (needs the ACCESS_NETWORK_STATE permission). */
public class NetworkUtils {

    /** True when a connected network exists. mode 0 checks silently (the only mode callers use). */
    public static boolean isAvailable(Context context, int mode) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
