/*
 * Drives a timed image slideshow as a RecyclerView adapter. A main-looper Handler posts the
 * advance runnable every interval ms; each run scrolls to the next page, wrapping to the first,
 * and reposts itself. restart cancels any pending run and, when a RecyclerView is attached and
 * there are at least two slides, starts the timer again. Both the timer and the scroll listener
 * added in onAttachedToRecyclerView report pages through moveTo, which keeps current and tells the
 * PositionListener only on a real change. A subclass supplies onItemClick, which each bound page
 * calls when tapped.
 */
package banner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import adapter.Rows;
import listener.PositionListener;

// The home slideshow: one image page per slide, snapped one at a time, advanced every interval ms
// (wrapping to the first); page changes go to the PositionListener, taps to onItemClick.
public abstract class BannerHelper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<BannerItem> items = new ArrayList<>();
    /**
     * Bound to the main looper, so advance runs on the UI thread, where the RecyclerView can be
     * scrolled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PositionListener positionListener;
    private RecyclerView recyclerView;
    private int interval, current, position, frameStyle;
    private String frameColor;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // The runnable can still fire after a detach, after the list was emptied or after the
            // interval was set to 0, so it checks again and stops the chain.
            if (recyclerView == null || items.isEmpty() || interval <= 0) return;
            // With 3 slides and current 2, next is (2 + 1) % 3 = 0, so the slideshow wraps back to
            // the first slide.
            int next = (current + 1) % items.size();
            recyclerView.smoothScrollToPosition(next);
            // current is updated before the scroll settles. When the scroll listener later reports
            // the same page, moveTo returns early, so the listener hears of each step once.
            moveTo(next);
            // Reposting keeps the chain running until restart or onDetachedFromRecyclerView
            // removes it.
            handler.postDelayed(this, interval);
        }
    };

    public BannerHelper(Context context, List<BannerItem> items) {
        this.context = context;
        if (items != null) this.items.addAll(items);
    }

    public abstract void onItemClick(BannerItem item);

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setItems(List<BannerItem> items) {
        this.items.clear();
        if (items != null) this.items.addAll(items);
        // The old index may not exist in the new list, so current goes back to 0 without telling
        // the listener.
        current = 0;
        notifyDataSetChanged();
        restart();
    }

    /** Time per slide in ms; 0 or less stops the slideshow. */
    public void setInterval(int interval) {
        this.interval = interval;
        restart();
    }

    /** Banner theme: dot position (kept), frame style (0 = none) and frame colour. */
    public void applyTheme(int position, int frameStyle, String frameColor) {
        this.position = position;
        this.frameStyle = frameStyle;
        this.frameColor = frameColor;
        notifyDataSetChanged();
    }

    private void restart() {
        // Removing first means repeated calls never leave two chains running, which would advance
        // twice per interval.
        handler.removeCallbacks(advance);
        // A single slide has nowhere to go, so the timer starts only with two or more slides.
        if (recyclerView != null && interval > 0 && items.size() > 1) {
            handler.postDelayed(advance, interval);
        }
    }

    private void moveTo(int pos) {
        // Ignoring the page already shown means the listener receives only real changes, as (new,
        // previous).
        if (pos == current) return;
        int prev = current;
        current = pos;
        if (positionListener != null) positionListener.onPositionChanged(pos, prev);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        recyclerView = view;
        // A layout manager the caller already set is kept; otherwise the pages run horizontally.
        if (view.getLayoutManager() == null) {
            view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
        // PagerSnapHelper throws if the view already has an OnFlingListener, so it is attached
        // only when none is set.
        if (view.getOnFlingListener() == null) {
            new PagerSnapHelper().attachToRecyclerView(view);
        }
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                // Acting only when scrolling stops makes both swipes and timer scrolls report the
                // page they land on. If no page is fully visible, nothing changes.
                if (state != RecyclerView.SCROLL_STATE_IDLE) return;
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    int pos = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                    if (pos != RecyclerView.NO_POSITION) moveTo(pos);
                }
            }
        });
        // The timer can start only now that a RecyclerView is known.
        restart();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView view) {
        handler.removeCallbacks(advance);
        // With the view cleared, restart and advance both see null and do not post further runs.
        recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SimpleDraweeView image = new SimpleDraweeView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return Rows.holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        final BannerItem item = items.get(pos);
        SimpleDraweeView image = (SimpleDraweeView) holder.itemView;
        // Frame style 0 gives square corners with no border. Any other style gives 8 dp corners
        // and a 2 dp border in frameColor, with 0xFFFFFFFF passed to Rows.color as the fallback.
        image.getHierarchy().setRoundingParams(frameStyle == 0 ? null
                : RoundingParams.fromCornersRadius(Rows.dp(context, 8))
                        .setBorder(Rows.color(frameColor, 0xFFFFFFFF), Rows.dp(context, 2)));
        image.getHierarchy().setPlaceholderImage(new ColorDrawable(0xFFE0E0E0)); // until the image arrives
        image.setImageURI(item.getImageUrl());
        // The listener captures this bind's item, so a recycled holder always reports the slide it
        // currently shows.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
    }
}
