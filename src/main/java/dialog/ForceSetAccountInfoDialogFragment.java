package dialog;

// Asks the member to complete the account info; marks AppConfig.accountInfoDialogShown once shown.

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bookfastpos.bookfast.R;

import app.config.AppConfig;

public class ForceSetAccountInfoDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppConfig.accountInfoDialogShown = true;
        LinearLayout root = DialogViews.column(requireContext());
        root.addView(DialogViews.text(requireContext(), "Account info", 18, true));
        root.addView(DialogViews.text(requireContext(), "Please complete your account info.", 15, false));
        LinearLayout buttons = DialogViews.buttonRow(requireContext());
        buttons.addView(DialogViews.button(requireContext(), getString(R.string.default_text_determine), v -> dismiss()));
        root.addView(buttons);
        return root;
    }
}
