/*
 * Draws a row of page dots as a RecyclerView adapter: count fixes the number of items, and
 * selected marks which one is highlighted. Each bind builds a fresh oval drawable, so a change
 * through setCount, setStyle or setSelectedPosition calls notifyDataSetChanged to redraw every
 * dot. A horizontal LinearLayoutManager is supplied when the view has none.
 */
package banner;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.Rows;
import app.config.AppConfig;

// Page dots under a slideshow or button pager: count dots in a row, the selected one in the theme colour.
public class DotIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int count, selected, colorBlockMode, dotStyle;

    public DotIndicatorAdapter(int count) {
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
        // A selection outside the new range falls back to the first dot; for example, selected 4
        // with the count cut to 3 becomes 0.
        if (selected >= count) selected = 0;
        notifyDataSetChanged();
    }

    /** Colour-block mode and dot style from the theme; kept as given (every dot is round). */
    public void setStyle(int colorBlockMode, int dotStyle) {
        this.colorBlockMode = colorBlockMode;
        this.dotStyle = dotStyle;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        if (view.getLayoutManager() == null) {
            view.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View dot = new View(parent.getContext());
        // Each dot is 8 dp square with 4 dp margins on both sides, so neighbouring dots sit 16 dp
        // apart, centre to centre.
        int size = Rows.dp(parent.getContext(), 8);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(size / 2, 0, size / 2, 0);
        dot.setLayoutParams(lp);
        return Rows.holder(dot);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        // The selected dot takes the theme colour, with DKGRAY passed as the fallback; every other
        // dot is light grey.
        shape.setColor(position == selected ? Rows.color(AppConfig.themeColor, Color.DKGRAY) : Color.LTGRAY);
        holder.itemView.setBackground(shape);
        // Marks only the highlighted dot as selected, so view state matches the colour.
        holder.itemView.setSelected(position == selected);
    }
}
