/*
 * Works out the text and the way to show an error as soon as it is constructed. The text is the
 * server body's message when showServerMsg is set and the body is not empty; otherwise it is a
 * fixed line chosen by kind. It shows a Page dialog on a FragmentActivity that is still usable,
 * taken from the context passed in or from MainActivity.getCurrent(). If there is none, it shows a
 * long toast instead. The listener's onCancel runs at once on the toast path, and on the dialog
 * path when OK is pressed.
 */
package util;

// Shows an error: kind 0 request/network, 1 unknown, 2 timeout, or the server's message; a dialog on a live activity, else a toast.

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bookfastpos.bookfast.R;
import com.huafu.doraemon.MainActivity;

import org.json.JSONObject;

import dialog.DialogViews;

public class ErrorDialog {

    public static final String TAG = "ErrorDialog";

    /** The constructor shows the error at once. */
    public ErrorDialog(Context context, DialogListener listener, boolean showServerMsg, boolean isSuccessful,
                       String serverMsg, int kind) {
        // readMessage returns the body itself when it finds no message, so for a non-empty body it
        // never returns null. That means the server text always wins over the kind-based text.
        String message = showServerMsg && !TextUtils.isEmpty(serverMsg) ? readMessage(serverMsg) : null;
        // c is used only for strings and toasts; it is null when no context was passed and
        // MainActivity.appContext is unset.
        Context c = context != null ? context : MainActivity.appContext;
        if (message == null) {
            // Kinds 2 and 0 have fixed English text. Any other kind uses the string resource, or a
            // plain fallback when there is no context at all.
            message = kind == 2 ? "The request timed out. Please try again."
                    : kind == 0 ? "Could not reach the server. Please check the network and try again."
                    : c == null ? "Please try again later." : c.getString(R.string.custom_dialog_exception_context);
        }
        // the app context (or none) has no window: use the live MainActivity
        FragmentActivity host = context instanceof FragmentActivity ? (FragmentActivity) context
                : MainActivity.getCurrent();
        // Showing a DialogFragment after the state has been saved would throw
        // IllegalStateException, so the toast is used then instead.
        if (isLive(host)) {
            Page page = new Page();
            page.message = message;
            page.listener = listener;
            page.show(host.getSupportFragmentManager(), TAG);
        } else {
            // With no context the error is not shown, but the listener is still told.
            if (c != null) {
                Toast.makeText(c.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    private static boolean isLive(FragmentActivity a) {
        if (a == null || a.isFinishing() || a.isDestroyed()) {
            return false;
        }
        // Also false once onSaveInstanceState has run, even though the activity is still alive.
        return !a.getSupportFragmentManager().isStateSaved();
    }

    /** The "message" of a JSON error body, else the body itself. */
    private static String readMessage(String body) {
        try {
            JSONObject o = new JSONObject(body);
            // A missing or empty message field falls through to returning the whole body; e.g.
            // {"code":1} is shown as it is.
            String m = o.optString("message", "");
            if (!TextUtils.isEmpty(m)) {
                return m;
            }
        } catch (Exception ignored) {
            // not JSON: show it as it is
        }
        return body;
    }

    /** The dialog itself: title, message, OK (dismiss, then listener.onCancel()). */
    public static class Page extends DialogFragment {
        /**
         * Set by the outer constructor before show().
         */
        String message = "";
        DialogListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = DialogViews.column(requireContext());
            root.addView(DialogViews.text(requireContext(), getString(R.string.custom_dialog_exception_title), 18, true));
            root.addView(DialogViews.text(requireContext(), message, 15, false));
            LinearLayout buttons = DialogViews.buttonRow(requireContext());
            buttons.addView(DialogViews.button(requireContext(), getString(R.string.default_text_determine), v -> {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }));
            root.addView(buttons);
            return root;
        }
    }
}
