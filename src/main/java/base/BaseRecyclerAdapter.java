/*
 * Base adapter that, left as it is, shows a single empty-state row: getItemCount returns 1 and
 * getItemViewType returns VIEW_TYPE_EMPTY. The row is built in code in onCreateViewHolder as
 * image, text and button stacked vertically, and the values stored by the setters are pushed into
 * it in onBindViewHolder. Subclasses override the count, view types and binding for their own rows
 * and can pass other holders to super, which ignores them. Attaching always installs a vertical
 * LinearLayoutManager.
 */
package base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// RecyclerView adapter base that shows one empty-state row (image, text, button) until a subclass has items.
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the empty-state row. It is a layout id because subclasses inflate their view type
     * before handing unknown types to this class (PassCardAdapter3); the row itself is built in code.
     */
    protected static final int VIEW_TYPE_EMPTY = android.R.layout.simple_list_item_1;

    /**
     * The setters store values only and never notify, so a change shows up only when the row is
     * next bound, for example after notifyDataSetChanged.
     */
    private Drawable emptyImage;
    private String emptyText;
    private String emptyButtonText;
    private ColorStateList emptyButtonTextColor;
    private Drawable emptyButtonBackground;
    /**
     * The button stays hidden until setEmptyButtonVisibility says otherwise.
     */
    private int emptyButtonVisibility = View.GONE;
    private View.OnClickListener emptyButtonClickListener;

    protected abstract boolean hasStickyHeader();

    public void setEmptyImage(Drawable drawable) {
        emptyImage = drawable;
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public void setEmptyButtonText(String text) {
        emptyButtonText = text;
    }

    public void setEmptyButtonTextColor(ColorStateList colors) {
        emptyButtonTextColor = colors;
    }

    public void setEmptyButtonBackground(Drawable drawable) {
        emptyButtonBackground = drawable;
    }

    public void setEmptyButtonVisibility(int visibility) {
        emptyButtonVisibility = visibility;
    }

    public void setEmptyButtonClickListener(View.OnClickListener listener) {
        emptyButtonClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With no override, the list holds just the empty-state row.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_EMPTY;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any layout manager already on the view is replaced, so lists using this base are always
        // vertical.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 24 dp in pixels, for example 48 px at density 2.0. The text gets half of that above and
        // below.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, pad / 2, 0, pad / 2);
        Button button = new Button(context);
        // Children are added top to bottom: image, then text, then button.
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new EmptyViewHolder(root, image, text, button);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of a subclass's own types are skipped, so a subclass can call super for any row.
        if (!(holder instanceof EmptyViewHolder)) {
            return;
        }
        EmptyViewHolder h = (EmptyViewHolder) holder;
        // Image and text are set unconditionally, so a null value clears what a recycled row
        // showed.
        h.image.setImageDrawable(emptyImage);
        h.text.setText(emptyText);
        h.button.setText(emptyButtonText);
        // Text colour and background are applied only when set, so otherwise the button keeps its
        // platform defaults.
        if (emptyButtonTextColor != null) {
            h.button.setTextColor(emptyButtonTextColor);
        }
        if (emptyButtonBackground != null) {
            h.button.setBackground(emptyButtonBackground);
        }
        // Visibility and listener are applied on every bind; a null listener replaces any earlier
        // one.
        h.button.setVisibility(emptyButtonVisibility);
        h.button.setOnClickListener(emptyButtonClickListener);
    }

    /** The empty-state row. */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView text;
        public final Button button;

        EmptyViewHolder(View itemView, ImageView image, TextView text, Button button) {
            super(itemView);
            this.image = image;
            this.text = text;
            this.button = button;
        }
    }
}
