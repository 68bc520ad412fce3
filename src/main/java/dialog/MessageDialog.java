package dialog;

// Title, message and up to two buttons; the click listeners decide (and dismiss), a missing listener just dismisses.

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

public class MessageDialog extends DialogFragment {

    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        this.negativeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = DialogViews.column(requireContext());
        if (!TextUtils.isEmpty(titleText)) {
            root.addView(DialogViews.text(requireContext(), titleText, 18, true));
        }
        if (!TextUtils.isEmpty(messageText)) {
            root.addView(DialogViews.text(requireContext(), messageText, 15, false));
        }
        LinearLayout buttons = DialogViews.buttonRow(requireContext());
        if (!TextUtils.isEmpty(negativeText)) {
            buttons.addView(DialogViews.button(requireContext(), negativeText, v -> click(negativeListener, v)));
        }
        buttons.addView(DialogViews.button(requireContext(), TextUtils.isEmpty(positiveText) ? "OK" : positiveText,
                v -> click(positiveListener, v)));
        root.addView(buttons);
        return root;
    }

    private void click(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }
}
