/*
 * Feeds a horizontal, page-snapping RecyclerView of pass cards, each shown under a QR frame with a
 * mask and status overlay. updateData and setData copy the entries, put a null placeholder at
 * index 0 and keep the course list, so adapter position p reads items.get(p) and getItemCount adds
 * one more trailing page. getItemViewType maps both ends to the mask layout and every other
 * position to one of three card layouts; onBindViewHolder casts to the matching holder, and each
 * style goes through bindCard, which calls bindCommon first and then fills either generated course
 * rows or the ticket fields and status mask. A tap stores selectedPosition and calls
 * onCardSelected, and the end of the hand-hint animation calls notifyDataSetChanged so the masks
 * redraw around the new selection. The suspended, onLeave and courseWarningShown flags are static,
 * so every instance shares them.
 */
package app.passcard2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.bookfast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huafu.doraemon.MainActivity;

import actionsheet.ActionSheet;
import actionsheet.ActionSheetItem;
import adapter.BaseAdapter;
import adapter.ItemListProvider;
import app.config.AppConfig;
import dialog.ConfirmDialog;
import app.banner.BannerItem;
import app.passcard2.CardModels.EntryRecord;
import app.passcard2.CardModels.EntryRecord.CardStyle;
import util.AppLog;
import util.DrawableBuilder;
import util.TimeUtils;
import app.util.ViewUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class PassCardAdapter extends BaseAdapter implements ItemListProvider<EntryRecord> {
    /**
     * Filled once in the one-argument constructor; its widthPixels sizes each card when that
     * card's holder is created.
     */
    private DisplayMetrics displayMetrics;
    /**
     * After setData this holds a null at index 0 followed by the entries, so size() is the real
     * entry count plus one; before any data arrives it is empty.
     */
    private List<EntryRecord> items = new ArrayList<>();
    /**
     * Course sessions listed inside every card whose type is course; each such card renders this
     * same list.
     */
    private List<BannerItem> courses = new ArrayList<>();
    /**
     * Static, so setSuspended changes it for every adapter instance; in bindCard it outranks every
     * other status notice.
     */
    private static boolean suspended;
    /**
     * Static and set through setOnLeave; bindCard checks it just after suspended.
     */
    private static boolean onLeave;
    /**
     * Static guard that adds the "not available now" row at most once per course-list bind;
     * clearCourses and setData reset it.
     */
    private static boolean courseWarningShown;
    private FragmentManager fragmentManager;
    /**
     * Assigned only by the two-argument constructor; the course rows, the density lookup and the
     * action sheet all read it.
     */
    private Context context;
    /**
     * Adapter position of the card drawn as selected; it stays -1 until a card is tapped or the
     * single-card path in bindCommon sets it.
     */
    private int selectedPosition = -1;

    /**
     * Delegates display measurement to the one-argument constructor, then keeps the fragment
     * manager used to show the action sheet and the confirm dialog.
     */
    public PassCardAdapter(Context context, FragmentManager fragmentManager) {
        this(context);
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    public PassCardAdapter(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException; its default
        // display supplies the screen width used for card width.
        WindowManager wm = ((Activity) context).getWindowManager();
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Keeps the text before the first space and turns dashes into slashes, so "yyyy-MM-dd
     * HH:mm:ss" becomes "yyyy/MM/dd"; a value with no space is only re-slashed.
     */
    private String toSlashDate(String b) {
        return b.split(" ")[0].replace("-", "/");
    }

    /**
     * Holder for the style B layout; besides the shared views it looks up an info layout, disabled
     * at creation, and a divider line.
     */
    public class StyleTwoHolder extends BaseHolder {
        private LinearLayout infoLayout;
        private View dividerLine;

        public StyleTwoHolder(View itemView) {
            super(itemView);
            infoLayout = itemView.findViewById(R.id.item_info_layout);
            infoLayout.setEnabled(false);
            dividerLine = itemView.findViewById(R.id.item_info_divider_line);
        }
    }

    /**
     * Holder for the style A layout, and also the fallback that onCreateViewHolder returns for an
     * unknown view type; it adds nothing to BaseHolder.
     */
    public class StyleOneHolder extends BaseHolder {
        public StyleOneHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the style C layout, which getItemViewType uses for every card style other than A
     * or B.
     */
    public class StyleThreeHolder extends BaseHolder {
        public StyleThreeHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every view the card binders touch. Layouts used with it must contain all these ids,
     * because deductionView and handHintView are used at once here and a missing one makes
     * findViewById return null and throw.
     */
    class BaseHolder extends RecyclerView.ViewHolder {
        protected View ticketItem;
        protected ConstraintLayout ticketLayout;
        protected TextView titleView;
        protected TextView tagView;
        protected TextView deductionView;
        protected SimpleDraweeView ticketImage;
        protected TextView contentView;
        protected TextView infoView;
        protected TextView inactiveAmtView;
        protected ViewGroup maskLayout;
        protected TextView passStatusView;
        protected TextView passDateView;
        protected View qrMask;
        protected View qrFrame;
        protected ImageView cornerTopLeft;
        protected ImageView cornerTopRight;
        protected ImageView cornerBottomLeft;
        protected ImageView cornerBottomRight;
        protected TextView hintView;
        protected TextView handHintView;
        protected TextView detailView;
        protected HandHintAnimator handHintAnimator;
        protected ScrollView scrollView;
        public LinearLayout courseListLayout;

        public BaseHolder(View itemView) {
            super(itemView);
            scrollView = itemView.findViewById(R.id.layout_course);
            courseListLayout = itemView.findViewById(R.id.layout_course_list);
            ticketItem = itemView.findViewById(R.id.item_ticket);
            ticketLayout = itemView.findViewById(R.id.layout_ticket);
            titleView = itemView.findViewById(R.id.item_title);
            tagView = itemView.findViewById(R.id.item_tag);
            ticketImage = itemView.findViewById(R.id.img_ticket);
            deductionView = itemView.findViewById(R.id.item_deduction);
            // Disabled at creation; bindCard later changes only its text, color and visibility and
            // never enables it again.
            deductionView.setEnabled(false);
            contentView = itemView.findViewById(R.id.item_content);
            infoView = itemView.findViewById(R.id.item_info);
            inactiveAmtView = itemView.findViewById(R.id.item_inactiveamt);
            maskLayout = itemView.findViewById(R.id.item_mask);
            passStatusView = itemView.findViewById(R.id.txt_pass_card_status);
            passDateView = itemView.findViewById(R.id.txt_pass_card_date);
            qrMask = itemView.findViewById(R.id.item_qr_mask);
            qrFrame = itemView.findViewById(R.id.item_qr_frame);
            cornerTopLeft = itemView.findViewById(R.id.item_top_left_corner);
            cornerTopRight = itemView.findViewById(R.id.item_top_right_corner);
            cornerBottomLeft = itemView.findViewById(R.id.item_bottom_left_corner);
            cornerBottomRight = itemView.findViewById(R.id.item_bottom_right_corner);
            hintView = itemView.findViewById(R.id.item_hint);
            handHintView = itemView.findViewById(R.id.item_hand_hint);
            detailView = itemView.findViewById(R.id.item_passcard_detail);
            handHintAnimator = new HandHintAnimator(handHintView);

            // Width is fixed once per holder from the item count at creation time. The null
            // placeholder plus at least one entry makes size() exceed 1, so the card takes 85% of
            // the screen (1080 px gives 918 px) and its neighbours stay visible. With no data it
            // takes the full width. Recycled holders keep this width when the data changes later.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            double widthRatio = items.size() > 1 ? 0.85 : 1;
            layoutParams.width = (int) (displayMetrics.widthPixels * widthRatio);
            itemView.requestLayout();
        }

        /**
         * Called at the start of each course bind so rows from an earlier bind disappear and the
         * warning row can show again for this card.
         */
        public void clearCourses() {
            courseListLayout.removeAllViews();
            courseWarningShown = false;
        }
    }

    /**
     * Holder for the mask pages at both ends of the row; onBindViewHolder has no case for it, so
     * it is never bound.
     */
    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * All three style binders forward to bindCard; they differ only in holder type, which
     * onBindViewHolder has already checked by casting.
     */
    private void bindStyleOne(BaseHolder holder, int payload) {
        bindCard(holder, payload);
    }

    private void bindStyleTwo(StyleTwoHolder holder, int payload){
        bindCard(holder, payload);
    }

    private void bindStyleThree(StyleThreeHolder holder, int position) {
        bindCard(holder, position);
    }

    // Styles A, B and C bind the same fields and taps, each into the views of its own layout.
    private void bindCard(BaseHolder holder, int position) {

        bindCommon(holder, position);
        // bindCommon has already run for this position; the entry's type now picks either the
        // course list or the ticket face.
        EntryRecord entry = items.get(position);

        // A course entry hides the ticket and the detail button and shows the scrollable list
        // built from courses, so the entry's own amounts and status are never shown.
        if(entry.getType().toString().equals("course")){
            holder.detailView.setVisibility(View.GONE);
            holder.scrollView.setVisibility(View.VISIBLE);
            holder.ticketItem.setVisibility(View.GONE);

            holder.clearCourses();
            // Each course adds, in order, an optional warning row, a bold title, a room line, a
            // time line and a 1 px divider. Margins are raw pixels, and text sizes are in sp.
            for (int i = 0; i < courses.size(); i++) {
                // Each time must look like "yyyy-MM-dd HH:mm:ss", with a space before the time.
                // Only hours and minutes are kept, so "HH:mm:ss" becomes "HH:mm". A value without
                // a space throws ArrayIndexOutOfBoundsException.
                // An empty entry time stays empty, and the course's own time stands in for it below.
                String startTime = courses.get(i).getStartTime().split(" ")[1].split(":")[0]+":"+
                        courses.get(i).getStartTime().split(" ")[1].split(":")[1];
                String endTime = courses.get(i).getEndTime().split(" ")[1].split(":")[0]+":"+
                        courses.get(i).getEndTime().split(" ")[1].split(":")[1];
                String new_startTime = TextUtils.isEmpty(courses.get(i).getCheckInStartTime()) ? "" : courses.get(i).getCheckInStartTime().split(" ")[1].split(":")[0]+":"+
                        courses.get(i).getCheckInStartTime().split(" ")[1].split(":")[1];
                String new_endTime = TextUtils.isEmpty(courses.get(i).getCheckInEndTime()) ? "" : courses.get(i).getCheckInEndTime().split(" ")[1].split(":")[0]+":"+
                        courses.get(i).getCheckInEndTime().split(" ")[1].split(":")[1];
                String infoStart = "";
                String infoEnd = "";
                String checkStartTimeString = "";
                String checkEndTimeString = "";
                // Every mix of empty and set check-in times is covered. Example: check-in start
                // "... 09:30:00", an empty check-in end and course end "... 11:00:00" give
                // infoStart "09:30" and infoEnd "11:00". The range check then receives the full
                // check-in start string and the full course end string.
                if(TextUtils.isEmpty(new_startTime) && TextUtils.isEmpty(new_endTime)){
                    infoStart = startTime;
                    infoEnd = endTime;
                    checkStartTimeString = courses.get(i).getStartTime();
                    checkEndTimeString = courses.get(i).getEndTime();
                }else if(!TextUtils.isEmpty(new_startTime) && TextUtils.isEmpty(new_endTime)){
                    infoStart = new_startTime;
                    infoEnd = endTime;
                    checkStartTimeString = courses.get(i).getCheckInStartTime();
                    checkEndTimeString = courses.get(i).getEndTime();
                }else if(TextUtils.isEmpty(new_startTime) && !TextUtils.isEmpty(new_endTime)){
                    infoStart = startTime;
                    infoEnd = new_endTime;
                    checkStartTimeString = courses.get(i).getStartTime();
                    checkEndTimeString = courses.get(i).getCheckInEndTime();
                }else if(!TextUtils.isEmpty(new_startTime) && !TextUtils.isEmpty(new_endTime)){
                    infoStart = new_startTime;
                    infoEnd = new_endTime;
                    checkStartTimeString = courses.get(i).getCheckInStartTime();
                    checkEndTimeString = courses.get(i).getCheckInEndTime();
                }

                // Formats infoStart and then infoEnd into the entry-time template.
                String info = String.format(holder.itemView.getContext().getString(R.string.txt_course_entry_time), infoStart, infoEnd);
                //check course entry time
                boolean withinEntryTime = TimeUtils.isInTimeRange(holder.itemView.getContext(),checkStartTimeString,checkEndTimeString);
                // Only the first course outside its entry window in this bind gets the warning
                // row, placed just above that course's title; later ones only get the alternate
                // title color.
                if(!withinEntryTime && !courseWarningShown){
                    courseWarningShown = true;

                    TextView txtStatusView = new TextView(holder.itemView.getContext());
                    txtStatusView.setText(context.getString(R.string.txt_course_entry_not_available_now));
                    txtStatusView.setTextColor(context.getResources().getColor(R.color.color_course_card_content));
                    txtStatusView.setTextSize(14);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 15, 0, 15);
                    txtStatusView.setLayoutParams(params);
                    holder.courseListLayout.addView(txtStatusView);
                }

                //add text ui
                TextView txtTitleView = new TextView(holder.itemView.getContext());
                // The title always uses the course start time, even when the time line below shows
                // a check-in window.
                txtTitleView.setText(startTime+" "+courses.get(i).getCourseName());
                txtTitleView.setTextSize(20);
                txtTitleView.setTypeface(null, Typeface.BOLD);
                txtTitleView.setEllipsize(TextUtils.TruncateAt.END);
                txtTitleView.setSingleLine(true);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams.setMargins(0, 20, 0, 20);
                txtTitleView.setLayoutParams(titleParams);
                // Courses outside their entry window get the alternate title color.
                txtTitleView.setTextColor(context.getResources().getColor(
                        withinEntryTime
                                ? R.color.color_course_card_title
                                : R.color.color_course_card_title2));
                holder.courseListLayout.addView(txtTitleView);

                TextView txtRoomView = new TextView(holder.itemView.getContext());
                txtRoomView.setText(courses.get(i).getRoomName());
                txtRoomView.setTextColor(context.getResources().getColor(R.color.color_course_card_content_room));
                txtRoomView.setTextSize(16);
                txtRoomView.setEllipsize(TextUtils.TruncateAt.END);
                txtRoomView.setSingleLine(true);
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                contentParams.setMargins(0, 20, 0, 20);
                txtRoomView.setLayoutParams(contentParams);
                holder.courseListLayout.addView(txtRoomView);

                TextView txtTimeView = new TextView(holder.itemView.getContext());
                txtTimeView.setText(info);
                txtTimeView.setTextColor(context.getResources().getColor(R.color.color_course_card_content_time));
                txtTimeView.setTextSize(16);
                txtTimeView.setEllipsize(TextUtils.TruncateAt.END);
                txtTimeView.setSingleLine(true);
                LinearLayout.LayoutParams courseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                courseParams.setMargins(0, 20, 0, 20);
                txtTimeView.setLayoutParams(courseParams);
                holder.courseListLayout.addView(txtTimeView);

                View view = new View(holder.itemView.getContext());
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                viewParams.setMargins(0, 20, 0, 50);
                view.setLayoutParams(viewParams);
                view.setBackgroundColor(context.getResources().getColor(R.color.color_view_line));
                holder.courseListLayout.addView(view);
            }
        }else{
            // Non-course entries show the ticket face and the detail button and hide the course
            // list.
            holder.ticketItem.setVisibility(View.VISIBLE);
            holder.detailView.setVisibility(View.VISIBLE);
            holder.scrollView.setVisibility(View.GONE);

            //扣减
            holder.deductionView.setText(entry.getDeduction());
            // An empty deduction hides the view completely instead of leaving a blank gap.
            holder.deductionView.setVisibility(!TextUtils.isEmpty(entry.getDeduction()) ? View.VISIBLE : View.GONE);
            holder.deductionView.setTextColor(entry.getDeductionColor());

            // text sizes of the unlimited card content depend on screen density
            double density = context.getResources().getDisplayMetrics().density;
            // The sizes are in dip, as AbsoluteSizeSpan is built with dip set to true. Density
            // above 2 gives 24/10, exactly 1.5 gives 18/10 and exactly 2 gives 20/10. Any other
            // density below 2, such as 1.0 or 1.75, gets 18/10 as well.
            int mainTextSize = 0, subTextSize = 0;
            // The three tests don't overlap, and for any real density exactly one of them matches,
            // so neither size stays 0.
            if(density > 2){
                mainTextSize = 24;
                subTextSize = 10;
            }
            if(density < 2){
                mainTextSize = 18;
                subTextSize = 10;
            }
            if(density == 2) {
                mainTextSize = 20;
                subTextSize = 10;
            }

            // Prints at most one decimal and drops a trailing zero: 3.0 prints "3" and 1.46 prints
            // "1.5".
            final NumberFormat dmft = new DecimalFormat("#.#");
            final SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Only the unlimited case uses the subtitle; count and time cards show just the
            // number.
            String contentExtraText = entry.getSubTitle();
            String contentText = "";

            // Only count, time and unlimited are handled. Any other type leaves the tag text as it
            // was and the content view empty.
            switch (entry.getType()) {
                case count:
                    holder.tagView.setText(R.string.timecount_card_tag_count);
                    // A count card shows remaining and inactive amounts as one total, so 8
                    // remaining and 2 inactive shows 10; the inactive part also gets its own line
                    // below.
                    contentText = String.valueOf(entry.getRemainAmount() + entry.getInactiveAmount());
                    ssb.append(contentText);
                    break;
                case time:
                    holder.tagView.setText(R.string.timecount_card_tag_time);
                    contentText = dmft.format(entry.getRemainAmount());
                    ssb.append(contentText);
                    break;
                case unlimited:
                    holder.tagView.setText(R.string.timecount_card_tag_unlimited);
                    contentText = entry.getUnlimitedText();
                    // Builds "main / sub", with the main text at mainTextSize and the separator
                    // and subtitle at subTextSize. Example: "30 days" and subtitle "VIP" give "30
                    // days / VIP", with characters 0–7 large and 7–13 small. Without the main text
                    // the separator is skipped, and only the subtitle appears, in the small size.
                    if (!TextUtils.isEmpty(contentText)) {
                        ssb.append(contentText);
                        ssb.setSpan(new AbsoluteSizeSpan(mainTextSize, true), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    if (!TextUtils.isEmpty(contentText) &&  !TextUtils.isEmpty(contentExtraText)) {
                        ssb.append(" / ");
                        ssb.setSpan(new AbsoluteSizeSpan(subTextSize, true), ssb.length() - 3, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    if (!TextUtils.isEmpty(contentExtraText)) {
                        ssb.append(contentExtraText);
                        ssb.setSpan(new AbsoluteSizeSpan(subTextSize, true), ssb.length() - contentExtraText.length(), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    break;
            }

            holder.contentView.setText(ssb);
            // A positive inactive amount gets its own line in the theme color. Otherwise the view
            // becomes INVISIBLE, which keeps its space in the layout.
            double inactiveAmt = entry.getInactiveAmount();
            if(inactiveAmt > 0) {
                holder.inactiveAmtView.setVisibility(View.VISIBLE);
                String text = holder.itemView.getContext().getString(R.string.timecount_card_inactive) + "  "
                        + (dmft.format(entry.getInactiveAmount()));
                holder.inactiveAmtView.setText(text);
                // AppConfig.themeColor must parse as a color string such as "#RRGGBB", or
                // Color.parseColor throws IllegalArgumentException; the same holds at every theme
                // tint below.
                holder.inactiveAmtView.setTextColor(Color.parseColor(AppConfig.themeColor));
            } else {
                holder.inactiveAmtView.setVisibility(View.INVISIBLE);
            }

            // Picks at most one status notice, and the first match wins: suspended, on leave,
            // payment-buffer failures, payment failure, failure, a not-yet-activated unlimited
            // card, then a negative balance. A title alone makes a large single-line notice, and a
            // title plus content makes two small lines.
            String title = "";
            String content = "";
            if (suspended) {
                title = holder.itemView.getContext().getString(R.string.passcard_status_notice_suspend);
                content = holder.itemView.getContext().getString(R.string.passcard_status_hint_suspend);
            } else if (onLeave) {
                title = holder.itemView.getContext().getString(R.string.passcard_status_notice_onleave);
                content = holder.itemView.getContext().getString(R.string.passcard_status_hint_onleave);
            } else if(entry.hasPaymentBuffer()){
                // getStatus() must not be null here or in the branches below, since equals is called
                // on it.
                if(entry.getStatus().equals("paymentFail")){
                    title = holder.itemView.getContext().getString(R.string.passcard_status_notice_paymentfail);
                    content = holder.itemView.getContext().getString(R.string.passcard_status_hint_hasOnlinePaymentAccessBuffer);
                }else if(entry.getStatus().equals("fail")){
                    title = holder.itemView.getContext().getString(R.string.passcard_status_notice_fail);
                    content = holder.itemView.getContext().getString(R.string.passcard_status_hint_hasOnlinePaymentAccessBuffer);
                }
            }else if(entry.getStatus().equals("paymentFail")){
                title = holder.itemView.getContext().getString(R.string.passcard_status_notice_paymentfail);
                content = holder.itemView.getContext().getString(R.string.passcard_status_hint_paymentfail);
            }else if(entry.getStatus().equals("fail")){
                title = holder.itemView.getContext().getString(R.string.passcard_status_notice_fail);
                content = holder.itemView.getContext().getString(R.string.passcard_status_hint_fail);
            } else if(!entry.isActivated() && entry.getType().toString().equals("unlimited")) {
                //pre activate
                title = holder.itemView.getContext().getString(R.string.passcard_status_notice_isActive);
                // IMMEDIATELY and ATTEND each have a fixed hint. BOOKING, CUSTOM, ADMIN_CUSTOM and
                // any other value show the activation date in slash form before the booking hint;
                // with no date, content stays empty and only the title shows.
                if(entry.getActivationType() != null) {
                    if (entry.getActivationType().equals("IMMEDIATELY")) {
                        content = holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive_immediately);
                    }else if (entry.getActivationType().equals("ATTEND")){
                        content = holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive);
                    }else if(entry.getActivationType().equals("BOOKING")
                            || entry.getActivationType().equals("CUSTOM")
                            || entry.getActivationType().equals("ADMIN_CUSTOM")){
                        if(!TextUtils.isEmpty(entry.getActivationDate())){
                            content = toSlashDate(entry.getActivationDate())+holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive_booking);
                        }
                    }else if(!TextUtils.isEmpty(entry.getActivationDate())){
                        content = toSlashDate(entry.getActivationDate())+holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive_booking);
                    }
                }
            } else if(entry.getRemainAmount() < 0) {
                // A negative balance puts its size in the title, so -2.5 fills the template with
                // "2.5". No content is set, so the title-only layout is used.
                double absbalance = Math.abs(entry.getRemainAmount());
                title = String.format(holder.itemView.getContext().getString(R.string.passcard_status_notice_remainAmt),dmft.format(absbalance));
            }

            // bindCommon set the mask from the status text and HTML first, but every path here
            // sets maskLayout visibility again, so for ticket cards this choice is final. Content
            // without a title hides the mask.
            if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)){
                if(!TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
                    holder.maskLayout.setVisibility(View.VISIBLE);
                    holder.passStatusView.setText(title);
                    holder.passStatusView.setTextSize(18);
                    // In the title-only layout, the second line is reused for the inactive-amount
                    // notice when there is one.
                    if(inactiveAmt > 0){
                        //inactive amount > 0 ,show inactive amount notice text!
                        String text = String.format(holder.itemView.getContext().getString(R.string.passcard_status_notice_inactiveAmt)
                                , dmft.format(inactiveAmt));
                        holder.passDateView.setText(text);
                        holder.passDateView.setVisibility(View.VISIBLE);
                        holder.passDateView.setTextSize(10);
                    }else{
                        holder.passDateView.setVisibility(View.GONE);
                    }
                }else if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)){
                    holder.maskLayout.setVisibility(View.VISIBLE);
                    holder.passStatusView.setText(title);
                    holder.passDateView.setText(content);
                    holder.passDateView.setVisibility(View.VISIBLE);
                    holder.passStatusView.setTextSize(14);
                    holder.passDateView.setTextSize(14);
                }else {
                    holder.maskLayout.setVisibility(View.GONE);
                }
            }else{
                holder.maskLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets what course and ticket cards share: the tap handler, the hint text, the hand-hint
     * listener and the QR mask state. For ticket cards it also fills the title, image, status
     * text, colors and detail button, and bindCard then overrides some of these.
     */
    private void bindCommon(BaseHolder holder, int position){
        EntryRecord entry = items.get(position);
        if(entry.getType().toString().equals("course")){
            // Tapping the course list marks this card selected and reports it through
            // onCardSelected. If the hand hint is visible, which on a multi-card list means the
            // card was unselected at its last bind, the hint plays and its end rebinds the list.
            holder.courseListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured at bind time; the next bind replaces this
                    // listener with a new one.
                    selectedPosition = position;
                    onCardSelected(items.get(position), position);

                    if (holder.handHintView.getVisibility() == View.VISIBLE) {
                        holder.handHintAnimator.playHint();
                    }
                }
            });
            holder.hintView.setText(holder.itemView.getContext().getString(R.string.fragment_qr_coursecard_hint));
        }else{
            //标题
            holder.titleView.setText(entry.getName());
            holder.titleView.setTextColor(entry.getTitleColor());
            holder.hintView.setText(holder.itemView.getContext().getString(R.string.fragment_qr_passcard_hint));
            holder.ticketImage.setImageURI(entry.getImageUrl());

            holder.passStatusView.setText(entry.getStatusText());
            // Html.fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N), so older
            // devices use the one-argument form. Empty HTML leaves passDateView's earlier text in
            // place.
            if (!TextUtils.isEmpty(entry.getStatusHtml())) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.passDateView.setText(Html.fromHtml(entry.getStatusHtml(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    holder.passDateView.setText(Html.fromHtml(entry.getStatusHtml()));
                }
            }
            // The mask shows only when both the status text and the HTML are present.
            boolean visible = !TextUtils.isEmpty(entry.getStatusText()) && !TextUtils.isEmpty(entry.getStatusHtml());
            holder.maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            // 四个拐角
            ViewUtils.tintImage(holder.cornerTopLeft, Color.parseColor(AppConfig.themeColor));
            ViewUtils.tintImage(holder.cornerTopRight, Color.parseColor(AppConfig.themeColor));
            ViewUtils.tintImage(holder.cornerBottomLeft, Color.parseColor(AppConfig.themeColor));
            ViewUtils.tintImage(holder.cornerBottomRight, Color.parseColor(AppConfig.themeColor));

            holder.ticketLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    onCardSelected(items.get(position), position);

                    if (holder.handHintView.getVisibility() == View.VISIBLE) {
                        holder.handHintAnimator.playHint();
                    }
                }
            });
            ViewUtils.setEnabledState(holder.ticketLayout, entry.isTicketEnabled());
            holder.tagView.setTextColor(entry.getTagTextColor());
            holder.tagView.setBackgroundColor(entry.getTagBackgroundColor());
            holder.contentView.setTextColor(entry.getContentColor());
            ViewUtils.setBackground(holder.detailView, DrawableBuilder.roundRect(10, 2, Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
            holder.detailView.setTextColor(Color.parseColor(AppConfig.themeColor));
            // With self-service on, non-unlimited cards open the action sheet instead, and
            // unlimited cards open the pass card page through the adapter's context. Otherwise the
            // item view's context is used. Either context must be a MainActivity, or the cast
            // throws ClassCastException.
            holder.detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context applicationContext = holder.itemView.getContext();
                    if (AppConfig.isSelfService) {
                        if (!entry.getType().toString().equals("unlimited")) {
                            showActionDialog();
                            return;
                        }
                        applicationContext = context;
                    }
                    ((MainActivity) applicationContext).openPassCardPage();
                }
            });
        }

        // Set on every bind and replaces the holder's previous listener. When the hint ends, the
        // whole list rebinds so the QR mask, frame and hints follow the new selectedPosition.
        holder.handHintAnimator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // size() counts the null placeholder, so more than 2 means at least two real cards. Only
        // the selected card then shows its QR frame and hint, and the others get the mask and the
        // hand hint. With 3 cards and position 2 selected, positions 1 and 3 are masked. A single
        // card is always shown unmasked and becomes the selected one.
        if (items.size() > 2) {
            AppLog.debug("ListAdapter_PasscardMask", "->  " + selectedPosition + " / " + position);
            holder.qrMask.setVisibility(selectedPosition == position ? View.INVISIBLE : View.VISIBLE);
            holder.qrFrame.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            holder.hintView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            holder.handHintView.setVisibility(selectedPosition == position ? View.INVISIBLE : View.VISIBLE);
        } else {
            holder.qrMask.setVisibility(View.INVISIBLE);
            holder.qrFrame.setVisibility(View.VISIBLE);
            holder.hintView.setVisibility(View.VISIBLE);
            holder.handHintView.setVisibility(View.INVISIBLE);
            selectedPosition = position;
        }
    }

    /**
     * Positions 0 and items.size() are the leading and trailing mask pages. With 3 entries, items
     * holds 4 slots, so positions 0 and 4 are masks and 1 to 3 are cards. The returned value is a
     * layout id, which onCreateViewHolder inflates directly.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == items.size()) {
            return R.layout.item_qr_pass_card_mask;
        }
        if (items.isEmpty()) return super.getItemViewType(position);
        // Style A maps to v1, B to v2, and every other style to v3.
        CardStyle style = items.get(position) == null ? CardStyle.A : items.get(position).getCardStyle();
        switch (style) {
            case A:
                return R.layout.item_pass_card_with_mask_v1;
            case B:
                return R.layout.item_pass_card_with_mask_v2;
            default:
                return R.layout.item_pass_card_with_mask_v3;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        if (recyclerView.getOnFlingListener() != null) {
            recyclerView.setOnFlingListener(null);
        }
        new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the same layout id used at creation, so each cast matches the holder
        // onCreateViewHolder built; mask pages match no case and stay unbound.
        switch (getItemViewType(position)) {
            case R.layout.item_pass_card_with_mask_v1:
                bindStyleOne((StyleOneHolder) holder, position);
                break;
            case R.layout.item_pass_card_with_mask_v2:
                bindStyleTwo((StyleTwoHolder) holder, position);
                break;
            case R.layout.item_pass_card_with_mask_v3:
                bindStyleThree((StyleThreeHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is itself the layout resource id, so it is inflated as-is. Inflating against
        // the parent without attaching gives the item view the parent's layout params, which
        // BaseHolder then resizes.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        switch (viewType) {
            case R.layout.item_pass_card_with_mask_v1:
                return new StyleOneHolder(itemView);
            case R.layout.item_pass_card_with_mask_v2:
                return new StyleTwoHolder(itemView);
            case R.layout.item_pass_card_with_mask_v3:
                return new StyleThreeHolder(itemView);
            case R.layout.item_qr_pass_card_mask:
                return new EmptyHolder(itemView);
        }
        // Unrecognised view types fall back to the style A holder.
        return new StyleOneHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // One more than items, so 2 entries give items of size 3 and a count of 4, with masks at
        // positions 0 and 3. Before any data the count is 1, a single mask page.
        return items.size() + 1;
    }

    /**
     * Replaces both lists and redraws everything. selectedPosition is kept, so it can now point at
     * a different entry.
     */
    public void updateData(List<EntryRecord> entries, List<BannerItem> classes) {
        setData(entries, classes);
        notifyDataSetChanged();
    }

    /**
     * Copies both lists, so later additions or removals in the caller's lists don't reach the
     * adapter; a null list throws NullPointerException. It doesn't notify, so callers must call
     * notifyDataSetChanged themselves or use updateData.
     */
    void setData(List<EntryRecord> entries, List<BannerItem> classes) {
        items = new ArrayList<>(entries);
        // leading placeholder for the mask page at position 0
        items.add(0, null);
        courses = new ArrayList<>(classes);
        // Reset so the next course bind can show the warning row again.
        courseWarningShown = false;
    }

    /**
     * Wraps one reusable TranslateAnimation per holder: the hand slides 50 px down over 100 ms
     * with deceleration and then plays in reverse once, about 200 ms in all.
     */
    public static class HandHintAnimator {
        private final View view;
        private final Animation handHintAnimation;

        public HandHintAnimator(View view) {
            this.view = view;
            view.measure(0, 0);
            handHintAnimation = new TranslateAnimation(0, 0, 0, 50);
            handHintAnimation.setInterpolator(new DecelerateInterpolator());
            handHintAnimation.setDuration(100);
            // One repeat in REVERSE mode slides the hand back, so it ends where it started.
            handHintAnimation.setRepeatCount(1);
            handHintAnimation.setRepeatMode(Animation.REVERSE);
        }

        public void setAnimationListener(Animation.AnimationListener animationListener) {
            handHintAnimation.setAnimationListener(animationListener);
        }

        /**
         * Each tap on a card whose hint is visible runs this animation, and the listener that
         * bindCommon set fires onAnimationEnd to rebind the list.
         */
        public void playHint() {
            view.startAnimation(handHintAnimation);
        }
    }

    /**
     * Static setter that affects every instance. It doesn't notify, so the change shows only on
     * the next bind.
     */
    public static void setOnLeave(boolean b) {
        onLeave = b;
    }

    /**
     * Works like setOnLeave; in bindCard, suspended takes priority over on-leave.
     */
    public static void setSuspended(boolean b) {
        suspended = b;
    }

    /**
     * Builds an action sheet keyed "CANCEL", "CONFIRM" and "OTHER", where the confirm entry is
     * added only when self-service is on. It needs fragmentManager and context, from the
     * two-argument constructor or setFragmentManager.
     */
    private void showActionDialog() {
        final ActionSheet wheel = new ActionSheet();
        ActionSheetItem item = new ActionSheetItem(context.getString(R.string.default_text_cancel), 0,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheel.dismiss();
            }
        });
        item.setTextColor(Color.parseColor(AppConfig.themeColor));
        wheel.addItem("CANCEL", item);
        if (AppConfig.isSelfService) {
            ActionSheetItem item2 = new ActionSheetItem(context.getString(R.string.timecount_slect_item1), 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message is prefix + defaultText + suffix when hasPrefix is set, and
                    // otherwise alternateText + suffix.
                    String text = AppConfig.hasPrefix ? (AppConfig.prefix + AppConfig.defaultText + AppConfig.suffix)
                            : (AppConfig.alternateText + AppConfig.suffix);
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle(context.getString(R.string.timecount_slect_item1));
                    dialog.setMessage(text);
                    dialog.setCancelable(Boolean.TRUE);
                    // Shows the dialog before dismissing the sheet; both use the same fragment
                    // manager and tag.
                    dialog.show(fragmentManager,"ListAdapter_PasscardMask");
                    wheel.dismiss();
                }
            });
            item2.setTextColor(Color.parseColor(AppConfig.themeColor));
            wheel.addItem("CONFIRM", item2);
        }
        // This entry opens the pass card page directly, so context must be a MainActivity.
        ActionSheetItem item3 = new ActionSheetItem(context.getString(R.string.timecount_slect_item2), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).openPassCardPage();
            }
        });
        item3.setTextColor(Color.parseColor(AppConfig.themeColor));
        wheel.addItem("OTHER", item3);
        wheel.show(fragmentManager,"ListAdapter_PasscardMask");
    }

    /**
     * Lets callers set or replace the fragment manager after construction, for example when the
     * one-argument constructor was used.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
