package app.home;

import adapter.AdFrameView;
import adapter.BookingAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.bookfastpos.bookfast.R;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.data.response.theme.ThemeInfoResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.passcard2.CardModels;
import banner.BannerHelper;
import banner.DotIndicatorAdapter;
import base.BaseFragment;
import card.CardSettings;
import config.AppConfig;
import custombutton.BeaconAdapter;
import custombutton.ButtonPageAdapter;
import custombutton.ButtonPagerAdapter;
import entity.SuccessInfo;
import util.AppLog;
import util.PrefUtils;
import w.a_2;

/**
 * Home screen that styles its banner, ad, booking and custom-button sections from the theme JSON
 * stored in preferences. It also tracks the selected card and schedules the periodic occupancy
 * check.
 */
public class HomeFragment extends BaseFragment {
    private Context context;
    SwipeRefreshLayout refreshLayout;
    ImageView headerImage;
    private TextView emptyText;
    private TextView accessHintText;

    // >>> Custom Button Theme Function
    private List<ThemeInfoResponse.customBtnBean.btnBean> buttonBeans;

    private int buttonPageCount = 0;
    private int customBtnCtrlStyle = 0;
    // <<< Custom Button Theme Function

    // >>> Custom Button GridView Function
    private List<View> buttonPageViews;
    // <<< Custom Button GridView Function

    // >>> Crafted Function
    private TextView countTotalInfoText;
    private RecyclerView beaconRecycler;
    private int refreshIntervalMs = 3 * 60 * 1000;                  //3 mins.
    private Timer refreshTimer;

    private String courseEndTime = "";

    public static String setTimeCardInfoAction = "newpos.starwars.actSetTimeCardInfo";
    /**
     * These are static, so the card list and the selected index are shared by every instance of
     * this fragment and outlive any single one.
     */
    public static ArrayList<CardModels.EntryRecord> cardList = new ArrayList<>();
    public static int pendingCount = 0;
    public static String beaconMinor = "6831";
    // <<< Crafted Function

    // >>> Banner Function
    private RecyclerView bannerContainer;
    private BannerHelper bannerAdapter;
    private DotIndicatorAdapter bannerDotAdapter;
    private int bannerDotCount;
    private int bannerIndex;
    private TextView bannerTitle;
    // <<< Banner Function


    // >>> AD Function
    private AdFrameView adFrameView;
    private TextView adTitleView;
    // <<< AD Function

    // >>> Booking Function
    private ConstraintLayout bookingContainer;
    private BookingAdapter bookingAdapter;
    private DotIndicatorAdapter buttonDotAdapter;
    private RecyclerView bookingRecycler;
    private TextView bookingTitleView;
    private TextView bookingSubtitleView;
    private ImageView bookingIcon;
    // <<< Booking Function

    // >>> Custom Button Function
    private ViewPager customButtonPager;
    private RecyclerView customButtonRecycler;
    private TextView titleText;
    private TextView activeDaysTextZone;
    private BeaconAdapter customButtonAdapter;

    // <<< Custom Button Function

    protected String actionType;


    private void selectCurrentCard() {
        // Find the index of the currently selected card
        String currentCard = CardSettings.getCurrentCard();
        pendingCount = 0;

        // pendingCount ends as the index of the first entry whose number matches the current card.
        // Unlimited cards are compared by getCardNo and time cards by getTimeCardNo. With an empty
        // list, no match, or a card type other than "unlimited" or "time", it stays 0, the same
        // value as a match on the first entry.
        if (cardList.size() > 0) {
            for (int i = 0; i < cardList.size(); i++) {
                if (cardList.get(i).getCardType().toString().equals("unlimited")) {
                    if (cardList.get(i).getCardNo().equals(currentCard)) {
                        pendingCount = i;
                        break;
                    }
                } else if (cardList.get(i).getCardType().toString().equals("time")) {
                    if (cardList.get(i).getTimeCardNo().equals(currentCard)) {
                        pendingCount = i;
                        break;
                    }
                }
            }
        }
    }

    private void sendRangerTokens(ArrayList tokens) {

        // Send each ranger token together with the current time
        AppLog.debug("FragmentHome", "Ranger Token Num : " + tokens.size());
        // The time is read again for each token, so tokens sent in one call may carry different
        // times. An empty list only logs the count.
        if (tokens.size() > 0) {
            for (int i = 0; i < tokens.size(); i++) {
                AppLog.debug("FragmentHome", "[" + i + "] Ranger Token -> " + tokens.get(i).toString());
                sendTokenToFcm(tokens.get(i).toString(), currentDateTime());
            }
        }
    }

    private void showSuccessMessage(SuccessInfo success) {
        // Nothing is shown or broadcast when actionType is null or empty. An unrecognised
        // non-empty type still shows a dialog with an empty title and message. "entry_checkin"
        // puts the entry text in the title and leaves the message empty.
        if (!TextUtils.isEmpty(actionType)) {
            String title = "";
            String msgs = "";

            if (actionType.equals("entry")) {
                msgs = q().getString(R.string.entry_success);
            } else if (actionType.equals("exit")) {
                msgs = q().getString(R.string.exit_success);
            } else if (actionType.equals("checkin")) {
                msgs = q().getString(R.string.checkin_success);
            } else if (actionType.equals("entry_checkin")) {
                title = q().getString(R.string.entry_success);
            }
            showResultDialog("SUCCESS", title, msgs);


            // Notify listeners to update the time card info
            Intent intent = new Intent(setTimeCardInfoAction);
            // The broadcast goes out after the dialog for every non-empty actionType, whichever
            // branch matched.
            q().sendBroadcast(intent);
        }
    }


    /**
     * Timer.schedule gives fixed-delay runs. The first check comes only after one full interval,
     * not at once, and each later run is timed from the one before. The task runs on the Timer's
     * own background thread, not on the main thread.
     */
    private void startRefreshTimer() {
        // Periodically fetch the occupancy information
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AppLog.info("FragmentHome", "~ 取容留資訊 ～ ");
                checkCurrentPopulation();

            }
        }, refreshIntervalMs, refreshIntervalMs);
    }

    private void postDelayedLoad() {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one. refreshTimeCard runs on that thread AppConfig.loadDelay ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTimeCard();
            }
        }, AppConfig.loadDelay);
    }


    private void applyAdTheme() {
        Gson g1 = new Gson();
        // The theme is parsed again from the "THEME_DATA" preference on every call. If parsing
        // yields null, neither the title nor the frame is changed.
        ThemeInfoResponse yourData = g1.fromJson(PrefUtils.getString(q(), "THEME_DATA"), new TypeToken<ThemeInfoResponse>() {
        }.getType());
        if (yourData != null) {
            String adTitle = yourData.getAdTheme().getADTitle();
            String AD_FRAME_COLOR = yourData.getAdTheme().getADFrameColor();
            int AD_POSITION = yourData.getAdTheme().getADPosition();
            int AD_Frame_Style = yourData.getAdTheme().getADFrameStyle();
            String AD_BTN_BACKGROUND_COLOR = yourData.getAdTheme().getADBtnBackgroundColor();
            String AD_BTN_TITLE_COLOR = yourData.getAdTheme().getADBtnTitleColor();

            //判斷單多色塊
            if (AppConfig.colorBlockMode == 2) {
                // The title is styled only in block mode 2. In other modes the view keeps its
                // current text and visibility. The frame theme below is applied in every mode.
                if (TextUtils.isEmpty(adTitle)) {
                    adTitleView.setVisibility(View.GONE);
                } else {
                    adTitleView.setText(adTitle);
                    adTitleView.setTextColor(
                            a_2.a(
                                    Color.parseColor(AppConfig.themeColor),
                                    q().getResources().getColor(R.color.color_black_30),
                                    0.5f)
                    );
                }
            }

            adFrameView.applyTheme(
                    AD_Frame_Style,
                    AD_FRAME_COLOR,
                    AD_POSITION,
                    AD_BTN_BACKGROUND_COLOR,
                    AD_BTN_TITLE_COLOR
            );
        }
    }


    private void applyBannerTheme() {
        Gson g = new Gson();
        ThemeInfoResponse yourData = g.fromJson(PrefUtils.getString(q(), "THEME_DATA"), new TypeToken<ThemeInfoResponse>() {
        }.getType());
        if (yourData != null) {     //如果抓站台主題，在把Theme res 設定進去
            String bannerTitle = yourData.getBannerTheme().getBannerTitle();
            int bannerPosition = yourData.getBannerTheme().getBannerPosition();
            String bannerFrameColor = yourData.getBannerTheme().getBannerFrameColor();
            int bannerFrameStyle = yourData.getBannerTheme().getBannerFrameStyle();
            int bannerDotStyle = yourData.getBannerTheme().getBannerDotStyle();

            //判斷單多色塊
            if (AppConfig.colorBlockMode == 2) {
                if (TextUtils.isEmpty(bannerTitle)) {
                    this.bannerTitle.setVisibility(View.GONE);
                } else {
                    this.bannerTitle.setText(bannerTitle);
                    this.bannerTitle.setTextColor(
                            a_2.a(
                                    Color.parseColor(AppConfig.themeColor),
                                    q().getResources().getColor(R.color.color_black_30),
                                    0.5f)
                    );
                }
            }

            ConstraintLayout.LayoutParams lp =
                    (ConstraintLayout.LayoutParams) bannerContainer.getLayoutParams();
            // The pair is chosen by dot style (1, 2, 3 or other) and banner position (0 to 3 or
            // other). In dot style 1 an unknown position gets the position-0 pair. In dot styles 2
            // and 3 it gets a different pair.
            if (bannerDotStyle == 1) {
                if (bannerPosition == 0) {
                    lp.z = 0.5f;
                    lp.A = 0.98f;
                } else if (bannerPosition == 1) {
                    lp.z = 0.5f;
                    lp.A = 0.92f;
                } else if (bannerPosition == 2) {
                    lp.z = 0.4f;
                    lp.A = 0.95f;
                } else if (bannerPosition == 3) {
                    lp.z = 0.6f;
                    lp.A = 0.95f;
                } else {
                    lp.z = 0.5f;
                    lp.A = 0.98f;
                }
            } else if (bannerDotStyle == 2) {
                if (bannerPosition == 0) {
                    lp.z = 0.04f;
                    lp.A = 0.98f;
                } else if (bannerPosition == 1) {
                    lp.z = 0.12f;
                    lp.A = 0.92f;
                } else if (bannerPosition == 2) {
                    lp.z = 0.04f;
                    lp.A = 0.95f;
                } else if (bannerPosition == 3) {
                    lp.z = 0.12f;
                    lp.A = 0.95f;
                } else {
                    lp.z = 0.5f;
                    lp.A = 0.98f;
                }
            } else if (bannerDotStyle == 3) {
                if (bannerPosition == 0) {
                    lp.z = 0.5f;
                    lp.A = 0.06f;
                } else if (bannerPosition == 1) {
                    lp.z = 0.5f;
                    lp.A = 0.03f;
                } else if (bannerPosition == 2) {
                    lp.z = 0.4f;
                    lp.A = 0.04f;
                } else if (bannerPosition == 3) {
                    lp.z = 0.6f;
                    lp.A = 0.04f;
                } else {
                    lp.z = 0.5f;
                    lp.A = 0.94f;
                }
            } else {
                if (bannerPosition == 0) {
                    lp.z = 0.5f;
                    lp.A = 1.38f;
                } else if (bannerPosition == 1) {
                    lp.z = 0.5f;
                    lp.A = 1.12f;
                } else if (bannerPosition == 2) {
                    lp.z = 0.4f;
                    lp.A = 1.45f;
                } else if (bannerPosition == 3) {
                    lp.z = 0.6f;
                    lp.A = 1.45f;
                } else {
                    lp.z = 0.5f;
                    lp.A = 1.28f;
                }
            }

            // The params object was changed in place. Setting it back is what makes the view lay
            // out again with the new values.
            bannerContainer.setLayoutParams(lp);

            bannerAdapter.applyTheme(bannerPosition, bannerFrameStyle, bannerFrameColor);
            bannerDotAdapter.setStyle(AppConfig.colorBlockMode, bannerDotStyle);

        } else {    //如果不抓站台主題，則會用預設ui
            ConstraintLayout.LayoutParams lp =
                    (ConstraintLayout.LayoutParams) bannerContainer.getLayoutParams();
            // This is the same pair as an unrecognised dot style at position 0.
            lp.z = 0.5f;
            lp.A = 1.38f;
            bannerContainer.setLayoutParams(lp);
        }
    }

    private void applyBookingTheme() {
        Gson g = new Gson();
        ThemeInfoResponse yourData = g.fromJson(PrefUtils.getString(q(), "THEME_DATA"), new TypeToken<ThemeInfoResponse>() {
        }.getType());
        if (yourData != null) {
            String bookingTitle = yourData.getBookingTheme().getBookingTitle();
            int bookingStyle = yourData.getBookingTheme().getBookingStyle();
            int bookingBoxShadow = yourData.getBookingTheme().getBookingBoxShadow();
            int bookingFrameStyle = yourData.getBookingTheme().getBookingFrameStyle();
            int bookingCoachStyle = yourData.getBookingTheme().getBookingCoachStyle();
            boolean isBookingCustomColorUse = yourData.getBookingTheme().getIsCustomColorUse();

            // Block mode 2 takes precedence for the title: it uses the stored title and ignores
            // bookingStyle. Every other mode shows the fixed recent-order string.
            if (AppConfig.colorBlockMode == 2) { //多色塊判斷主題字樣
                if (TextUtils.isEmpty(bookingTitle)) {
                    bookingTitleView.setVisibility(View.GONE);
                } else {
                    bookingTitleView.setText(bookingTitle);

                    int color =
                            a_2.a(
                                    Color.parseColor(AppConfig.themeColor),
                                    a_2.e(
                                            q().getResources().getColor(R.color.color_FF000000), 76),
                                    0.5f);
                    bookingTitleView.setTextColor(color);
                }
            } else if (bookingStyle == 1) { //判斷單色塊主題最近點餐title
                bookingTitleView.setText(q().getResources().getString(R.string.multiui_recent_order));

                int color = q().getResources().getColor(R.color.color_FFFFFFFF);
                bookingTitleView.setTextColor(color);
            } else if (bookingStyle == 2 || bookingStyle == 3) {
                bookingTitleView.setText(q().getResources().getString(R.string.multiui_recent_order));

                int color = a_2.e(
                        q().getResources().getColor(R.color.color_FF000000), 142);
                bookingTitleView.setTextColor(color);
            } else {
                bookingTitleView.setText(q().getResources().getString(R.string.multiui_recent_order));

                int color = a_2.e(
                        q().getResources().getColor(R.color.color_FF000000), 221);
                bookingTitleView.setTextColor(color);
            }

            //判斷單多色塊 主題是單色/無樣式(影子)底色判斷
            if (bookingStyle == 1 || bookingStyle == 2) {
                // Styles 1 and 2 clear the background and style 3 adds the round shadow. Any other
                // style keeps the background the container already has.
                bookingContainer.setBackgroundResource(R.color.color_transparent);
            } else if (bookingStyle == 3) {
                bookingContainer.setBackgroundResource(R.drawable.background_item_round_shadow);
            }

            //判斷單多色塊 主題是單色/無樣式/撞色 秒數文字判斷
            if (bannerIndex > 0) {
                // For styles 0 to 3 the subtitle is first shown and the hint hidden. Style 0 is
                // hidden again below, so it ends with both views hidden. Block mode 0 keeps the
                // subtitle's current text color.
                if (bookingStyle == 0 || bookingStyle == 1 || bookingStyle == 2 || bookingStyle == 3) {
                    if (AppConfig.colorBlockMode == 0 || AppConfig.colorBlockMode == 1 || AppConfig.colorBlockMode == 2 || AppConfig.colorBlockMode == 3) {
                        bookingSubtitleView.setVisibility(View.VISIBLE);
                        accessHintText.setVisibility(View.INVISIBLE);
                    }
                    if (AppConfig.colorBlockMode == 1) {
                        bookingSubtitleView.setTextColor(Color.parseColor(AppConfig.themeColor));
                    } else if (AppConfig.colorBlockMode == 2) {
                        bookingSubtitleView.setTextColor(Color.parseColor(AppConfig.themeSubColor));
                    } else if (AppConfig.colorBlockMode == 3) {
                        bookingSubtitleView.setTextColor(Color.parseColor(AppConfig.themeAccentColor));
                    }
                }
                if (bookingStyle == 0) {
                    bookingSubtitleView.setVisibility(View.INVISIBLE);
                }
            } else { //沒有開啟特殊版型
                // Only style 1 shows the access hint here, in the theme color. Styles 0, 2 and 3
                // hide both views, and any other style leaves them as they are.
                if (bookingStyle == 1) {
                    bookingSubtitleView.setVisibility(View.INVISIBLE);
                    accessHintText.setVisibility(View.VISIBLE);
                    accessHintText.setTextColor(Color.parseColor(AppConfig.themeColor));
                } else {
                    if (bookingStyle == 0 || bookingStyle == 2 || bookingStyle == 3) {
                        bookingSubtitleView.setVisibility(View.INVISIBLE);
                        accessHintText.setVisibility(View.INVISIBLE);
                    }
                }
            }

            int startColor;
            int endColor;
            int lineColor;
            int backgroundColor;

            int frameRadius = 0;
            int coachRadius = 0;

            // Frame style 1 gives radius 10, 2 gives 24 and 3 gives 200, and anything else gives
            // 0. The coach radius below uses the same table.
            if (bookingFrameStyle == 1) {
                frameRadius = 10;
            } else if (bookingFrameStyle == 2) {
                frameRadius = 24;
            } else if (bookingFrameStyle == 3) {
                frameRadius = 200;
            }

            if (bookingCoachStyle == 1) {
                coachRadius = 10;
            } else if (bookingCoachStyle == 2) {
                coachRadius = 24;
            } else if (bookingCoachStyle == 3) {
                coachRadius = 200;
            }

            // Styles 1 to 3 pass the same color as both start and end, with 7 as the ninth
            // argument. The other custom style passes 0 there instead.
            if (isBookingCustomColorUse) {
                if (bookingStyle == 1) {        //單色
                    startColor = a_2.a(
                            Color.parseColor(AppConfig.themeColor),
                            a_2.e(
                                    q().getResources().getColor(R.color.color_FF000000), 51),
                            0.5f);

                    lineColor = a_2.e(
                            Color.parseColor(AppConfig.themeColor), 127);

                    backgroundColor = q().getResources().getColor(R.color.color_FF000000);

                    bookingAdapter.setStyle(
                            bookingStyle,
                            frameRadius, startColor, startColor, 0, coachRadius,
                            lineColor, backgroundColor, 7, bookingBoxShadow,
                            isBookingCustomColorUse);
                } else if (bookingStyle == 2) {     //撞色
                    startColor = a_2.a(
                            Color.parseColor(AppConfig.themeColor),
                            a_2.e(
                                    q().getResources().getColor(R.color.color_FF000000), 51),
                            0.5f);

                    lineColor = a_2.e(
                            Color.parseColor(AppConfig.themeColor), 102);

                    backgroundColor = q().getResources().getColor(R.color.color_FFFFFFFF);

                    bookingAdapter.setStyle(
                            bookingStyle,
                            frameRadius, startColor, startColor, 0, coachRadius,
                            lineColor, backgroundColor, 7, bookingBoxShadow,
                            isBookingCustomColorUse);
                } else if (bookingStyle == 3) {     //無樣式
                    startColor = a_2.a(
                            Color.parseColor(AppConfig.themeColor),
                            a_2.e(
                                    q().getResources().getColor(R.color.color_FF000000), 51),
                            0.5f);

                    lineColor = a_2.e(
                            Color.parseColor(AppConfig.themeColor), 102);

                    backgroundColor = q().getResources().getColor(R.color.color_FF000000);

                    bookingAdapter.setStyle(
                            bookingStyle,
                            frameRadius, startColor, startColor, 0, coachRadius,
                            lineColor, backgroundColor, 7, bookingBoxShadow,
                            isBookingCustomColorUse);
                } else {
                    startColor = q().getResources().getColor(R.color.color_layout_background);
                    endColor = q().getResources().getColor(R.color.color_layout_background);
                    lineColor = q().getResources().getColor(R.color.color_layout_background);
                    backgroundColor = q().getResources().getColor(R.color.color_layout_background);

                    bookingAdapter.setStyle(
                            bookingStyle,
                            frameRadius, startColor, endColor, 0, coachRadius,
                            lineColor, backgroundColor, 0, bookingBoxShadow,
                            isBookingCustomColorUse);
                }
            } else {
                startColor = q().getResources().getColor(R.color.color_layout_background);
                endColor = q().getResources().getColor(R.color.color_layout_background);

                lineColor = a_2.e(Color.parseColor(AppConfig.themeColor), 128);
                backgroundColor = a_2.e(Color.parseColor(AppConfig.themeColor), 128);

                bookingAdapter.setStyle(
                        bookingStyle,
                        frameRadius, startColor, endColor, 0, coachRadius,
                        lineColor, backgroundColor, 7, bookingBoxShadow,
                        isBookingCustomColorUse);
            }
        } else {
            bookingAdapter = new BookingAdapter(new ArrayList<BookingAdapter.MenuItem>()) {
                @Override
                public void onItemClick(MenuItem item) {
                    // An item without a link switches to the MY tab at index 1. Any other item
                    // opens its link.
                    if (TextUtils.isEmpty(item.getLink())) {
                        ((MainActivity) HomeFragment.this.j()).switchTab(MainActivity.Section.MY, 1);
                    } else {
                        ((MainActivity) HomeFragment.this.j()).openLink(item.getLink());
                    }
                }
            };

            bookingSubtitleView.setVisibility(View.INVISIBLE);
            accessHintText.setVisibility(View.INVISIBLE); //default隱藏
        }
        // Both branches end here. With a stored theme, the existing bookingAdapter is styled and
        // reused, so it must be set before this method runs. Without a theme, it is replaced by an
        // empty adapter.
        bookingRecycler.setAdapter(bookingAdapter);
    }

    private void applyCustomButtons() {
        Gson g = new Gson();
        //抓apis btn style
        ThemeInfoResponse yourData = g.fromJson(PrefUtils.getString(q(), "THEME_DATA"), new TypeToken<ThemeInfoResponse>() {
        }.getType());
        if (yourData != null) {     //如果抓站台主題，在把Theme res 設定進去
            int customBtnStyle = yourData.getCustomBtnTheme().getCustomBtnStyle();
            customBtnCtrlStyle = yourData.getCustomBtnTheme().getCustomBtnCtrlStyle();
            int customBtnShadowStyle = yourData.getCustomBtnTheme().getCustomBtnShadowStyle();

            // 整理Button的Data
            buttonBeans = new ArrayList<>();
            // Each call builds a fresh list of new bean objects, copying seven fields from the
            // stored theme. Items from an earlier call are dropped.
            for (int i = 0; i < yourData.getCustomBtnTheme().getcustomBtns().size(); i++) {
                ThemeInfoResponse.customBtnBean.btnBean buttonBean = new ThemeInfoResponse.customBtnBean.btnBean();
                buttonBean.setBtnId(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnId());
                buttonBean.setbBtnColor(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnColor());
                buttonBean.setBackgroundColor(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBackgroundColor());
                buttonBean.setBtnFunc(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnFunc());
                buttonBean.setBtnName(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnName());
                buttonBean.setBtnInfo(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnInfo());
                buttonBean.setBtnFrameColor(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnFrameColor());
                buttonBeans.add(buttonBean);
            }

            RecyclerView.LayoutManager recyclerViewLayoutManager = null;
            // The layout depends on the exact button count. 7 and 5 use a flexbox, 6 uses three
            // columns, 1 to 4 put every button in one row, 0 uses one column, and 8 or more use
            // four columns.
            if (buttonBeans.size() == 7) {
                FlexboxLayoutManager la = new FlexboxLayoutManager(customButtonRecycler.getContext());
                la.Z(0);
                la.b0(2);
                la.Y(2);
                recyclerViewLayoutManager = la;
            } else if (buttonBeans.size() == 6) {
                int numberOfColumns = 3;
                GridLayoutManager la = new GridLayoutManager(context, numberOfColumns);
                recyclerViewLayoutManager = la;
            } else if (buttonBeans.size() == 5) {
                //margin
                ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);

                // setMargins takes pixels, so these margins do not scale with screen density. The
                // new params replace the ones the recycler had before.
                lp.setMargins(145, 10, 145, 10);
                customButtonRecycler.setLayoutParams(lp);

                FlexboxLayoutManager la = new FlexboxLayoutManager(customButtonRecycler.getContext());
                la.Z(0);
                la.b0(2);
                la.Y(2);
                recyclerViewLayoutManager = la;
            } else if (buttonBeans.size() > 0 && buttonBeans.size() <= 4) {
                int numberOfColumns = buttonBeans.size();
                GridLayoutManager la = new GridLayoutManager(context, numberOfColumns);
                recyclerViewLayoutManager = la;
            } else if (buttonBeans.size() == 0) {
                int numberOfColumns = 1;
                GridLayoutManager la = new GridLayoutManager(context, numberOfColumns);
                recyclerViewLayoutManager = la;
            } else {
                GridLayoutManager la = new GridLayoutManager(context, 4);
                recyclerViewLayoutManager = la;
            }
            customButtonRecycler.setLayoutManager(recyclerViewLayoutManager);

            customButtonAdapter.setStyle(customBtnStyle, customBtnCtrlStyle, customBtnShadowStyle);
            // Items are set before notifyDataSetChanged is called in the single-list branches
            // below.
            customButtonAdapter.setItems(buttonBeans);

            //custom btn滑動條建立, 每頁8個按鈕
            if (customBtnCtrlStyle == 0) {
                // Only control style 0 with more than eight buttons pages through the ViewPager.
                // Every other case shows all buttons in the one recycler and hides the pager and
                // its dots. Pages hold eight buttons each, rounded up by integer division: 8
                // buttons give (7/8)+1 = 1 page, 9 give 2, and 17 give 3. With no buttons, Java
                // truncates -1/8 to 0, so the count is still 1 and the single-list branch is
                // taken.
                buttonPageCount = ((buttonBeans.size() - 1) / 8) + 1;
                buttonPageViews = new ArrayList<>();
                if (buttonPageCount > 1) {
                    customButtonRecycler.setVisibility(View.GONE);
                    for (int i = 0; i < buttonPageCount; i++) {
                        GridView gridView = (GridView) View.inflate(j(), R.layout.custom_button_gridview, null);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // This i is the clicked position inside the page grid, not the
                                // page index of the enclosing loop. The listener only logs it.
                                AppLog.verbose("FragmentHome", "position : " + i);
                            }
                        });

                        ArrayList<ThemeInfoResponse.customBtnBean.btnBean> btnItems = new ArrayList<>();
                        for (int j = 0; j < buttonBeans.size(); j++) {
                            // Page i takes the buttons from index i*8 up to, but not including,
                            // (i+1)*8. Page 1 gets indices 8 to 15, and the last page may hold
                            // fewer than eight.
                            if ((j < (i + 1) * 8) && (j >= i * 8)) {
                                btnItems.add(buttonBeans.get(j));
                            }
                        }
                        ButtonPageAdapter adapter = new ButtonPageAdapter(context, p(), btnItems);  //gridiew也有adapter
                        gridView.setAdapter(adapter);
                        adapter.setStyle(customBtnStyle, customBtnCtrlStyle, customBtnShadowStyle);
                        buttonPageViews.add(gridView);
                    }
                    customButtonPager.setAdapter(new ButtonPagerAdapter(buttonPageViews));

                    buttonDotAdapter = new DotIndicatorAdapter(0);
                    beaconRecycler.setAdapter(buttonDotAdapter);
                    buttonDotAdapter.setStyle(AppConfig.colorBlockMode, bannerDotCount);
                    // The dot count matches the page count, and onPageSelected keeps the
                    // highlighted dot on the current page. setOnPageChangeListener replaces any
                    // listener set before.
                    buttonDotAdapter.setCount(buttonPageCount);

                    customButtonPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageSelected(int i) {
                            buttonDotAdapter.setSelected(i);
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                } else {
                    beaconRecycler.setVisibility(View.GONE);
                    customButtonPager.setVisibility(View.GONE);
                    customButtonRecycler.setVisibility(View.VISIBLE);
                    customButtonAdapter.notifyDataSetChanged();
                }
            } else {
                beaconRecycler.setVisibility(View.GONE);
                customButtonPager.setVisibility(View.GONE);
                customButtonRecycler.setVisibility(View.VISIBLE);
                customButtonAdapter.notifyDataSetChanged();
            }
        }
    }
}
