/*
 * Reads the current pass card from stored preferences. A static getter returns the card id through
 * the app-wide context. The dialog reads the card name and entry time when its view is built and
 * shows them with one dismiss button. Because the values are read in onCreateView, each opening
 * shows whatever was stored last; nothing in this file writes them.
 */
package settings;

// The floating time-card button's help dialog (card in use, entry time), plus the stored current card id.

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bookfastpos.bookfast.R;
import com.huafu.doraemon.MainActivity;

import app.util.PrefsHelper;
import dialog.DialogViews;

public class CardSettings extends DialogFragment {

    /** The card picked last (pref passcard_id: the unlimited card id or the time-card id). */
    public static String getCurrentCard() {
        // Uses MainActivity.appContext rather than a fragment context, so it can be called without
        // a dialog instance.
        return PrefsHelper.getValue(MainActivity.appContext, "passcard_id", "string");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String name = PrefsHelper.getValue(requireContext(), "passcard_name", "string");
        String since = PrefsHelper.getValue(requireContext(), "recTimeCardEntryAt", "string");
        LinearLayout root = DialogViews.column(requireContext());
        root.addView(DialogViews.text(requireContext(), "Time card", 18, true));
        // An empty or missing name shows "-"; the entry-time line below does the same.
        root.addView(DialogViews.text(requireContext(), "Card: " + (TextUtils.isEmpty(name) ? "-" : name), 15, false));
        root.addView(DialogViews.text(requireContext(), "Entered at: " + (TextUtils.isEmpty(since) ? "-" : since), 15, false));
        root.addView(DialogViews.text(requireContext(),
                "The time since your entry is counted on this card until you exit.", 13, false));
        LinearLayout buttons = DialogViews.buttonRow(requireContext());
        buttons.addView(DialogViews.button(requireContext(), getString(R.string.default_text_determine), v -> dismiss()));
        root.addView(buttons);
        return root;
    }
}
