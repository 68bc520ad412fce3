package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import model.ItemData;

/** Acts on a tapped item when created: opens the item's link with ACTION_VIEW. */
public class ItemActionHandler {

    /** tagFirst/tagSecond are the view's two tags, passed on unchanged by the callers; only logged. */
    public ItemActionHandler(Context context, ItemData item, Object tagFirst, Object tagSecond) {
        AppLog.debug("ItemActionHandler", "item tags: " + tagFirst + " / " + tagSecond);
        if (context == null || item == null || TextUtils.isEmpty(item.getLink())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.warn("ItemActionHandler", "no app for " + item.getLink());
        }
    }
}
