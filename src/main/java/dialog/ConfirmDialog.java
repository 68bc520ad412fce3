package dialog;

// Title plus a text (optionally linkified) or a web page, with an OK button that dismisses.

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bookfastpos.bookfast.R;

import adapter.Rows;

public class ConfirmDialog extends DialogFragment {

    private String title;
    private String message;
    private String url;
    private boolean linkEnabled;
    private boolean showTitle = true;
    private boolean fullScreen;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Phone numbers and web addresses in the message become links. */
    public void setLinkEnabled(boolean linkEnabled) {
        this.linkEnabled = linkEnabled;
    }

    /** Shows this page in a WebView instead of the message. */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = DialogViews.column(requireContext());
        if (showTitle && !TextUtils.isEmpty(title)) {
            root.addView(DialogViews.text(requireContext(), title, 18, true));
        }
        if (!TextUtils.isEmpty(url)) {
            WebView web = new WebView(requireContext());
            web.setWebViewClient(new WebViewClient());
            web.getSettings().setJavaScriptEnabled(true);
            web.loadUrl(url);
            root.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    fullScreen ? 0 : Rows.dp(requireContext(), 400), fullScreen ? 1 : 0));
        } else {
            TextView text = DialogViews.text(requireContext(), message == null ? "" : message, 15, false);
            if (linkEnabled) {
                Linkify.addLinks(text, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);
                text.setMovementMethod(LinkMovementMethod.getInstance());
            }
            root.addView(text);
        }
        LinearLayout buttons = DialogViews.buttonRow(requireContext());
        buttons.addView(DialogViews.button(requireContext(), getString(R.string.default_text_determine), v -> dismiss()));
        root.addView(buttons);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window w = getDialog() == null ? null : getDialog().getWindow();
        if (w != null) {
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
