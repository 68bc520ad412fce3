/*
 * Builds its view in code as a column: a bold title, a message chosen from AppConfig.nfcEnabled,
 * and a single-button row. The flag is read only when the view is created, so a later change does
 * not update a dialog already open.
 */
package dialog;

// The NFC dialog: "hold your card near the phone" when AppConfig.nfcEnabled, else "no NFC on this device"; OK closes it.

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bookfastpos.bookfast.R;

import app.config.AppConfig;

public class NfcDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = DialogViews.column(requireContext());
        root.addView(DialogViews.text(requireContext(), "NFC", 18, true));
        root.addView(DialogViews.text(requireContext(), AppConfig.nfcEnabled
                ? "Hold your card near the phone." : "This device has no NFC.", 15, false));
        LinearLayout buttons = DialogViews.buttonRow(requireContext());
        // The click only dismisses; no result goes back to whoever showed the dialog.
        buttons.addView(DialogViews.button(requireContext(), getString(R.string.default_text_determine), v -> dismiss()));
        root.addView(buttons);
        return root;
    }
}
