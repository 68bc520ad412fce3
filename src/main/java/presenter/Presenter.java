/*
 * Binds promote entries to fixed-width tiles built in code. setData copies the name, description
 * and image lists into the adapter's own lists and redraws everything. onCreateViewHolder builds
 * one tile of an image, a bold name and a description, and onBindViewHolder fills those children
 * by their index. The row count comes from the names list, while binding also reads the image and
 * description lists at the same position.
 */
package presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import adapter.Rows;

// The home promote tiles (image, name, description), one per entry of the parallel lists given to setData.
public class Presenter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The three lists are read by position, so descs and imageUrls must be at least as long as
     * names, or binding throws IndexOutOfBoundsException.
     */
    private final List<String> names = new ArrayList<>(), descs = new ArrayList<>(), imageUrls = new ArrayList<>();

    public Presenter(Context context, Activity activity, List<?> itemList) {
        this.context = context;
    }

    /** Parallel lists, one entry per promote; only names, descriptions and images are shown. */
    public void setData(ArrayList<String> ids, ArrayList<String> names, ArrayList<String> descs,
                        ArrayList<String> imageUrls, ArrayList<String> types, ArrayList<String> activeCounts,
                        ArrayList<Integer> orderNums, ArrayList<String> planAvailables) {
        // Clearing and then copying means later changes to the caller's lists do not change what
        // is shown until setData runs again.
        this.names.clear();
        this.names.addAll(names);
        this.descs.clear();
        this.descs.addAll(descs);
        this.imageUrls.clear();
        this.imageUrls.addAll(imageUrls);
        // A full redraw: every visible tile binds again, because no per-item change is reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout tile = Rows.column(context);
        // Each tile is 140 dp wide and as tall as its content.
        int width = Rows.dp(context, 140);
        tile.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Child order is fixed: the image is at index 0, the name at 1 and the description at 2,
        // which is how onBindViewHolder finds them. The image spans the tile width at 80 dp high.
        tile.addView(new SimpleDraweeView(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Rows.dp(context, 80)));
        TextView name = Rows.text(context, 14);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        tile.addView(name);
        tile.addView(Rows.text(context, 12));
        return Rows.holder(tile);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The children are the ones created in onCreateViewHolder; a light grey placeholder shows
        // until the image from the URL loads.
        ViewGroup tile = (ViewGroup) holder.itemView;
        ((SimpleDraweeView) tile.getChildAt(0)).getHierarchy().setPlaceholderImage(new ColorDrawable(0xFFE0E0E0));
        ((SimpleDraweeView) tile.getChildAt(0)).setImageURI(imageUrls.get(position));
        ((TextView) tile.getChildAt(1)).setText(names.get(position));
        ((TextView) tile.getChildAt(2)).setText(descs.get(position));
    }
}
