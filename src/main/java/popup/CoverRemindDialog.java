/*
 * Shows a reminder dialog built in code, with a title, a body and one button that dismisses it.
 * The response constructor puts the two strings into the argument Bundle, which the framework
 * keeps when it recreates the fragment through the empty constructor. arg() then reads them back
 * when the view is built.
 */
package popup;

// The cover reminder the server asks for (CheckCoverRemind says remind), with its title and content; OK closes it.

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bookfastpos.bookfast.R;

import cover.CoverRemindResponse;
import dialog.DialogViews;

public class CoverRemindDialog extends DialogFragment {

    public static final String TAG = "CoverRemindDialog";

    /**
     * Required so the framework can recreate the dialog; the text then comes from the restored
     * arguments.
     */
    public CoverRemindDialog() {
    }

    public CoverRemindDialog(CoverRemindResponse response) {
        Bundle args = new Bundle();
        args.putString("title", response.getTitle());
        args.putString("content", response.getContent());
        setArguments(args);
    }

    /**
     * Null arguments, a missing key and an empty string all give the fallback; e.g. a title of ""
     * shows "Reminder".
     */
    private String arg(String key, String fallback) {
        String value = getArguments() == null ? null : getArguments().getString(key);
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = DialogViews.column(requireContext());
        root.addView(DialogViews.text(requireContext(), arg("title", "Reminder"), 18, true));
        root.addView(DialogViews.text(requireContext(), arg("content", "Please check your cover with the store."), 15, false));
        LinearLayout buttons = DialogViews.buttonRow(requireContext());
        buttons.addView(DialogViews.button(requireContext(), getString(R.string.default_text_determine), v -> dismiss()));
        root.addView(buttons);
        return root;
    }
}
