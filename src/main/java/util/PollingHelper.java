package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the contact links of the home grid (mail, Facebook, Instagram, LINE, YouTube) in other apps. */
public class PollingHelper {

    private final Context context;

    public PollingHelper(Context context) {
        this.context = context;
    }

    /** Opens a mail app addressed to the given address. */
    public void openEmail(String address) {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public void openFacebook(String link) {
        openLink(link);
    }

    public void openInstagram(String link) {
        openLink(link);
    }

    public void openLine(String link) {
        openLink(link);
    }

    public void openYoutube(String link) {
        openLink(link);
    }

    /** Opens the link with ACTION_VIEW; a link without a scheme gets "https://". */
    private void openLink(String link) {
        if (link == null || link.trim().isEmpty()) {
            return;
        }
        String url = link.trim();
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void start(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.warn("PollingHelper", "no app for " + intent.getData());
        }
    }
}
