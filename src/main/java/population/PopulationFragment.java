/*
 * Reads six parallel string lists from preferences, with one entry per store at the same index,
 * and draws one row per store name. The page reloads when its view is created, on every resume,
 * and on each refresh broadcast. Broadcasts arrive only between onResume and onPause, because the
 * receiver is registered and unregistered there. The static visible flag tracks the same window,
 * so other code can ask whether the page is in front.
 */
package population;

// The entry-info page: current occupancy of each store saved by HomeFragment.saveStoreList; reloads on its refresh broadcast.

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bookfastpos.bookfast.R;

import java.util.ArrayList;
import java.util.List;

import adapter.Rows;
import app.home.HomeFragment;
import app.util.PrefsHelper;
import dialog.DialogViews;

public class PopulationFragment extends Fragment {

    /**
     * Static, so it reflects whichever instance was last resumed or paused, not a particular one.
     */
    private static boolean visible;
    private LinearLayout list;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    /** True while the page is resumed. */
    public static boolean isPageVisible() {
        return visible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = DialogViews.column(requireContext());
        root.addView(DialogViews.text(requireContext(),
                getString(R.string.fragment_entry_info_check_population_title), 18, true));
        list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        reload();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        IntentFilter filter = new IntentFilter(HomeFragment.refreshPopulationDataAction);
        // The flag argument exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(receiver, filter);
        }
        reload();
    }

    @Override
    public void onPause() {
        visible = false;
        // Each onResume registers once and each onPause unregisters once, so the pair stays
        // balanced. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        requireContext().unregisterReceiver(receiver);
        super.onPause();
    }

    private static String at(List<String> l, int i) {
        // A missing list, a short list and a null entry all read as "", so a store with fewer
        // saved values than names still gets a row.
        return l != null && i < l.size() && l.get(i) != null ? l.get(i) : "";
    }

    private static int number(String s) {
        try {
            // Blank or non-numeric text, such as "" or "12a", gives -1, which reload treats as "no
            // value".
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** One row per saved store: name, count (coloured by the orange/red thresholds), capacity. */
    private void reload() {
        // Skips the work when a broadcast or resume arrives while the view is gone or the fragment
        // is detached.
        if (list == null || getContext() == null) {
            return;
        }
        Context c = requireContext();
        list.removeAllViews();
        List<String> names = PrefsHelper.getList(c, "listStoreName");
        List<String> totals = PrefsHelper.getList(c, "listTotal");
        List<String> limitOn = PrefsHelper.getList(c, "listCapacityLimitEnabled");
        List<String> limits = PrefsHelper.getList(c, "listCapacityLimit");
        List<String> oranges = PrefsHelper.getList(c, "listOrangeThreshold");
        List<String> reds = PrefsHelper.getList(c, "listRedThreshold");
        // Only the names list sets the row count; the other lists are read by index and may be
        // shorter.
        if (names == null) {
            names = new ArrayList<>();
        }
        for (int i = 0; i < names.size(); i++) {
            // A missing or bad count parses to -1 and is shown as 0.
            int now = Math.max(0, number(at(totals, i)));
            int red = number(at(reds, i));
            int orange = number(at(oranges, i));
            LinearLayout row = new LinearLayout(c);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, Rows.dp(c, 8), 0, Rows.dp(c, 8));
            TextView name = DialogViews.text(c, at(names, i), 16, false);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView count = DialogViews.text(c, String.valueOf(now), 16, true);
            // Red is checked before orange, and -1 turns a threshold off. With red 50 and orange
            // 40, a count of 45 is orange and 50 is red. With both at -1 the default content
            // colour is used.
            int color = now >= red && red != -1 ? R.color.color_FFFF0000
                    : now >= orange && orange != -1 ? R.color.color_FFFF9100 : R.color.color_textView_content;
            count.setTextColor(c.getResources().getColor(color));
            row.addView(count);
            // The capacity is shown only when the enabled entry is exactly "true"; otherwise the
            // limit value is ignored.
            if ("true".equals(at(limitOn, i))) {
                TextView limit = DialogViews.text(c, " / " + at(limits, i), 16, false);
                limit.setTextColor(Color.GRAY);
                row.addView(limit);
            }
            list.addView(row);
        }
    }
}
