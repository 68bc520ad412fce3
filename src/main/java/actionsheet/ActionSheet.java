/*
 * Builds a bottom sheet entirely in code: a centred title and message, each added only when
 * non-empty, then one full-width button per item. A tap on a button runs the item's listener first
 * and then dismisses the sheet. onStart pins the dialog window to the bottom edge at full screen
 * width. On dismissal the item map is emptied before the caller's dismiss listener runs, so a
 * reused sheet needs its items added again before each show.
 */
package actionsheet;

// Bottom sheet with an optional title and message and one button per item (insertion order); also serves as the status dialog.

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.LinkedHashMap;
import java.util.Map;

import dialog.DialogViews;

public class ActionSheet extends DialogFragment {

    /**
     * LinkedHashMap keeps the position of a key's first insertion, so re-adding an existing key
     * swaps in the new item but keeps its original place among the buttons.
     */
    private final LinkedHashMap<String, ActionSheetItem> items = new LinkedHashMap<>();
    private String title;
    private String message;
    private int iconType;
    private DialogInterface.OnDismissListener onDismissListener;

    /** The same key replaces the earlier item. */
    public void addItem(String key, ActionSheetItem item) {
        items.put(key, item);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = DialogViews.column(requireContext());
        // TextUtils.isEmpty is true for both null and "", so an unset title adds no view and
        // leaves no blank gap.
        if (!TextUtils.isEmpty(title)) {
            TextView t = DialogViews.text(requireContext(), title, 18, true);
            t.setGravity(Gravity.CENTER);
            root.addView(t);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView m = DialogViews.text(requireContext(), message, 15, false);
            m.setGravity(Gravity.CENTER);
            root.addView(m);
        }
        for (Map.Entry<String, ActionSheetItem> e : items.entrySet()) {
            final ActionSheetItem item = e.getValue();
            // The button lambda captures this item through a final local, so every button keeps
            // its own item.
            TextView b = DialogViews.button(requireContext(), item.getText(), v -> {
                if (item.getOnClickListener() != null) {
                    item.getOnClickListener().onClick(v);
                }
                // Skipped when the fragment is no longer attached, for example if the item's
                // listener already closed it. The state-loss variant does not throw if the host
                // has already saved its state.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            });
            // A colour of 0 counts as unset and keeps the default text colour, so a fully
            // transparent black can't be applied.
            if (item.getTextColor() != 0) {
                b.setTextColor(item.getTextColor());
            }
            root.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() can be null, hence the guard. Setting the layout here, after the window
        // exists, replaces the window's default size.
        Window w = getDialog() == null ? null : getDialog().getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Items are cleared, so a reused sheet starts empty. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        items.clear();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
