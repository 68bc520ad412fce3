/*
 * The caller sets a title and a card name, and they are shown as a bold heading over plain text
 * with one button that dismisses. Both default to "", so a dialog shown without the setters draws
 * empty lines.
 */
package dialog;

// Shows the title and the name of a pass card waiting to be activated; OK closes it.

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bookfastpos.bookfast.R;

public class ProgramPassCardDialog extends DialogFragment {

    private String title = "";
    private String cardName = "";

    /**
     * Call this and setCardName before the view is built, since onCreateView reads both fields
     * only once. They are plain fields rather than fragment arguments, so they are lost if the
     * system recreates the fragment.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = DialogViews.column(requireContext());
        root.addView(DialogViews.text(requireContext(), title, 18, true));
        root.addView(DialogViews.text(requireContext(), cardName, 15, false));
        LinearLayout buttons = DialogViews.buttonRow(requireContext());
        buttons.addView(DialogViews.button(requireContext(), getString(R.string.default_text_determine), v -> dismiss()));
        root.addView(buttons);
        return root;
    }
}
