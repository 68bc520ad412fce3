package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

// Small helpers for the rows the adapters build in code (there are no item layouts).
public final class Rows {

    private Rows() {
    }

    public static RecyclerView.ViewHolder holder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** "#RRGGBB" to a colour; empty or unparsable text gives the fallback. */
    public static int color(String text, int fallback) {
        try {
            return Color.parseColor(text);
        } catch (Exception e) {
            return fallback;
        }
    }

    public static TextView text(Context context, float sp) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        return view;
    }

    /** A vertical column with a little padding, full width in a list. */
    public static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 8);
        layout.setPadding(pad, pad, pad, pad);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
