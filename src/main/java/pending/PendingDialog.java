/*
 * Subclasses supply the title, the row strings and the action for a tap. The base builds the view
 * once in onCreateView, so getTitleText and getRowTexts are each read once per view. A row's
 * position in the returned list is the index passed to onPick, which maps it back to the
 * subclass's data. Cancel only dismisses and never calls onPick.
 */
package pending;

// Base of the "pick one" dialogs: a title, one row per choice and a cancel button.

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bookfastpos.bookfast.R;

import java.util.List;

import adapter.Rows;
import dialog.DialogViews;

public abstract class PendingDialog extends DialogFragment {

    protected abstract String getTitleText();

    protected abstract List<String> getRowTexts();

    /** A row was tapped; the dialog closes afterwards. */
    protected abstract void onPick(int index);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = DialogViews.column(requireContext());
        root.addView(DialogViews.text(requireContext(), getTitleText(), 18, true));
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Must not be null; an empty list gives a dialog with only the title and Cancel.
        List<String> rows = getRowTexts();
        for (int i = 0; i < rows.size(); i++) {
            final int index = i;
            TextView row = DialogViews.text(requireContext(), rows.get(i), 16, false);
            row.setPadding(0, Rows.dp(requireContext(), 12), 0, Rows.dp(requireContext(), 12));
            // onPick runs before dismiss, so subclasses can still call requireContext inside it.
            row.setOnClickListener(v -> {
                onPick(index);
                dismiss();
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(list);
        root.addView(scroll);
        LinearLayout buttons = DialogViews.buttonRow(requireContext());
        buttons.addView(DialogViews.button(requireContext(), getString(R.string.default_text_cancel), v -> dismiss()));
        root.addView(buttons);
        return root;
    }
}
