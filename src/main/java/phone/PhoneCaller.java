package phone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.huafu.doraemon.MainActivity;

import util.AppLog;

/** Opens the dialer with a phone number filled in (ACTION_DIAL: the user places the call). */
public class PhoneCaller {

    private static final PhoneCaller INSTANCE = new PhoneCaller();

    public static PhoneCaller getInstance() {
        return INSTANCE;
    }

    /** fragmentManager is the caller's (unused: the dialer itself asks before calling). */
    public void call(FragmentManager fragmentManager, String number) {
        Context context = MainActivity.appContext;
        if (context == null || TextUtils.isEmpty(number)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.warn("PhoneCaller", "no dialer for " + number);
        }
    }
}
