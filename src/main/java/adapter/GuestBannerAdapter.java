/*
 * Shows at most one banner. There is one row only while a banner with a non-empty image is set,
 * otherwise the list is empty. The image fills the width at 120 dp high, with the title as its
 * content description. A tap opens the banner's link through ACTION_VIEW. An empty link does
 * nothing, and an error from startActivity is caught and printed.
 */
package adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

// The banner shown to guests (not signed in): its image; a tap opens its link.
public class GuestBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class Banner {

        /** Same server names as the menu grid types; an unknown name falls back to non at the caller. */
        public enum Type { non, web, email, phone, fb, ig, line, yt }

        final Type type;
        final String link, image, title;

        public Banner(Type type, String link, String image, String title) {
            this.type = type;
            this.link = link;
            this.image = image;
            this.title = title;
        }
    }

    private Banner banner;

    public void setBanner(Banner banner) {
        this.banner = banner;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null banner or an empty or null image gives 0 rows, so the image is never loaded from
        // an empty address.
        return banner == null || TextUtils.isEmpty(banner.image) ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SimpleDraweeView image = new SimpleDraweeView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Rows.dp(parent.getContext(), 120)));
        return Rows.holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The banner is captured at bind time, so the click target follows the bound banner.
        // setBanner calls notifyDataSetChanged, which rebinds the row.
        final Banner shown = banner;
        SimpleDraweeView image = (SimpleDraweeView) holder.itemView;
        image.setImageURI(shown.image);
        image.setContentDescription(shown.title);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(shown.link)) return;
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context
                    // is not an Activity.
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shown.link))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
