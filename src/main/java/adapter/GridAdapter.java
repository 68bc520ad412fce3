/*
 * Keeps its own copy of menu entries and binds each one to a tile built in code. The tile holds a
 * 40 dp icon that SimpleDraweeView loads from iconUrl, the title in the entry's colour, and the
 * subtitle. setItems replaces the contents and redraws every tile. GridItem's fields are
 * package-private, so onBindViewHolder and same-package subclasses such as AdFrameView.AdItem use
 * them directly. A tap passes the bound entry to onItemClick.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

// The home menu grid: one tile (icon, title, subtitle) per menu entry; a tap goes to onItemClick.
public abstract class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A menu entry; the link is its value (web address, e-mail, phone number ...). */
    public static class GridItem {

        /** Menu types as the server names them; an unknown name falls back to non at the caller. */
        public enum Type { non, web, email, phone, fb, ig, line, yt }

        /**
         * The type is fixed at construction. Only the display and link fields have setters.
         */
        final Type type;
        String title, subtitle, iconUrl, linkUrl, color;

        public GridItem(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getValue() {
            return linkUrl;
        }
    }

    private final List<GridItem> items = new ArrayList<>();

    public GridAdapter(List<GridItem> items) {
        // A null list gives an empty grid. The entries are copied, not referenced.
        if (items != null) this.items.addAll(items);
    }

    public abstract void onItemClick(GridItem item);

    public void setItems(List<GridItem> items) {
        // The list is cleared first, so null empties the grid rather than keeping old tiles.
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Child order is icon 0, title 1, subtitle 2. onBindViewHolder reads the children by these
        // indexes.
        LinearLayout tile = Rows.column(context);
        SimpleDraweeView icon = new SimpleDraweeView(context);
        // 40 dp on a display with density 3 gives (int)(40*3+0.5) = 120 px.
        int size = Rows.dp(context, 40);
        tile.addView(icon, new LinearLayout.LayoutParams(size, size));
        tile.addView(Rows.text(context, 14));
        tile.addView(Rows.text(context, 12));
        return Rows.holder(tile);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GridItem item = items.get(position);
        ViewGroup tile = (ViewGroup) holder.itemView;
        ((SimpleDraweeView) tile.getChildAt(0)).setImageURI(item.iconUrl);
        TextView title = (TextView) tile.getChildAt(1);
        title.setText(item.title);
        // A null or unparsable colour falls back to dark grey.
        title.setTextColor(Rows.color(item.color, 0xFF333333));
        ((TextView) tile.getChildAt(2)).setText(item.subtitle);
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
    }
}
