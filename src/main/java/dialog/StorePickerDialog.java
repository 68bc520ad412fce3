/*
 * Lists store names as tappable rows in a scroll view, and the row at selectedIndex is drawn bold
 * in the theme colour. A tap records the index, passes the index and name to the listener if one
 * is set, then dismisses. Cancel dismisses without a callback. Call setItems before
 * setSelectedIndex, because the index is checked against the current array.
 */
package dialog;

// Single-choice store list; a pick is remembered, reported to the listener and closes the dialog.

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bookfastpos.bookfast.R;

import adapter.Rows;

public class StorePickerDialog extends DialogFragment {

    public interface OnStoreSelectedListener {
        void onStoreSelected(int index, String name);
    }

    private String[] items = new String[0];
    private int selectedIndex = -1;
    private OnStoreSelectedListener listener;

    /**
     * A null array becomes an empty one. A kept selection past the new length is dropped: index 4
     * with three new items becomes -1.
     */
    public void setItems(String[] items) {
        this.items = items == null ? new String[0] : items;
        if (selectedIndex >= this.items.length) {
            selectedIndex = -1;
        }
    }

    public void setOnStoreSelectedListener(OnStoreSelectedListener listener) {
        this.listener = listener;
    }

    /** -1 selects none. */
    public void setSelectedIndex(int index) {
        // Out-of-range input is stored as -1, e.g. 3 with three items.
        selectedIndex = index >= 0 && index < items.length ? index : -1;
    }

    /** The selected store name, "" when none. */
    public String getSelectedItem() {
        // Also gives "" when the chosen entry itself is null.
        return selectedIndex >= 0 && selectedIndex < items.length && items[selectedIndex] != null
                ? items[selectedIndex] : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = DialogViews.column(requireContext());
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            // Only the selected row is bold; with selectedIndex -1 no row matches.
            TextView row = DialogViews.text(requireContext(), items[i], 16, i == selectedIndex);
            if (i == selectedIndex) {
                row.setTextColor(DialogViews.themeColor());
            }
            row.setPadding(0, Rows.dp(requireContext(), 12), 0, Rows.dp(requireContext(), 12));
            row.setOnClickListener(v -> pick(index));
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

    private void pick(int index) {
        selectedIndex = index;
        if (listener != null) {
            // items[index] may be null here and is passed as is, while getSelectedItem maps null
            // to "".
            listener.onStoreSelected(index, items[index]);
        }
        dismiss();
    }
}
