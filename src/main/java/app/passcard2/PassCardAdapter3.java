/*
 * Feeds a RecyclerView with pass-card entries and, when there are none, with the base class's
 * empty view. onBindViewHolder sends the ticket layout to bindTicketHolder, which first calls
 * bindCardHolder for colors and the click handler. It then draws either a list of course rows
 * built from courseItems or a ticket face with an amount and a status mask. For any other view
 * type it sets up the empty view, whose button opens the shop page in a dialog. setData must run
 * before binding. The static noticeShown flag is shared across instances and is reset by setData
 * and clearCourseList.
 */
package app.passcard2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.bookfast.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import base.BaseRecyclerAdapter;
import app.config.AppConfig;
import dialog.ProgramPassCardDialog;
import app.banner.BannerItem;
import util.DrawableBuilder;
import util.TimeUtils;
import app.util.ViewUtils;
import dialog.ConfirmDialog;

public class PassCardAdapter3 extends BaseRecyclerAdapter {

    /**
     * Static, so it is shared by every adapter instance; it records whether the "not available
     * now" line was already added to the course list being built.
     */
    private static boolean noticeShown;
    /**
     * Used to show the shop dialog and the program pass-card dialog from click handlers.
     */
    private FragmentManager fragmentManager;
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes to that list show on
     * the next bind.
     */
    private List<CardModels.EntryRecord> items = new ArrayList<>();
    /**
     * Replaced by a fresh copy of the caller's list in setData.
     */
    private List<BannerItem> courseItems = new ArrayList<>();
    /**
     * Read by the card click handler, which ignores clicks while this is false.
     */
    private boolean clickable = true;
    /**
     * Filled with the default display's metrics in the constructor.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Set only by the four-argument constructor. Course rows and ticket text sizes read it for
     * strings, colors and density.
     */
    private Context context;

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException here.
     */
    PassCardAdapter3(Context c) {
        android.view.WindowManager wm = ((Activity) c).getWindowManager();
        displayMetrics = new DisplayMetrics();
        //获得屏幕宽和高
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Chains to the display-metrics constructor, then loads the data. A null courseItems list
     * throws NullPointerException in setData when it is copied.
     */
    public PassCardAdapter3(Context context, FragmentManager fragmentManager, @NonNull List<CardModels.EntryRecord> dataItemList, List<BannerItem> courseItems) {
        this(context);
        this.context = context;
        this.fragmentManager = fragmentManager;
        setData(dataItemList, courseItems);
    }

    /**
     * Keeps the text before the first space and turns dashes into slashes, so a year-month-day
     * date followed by a time comes back as the date alone with slashes. A string with no space is
     * converted whole, and an empty string stays empty.
     */
    private String formatDate(String s) {
        String[] xx = s.split(" ");
        String d = xx[0].replace("-", "/");
        return d;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // View types are layout ids, so only the ticket layout is cast to TicketViewHolder. Any
        // other type comes from the base class and is treated as the empty view.
        if (getItemViewType(position) == R.layout.item_card_for_tapngo) {
            TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;
            bindTicketHolder(ticketViewHolder, position);
        } else {
            // The empty view's image, texts and button style are set again on every bind, before
            // the base class binds the holder.
            setEmptyImage(holder.itemView.getContext().getResources().getDrawable(R.drawable.img_empty));
            setEmptyText(holder.itemView.getContext().getString(R.string.fragment_passcard_info_no_available_ticket));
            setEmptyButtonText(holder.itemView.getContext().getString(R.string.fragment_passcard_info_goto));
            setEmptyButtonTextColor(ColorStateList.valueOf(Color.parseColor(AppConfig.primaryColor)));
            // Both the text color and the rounded background take AppConfig.primaryColor.
            // Color.parseColor throws IllegalArgumentException if that string is not a valid
            // color.
            setEmptyButtonBackground(DrawableBuilder.roundRect(16, 2, Color.parseColor(AppConfig.primaryColor), Color.parseColor(AppConfig.primaryColor)));

            // AppConfig.showShopButton decides whether the empty view offers the shop button at
            // all.
            if (AppConfig.showShopButton) {
                setEmptyButtonVisibility(View.VISIBLE);
            } else {
                setEmptyButtonVisibility(View.GONE);
            }
            // The button opens a full-screen ConfirmDialog on the page built by joining webBaseUrl
            // and shopPath.
            setEmptyButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog ftConfirmDialog = new ConfirmDialog();
                    ftConfirmDialog.setTitle(holder.itemView.getContext().getString(R.string.ec_title));
                    ftConfirmDialog.setUrl(AppConfig.webBaseUrl + AppConfig.shopPath);
                    ftConfirmDialog.setFullScreen(true);
                    ftConfirmDialog.show(fragmentManager, "ListAdapter_Ticket_Banner");
                }
            });
            // Runs after the settings above so the base class binds the empty view with them
            // already in place.
            super.onBindViewHolder(holder, position);
        }
    }

    // The older card face model: the adapter now binds CardModels.EntryRecord and nothing builds a PassCard.
    public static class PassCard {

        public static enum CardCategory {
            C,
            COURSE,
        }

        public static enum CardType {
            time,
            count,
            unlimited,
            course
        }

        /**
         * Defaults to C; cardType below has no default and stays null until setCardType is called.
         */
        private CardCategory category = CardCategory.C;
        private String name = "";
        private String imageUri = "";
        private String displayName = "";
        private CardType cardType;
        private String info = "";
        private String deductionText = "";
        private String amountText = "";
        private int pendingCount = 0;
        private String remark = "";
        private String subtitle = "";
        private String detail = "";
        private String notice = "";

        private String notice2 = "";

        private String status = "";//waiting 待开卡 fail失败
        private String activationType = "";
        private String validPeriod = "";
        private String code = "";
        private int failedPayments = 0;
        private boolean active = false;//是否已经启用

        private @ColorInt
        int titleColor;
        private @ColorInt
        int backgroundColor;
        private @ColorInt
        int contentColor;
        private @ColorInt
        int tagTextColor;
        private @ColorInt
        int tagBackgroundColor;
        private boolean onlinePayment;
        private @ColorInt
        int deductionColor;
        private String courseName = "";

        private double remainingAmount = 0;//余额/剩余次数/剩余时间
        private double inactiveAmount = 0;

        //region Setter
        public void setName(String name) {
            this.name = name;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setCategory(CardCategory category) {
            this.category = category;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setCardType(CardType cardType) {
            this.cardType = cardType;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setContentColor(int contentColor) {
            this.contentColor = contentColor;
        }

        public void setDeductionColor(int deductionColor) {
            this.deductionColor = deductionColor;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setInactiveAmount(double inactiveAmount) {
            this.inactiveAmount = inactiveAmount;
        }

        public void setTagBackgroundColor(int tagBackgroundColor) {
            this.tagBackgroundColor = tagBackgroundColor;
        }

        /**
         * A null status is ignored, so the field keeps its last value and is never null.
         */
        public void setStatus(String status) {
            if (status != null) {
                this.status = status;
            }
        }

        public void setRemainingAmount(double remainingAmount) {
            this.remainingAmount = remainingAmount;
        }

        public void setValidPeriod(String validPeriod) {
            this.validPeriod = validPeriod;
        }

        /**
         * Like setStatus, a null value leaves the current activation type in place.
         */
        public void setActivationType(String activationType) {
            if (activationType != null) {
                this.activationType = activationType;
            }
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setTagTextColor(int tagTextColor) {
            this.tagTextColor = tagTextColor;
        }

        public void setOnlinePayment(boolean onlinePayment) {
            this.onlinePayment = onlinePayment;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        //endregion

        //region Getter
        public String getAmountText() {
            return amountText;
        }

        public String getDeductionText() {
            return deductionText;
        }

        public String getName() {
            return name;
        }

        public String getImageUri() {
            return imageUri;
        }

        public CardCategory getCategory() {
            return category;
        }

        public String getDisplayName() {
            return displayName;
        }

        public CardType getCardType() {
            return cardType;
        }

        public String getInfo() {
            return info;
        }

        public String getCourseName() {
            return courseName;
        }

        public int getContentColor() {
            return contentColor;
        }

        public int getDeductionColor() {
            return deductionColor;
        }

        public double getInactiveAmount() {
            return inactiveAmount;
        }

        public int getTagBackgroundColor() {
            return tagBackgroundColor;
        }

        public String getStatus() {
            return status;
        }

        public double getRemainingAmount() {
            return remainingAmount;
        }

        public String getValidPeriod() {
            return validPeriod;
        }

        public String getActivationType() {
            return activationType;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getTagTextColor() {
            return tagTextColor;
        }

        public boolean isActive() {
            return active;
        }

        public void setFailedPayments(int failedPayments) {
            this.failedPayments = failedPayments;
        }

        //endregion


        public void setAmountText(String amountText) {
            this.amountText = amountText;
        }

        public void setDeductionText(String deductionText) {
            this.deductionText = deductionText;
        }
    }

    /**
     * Shared styling and the click handler come first from bindCardHolder. The code then branches
     * on the card kind: course cards get a rebuilt list of course rows, and other cards get the
     * ticket face and status mask.
     */
    private void bindTicketHolder(final TicketViewHolder holder, int position) {

        bindCardHolder(holder, position);

        // Fetched again after bindCardHolder has already done so; a position outside items throws
        // IndexOutOfBoundsException.
        CardModels.EntryRecord card = items.get(position);

        // Matches the enum name, so only Kind.course takes this branch; a null card type
        // throws here before any view is touched.
        if (card.getType().toString().equals("course")) {

            // Hides the ticket face and its mask and shows the scrolling course list in their
            // place.
            holder.ticketLayout.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
            holder.courseScroll.setVisibility(View.VISIBLE);

            // A recycled holder still carries the previous card's rows, so they are removed before
            // rebuilding. Without this, rows would pile up on each bind.
            holder.clearCourseList();

            // For every course the list gets a title row, a room row, an entry-time row and a
            // divider, in that order. The single notice line goes before the first course that
            // falls outside its window.
            for (int i = 0; i < courseItems.size(); i++) {

                // Each time must hold a space followed by hours and minutes. If the part after the
                // first space is "09:30:00", the result is "09:30". A value with no space or no
                // colon there throws ArrayIndexOutOfBoundsException.
                // An empty entry time stays empty, and the course's own time stands in for it below.
                String beginTime = courseItems.get(i).getStartTime().split(" ")[1].split(":")[0]
                        + ":" + courseItems.get(i).getStartTime().split(" ")[1].split(":")[1];
                String endTime = courseItems.get(i).getEndTime().split(" ")[1].split(":")[0]
                        + ":" + courseItems.get(i).getEndTime().split(" ")[1].split(":")[1];

                String cardBeginTime = TextUtils.isEmpty(courseItems.get(i).getCheckInStartTime()) ? "" : courseItems.get(i).getCheckInStartTime().split(" ")[1].split(":")[0]
                        + ":" + courseItems.get(i).getCheckInStartTime().split(" ")[1].split(":")[1];
                String cardEndTime = TextUtils.isEmpty(courseItems.get(i).getCheckInEndTime()) ? "" : courseItems.get(i).getCheckInEndTime().split(" ")[1].split(":")[0]
                        + ":" + courseItems.get(i).getCheckInEndTime().split(" ")[1].split(":")[1];

                // Any side of the check-in window that is missing falls back to the course time on
                // that side. Example: an empty check-in start with a check-in end of 10:15 formats
                // the line with the course start and 10:15, and checks the window from the full
                // course start to the full check-in end.
                String beginDateTime = "";
                String endDateTime = "";
                // Despite its name, this holds the formatted entry-time text shown in the third
                // row, not a resource id.
                String timeFontResId = "";
                if (TextUtils.isEmpty(cardBeginTime) && TextUtils.isEmpty(cardEndTime)) {
                    timeFontResId = String.format(holder.itemView.getContext().getString(R.string.txt_course_entry_time),
                            beginTime, endTime);
                    cardBeginTime = beginTime;
                    cardEndTime = endTime;
                    beginDateTime = courseItems.get(i).getStartTime();
                    endDateTime = courseItems.get(i).getEndTime();
                } else if (!TextUtils.isEmpty(cardBeginTime) && TextUtils.isEmpty(cardEndTime)) {
                    timeFontResId = String.format(holder.itemView.getContext().getString(R.string.txt_course_entry_time),
                            cardBeginTime, endTime);
                    cardEndTime = endTime;
                    beginDateTime = courseItems.get(i).getCheckInStartTime();
                    endDateTime = courseItems.get(i).getEndTime();
                } else if (TextUtils.isEmpty(cardBeginTime) && !TextUtils.isEmpty(cardEndTime)) {
                    timeFontResId = String.format(holder.itemView.getContext().getString(R.string.txt_course_entry_time),
                            beginTime, cardEndTime);
                    cardBeginTime = beginTime;
                    beginDateTime = courseItems.get(i).getStartTime();
                    endDateTime = courseItems.get(i).getCheckInEndTime();
                } else {
                    timeFontResId = String.format(holder.itemView.getContext().getString(R.string.txt_course_entry_time),
                            cardBeginTime, cardEndTime);
                    beginDateTime = courseItems.get(i).getCheckInStartTime();
                    endDateTime = courseItems.get(i).getCheckInEndTime();
                }

                // Checks the full date-time strings chosen above, not the shortened hour:minute
                // parts. The result sets the title color and whether the notice line is added.
                boolean validTime = TimeUtils.isInTimeRange(holder.itemView.getContext(), beginDateTime, endDateTime);

                // The flag is static. clearCourseList and setData reset it, so each rebuilt list adds
                // one "not available now" line. It goes above the first
                // course found outside its window. A later rebind clears the list and, with the
                // flag reset, adds it again.
                if (!validTime && !noticeShown) {
                    noticeShown = true;
                    TextView card_no = new TextView(holder.itemView.getContext());
                    String str = context.getString(R.string.txt_course_entry_not_available_now);
                    card_no.setText(str);
                    card_no.setTextColor(context.getResources().getColor(R.color.color_course_card_content));
                    card_no.setTextSize(14);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.setMargins(0, 15, 0, 15);
                    card_no.setLayoutParams(p);
                    holder.courseList.addView(card_no);
                }


                // Shows the course's start time, not the entry time, ahead of the course name. The
                // text is bold, on one line and cut off with an ellipsis at the end.
                TextView startTime = new TextView(holder.itemView.getContext());
                startTime.setText(beginTime + " " + courseItems.get(i).getCourseName());
                startTime.setTextSize(20);
                startTime.setTypeface(null, Typeface.BOLD);
                startTime.setEllipsize(TextUtils.TruncateAt.END);
                startTime.setSingleLine(true);
                LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels while setTextSize takes scaled pixels, so the spacing
                // does not follow the font scale.
                p0.setMargins(0, 20, 0, 20);
                startTime.setLayoutParams(p0);
                // A course outside its window gets the second title color; the room and entry-time
                // rows keep the content color either way.
                int color0 = validTime
                        ? context.getResources().getColor(R.color.color_course_card_title)
                        : context.getResources().getColor(R.color.color_course_card_title2);
                startTime.setTextColor(color0);
                holder.courseList.addView(startTime);

                // Shows the room name on its own single ellipsized line.
                TextView chairName = new TextView(holder.itemView.getContext());
                String str = courseItems.get(i).getRoomName();
                chairName.setText(str);
                chairName.setTextColor(context.getResources().getColor(R.color.color_course_card_content));
                chairName.setTextSize(16);
                chairName.setEllipsize(TextUtils.TruncateAt.END);
                chairName.setSingleLine(true);
                LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p3.setMargins(0, 20, 0, 20);
                chairName.setLayoutParams(p3);
                holder.courseList.addView(chairName);

                // Shows the entry-time line chosen by the window cases above.
                TextView entryTime = new TextView(holder.itemView.getContext());
                entryTime.setText(timeFontResId);
                entryTime.setTextColor(context.getResources().getColor(R.color.color_course_card_content));
                entryTime.setTextSize(16);
                entryTime.setEllipsize(TextUtils.TruncateAt.END);
                entryTime.setSingleLine(true);
                LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p4.setMargins(0, 20, 0, 20);
                entryTime.setLayoutParams(p4);
                holder.courseList.addView(entryTime);

                // The divider is a one-pixel line with a 50-pixel bottom margin, which separates
                // one course block from the next.
                View bottomLine = new View(holder.itemView.getContext());
                LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                p2.setMargins(0, 20, 0, 50);
                bottomLine.setLayoutParams(p2);
                bottomLine.setBackgroundColor(context.getResources().getColor(R.color.color_view_line));
                holder.courseList.addView(bottomLine);
            }


        } else {
            // Every status path below sets the mask's visibility, so a recycled holder never keeps
            // a mask meant for another card.
            holder.ticketLayout.setVisibility(View.VISIBLE);
            holder.courseScroll.setVisibility(View.GONE);

            // An empty deduction hides the row instead of leaving a blank line.
            holder.deductionView.setText(card.getDeduction());
            holder.deductionView.setVisibility(TextUtils.isEmpty(card.getDeduction()) ? View.GONE : View.VISIBLE);
            holder.deductionView.setTextColor(card.getDeductionColor());

            // span text sizes depend on the screen density
            float textSize = 0;
            float smallTextSize = 0;
            float _textSize = context.getResources().getDisplayMetrics().density;

            // Density 2 and above maps to 24/10, exactly 1.5 maps to 16/8 and exactly 2 maps to
            // 18/10. The == 2 test runs after the > 2 test, so 2.0 ends at 18/10. Any other
            // density below 2, such as 1.0 or 1.75, maps to 16/8 as well.
            if (_textSize > 2) {
                textSize = 24;
                smallTextSize = 10;
            }

            if (_textSize < 2) {
                textSize = 16;
                smallTextSize = 8;
            }
            if (_textSize == 2) {
                textSize = 18;
                smallTextSize = 10;
            }
            // Keeps at most one decimal place, so 3.0 shows as "3" and 2.46 as "2.5".
            java.text.DecimalFormat df = new java.text.DecimalFormat("#.#");

            SpannableStringBuilder sb = new SpannableStringBuilder();
            // The card's subtitle serves as the unit, and only the unlimited case uses it.
            String unit = card.getSubTitle();

            String amountText = "";
            // Course cards never reach this switch because they returned above. Only the unlimited
            // case sets spans; time and count text keep the view's own size.
            switch (card.getType()) {
                case time:
                    holder.tagView.setText(R.string.timecount_card_tag_time);
                    amountText = df.format(card.getRemainAmount());
                    sb.append(amountText);
                    break;
                case count:
                    holder.tagView.setText(R.string.timecount_card_tag_count);
                    // The remaining and inactive amounts are added and printed with
                    // String.valueOf, not with df, so 3 plus 0 shows as "3.0".
                    amountText = String.valueOf(card.getRemainAmount() + card.getInactiveAmount());
                    sb.append(amountText);
                    break;
                case unlimited:
                    holder.tagView.setText(R.string.timecount_card_tag_unlimited);
                    amountText = card.getUnlimitedText();
                    if (!TextUtils.isEmpty(amountText)) {
                        sb.append(amountText);
                        // The true flag makes the size dip. At density 3 the amount is 24dp, and "
                        // / " and the unit are 10dp. Unlimited text "X" with unit "day" gives "X /
                        // day", with spans over 0–1, 1–4 and 4–7.
                        sb.setSpan(new AbsoluteSizeSpan((int) textSize, true), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // The separator only appears between two non-empty parts, and sb.length() - 3
                    // covers exactly the " / " just added.
                    if (!TextUtils.isEmpty(amountText) && !TextUtils.isEmpty(unit)) {
                        sb.append(" / ");
                        sb.setSpan(new AbsoluteSizeSpan((int) smallTextSize, true), sb.length() - 3, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (!TextUtils.isEmpty(unit)) {
                        sb.append(unit);
                        sb.setSpan(new AbsoluteSizeSpan((int) smallTextSize, true), sb.length() - unit.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
            }

            holder.contentView.setText(sb);

            // A zero or negative inactive amount hides the row with INVISIBLE rather than GONE, so
            // the card keeps its height.
            double inactiveAmount = card.getInactiveAmount();
            if (inactiveAmount > 0) {
                holder.inactiveAmountView.setVisibility(View.VISIBLE);
                String inactiveAmt = holder.itemView.getContext().getString(R.string.timecount_card_inactive) + "  " + df.format(card.getInactiveAmount());
                holder.inactiveAmountView.setText(inactiveAmt);
                holder.inactiveAmountView.setTextColor(Color.parseColor(AppConfig.primaryColor));
            } else {
                holder.inactiveAmountView.setVisibility(View.INVISIBLE);
            }

            // The first matching case wins: suspended, on leave, a failed payment on a card with a
            // payment buffer, a plain payment failure, a plain failure, an unlimited card not yet
            // activated, then a negative balance. suspended and onLeave are static in CardModels,
            // so they apply to every card at once.
            String statusText = "";
            String statusHintText = "";

            if (CardModels.suspended) {
                statusText = holder.itemView.getContext().getString(R.string.passcard_status_notice_suspend);
                statusHintText = holder.itemView.getContext().getString(R.string.passcard_status_hint_suspend);
            } else if (CardModels.onLeave) {
                statusText = holder.itemView.getContext().getString(R.string.passcard_status_notice_onleave);
                statusHintText = holder.itemView.getContext().getString(R.string.passcard_status_hint_onleave);
            } else if (card.hasPaymentBuffer() && (card.getStatus().equals("paymentFail") || card.getStatus().equals("fail"))) {
                if (card.getStatus().equals("paymentFail")) {
                    // Zero or fewer failed payments selects one notice and hint pair. A positive
                    // count selects another notice with the payment-buffer hint.
                    if (card.getFailedPayments() <= 0) {

                        statusText = holder.itemView.getContext().getString(R.string.passcard_status_notice_paymentfails);
                        statusHintText = holder.itemView.getContext().getString(R.string.passcard_status_hint_paymentfail);
                    } else {
                        statusText = holder.itemView.getContext().getString(R.string.passcard_status_notice_paymentfail);
                        statusHintText = holder.itemView.getContext().getString(R.string.passcard_status_hint_hasOnlinePaymentAccessBuffer);
                    }
                } else if (card.getStatus().equals("fail")) {
                    statusText = holder.itemView.getContext().getString(R.string.passcard_status_notice_fail);
                    statusHintText = holder.itemView.getContext().getString(R.string.passcard_status_hint_hasOnlinePaymentAccessBuffer);
                }
            } else if (card.getStatus().equals("paymentFail")) {
                statusText = holder.itemView.getContext().getString(R.string.passcard_status_notice_paymentfail);
                statusHintText = holder.itemView.getContext().getString(R.string.passcard_status_hint_paymentfail);
            } else if (card.getStatus().equals("fail")) {
                statusText = holder.itemView.getContext().getString(R.string.passcard_status_notice_fail);
                statusHintText = holder.itemView.getContext().getString(R.string.passcard_status_hint_fail);
            } else if (!card.isActivated()&&card.getType().toString().equals(CardModels.EntryRecord.Kind.unlimited.toString())) {
                statusText = holder.itemView.getContext().getString(R.string.passcard_status_notice_isActive);

                // An activation type that is not IMMEDIATELY or ATTEND gets the same date-based
                // hint as BOOKING and CUSTOM. With an empty activation date, no hint is set and only
                // the status shows.
                if (card.getActivationType() != null) {
                    if (card.getActivationType().equals("IMMEDIATELY")) {
                        statusHintText = holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive_immediately);
                    } else if (card.getActivationType().equals("ATTEND")) {
                        statusHintText = holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive);
                    } else if (card.getActivationType().equals("BOOKING") || card.getActivationType().equals("CUSTOM") || card.getActivationType().equals("ADMIN_CUSTOM")) {
                        if (!TextUtils.isEmpty(card.getActivationDate())) {
                            statusHintText = formatDate(card.getActivationDate()) + holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive_booking);
                        }
                    } else {
                        if (!TextUtils.isEmpty(card.getActivationDate())) {
                            statusHintText = formatDate(card.getActivationDate()) + holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive_booking);
                        }
                    }
                }
            } else if (card.getRemainAmount() < 0) {
                // The overdrawn amount is shown as a positive number: a balance of -2.5 puts "2.5"
                // into the notice.
                final double remainAmt = Math.abs(card.getRemainAmount());
                statusText = String.format(holder.itemView.getContext().getString(R.string.passcard_status_notice_remainAmt), df.format(remainAmt));
            }

            // A status alone shows at 18sp, with the date row used for the inactive-amount notice
            // when that amount is positive. Both texts together show at 14sp each. A hint without
            // a status hides the mask, as does having neither.
            if (!TextUtils.isEmpty(statusText) || !TextUtils.isEmpty(statusHintText)) {

                if (!TextUtils.isEmpty(statusText) && TextUtils.isEmpty(statusHintText)) {
                    holder.maskView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(statusText);
                    holder.statusView.setTextSize(18);

                    double inactiveAmt = card.getInactiveAmount();
                    if (inactiveAmt > 0) {

                        String notice = String.format(holder.itemView.getContext().getString(R.string.passcard_status_notice_inactiveAmt), df.format(inactiveAmt));

                        holder.dateView.setVisibility(View.VISIBLE);
                        holder.dateView.setText(notice);
                        holder.dateView.setTextSize(12);
                    } else {
                        holder.dateView.setVisibility(View.GONE);
                    }
                } else if (!TextUtils.isEmpty(statusText) && !TextUtils.isEmpty(statusHintText)) {
                    holder.maskView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(statusText);
                    holder.dateView.setText(statusHintText);
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.statusView.setTextSize(14);
                    holder.dateView.setTextSize(14);
                } else {
                    holder.maskView.setVisibility(View.GONE);
                }
            } else {
                holder.maskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds nothing to CardViewHolder; it exists so onCreateViewHolder and onBindViewHolder can
     * recognise the ticket layout's holder.
     */
    public class TicketViewHolder extends CardViewHolder {
        public TicketViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every view of the ticket layout once when the holder is created, so binds do not
     * search the view tree again.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {

        protected ScrollView courseScroll;
        public LinearLayout courseList;
        protected ConstraintLayout ticketLayout;
        protected TextView titleView;
        protected TextView tagView;
        protected SimpleDraweeView imageView;
        protected TextView deductionView;
        protected TextView contentView;
        protected TextView infoView;
        protected TextView inactiveAmountView;

        protected ViewGroup maskView;
        protected TextView statusView;
        protected TextView dateView;

        public CardViewHolder(View itemView) {
            super(itemView);

            courseScroll = (ScrollView) itemView.findViewById(R.id.layout_course);
            courseList = (LinearLayout) itemView.findViewById(R.id.layout_course_list);
            ticketLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_ticket);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            tagView = (TextView) itemView.findViewById(R.id.item_tag);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.img_ticket);
            deductionView = (TextView) itemView.findViewById(R.id.item_deduction);
            // The deduction view is disabled as soon as the holder is built, and binding never
            // enables it.
            deductionView.setEnabled(false);
            contentView = (TextView) itemView.findViewById(R.id.item_content);
            infoView = (TextView) itemView.findViewById(R.id.item_info);

            inactiveAmountView = (TextView) itemView.findViewById(R.id.item_inactiveamt);


            maskView = (ViewGroup) itemView.findViewById(R.id.item_mask);

            statusView = (TextView) itemView.findViewById(R.id.txt_pass_card_status);
            dateView = (TextView) itemView.findViewById(R.id.txt_pass_card_date);
        }

        /**
         * Clears the rows and resets the shared notice flag together, so the next course list can
         * show the notice line once again.
         */
        public void clearCourseList() {
            courseList.removeAllViews();
            noticeShown = false;
        }
    }

    /**
     * Applies card colors, title, image and the click handler. Course cards skip all of it, since
     * their face is the course list.
     */
    private void bindCardHolder(final CardViewHolder holder, int position) {
        final CardModels.EntryRecord card = items.get(position);

        if (card.getType().toString().equals("course")) {
            // A holder recycled from another card drops that card's click handler.
            holder.itemView.setOnClickListener(null);
            return;
        }

        // The background goes on the ticket layout, not the item root, so hidden parts of the item
        // do not take the card color.
        ViewUtils.setBackgroundColor(
                holder.ticketLayout, card.getBackgroundColor());

        holder.titleView.setText(card.getName());
        holder.titleView.setTextColor(card.getTitleColor());
        // The image URL goes straight to the Fresco view, which loads it.
        holder.imageView.setImageURI(card.getImageUrl());

        holder.tagView.setTextColor(card.getTagTextColor());
        holder.tagView.setBackgroundColor(card.getTagBackgroundColor());
        holder.contentView.setTextColor(card.getContentColor());


        // The handler captures this card, so after a rebind the new listener replaces the old one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!clickable) {
                    return;
                }

                // Only an unlimited card whose status is "waiting" opens the program dialog; every
                // other click does nothing.
                if (card.getType().toString().equals(CardModels.EntryRecord.Kind.unlimited.toString()) && card.getStatus().equals("waiting")) {

                    ProgramPassCardDialog ftProgramPassCardDialog = new ProgramPassCardDialog();
                    ftProgramPassCardDialog.setTitle(holder.itemView.getContext().getResources().getString(R.string.fragment_program_passcard_title));
                    ftProgramPassCardDialog.setCardName(card.getName());
                    ftProgramPassCardDialog.show(fragmentManager, "ListAdapter_Ticket_Banner");
                }
            }
        });


    }

    @Override
    protected boolean hasStickyHeader() {
        return false;
    }

    /**
     * With no items the base class decides the count, which is how the empty view gets a row.
     */
    @Override
    public int getItemCount() {
        if (items.isEmpty()) {
            return super.getItemCount();
        } else {
            return items.size();
        }
    }

    /**
     * Mirrors getItemCount: the empty case defers to the base class, otherwise each position maps
     * to a layout id.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty()) {
            return super.getItemViewType(position);
        } else {

            // A null entry is treated as style C, and every style maps to the same layout.
            CardModels.EntryRecord.CardStyle category = items.get(position) == null
                    ? CardModels.EntryRecord.CardStyle.C
                    : items.get(position).getCardStyle();

            switch (category) {
                case C:
                default:
                    return R.layout.item_card_for_tapngo;
            }
        }
    }

    /**
     * Only the horizontal layout gets its own layout manager and pager snapping; otherwise the
     * base class sets up the list.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (isHorizontalLayout()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // PagerSnapHelper throws IllegalStateException if the RecyclerView already has a fling
            // listener, so any existing one is removed first.
            if (recyclerView.getOnFlingListener() != null) {
                recyclerView.setOnFlingListener(null);
            }
            new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(recyclerView);
        } else {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    /**
     * Always false here, so onAttachedToRecyclerView takes the base-class branch.
     */
    public boolean isHorizontalLayout() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is used directly as the layout to inflate. For types other than the ticket
        // layout this view is discarded and the base class builds its own holder.
        View root = inflater.inflate(viewType, parent, false);

        if (viewType == R.layout.item_card_for_tapngo) {
            return new TicketViewHolder(root);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

    }

    /**
     * A null item list becomes an empty list, which switches the adapter to the empty view. The
     * course list is copied, and the notice flag is reset for the next build. Nothing is redrawn
     * until the caller notifies.
     */
    void setData(@NonNull List<CardModels.EntryRecord> itemList, List<BannerItem> courseItems) {
        items = itemList == null ? new ArrayList<CardModels.EntryRecord>() : itemList;
        this.courseItems = new ArrayList<>(courseItems);
        noticeShown = false;
    }

    /**
     * Replaces both lists, then redraws every row with notifyDataSetChanged, since setData on its
     * own does not notify.
     */
    public void updateData(@NonNull List<CardModels.EntryRecord> updateData, List<BannerItem> courseItems) {
        setData(updateData, courseItems);
        notifyDataSetChanged();
    }
}
