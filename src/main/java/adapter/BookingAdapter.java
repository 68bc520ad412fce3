/*
 * Binds bookings to rows built in code: start time, bold course name with an optional leading
 * icon, a rounded coach label, and location. The constructor and setItems copy the list they are
 * given, so later changes to the caller's list only appear after another setItems call. setIconRes
 * and setStyle store look values that onBindViewHolder applies to every row, and each call redraws
 * all rows. A tap passes the item that was bound at that position to the subclass's onItemClick.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// The home "recent bookings" list: one row per booking (time, course, coach, place), styled by the
// stored booking theme; a tap goes to onItemClick.
public abstract class BookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** One booking from HomeAfterLogin. The booking id is its order id; no caller sets a link. */
    public static class MenuItem {
        private final String type;
        private String orderId, coachName, startTime, courseName, color, location, link;

        public MenuItem(String type) {
            this.type = type;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getBookingId() {
            return orderId;
        }

        public String getCoachName() {
            return coachName;
        }

        public void setCoachName(String coachName) {
            this.coachName = coachName;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getLink() {
            return link;
        }
    }

    private final List<MenuItem> items = new ArrayList<>();
    private int iconRes;
    /**
     * Until setStyle is called, rows get a flat white background with square corners, no
     * elevation, and a white coach label.
     */
    private int frameRadius, startColor = 0xFFFFFFFF, endColor = 0xFFFFFFFF, coachRadius;
    /**
     * A lineWidth of 0 means no outline is drawn, so lineColor has no effect until a positive
     * width is set.
     */
    private int lineColor = 0xFFE0E0E0, backgroundColor = 0xFFFFFFFF, lineWidth, boxShadow;

    public BookingAdapter(List<MenuItem> items) {
        // A null list gives an empty adapter. The entries are copied into this adapter's own list.
        if (items != null) this.items.addAll(items);
    }

    public abstract void onItemClick(MenuItem item);

    public void setItems(List<MenuItem> items) {
        // The list is cleared before copying, so setItems(null) empties the list instead of
        // keeping the old rows.
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    /** Drawable shown before the course name; 0 = none. */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        notifyDataSetChanged();
    }

    /**
     * Row look from the booking theme: background gradient startColor to endColor (left to right) with
     * frameRadius corners, a lineWidth outline in lineColor, the coach label on backgroundColor
     * with coachRadius corners, boxShadow as elevation (dp). style, angle (always 0) and custom
     * change nothing here.
     */
    public void setStyle(int style, int frameRadius, int startColor, int endColor, int angle, int coachRadius,
                         int lineColor, int backgroundColor, int lineWidth, int boxShadow, boolean custom) {
        // frameRadius, coachRadius and boxShadow are stored in dp and converted at bind time. For
        // example, a frameRadius of 8 on a display with density 2 gives (int)(8*2+0.5) = 16 px.
        // lineWidth is passed to setStroke unconverted, so it is in px.
        this.frameRadius = frameRadius;
        this.startColor = startColor;
        this.endColor = endColor;
        this.coachRadius = coachRadius;
        this.lineColor = lineColor;
        this.backgroundColor = backgroundColor;
        this.lineWidth = lineWidth;
        this.boxShadow = boxShadow;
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
        // The child order is fixed: 0 start time, 1 course, 2 coach, 3 location. onBindViewHolder
        // finds each view by these indexes, so any change here must be matched there.
        LinearLayout row = Rows.column(context);
        row.addView(Rows.text(context, 12));   // start time
        TextView course = Rows.text(context, 16);
        course.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(course);
        // A vertical LinearLayout normally makes a child full width. WRAP_CONTENT makes the coach
        // label's rounded background fit its text instead of spanning the row.
        row.addView(Rows.text(context, 12), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); // coach
        row.addView(Rows.text(context, 12));   // location
        return Rows.holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The nested item's private fields are read directly, which Java allows because MenuItem
        // is nested in this class.
        final MenuItem item = items.get(position);
        Context context = holder.itemView.getContext();
        LinearLayout row = (LinearLayout) holder.itemView;
        ((TextView) row.getChildAt(0)).setText(item.startTime);

        TextView course = (TextView) row.getChildAt(1);
        course.setText(item.courseName);
        // A null or unparsable colour falls back to dark grey.
        course.setTextColor(Rows.color(item.color, 0xFF333333));
        // An iconRes of 0 sets no left drawable, so no icon is shown.
        course.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);

        TextView coach = (TextView) row.getChildAt(2);
        coach.setText(item.coachName);
        GradientDrawable label = new GradientDrawable();
        label.setColor(backgroundColor);
        label.setCornerRadius(Rows.dp(context, coachRadius));
        coach.setBackground(label);
        // The label text contrasts with its fill. White (luminance 1.0) gets dark grey text, while
        // black (luminance 0) gets white text. The switch happens above 0.5.
        coach.setTextColor(ColorUtils.calculateLuminance(backgroundColor) > 0.5 ? 0xFF333333 : 0xFFFFFFFF);
        ((TextView) row.getChildAt(3)).setText(item.location);

        // A new drawable is made per bind, so rows don't share mutable state. When startColor
        // equals endColor, the gradient is a flat fill.
        GradientDrawable frame = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        frame.setCornerRadius(Rows.dp(context, frameRadius));
        if (lineWidth > 0) frame.setStroke(lineWidth, lineColor);
        row.setBackground(frame);
        // Elevation is the shadow height in dp, converted like the radii. A boxShadow of 0 gives
        // no raise.
        row.setElevation(Rows.dp(context, boxShadow));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
    }
}
