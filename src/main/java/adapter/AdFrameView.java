package adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// The home ad strip: one framed button per ad, styled by the stored theme; a tap goes to onItemClick.
// Nothing supplies ads, so the list stays empty.
public abstract class AdFrameView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** An ad: the same type, title and value (link) as a menu grid item. */
    public static class AdItem extends GridAdapter.GridItem {
        public AdItem(Type type) {
            super(type);
        }
    }

    private final Context context;
    private final List<AdItem> items = new ArrayList<>();
    private int frameStyle, position;
    private String frameColor, btnBackgroundColor, btnTitleColor;

    public AdFrameView(Context context) {
        this.context = context;
    }

    public abstract void onItemClick(AdItem item);

    /** Theme values from THEME_DATA's ad theme; the rows are redrawn with them. */
    public void applyTheme(int frameStyle, String frameColor, int position, String btnBackgroundColor,
                           String btnTitleColor) {
        this.frameStyle = frameStyle;
        this.frameColor = frameColor;
        this.position = position;
        this.btnBackgroundColor = btnBackgroundColor;
        this.btnTitleColor = btnTitleColor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = Rows.text(context, 14);
        int pad = Rows.dp(context, 12);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return Rows.holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        final AdItem item = items.get(pos);
        TextView row = (TextView) holder.itemView;
        row.setText(item.getTitle());
        row.setTextColor(Rows.color(btnTitleColor, 0xFF333333));
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Rows.color(btnBackgroundColor, 0xFFFFFFFF));
        frame.setCornerRadius(Rows.dp(context, 8));
        if (frameStyle != 0) frame.setStroke(Rows.dp(context, 1), Rows.color(frameColor, 0xFF000000));
        row.setBackground(frame);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
    }
}
