/*
 * Shows a member's pass cards as a horizontal, page-snapping list and turns the selected card into
 * a time-limited QR code. Tapping a card records selectedPosition and asks the server for a QR
 * token. The token is handed to a main-looper Handler, which stores it and rebinds every card. The
 * selected card then encodes the token with account and card fields into a QR bitmap and posts a
 * timer that dims it and shows a reload button. Course cards instead list the loaded courses with
 * their entry windows. Suspension and leave flags are static, so every adapter instance shares
 * them.
 */
package app.passcard2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.bookfast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.command.API_command;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import adapter.BaseAdapter;
import adapter.ItemListProvider;
import app.config.AppConfig;
import dialog.ConfirmDialog;
import model.QrTokenResponse;
import actionsheet.ActionSheet;
import actionsheet.ActionSheetItem;
import network.ApiClient;
import app.banner.BannerItem;
import util.DrawableBuilder;
import app.util.PrefsHelper;
import util.TimeUtils;
import app.util.ViewUtils;

/**
 * Abstract adapter: subclasses supply onCardSelected, which both tap handlers call before a token
 * is requested. Three layouts map to three card styles, but all of them are bound by the same
 * code.
 */
public abstract class PassCardAdapter2 extends BaseAdapter
        implements ItemListProvider<CardModels.EntryRecord> {

    /**
     * Static status flags, set through setOnLeave and setSuspended. They take effect on the next
     * bind of each card and apply to every instance.
     */
    private static boolean onLeave;
    /**
     * When true, this status outranks every other status message in bindCard, including onLeave.
     */
    private static boolean suspended;
    /**
     * Limits the "not available now" line to one per course list. It is reset by setData,
     * clearCourseViews and each token arrival.
     */
    private static boolean noticeShown;

    /**
     * Cards in display order; positions index into this list. setData replaces it with a copy.
     */
    private List<CardModels.EntryRecord> items = new ArrayList<>();
    /**
     * Courses listed on a course card. The first course also feeds the course QR payload.
     */
    private List<BannerItem> courses = new ArrayList<>();

    /**
     * Screen size captured once in the constructor; holders use its width to size each card.
     */
    private DisplayMetrics displayMetrics;

    private FragmentManager fragmentManager;
    private Context context;

    /**
     * Position of the card whose QR code is shown. -1 means none, so every card shows the hand
     * hint until one is tapped.
     */
    private int selectedPosition = -1;
    // Time after which the shown QR code is dimmed and has to be reloaded
    private int reloadDelayMs = 15*1000;
    /**
     * Last QR token from the server. It stays null until the first response arrives, so a card
     * selected before then encodes the text "null".
     */
    private String token;

    /**
     * The context must be an Activity, because its WindowManager supplies the display metrics.
     * This constructor leaves context and fragmentManager unset, and binding reads context.
     */
    public PassCardAdapter2(Context context) {
        WindowManager windowManager = ((Activity)context).getWindowManager();
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * The full constructor. context is stored after setData, which does not read it.
     */
    public PassCardAdapter2(Context context, FragmentManager fragmentManager,
                            List<CardModels.EntryRecord> entries,
                            List<BannerItem> topics) {
        this(context);
        this.fragmentManager = fragmentManager;
        setData(entries,topics);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Maps each card's style to its layout id. onCreateViewHolder inflates that id and
     * onBindViewHolder switches on it.
     */
    @Override
    public int getItemViewType(int position) {
        // Only the empty case falls back to the base type; with no items getItemCount is 0 anyway.
        if (items.isEmpty()) {
            return super.getItemViewType(position);
        }

        // A null entry is treated as style A. Any style other than A or B gets the v3 layout.
        CardModels.EntryRecord.CardStyle style =
                items.get(position) == null
                        ? CardModels.EntryRecord.CardStyle.A
                        : items.get(position).getCardStyle();
        switch (style) {
            case A:
                return R.layout.item_qr_bitmap_v1;
            case B:
                return R.layout.item_qr_bitmap_v2;
            default:
                return R.layout.item_qr_bitmap_v3;
        }
    }

    /**
     * Forces a horizontal LinearLayoutManager and one-card-at-a-time snapping, whatever the
     * RecyclerView was set up with.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutManager(
                new LinearLayoutManager(
                        recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if a fling listener is
        // already set, so an existing one is cleared first. This matters when the view is
        // reattached.
        if (recyclerView.getOnFlingListener() != null) {
            recyclerView.setOnFlingListener(null);
        }
        androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Recomputes the view type so the holder can be cast to the class onCreateViewHolder made for
     * it. Ids that match no case bind nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                             int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case R.layout.item_qr_bitmap_v1:
                bindKindOne((BaseCardHolder) holder, position);
                break;
            case R.layout.item_qr_bitmap_v2:
                bindKindTwo((InfoCardHolder) holder, position);
                break;
            case R.layout.item_qr_bitmap_v3:
                bindCourseCard((CourseCardHolder) holder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // v2 gets an InfoCardHolder. Every other layout gets a CourseCardHolder.
        switch (viewType) {
            case R.layout.item_qr_bitmap_v2:
                return new InfoCardHolder(view);
            case R.layout.item_qr_bitmap_v3:
                return new CourseCardHolder(view);
            // v1 layouts also get a CourseCardHolder. It extends BaseCardHolder, which is the type
            // bindKindOne casts to.
            default:
                return new CourseCardHolder(view);
        }
    }

    private void bindKindOne(BaseCardHolder holder, int position) {
        bindCard(holder, position);
    }

    private void bindKindTwo(InfoCardHolder holder, int position) {
        bindCard(holder, position);
    }

    private void bindCourseCard(CourseCardHolder holder, int position) {
        bindCard(holder, position);
    }

    // Styles A, B and C bind the same fields and taps, each into the views of its own layout.
    private void bindCard(BaseCardHolder holder, int position) {
        // bindCommon runs first, so the mask and date text that bindCard sets below override what
        // bindCommon set for pass cards.
        bindCommon(holder, position);

        final CardModels.EntryRecord item = items.get(position);
        // Course cards are picked by the type's string form equalling "course". Every other type
        // binds as a ticket with the remaining amount.
        if (item.getType().toString().equals("course")) {
            holder.ticketView.setVisibility(View.GONE);
            holder.detailView.setVisibility(View.GONE);
            holder.courseScroll.setVisibility(View.VISIBLE);
            // Removes the rows from any earlier bind of this recycled holder, and lets the notice
            // appear once again.
            holder.clearCourseViews();

            // Each course adds four views in order: a bold title with start time, the room, the
            // time window, and a divider line.
            for (int i = 0; i < courses.size(); i++) {
                BannerItem course = courses.get(i);
                // Each time string must have a space followed by at least "HH:mm". Indexing throws
                // otherwise. A value of "X 09:30:00" becomes "09:30".
                // An empty reserve time stays empty, and the course's own time stands in for it below.
                String start_time = course.getStartTime().split(" ")[1].split(":")[0] + ":" + course.getStartTime().split(" ")[1].split(":")[1];
                String end_time = course.getEndTime().split(" ")[1].split(":")[0] + ":" + course.getEndTime().split(" ")[1].split(":")[1];
                String reserve_start_time = TextUtils.isEmpty(course.getCheckInStartTime()) ? "" : course.getCheckInStartTime().split(" ")[1].split(":")[0] + ":" + course.getCheckInStartTime().split(" ")[1].split(":")[1];
                String reserve_end_time = TextUtils.isEmpty(course.getCheckInEndTime()) ? "" : course.getCheckInEndTime().split(" ")[1].split(":")[0] + ":" + course.getCheckInEndTime().split(" ")[1].split(":")[1];
                String time;
                boolean isReservePeriod;
                // Each branch sets the text shown under the course and the full timestamps that
                // isInTimeRange checks below. The shown text and the checked window stay paired.
                if (TextUtils.isEmpty(reserve_start_time) && TextUtils.isEmpty(reserve_end_time)) {
                    time = String.format(
                            holder.itemView.getContext().getString(R.string.txt_course_entry_time),
                            start_time,
                            end_time);
                    // With no check-in times, the course's own start and end form both the label
                    // and the checked window.
                    reserve_start_time = course.getStartTime();
                    reserve_end_time = course.getEndTime();
                } else if (!TextUtils.isEmpty(reserve_start_time) && TextUtils.isEmpty(reserve_end_time)) {
                    time = String.format(
                            holder.itemView.getContext().getString(R.string.txt_course_entry_time),
                            reserve_start_time,
                            end_time);
                    reserve_start_time = course.getCheckInStartTime();
                    reserve_end_time = course.getEndTime();
                } else if (TextUtils.isEmpty(reserve_start_time) && !TextUtils.isEmpty(reserve_end_time)) {
                    time = String.format(
                            holder.itemView.getContext().getString(R.string.txt_course_entry_time),
                            start_time,
                            reserve_end_time);
                    reserve_start_time = course.getStartTime();
                    reserve_end_time = course.getCheckInEndTime();
                } else {
                    time = String.format(
                            holder.itemView.getContext().getString(R.string.txt_course_entry_time),
                            reserve_start_time,
                            reserve_end_time);
                    reserve_start_time = course.getCheckInStartTime();
                    reserve_end_time = course.getCheckInEndTime();
                }

                // Outside the window, the title turns a second colour and the one-time notice is
                // added above this course's rows.
                isReservePeriod = TimeUtils.isInTimeRange(holder.itemView.getContext(), reserve_start_time, reserve_end_time);
                if (!isReservePeriod && !noticeShown) {
                    noticeShown = true;

                    // This notice goes before the title of the first course that is outside its
                    // window. Later courses on the same card get no second notice.
                    TextView textView = new TextView(holder.itemView.getContext());
                    textView.setText(context.getString(R.string.txt_course_entry_not_available_now));
                    textView.setTextColor(context.getResources().getColor(R.color.color_course_card_content));
                    textView.setTextSize(14);

                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(-1, -2);
                    parms.setMargins(0, 15, 0, 15);
                    textView.setLayoutParams(parms);
                    holder.courseList.addView(textView);
                }

                TextView textView = new TextView(holder.itemView.getContext());
                textView.setText(start_time + " " + course.getCourseName());
                textView.setTextSize(20);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setSingleLine(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.setMargins(0, 20, 0, 20);
                textView.setLayoutParams(params);
                // Title colour marks whether the course is inside its check-in window right now.
                textView.setTextColor(context.getResources().getColor(isReservePeriod?R.color.color_course_card_title:R.color.color_course_card_title2));
                holder.courseList.addView(textView);

                textView = new TextView(holder.itemView.getContext());
                textView.setText(course.getRoomName());
                textView.setTextColor(context.getResources().getColor(R.color.color_course_card_content_room));
                textView.setTextSize(16);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setSingleLine(true);
                params = new LinearLayout.LayoutParams(-1, -2);
                params.setMargins(0, 20, 0, 20);
                textView.setLayoutParams(params);
                holder.courseList.addView(textView);

                textView = new TextView(holder.itemView.getContext());
                textView.setText(time);
                textView.setTextColor(context.getResources().getColor(R.color.color_course_card_content_time));
                textView.setTextSize(16);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setSingleLine(true);
                params = new LinearLayout.LayoutParams(-1, -2);
                params.setMargins(0, 20, 0, 20);
                textView.setLayoutParams(params);
                holder.courseList.addView(textView);

                // A 1-pixel-high divider with a 50 px bottom margin separates this course from the
                // next.
                View view = new View(holder.itemView.getContext());
                params = new LinearLayout.LayoutParams(-1, 1);
                params.setMargins(0, 20, 0, 50);
                view.setLayoutParams(params);
                view.setBackgroundColor(context.getResources().getColor(R.color.color_view_line));
                holder.courseList.addView(view);
            }
        } else {
            // Ticket cards show the ticket views and hide the course list. Recycled holders may
            // have been bound as course cards before.
            holder.ticketView.setVisibility(View.VISIBLE);
            holder.detailView.setVisibility(View.VISIBLE);
            holder.courseScroll.setVisibility(View.GONE);

            holder.titleView.setTextColor(item.getTitleColor());

            holder.deductionView.setText(item.getDeduction());
            holder.deductionView.setVisibility(
                    TextUtils.isEmpty(item.getDeduction()) ? View.GONE : View.VISIBLE);
            holder.deductionView.setTextColor(item.getDeductionColor());

            // Span sizes (dp) for the unlimited card text, chosen by screen density
            int unlimitedBitSize = 0;
            int unlimitedSmallSize = 0;

            // Densities above 2.0 and exactly 2.0 get their own sizes. Any density below 2.0,
            // such as 1.0, 1.5 or 1.75, gets 16/8.
            if(context.getResources().getDisplayMetrics().density>2.0) {
                unlimitedBitSize = 24;
                unlimitedSmallSize = 10;
            }
            if(context.getResources().getDisplayMetrics().density<2.0) {
                unlimitedBitSize = 16;
                unlimitedSmallSize = 8;
            }
            if(context.getResources().getDisplayMetrics().density==2.0) {
                unlimitedBitSize = 18;
                unlimitedSmallSize = 10;
            }

            // Formats amounts with at most one decimal: 3.0 shows as "3", 2.5 as "2.5" and 1.26 as
            // "1.3".
            NumberFormat nf = new DecimalFormat("#.#");
            SpannableStringBuilder contentText = new SpannableStringBuilder();
            String subTitle = item.getSubTitle();

            // Sets the tag and the big content text from the card type. Types not listed here
            // leave the content empty.
            switch (item.getType()) {
                case time:
                    holder.tagView.setText(R.string.timecount_card_tag_time);
                    contentText.append( nf.format(item.getRemainAmount()));
                    break;
                case count:
                    holder.tagView.setText(R.string.timecount_card_tag_count);
                    // Count cards show remaining plus inactive amounts together, e.g. 3 remaining
                    // and 2 inactive show "5". The inactive part is also shown separately below.
                    contentText.append( String.valueOf(item.getRemainAmount()+item.getInactiveAmount()));
                    break;
                case unlimited:
                    holder.tagView.setText(R.string.timecount_card_tag_unlimited);

                    // Builds "text / subtitle" with separate sizes. For "ABC" and "XY", characters
                    // 0–3 get the big size and " / " (3–6) and "XY" (6–8) the small size.
                    String unlimitedStr = item.getUnlimitedText();

                    if ( !TextUtils.isEmpty( unlimitedStr)) {
                        contentText.append(unlimitedStr);
                        // AbsoluteSizeSpan with true reads the size as dp, so the density-chosen
                        // sizes scale with the screen.
                        contentText.setSpan(new AbsoluteSizeSpan(unlimitedBitSize, true), 0, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if ( !TextUtils.isEmpty( unlimitedStr) && !TextUtils.isEmpty( subTitle)) {
                        contentText.append(" / ");
                        // The separator is only added when both parts exist, so a lone subtitle
                        // has no leading " / ".
                        contentText.setSpan(new AbsoluteSizeSpan(unlimitedSmallSize, true), contentText.length() - 3, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if ( !TextUtils.isEmpty( subTitle)) {
                        contentText.append(subTitle);
                        contentText.setSpan(new AbsoluteSizeSpan(unlimitedSmallSize, true), contentText.length() - subTitle.length(), contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
            }
            holder.contentView.setText( contentText);

            // The inactive-amount line keeps its space when empty, by using INVISIBLE, so the
            // layout does not shift.
            double inactiveAmt = item.getInactiveAmount();
            if ( inactiveAmt > 0) {
                holder.inactiveAmtView.setVisibility(View.VISIBLE);
                String inactiveText = holder.itemView.getContext().getString(R.string.timecount_card_inactive) +
                                      "  " +
                                      nf.format(item.getInactiveAmount());
                holder.inactiveAmtView.setText(inactiveText);
                // The theme colour must be a string Color.parseColor accepts, or this throws.
                holder.inactiveAmtView.setTextColor(Color.parseColor( AppConfig.themeColor));
            } else {
                holder.inactiveAmtView.setVisibility(View.INVISIBLE);
            }

            // Picks at most one notice and one hint, in priority order: suspended, then on leave,
            // then payment state, then activation, then negative balance.
            String notice = "";
            String hint = "";
            if (suspended) {
                notice = holder.itemView.getContext().getString(R.string.passcard_status_notice_suspend);
                hint = holder.itemView.getContext().getString(R.string.passcard_status_hint_suspend);
            } else if (onLeave) {
                notice = holder.itemView.getContext().getString(R.string.passcard_status_notice_onleave);
                hint = holder.itemView.getContext().getString(R.string.passcard_status_hint_onleave);
            } else {
                // With a payment buffer, only paymentFail and fail statuses show a message, and
                // both use the buffer hint.
                if (item.hasPaymentBuffer()) {
                    if (item.getStatus().equals("paymentFail")) {
                        notice = holder.itemView.getContext().getString(R.string.passcard_status_notice_paymentfail);
                        hint = holder.itemView.getContext().getString(R.string.passcard_status_hint_hasOnlinePaymentAccessBuffer);
                    } else if (item.getStatus().equals("fail")) {
                        notice = holder.itemView.getContext().getString(R.string.passcard_status_notice_fail);
                        hint = holder.itemView.getContext().getString(R.string.passcard_status_hint_hasOnlinePaymentAccessBuffer);
                    }
                } else {
                    if (item.getStatus().equals("paymentFail")) {
                        notice = holder.itemView.getContext().getString(R.string.passcard_status_notice_paymentfail);
                        hint = holder.itemView.getContext().getString(R.string.passcard_status_hint_paymentfail);
                    } else if (item.getStatus().equals("fail")) {
                        notice = holder.itemView.getContext().getString(R.string.passcard_status_notice_fail);
                        hint = holder.itemView.getContext().getString(R.string.passcard_status_hint_fail);
                    } else if ( !item.isActivated() && item.getType().toString().equals("unlimited")) {
                        notice = holder.itemView.getContext().getString(R.string.passcard_status_notice_isActive);
                        if (item.getActivationType()!=null) {
                            if (item.getActivationType().equals("IMMEDIATELY")) {
                                hint = holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive_immediately);
                            } else if (item.getActivationType().equals("ATTEND")) {
                                hint = holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive);
                            } else if ( item.getActivationType().equals("BOOKING") || item.getActivationType().equals("CUSTOM") || item.getActivationType().equals("ADMIN_CUSTOM")) {
                                // Booking, custom and unknown types put the activation date before
                                // the same text. With no date the hint stays empty and only the
                                // notice shows.
                                if (!TextUtils.isEmpty(item.getActivationDate()))
                                    hint = formatDate(item.getActivationDate()) + holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive_booking);
                            } else {
                                if (!TextUtils.isEmpty(item.getActivationDate()))
                                    hint = formatDate(item.getActivationDate()) + holder.itemView.getContext().getString(R.string.passcard_status_hint_isActive_booking);
                            }
                        }
                    } else if ( item.getRemainAmount() < 0) {
                        double remainAmt = Math.abs(item.getRemainAmount());
                        notice = String.format(
                                holder.itemView.getContext().getString(R.string.passcard_status_notice_remainAmt),
                                String.valueOf( remainAmt));
                    }
                }
            }
            // Decides the mask from what was found. The case with only a hint falls to the last
            // branch and hides the mask.
            if ( TextUtils.isEmpty(notice) && TextUtils.isEmpty(hint)) {
                holder.maskView.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(notice) && TextUtils.isEmpty(hint)) {
                holder.maskView.setVisibility(View.VISIBLE);
                holder.statusView.setText(notice);
                holder.statusView.setTextSize(18);

                double inactiveAmt_1 = item.getInactiveAmount();
                if (inactiveAmt_1 > 0) {
                    String text = String.format(
                            holder.itemView.getContext().getString(R.string.passcard_status_notice_inactiveAmt),
                            nf.format(inactiveAmt_1));

                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.dateView.setText(text);
                    holder.dateView.setTextSize(10);
                } else {
                    holder.dateView.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(notice) && !TextUtils.isEmpty(hint)) {
                holder.maskView.setVisibility(View.VISIBLE);
                holder.statusView.setText(notice);
                holder.dateView.setText(hint);
                holder.dateView.setVisibility(View.VISIBLE);
                holder.statusView.setTextSize(14);
                holder.dateView.setTextSize(14);
            } else {
                holder.maskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets tap handlers, card texts and QR visibility shared by every style. For the selected
     * position, it also builds the QR bitmap and starts the reload timer.
     */
    private void bindCommon(final BaseCardHolder h, final int position) {
        final CardModels.EntryRecord item = items.get(position);
        // Course cards only get a tap handler and hint text here. Their content comes from
        // bindCard.
        if (item.getType().toString().equals("course")) {
            h.courseList.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping marks this card selected and cancels any pending reload
                            // timer or token message. The new token's rebind then draws the QR
                            // code.
                            selectedPosition = position;
                            PassCardAdapter2.this.onCardSelected(items.get(position), position);
                            if (h.handHintView.getVisibility() == View.VISIBLE) {
                                h.handHintAnimator.playHint();
                            }
                            handler.removeCallbacksAndMessages(null);
                            requestQrToken();
                        }
                    });

            h.hintView.setText(h.itemView.getContext().getString(R.string.fragment_qr_coursecard_hint));
        } else {
            // Ticket cards get their fixed texts, colours and thumbnail here, and the detail
            // button opens the options sheet or the pass card page.
            h.setCardId(item.getId());
            h.titleView.setText(item.getName());
            h.titleView.setTextColor(item.getTitleColor());

            h.hintView.setText(h.itemView.getContext().getString(R.string.fragment_qr_passcard_hint));
            h.thumbView.setImageURI(item.getImageUrl());
            h.statusView.setText(item.getStatusText());
            ViewUtils.setBackground(h.detailView, DrawableBuilder.roundRect(10, 2, Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
            h.detailView.setTextColor(Color.parseColor(AppConfig.themeColor));
            h.detailView.setOnClickListener(
                    view -> onCardClick(h, view));
            // FROM_HTML_MODE_COMPACT exists only from API 24. Older devices use the one-argument
            // fromHtml.
            if (!TextUtils.isEmpty(item.getStatusHtml())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    h.dateView.setText(Html.fromHtml(item.getStatusHtml(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    h.dateView.setText(Html.fromHtml(item.getStatusHtml()));
                }
            }
            // The mask shows only when both status text and HTML are present. bindCard later
            // recomputes it for ticket cards.
            h.maskView.setVisibility(
                    (TextUtils.isEmpty(item.getStatusText())
                     || TextUtils.isEmpty(item.getStatusHtml()))
                            ? View.GONE : View.VISIBLE);
            // Same selection flow as the course list tap above, but for the ticket area.
            h.ticketLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedPosition = position;
                            PassCardAdapter2.this.onCardSelected(items.get(position), position);
                            if (h.handHintView.getVisibility() == View.VISIBLE) {
                                h.handHintAnimator.playHint();
                            }
                            handler.removeCallbacksAndMessages(null);
                            requestQrToken();
                        }
                    });
            // The listener's three callbacks are empty.
            h.handHintAnimator.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

            ViewUtils.setBackgroundColor( h.ticketLayout, item.getBackgroundColor());
            h.tagView.setTextColor(item.getTagTextColor());
            h.tagView.setBackgroundColor(item.getTagBackgroundColor());
            h.contentView.setTextColor(item.getContentColor());
        }

        // The reload button starts hidden on every bind. The delayed task below shows it again on
        // the selected card.
        h.reloadButton.setVisibility(View.INVISIBLE);
        // Only the selected card shows its QR code and hint. All others show the hand hint
        // instead.
        h.qrImage.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        h.hintView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        h.handHintView.setVisibility(selectedPosition != position ? View.VISIBLE : View.INVISIBLE);

        // Rebuilds the QR code on every bind of the selected card. Each rebuild sets full opacity
        // and posts a new dimming timer.
        if (selectedPosition == position) {
            h.qrImage.setAlpha(1.0f);
            try {
                // Prefs reads, string slicing and QR encoding can throw. The catch logs the error
                // and leaves the previous image in place.
                String passcardType = PrefsHelper.getValue(context, "passcard_type", "string");
                // Keeps characters 1 to 9 of the stored account (nine characters) after the fixed
                // "886" prefix. Accounts shorter than 10 characters throw here.
                String account = "886" + PrefsHelper.getValue(context, "member_account", "string").substring(1, 10);
                String time = TimeUtils.currentDateTime();

                String courseName = "";
                String address = "";
                String teacherName = "";
                // Course fields are only filled when the stored card type is "course". Otherwise
                // the course-style payload carries empty fields.
                if (passcardType.equals("course")) {
                    // courses is never null here because setData always replaces it with a copy.
                    // An empty list throws at get(0), and the catch
                    // below handles it.
                    if (courses != null) {
                        BannerItem course = courses.get(0);
                        courseName = course.getCourseName();
                        address = course.getAddress();
                        teacherName = course.getCoachName();
                    }
                }

                // QR payload: fields joined with "_", depending on the card type
                Bitmap qrCode;
                String id;
                // Unlimited cards encode the card id, and time cards the time-card id. Every other
                // type leaves that field empty ("__") and adds the time and course fields instead.
                if ( item.getType().toString().equals("unlimited")) {
                    id = token + "_" + item.getId() + "_" + AppConfig.branchCode + "_" + account + "_" + passcardType;
                } else if ( item.getType().toString().equals("time")) {
                    id = token + "_" + item.getTimeCardId() + "_" + AppConfig.branchCode + "_" + account + "_" + passcardType;
                } else {
                    id = token + "__" + AppConfig.branchCode + "_" + account + "_" + passcardType + "_" + time + "_" + courseName + "_" + address + "_" + teacherName;
                }
                // Encodes the payload as a 400×400 pixel QR bitmap.
                qrCode = (new BarcodeEncoder()).encodeBitmap(id, BarcodeFormat.QR_CODE, 400, 400);
                h.qrImage.setImageBitmap(qrCode);

                // After reloadDelayMs (15 000 ms), the QR code is dimmed to 10% opacity and the
                // reload button appears. The code must be reloaded to use it again.
                handler.postDelayed(
                        () -> showReloadButton(h),
                        reloadDelayMs);
            } catch (Exception e) {
                Log.e("ListAdapter_QRBitmap", e.getMessage());
            }
            // The reload listener is set only on the selected card.
            h.reloadButton.setOnClickListener(
                    view -> onReloadClick(h, view));
        }
    }

    /**
     * The host must be a MainActivity when the option menu is off, because of the cast.
     */
    private void onCardClick(BaseCardHolder h, View view) {
        if (AppConfig.optionMenuEnabled)
            showOptionsDialog();
        else
            ((MainActivity)h.itemView.getContext()).openPassCardPage();
    }

    /**
     * Keeps the text before the first space and turns dashes into slashes, so "a-b-c d" becomes
     * "a/b/c".
     */
    private String formatDate(String date) {
        String[] parts = date.split(" ");
        return parts[0].replace("-", "/");
    }

    /**
     * Builds an action sheet with a cancel item and an item that opens the pass card page. When
     * the option menu is enabled, it also adds an item that shows a URL in a confirm dialog.
     */
    private void showOptionsDialog() {
        ActionSheet as = new ActionSheet();
        ActionSheetItem item = new ActionSheetItem(context.getString(R.string.default_text_cancel), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                as.dismiss();
            }
        });
        item.setTextColor(Color.parseColor(AppConfig.themeColor));
        as.addItem("CANCEL", item);

        // This is true whenever onCardClick opens the sheet, because that call is already guarded
        // by the same flag.
        if (AppConfig.optionMenuEnabled) {
            item = new ActionSheetItem(context.getString(R.string.timecount_slect_item1), 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is the custom prefix, company code and suffix when a custom host is
                    // set. Otherwise it is the default prefix and suffix.
                    String content = AppConfig.useCustomHost ?
                            AppConfig.urlPrefix + AppConfig.companyCode + AppConfig.urlSuffix :
                            AppConfig.defaultUrlPrefix + AppConfig.urlSuffix;
                    ConfirmDialog cfmDialog = new ConfirmDialog();
                    cfmDialog.setTitle(PassCardAdapter2.this.context.getString(R.string.timecount_slect_item1));
                    cfmDialog.setMessage(content);
                    cfmDialog.setCancelable(true);
                    cfmDialog.show(fragmentManager, "ListAdapter_QRBitmap");
                    as.dismiss();
                }
            });
            item.setTextColor(Color.parseColor(AppConfig.themeColor));
            as.addItem("CONFIRM", item);

            item = new ActionSheetItem(context.getString(R.string.timecount_slect_item2), 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)PassCardAdapter2.this.context).openPassCardPage();
                }
            });
            item.setTextColor(Color.parseColor(AppConfig.themeColor));
            as.addItem("OTHER", item);
        } else {
            item = new ActionSheetItem(context.getString(R.string.timecount_slect_item2), 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)PassCardAdapter2.this.context).openPassCardPage();
                }
            });
            item.setTextColor(Color.parseColor(AppConfig.themeColor));
            as.addItem("OTHER", item);
        }

        // Needs fragmentManager, which only the four-argument constructor sets.
        as.show(fragmentManager, "ListAdapter_QRBitmap");
    }

    /**
     * Runs from the delayed task posted in bindCommon. The holder may have been recycled by then,
     * so it dims whatever card the holder now shows.
     */
    private static void showReloadButton(BaseCardHolder h) {
        h.reloadButton.setVisibility(View.VISIBLE);
        h.qrImage.setAlpha(0.1f);
    }

    /**
     * Hides the button, restores full opacity and cancels pending timers before asking for a fresh
     * token.
     */
    private void onReloadClick(BaseCardHolder h, View view) {
        view.setVisibility(View.INVISIBLE);
        h.qrImage.setAlpha(1.0f);
        handler.removeCallbacksAndMessages(null);
        requestQrToken();
    }

    /**
     * Created on the main looper, so the token update and notifyDataSetChanged run on the UI
     * thread, whichever thread sent the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // new Message() has what == 0 by default, so every token message from requestQrToken
            // matches.
            if (msg.what == 0) {
                // Storing the token and rebinding all cards redraws the selected card's QR code
                // with the new token.
                token = msg.obj.toString();
                noticeShown = false;
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Asks the server for a QR token using the company and branch codes. Success sends the token
     * to the handler; errors and failures are only logged.
     */
    private void requestQrToken() {
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("ListAdapter_QRBitmap", "QRCodeTokenAPI");
        Call<QrTokenResponse> call = api.QRCodeToken(AppConfig.companyCode, AppConfig.branchCode);
        call.enqueue(new Callback<QrTokenResponse>() {
            @Override
            public void onResponse(Call<QrTokenResponse> call, Response<QrTokenResponse> response) {
                if (response.isSuccessful()) {
                    String data = "";
                    if (response.body() != null)
                        try {
                            // The body is converted back to JSON only for logging. A conversion
                            // error is printed and the token is still sent.
                            data = (new Gson()).toJson(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    ApiClient.logResponse("ListAdapter_QRBitmap", "Response", "QRCodeTokenAPI", response.raw().request().url().toString(), String.valueOf(response.code()), data);
                    Message message = new Message();
                    message.obj = response.body().getToken();
                    handler.sendMessage(message);
                } else {
                    String error = "";
                    if (response.errorBody() != null)
                        try {
                            error = response.errorBody().string();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    ApiClient.logResponse("ListAdapter_QRBitmap", "Response", "QRCodeTokenAPI", response.raw().request().url().toString(), String.valueOf(response.code()), error);
                }
            }

            @Override
            public void onFailure(Call<QrTokenResponse> call, Throwable error) {
                ApiClient.logResponse("ListAdapter_QRBitmap", "Response", "QRCodeTokenAPI", "", "", error.getMessage());
            }
        });
    }

    /**
     * Cancels the reload timer and any token message, so they cannot touch holders after the list
     * is detached.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Copies both lists, so later changes by the caller do not affect the adapter. Neither list
     * may be null. It does not notify the view.
     */
    void setData(List<CardModels.EntryRecord> entries,
                 List<BannerItem> topics) {
        items = new ArrayList<>(entries);
        courses = new ArrayList<>(topics);
        // New data allows the course notice to show again.
        noticeShown = false;
    }

    /**
     * Looks up every view that the three card layouts share. deductionView and reloadButton are
     * used right away, so each layout must contain them.
     */
    class BaseCardHolder extends RecyclerView.ViewHolder {
        public LinearLayout courseList;
        protected View ticketView;
        protected ConstraintLayout ticketLayout;
        protected TextView titleView;
        protected TextView tagView;
        protected SimpleDraweeView thumbView;
        protected TextView deductionView;
        protected TextView contentView;
        protected TextView infoView;
        protected TextView inactiveAmtView;
        protected ViewGroup maskView;
        protected TextView statusView;
        protected TextView dateView;
        protected TextView hintView;
        protected TextView handHintView;
        protected ImageView qrImage;
        protected ImageView reloadButton;
        protected TextView detailView;

        /**
         * Plays the hand hint animation; bindCommon triggers it on tap while the hint is visible.
         */
        protected PassCardAdapter.HandHintAnimator handHintAnimator;
        private String cardId;
        protected ScrollView courseScroll;

        public BaseCardHolder(View itemView) {
            super(itemView);

            this.courseScroll = (ScrollView) itemView.findViewById(R.id.layout_course);
            this.courseList = (LinearLayout) itemView.findViewById(R.id.layout_course_list);

            this.ticketView = itemView.findViewById(R.id.item_ticket);
            this.ticketLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_ticket);

            this.titleView = (TextView) itemView.findViewById(R.id.item_title);
            this.tagView = (TextView) itemView.findViewById(R.id.item_tag);
            this.thumbView = (SimpleDraweeView) itemView.findViewById(R.id.img_ticket);
            this.deductionView = (TextView) itemView.findViewById(R.id.item_deduction);
            this.deductionView.setEnabled(false);
            this.contentView = (TextView) itemView.findViewById(R.id.item_content);

            this.infoView = (TextView) itemView.findViewById(R.id.item_info);
            this.inactiveAmtView = (TextView) itemView.findViewById(R.id.item_inactiveamt);
            this.maskView = (ViewGroup) itemView.findViewById(R.id.item_mask);
            this.statusView = (TextView) itemView.findViewById(R.id.txt_pass_card_status);
            this.dateView = (TextView) itemView.findViewById(R.id.txt_pass_card_date);
            this.hintView = (TextView) itemView.findViewById(R.id.item_hint);
            this.handHintView = (TextView) itemView.findViewById(R.id.item_hand_hint);

            this.qrImage = (ImageView) itemView.findViewById(R.id.img_qrcode);
            this.reloadButton = (ImageView) itemView.findViewById(R.id.img_reload);
            this.reloadButton.setVisibility(View.INVISIBLE);
            this.detailView = (TextView) itemView.findViewById(R.id.item_passcard_detail);

            // The card width is fixed when the holder is created, from the item count at that
            // moment. It is not recomputed when setData changes the count.
            this.handHintAnimator = new PassCardAdapter.HandHintAnimator(this.handHintView);
            // Leave part of the next card visible when there is more than one
            itemView.getLayoutParams().width = (int) (displayMetrics.widthPixels *
                    (items.size() > 1 ? 0.9 : 1.0));
            itemView.requestLayout();
        }

        /**
         * Called before the course rows are rebuilt, so a recycled holder does not keep old rows.
         */
        public void clearCourseViews() {
            this.courseList.removeAllViews();
            PassCardAdapter2.noticeShown = false;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }
    }

    /**
     * Passes a null view to the base constructor.
     */
    public class PlaceholderHolder extends BaseCardHolder {

        protected PlaceholderHolder() {
            super(null);
        }
    }

    /**
     * Holder for the v2 layout. It also finds the info layout and divider, and disables the info
     * layout.
     */
    public class InfoCardHolder extends BaseCardHolder {
        private LinearLayout infoLayout;
        private View infoDivider;

        public InfoCardHolder(View itemView) {
            super(itemView);

            this.infoLayout = (LinearLayout) itemView.findViewById(R.id.item_info_layout);
            this.infoLayout.setEnabled(false);
            this.infoDivider = itemView.findViewById(R.id.item_info_divider_line);
        }
    }

    /**
     * Holder for the v1 and v3 layouts; it adds nothing to the base holder.
     */
    public class CourseCardHolder extends BaseCardHolder {

        public CourseCardHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Static, so the change reaches every adapter on its next bind. Already-bound cards keep their
     * old text until rebound.
     */
    public static void setSuspended(boolean suspended) {
        PassCardAdapter2.suspended = suspended;
    }

    /**
     * Suspension, when also set, takes priority over leave in bindCard.
     */
    public static void setOnLeave(boolean onLeave) {
        PassCardAdapter2.onLeave = onLeave;
    }
}
