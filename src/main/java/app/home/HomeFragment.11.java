package app.home;

import adapter.AdFrameView;
import adapter.BookingAdapter;
import adapter.CardAdapter;
import adapter.GridAdapter;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import banner.BannerHelper;
import banner.BannerItem;
import banner.DotIndicatorAdapter;
import base.BaseFragment;
import button.BeaconAdapter;
import com.bookfastpos.bookfast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.data.response.theme.ThemeInfoResponse;
import com.huafu.doraemon.service.ibeacon.ScannerService;
import com.huafu.doraemon.utils.MovableFloatingActionButton;
import config.AppConfig;
import data.DataHub;
import dialog.ConfirmDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import listener.PositionListener;
import app.passcard2.CardModels;
import phone.PhoneCaller;
import utils.AppLog;
import utils.DrawableBuilder;
import utils.PollingHelper;
import utils.PrefsHelper;
import utils.ViewUtils;

public class HomeFragment extends BaseFragment {

    /**
     * This is static, so every instance shares one button reference.
     */
    private static MovableFloatingActionButton floatingButton;

    public static String searchUserInfoByNfcAction = "newpos.starwars.actSearchUserInfoByNFC";
    public static String checkInByNfcAction = "newpos.starwars.actCheckInByNFC";

    /**
     * This is static, so the list is shared by every instance.
     */
    public static ArrayList<CardModels.EntryRecord> cardList = new ArrayList<>();

    /**
     * Empty until an NFC mode is assigned.
     */
    public static String nfcMode = "";

    public static boolean beaconBound = false;

    public static Handler handler;

    public static boolean isRefreshing;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int themeColor = Color.parseColor(AppConfig.mainColor);
        // Selects layout variants 1, 2 and 3; any other value, including 0, gets the default
        // layout. The stored value must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException.
        logoFontStyle = Integer.valueOf(PrefsHelper.get(q(), "THEME_themeId", "integer"));
        // A missing or empty colour falls back to opaque white. A non-empty value must be in a
        // form Color.parseColor accepts, or it throws IllegalArgumentException. baseColor1 is used
        // only for the tab space in variant 1, and baseColor2 only in variant 2.
        baseColor1 = TextUtils.isEmpty(PrefsHelper.get(q(), "THEME_baseBackgroundColor1", "string")) ?
                Color.parseColor("#FFFFFFFF") : Color.parseColor(PrefsHelper.get(q(), "THEME_baseBackgroundColor1", "string"));
        baseColor2 = TextUtils.isEmpty(PrefsHelper.get(q(), "THEME_baseBackgroundColor2", "string")) ?
                Color.parseColor("#FFFFFFFF") : Color.parseColor(PrefsHelper.get(q(), "THEME_baseBackgroundColor2", "string"));
        // This switch and the one below both key on logoFontStyle. The second looks up ids that
        // exist only in the layout this switch inflates, so the two must change together.
        switch (logoFontStyle) {
            case 1:
                rootView = inflater.inflate(R.layout.fragment_home1, container, false);
                // Variants 1 to 3 use the resource background colour; only the default layout uses
                // the theme main colour.
                rootView.setBackgroundColor(q().getResources().getColor(R.color.color_layout_background));// 底色
                titleLogoImage = rootView.findViewById(R.id.imgtitle_logo);
                titleBrandLayout = rootView.findViewById(R.id.lltitle_brandname);
                logoNameText = rootView.findViewById(R.id.txttitle_brandname);
                setupTitle();
                break;
            case 2:
                rootView = inflater.inflate(R.layout.fragment_home2, container, false);
                rootView.setBackgroundColor(q().getResources().getColor(R.color.color_layout_background));// 底色
                titleLogoImage = rootView.findViewById(R.id.imgtitle_logo);
                titleBrandLayout = rootView.findViewById(R.id.lltitle_brandname);
                logoNameText = rootView.findViewById(R.id.txttitle_brandname);
                setupTitle();
                break;
            case 3:
                rootView = inflater.inflate(R.layout.fragment_home3, container, false);
                rootView.setBackgroundColor(q().getResources().getColor(R.color.color_layout_background));// 底色
                titleLogoImage = rootView.findViewById(R.id.imgtitle_logo);
                titleBrandLayout = rootView.findViewById(R.id.lltitle_brandname);
                logoNameText = rootView.findViewById(R.id.txttitle_brandname);
                titleLayout = rootView.findViewById(R.id.titleLayout);
                setupTitle();
                break;
            default:
                rootView = inflater.inflate(R.layout.fragment_home, container, false);
                // themeColor is parsed from AppConfig.mainColor at the top of this method.
                rootView.setBackgroundColor(themeColor);// 底色

                /**
                 * imageView_member
                 */
                avatarImage = rootView.findViewById(R.id.imageView_member);
                avatarImage.setOnClickListener(onMenuClickListener);

                /** 設置Vector圖 */
                Drawable drawable = E().getDrawable(R.drawable.ico_user);
                // SRC_IN keeps only the icon's opaque shape and fills it with the tint colour.
                drawable.setColorFilter(new PorterDuffColorFilter(q().getResources().getColor(R.color.color_course_home_icon_tint), PorterDuff.Mode.SRC_IN));
                avatarImage.getHierarchy().v(drawable);

                /**
                 * layout_search
                 */
                FrameLayout layout_search = rootView.findViewById(R.id.layout_search);
                layout_search.setOnClickListener(onMenuClickListener);
                ViewUtils.setBackground(layout_search, DrawableBuilder.roundedSelector(50, q().getResources().getColor(R.color.color_search_background), q().getResources().getColor(R.color.color_disable_background)));

                TextView layout_search_content = rootView.findViewById(R.id.txt_search);
                layout_search_content.setTextColor(DrawableBuilder.colorStateList(
                        q().getResources().getColor(R.color.color_search_textView_content_disable),
                        q().getResources().getColor(R.color.color_search_textView_content),
                        q().getResources().getColor(R.color.color_search_textView_content),
                        q().getResources().getColor(R.color.color_search_textView_content),
                        q().getResources().getColor(R.color.color_search_textView_content)
                ));
                ViewUtils.tintTextView(layout_search_content, q().getResources().getColor(R.color.color_icon_tint));

                /**
                 * layout_search_image_giftBox
                 */
                giftIcon = rootView.findViewById(R.id.img_gift_box);
                giftIcon.setOnClickListener(onMenuClickListener);
                // StateListDrawable uses the first state set that matches. The empty set matches
                // every state, so it must be added after the activated entry. Added first, it
                // would always show ico_gift_no.
                StateListDrawable selectorGiftIcon = new StateListDrawable();
                selectorGiftIcon.addState(new int[]{android.R.attr.state_activated}, q().getResources().getDrawable(R.drawable.ico_gift));
                selectorGiftIcon.addState(new int[]{}, q().getResources().getDrawable(R.drawable.ico_gift_no));
                giftIcon.setImageDrawable(selectorGiftIcon);

                /**
                 * layout_search_image_message_center
                 */
                bannerIcon = rootView.findViewById(R.id.img_message_center);
                bannerIcon.setOnClickListener(onMenuClickListener);
                // Same ordering as the gift icon: the activated entry comes first and the
                // catch-all empty set last.
                StateListDrawable selectorBannerIcon = new StateListDrawable();
                selectorBannerIcon.addState(new int[]{android.R.attr.state_activated}, q().getResources().getDrawable(R.drawable.icon_alert_new));
                selectorBannerIcon.addState(new int[]{}, q().getResources().getDrawable(R.drawable.icon_alert));
                bannerIcon.setImageDrawable(selectorBannerIcon);

                break;
        }

        /**
         * llNFC
         */
        nfcLayout = rootView.findViewById(R.id.llNFC);
        nfcLayout.setOnClickListener(onNfcClickListener);

        /**
         * imgNfc
         */
        nfcIcon = rootView.findViewById(R.id.imgNfc);
        ViewUtils.tintImage(nfcIcon, Color.parseColor(AppConfig.functionColor));

        /**
         * txtNFC
         */
        nfcText = rootView.findViewById(R.id.txtNFC);
        nfcText.setTextColor(Color.parseColor(AppConfig.functionColor));

        /**
         * txtNFCfeature
         */
        nfcFeatureText = rootView.findViewById(R.id.txtNFCfeature);
        nfcFeatureText.setTextColor(Color.parseColor(AppConfig.functionColor));

        // This must run after the four NFC views above are bound.
        updateNfcView();

        /**
         * zone_function
         */
        switch (logoFontStyle) {
            case 1:
                buttonContainer = rootView.findViewById(R.id.zone_function);
                contentLayout2 = rootView.findViewById(R.id.item_entry_num);
                contentLayout2.setOnClickListener(onItemClickListener);
                countNowInfoText = rootView.findViewById(R.id.txt_counter_now);
                countNowInfoText.setTextColor(Color.parseColor(AppConfig.functionColor));
                counterText = rootView.findViewById(R.id.txt_counter);
                counterText.setTextColor(Color.parseColor(AppConfig.functionColor));
                slashText = rootView.findViewById(R.id.txt_slash);
                slashText.setTextColor(Color.parseColor(AppConfig.functionColor));
                countTotalInfoText = rootView.findViewById(R.id.txt_counter_total);
                countTotalInfoText.setTextColor(Color.parseColor(AppConfig.functionColor));

                peopleText = rootView.findViewById(R.id.txt_people);
                peopleText.setTextColor(Color.parseColor(AppConfig.functionColor));
                checkAllItem = rootView.findViewById(R.id.item_check_all);
                checkAllItem.setOnClickListener(onItemClickListener);
                checkAllIcon = rootView.findViewById(R.id.img_check_all);
                ViewUtils.tintImage(checkAllIcon, Color.parseColor(AppConfig.functionColor));

                introTeacher1Item = rootView.findViewById(R.id.item_intro_teacher1);
                introTeacher1Item.setOnClickListener(onItemClickListener);
                introTeacher1Icon = rootView.findViewById(R.id.img_intro_teacher1);
                ViewUtils.tintImage(introTeacher1Icon, Color.parseColor(AppConfig.functionColor));

                bookingLayout = rootView.findViewById(R.id.item_intro_brand);
                bookingLayout.setOnClickListener(onItemClickListener);
                imageSlotC = rootView.findViewById(R.id.img_intro_brand);
                ViewUtils.tintImage(imageSlotC, Color.parseColor(AppConfig.functionColor));

                actionBarLayout = rootView.findViewById(R.id.item_entry_info);
                actionBarLayout.setOnClickListener(onItemClickListener);
                actionBarIcon = rootView.findViewById(R.id.img_entry_info);
                ViewUtils.tintImage(actionBarIcon, Color.parseColor(AppConfig.functionColor));

                courseLayout = rootView.findViewById(R.id.item_intro_teacher2);
                courseLayout.setOnClickListener(onItemClickListener);
                imageSlotG = rootView.findViewById(R.id.img_intro_teacher2);
                ViewUtils.tintImage(imageSlotG, Color.parseColor(AppConfig.functionColor));

                bottomLayout = rootView.findViewById(R.id.item_entry);
                bottomLayout.setOnClickListener(onItemClickListener);
                bottomIconOne = rootView.findViewById(R.id.img_entry);
                ViewUtils.tintImage(bottomIconOne, Color.parseColor(AppConfig.functionColor));

                bottomIconTwo = rootView.findViewById(R.id.img_search_and_news);
                GradientDrawable bottomIconTwoDrawable = new GradientDrawable();
                // The corner radius is 24 px and the stroke is 4 px in functionColor; the drawable
                // has no fill colour.
                bottomIconTwoDrawable.setCornerRadius(24);
                bottomIconTwoDrawable.setStroke(4, Color.parseColor(AppConfig.functionColor));
                ViewUtils.setBackground(bottomIconTwo, bottomIconTwoDrawable);

                searchIcon = rootView.findViewById(R.id.img_search);
                ViewUtils.tintImage(searchIcon, Color.parseColor(AppConfig.functionColor));
                searchIcon.setOnClickListener(onItemClickListener);

                activeDaysZone = rootView.findViewById(R.id.zone_activedays);
                activeDaysNumText = rootView.findViewById(R.id.txt_activedays_num);
                // This placeholder shows until a count is set.
                activeDaysNumText.setText("0");
                activeDaysNumText.setTextColor(Color.parseColor(AppConfig.functionColor));
                activeDaysIcon = rootView.findViewById(R.id.img_activedays_num);
                ViewUtils.tintImage(activeDaysIcon, Color.parseColor(AppConfig.functionColor));

                helpIcon = rootView.findViewById(R.id.img_news);
                ViewUtils.tintImage(helpIcon, Color.parseColor(AppConfig.functionColor));
                helpIcon.setOnClickListener(onItemClickListener);

                newsBadgeIcon = rootView.findViewById(R.id.img_news_recv);
                break;

            case 2:
                buttonContainer = rootView.findViewById(R.id.zone_function);
                contentLayout2 = rootView.findViewById(R.id.item_entry_num);
                contentLayout2.setOnClickListener(onItemClickListener);
                countNowInfoText = rootView.findViewById(R.id.txt_counter_now);
                countNowInfoText.setTextColor(Color.parseColor(AppConfig.functionColor));
                slashText = rootView.findViewById(R.id.txt_slash);
                slashText.setTextColor(Color.parseColor(AppConfig.functionColor));
                countTotalInfoText = rootView.findViewById(R.id.txt_counter_total);
                countTotalInfoText.setTextColor(Color.parseColor(AppConfig.functionColor));

                checkAllText = rootView.findViewById(R.id.txt_check_all);
                checkAllText.setOnClickListener(onItemClickListener);
                ViewUtils.tintTextView(checkAllText, Color.parseColor(AppConfig.functionColor));
                introTeacher1Text = rootView.findViewById(R.id.txt_intro_teacher1);
                introTeacher1Text.setOnClickListener(onItemClickListener);
                ViewUtils.tintTextView(introTeacher1Text, Color.parseColor(AppConfig.functionColor));
                bannerTextTwo = rootView.findViewById(R.id.txt_intro_brand);
                bannerTextTwo.setOnClickListener(onItemClickListener);
                ViewUtils.tintTextView(bannerTextTwo, Color.parseColor(AppConfig.functionColor));

                entryInfoText = rootView.findViewById(R.id.txt_entry_info);
                entryInfoText.setOnClickListener(onItemClickListener);
                ViewUtils.tintTextView(entryInfoText, Color.parseColor(AppConfig.functionColor));
                introTeacher2Text = rootView.findViewById(R.id.txt_intro_teacher2);
                introTeacher2Text.setOnClickListener(onItemClickListener);
                ViewUtils.tintTextView(introTeacher2Text, Color.parseColor(AppConfig.functionColor));

                entryText = rootView.findViewById(R.id.txt_entry);
                entryText.setOnClickListener(onItemClickListener);
                ViewUtils.tintTextView(entryText, Color.parseColor(AppConfig.functionColor));

                activeDaysZone = rootView.findViewById(R.id.zone_activedays);
                ViewUtils.tintBackground(activeDaysZone, w.a_2.e(Color.parseColor(AppConfig.baseColor), 102));
                activeDaysNumText = rootView.findViewById(R.id.txt_activedays_num);
                activeDaysNumText.setText("0");
                activeDaysNumText.setTextColor(Color.parseColor(AppConfig.functionColor));
                dayText = rootView.findViewById(R.id.txt_day);
                dayText.setTextColor(Color.parseColor(AppConfig.functionColor));

                cardContainer = rootView.findViewById(R.id.item_search);
                cardContainer.setOnClickListener(onItemClickListener);
                headerImage = rootView.findViewById(R.id.imgStrokeL);
                GradientDrawable headerImageDrawable = new GradientDrawable();
                // A radius of 100 with a 5 px stroke draws a pill-shaped outline.
                headerImageDrawable.setCornerRadius(100);
                headerImageDrawable.setStroke(5, Color.parseColor(AppConfig.baseColor));
                ViewUtils.setBackground(headerImage, headerImageDrawable);

                bottomFrame = rootView.findViewById(R.id.item_news);
                bottomFrame.setOnClickListener(onItemClickListener);
                cardBackground = rootView.findViewById(R.id.imgStrokeR);
                GradientDrawable cardBackgroundDrawable = new GradientDrawable();
                cardBackgroundDrawable.setCornerRadius(100);
                cardBackgroundDrawable.setStroke(5, Color.parseColor(AppConfig.baseColor));
                ViewUtils.setBackground(cardBackground, cardBackgroundDrawable);
                newsBadgeIcon = rootView.findViewById(R.id.item_notice_recv);

                dividerView = rootView.findViewById(R.id.item_divider);
                break;

            case 3:
                functionsLayout = rootView.findViewById(R.id.layout_functions);
                functionsLayout.setBackgroundColor(Color.parseColor(AppConfig.baseColor));

                buttonContainer = rootView.findViewById(R.id.zone_function);
                contentLayout2 = rootView.findViewById(R.id.item_entry_num);
                contentLayout2.setOnClickListener(onItemClickListener);
                countNowInfoText = rootView.findViewById(R.id.txt_counter_now);
                // Variant 3 colours its texts and icons with mainColor, where variants 1 and 2 use
                // functionColor.
                countNowInfoText.setTextColor(Color.parseColor(AppConfig.mainColor));
                slashText = rootView.findViewById(R.id.txt_slash);
                slashText.setTextColor(Color.parseColor(AppConfig.mainColor));
                countTotalInfoText = rootView.findViewById(R.id.txt_counter_total);
                countTotalInfoText.setTextColor(Color.parseColor(AppConfig.mainColor));
                entryNumText = rootView.findViewById(R.id.txt_entrynum);
                entryNumText.setTextColor(Color.parseColor(AppConfig.mainColor));

                checkAllText = rootView.findViewById(R.id.txt_check_all);
                checkAllText.setOnClickListener(onItemClickListener);
                checkAllText.setTextColor(Color.parseColor(AppConfig.mainColor));
                ViewUtils.tintTextView(checkAllText, Color.parseColor(AppConfig.mainColor));

                introTeacher1Text = rootView.findViewById(R.id.txt_intro_teacher1);
                introTeacher1Text.setOnClickListener(onItemClickListener);
                introTeacher1Text.setTextColor(Color.parseColor(AppConfig.mainColor));
                ViewUtils.tintTextView(introTeacher1Text, Color.parseColor(AppConfig.mainColor));

                bannerTextTwo = rootView.findViewById(R.id.txt_intro_brand);
                bannerTextTwo.setOnClickListener(onItemClickListener);
                bannerTextTwo.setTextColor(Color.parseColor(AppConfig.mainColor));
                ViewUtils.tintTextView(bannerTextTwo, Color.parseColor(AppConfig.mainColor));

                entryInfoText = rootView.findViewById(R.id.txt_entry_info);
                entryInfoText.setOnClickListener(onItemClickListener);
                entryInfoText.setTextColor(Color.parseColor(AppConfig.mainColor));
                ViewUtils.tintTextView(entryInfoText, Color.parseColor(AppConfig.mainColor));

                introTeacher2Text = rootView.findViewById(R.id.txt_intro_teacher2);
                introTeacher2Text.setOnClickListener(onItemClickListener);
                introTeacher2Text.setTextColor(Color.parseColor(AppConfig.mainColor));
                ViewUtils.tintTextView(introTeacher2Text, Color.parseColor(AppConfig.mainColor));

                entryText = rootView.findViewById(R.id.txt_entry);
                entryText.setOnClickListener(onItemClickListener);
                entryText.setTextColor(Color.parseColor(AppConfig.mainColor));
                ViewUtils.tintTextView(entryText, Color.parseColor(AppConfig.mainColor));

                activeDaysZone = rootView.findViewById(R.id.zone_activedays);
                int themeColorBg = q().getResources().getColor(R.color.color_FFFFFFFF);
                ViewUtils.tintBackground(activeDaysZone, w.a_2.e(themeColorBg, 191));

                activeDaysNumText = rootView.findViewById(R.id.txt_activedays_num);
                activeDaysNumText.setText("0");
                activeDaysNumText.setTextColor(Color.parseColor(AppConfig.mainColor));
                dayText = rootView.findViewById(R.id.txt_day);
                dayText.setTextColor(Color.parseColor(AppConfig.mainColor));
                activeDaysIconZone = rootView.findViewById(R.id.zone_activedays_iv);
                ViewUtils.tintImage(activeDaysIconZone, Color.parseColor(AppConfig.mainColor));
                activeDaysTextZone = rootView.findViewById(R.id.zone_activedays_tv);
                activeDaysTextZone.setTextColor(Color.parseColor(AppConfig.mainColor));

                cardContainer = rootView.findViewById(R.id.item_search);
                cardContainer.setOnClickListener(onItemClickListener);
                closeIcon = rootView.findViewById(R.id.item_search_iv);
                entryTimeText = rootView.findViewById(R.id.item_search_tv);
                ViewUtils.tintImage(closeIcon, Color.parseColor(AppConfig.mainColor));
                entryTimeText.setTextColor(Color.parseColor(AppConfig.mainColor));

                bottomFrame = rootView.findViewById(R.id.item_news);
                bottomFrame.setOnClickListener(onItemClickListener);
                newsText = rootView.findViewById(R.id.item_news_tv);
                helpIcon2 = rootView.findViewById(R.id.item_notice);
                // This icon keeps functionColor even in variant 3, unlike the mainColor items
                // around it.
                ViewUtils.tintImage(helpIcon2, Color.parseColor(AppConfig.functionColor));
                newsBadgeIcon = rootView.findViewById(R.id.item_notice_recv);
                newsText.setTextColor(Color.parseColor(AppConfig.mainColor));

                dividerView = rootView.findViewById(R.id.item_divider);

                // Every variant 3 item background gets the same white tint list.
                cardContainer.setBackgroundTintList(u.c_2.d(j(), R.color.color_FFFFFFFF));
                bottomFrame.setBackgroundTintList(u.c_2.d(j(), R.color.color_FFFFFFFF));

                contentLayout2.setBackgroundTintList(u.c_2.d(j(), R.color.color_FFFFFFFF));
                checkAllText.setBackgroundTintList(u.c_2.d(j(), R.color.color_FFFFFFFF));
                introTeacher1Text.setBackgroundTintList(u.c_2.d(j(), R.color.color_FFFFFFFF));
                bannerTextTwo.setBackgroundTintList(u.c_2.d(j(), R.color.color_FFFFFFFF));
                entryInfoText.setBackgroundTintList(u.c_2.d(j(), R.color.color_FFFFFFFF));
                introTeacher2Text.setBackgroundTintList(u.c_2.d(j(), R.color.color_FFFFFFFF));
                entryText.setBackgroundTintList(u.c_2.d(j(), R.color.color_FFFFFFFF));
                break;

            default:
                // TEACHER, CLASS and STORE cards forward to performClick on the shortcut text
                // views. A card tap therefore takes the same onMenuClickListener path as tapping
                // the text. Those views are assigned later in this branch, before any click can
                // arrive.
                cardAdapter = new CardAdapter() {
                    @Override
                    public void onItemClick(CardItem cardItem) {
                        switch (cardItem.getType()) {
                            case BARCODE:
                                onEntryTapped();
                                break;
                            case TICKET:
                                ((MainActivity) HomeFragment.this.j()).showSection(MainActivity.Section.MY, 0);
                                break;
                            case RECORD:
                                ((MainActivity) HomeFragment.this.j()).showSection(MainActivity.Section.MY, 1);
                                break;
                            case TEACHER:
                                shortcutTeacherText.performClick();
                                break;
                            case CLASS:
                                shortcutClassText.performClick();
                                break;
                            case STORE:
                                counterText2.performClick();
                                break;
                        }
                    }
                };
                shortcutRecycler = rootView.findViewById(R.id.recycler_shortcut);
                shortcutRecycler.setAdapter(cardAdapter);

                shortcutInfoLayout = rootView.findViewById(R.id.layout_shortcut_info);

                /**
                 * txt_recent_counter
                 */
                passcardTimeText = rootView.findViewById(R.id.txt_recent_counter);
                passcardTimeText.setText("0");

                /**
                 * txt_shortcut_teacher
                 */
                shortcutTeacherText = rootView.findViewById(R.id.txt_shortcut_teacher);
                shortcutTeacherText.setOnClickListener(onMenuClickListener);
                ViewUtils.tintTextView(shortcutTeacherText, themeColor);

                /**
                 * txt_shortcut_class
                 */
                shortcutClassText = rootView.findViewById(R.id.txt_shortcut_class);
                shortcutClassText.setOnClickListener(onMenuClickListener);
                ViewUtils.tintTextView(shortcutClassText, themeColor);

                /**
                 * txt_shortcut_store
                 */
                counterText2 = rootView.findViewById(R.id.txt_shortcut_store);
                counterText2.setOnClickListener(onMenuClickListener);
                ViewUtils.tintTextView(counterText2, themeColor);

                /**
                 * GridAdapter
                 */
                courseListAdapter = new GridAdapter(new ArrayList<>()) {
                    @Override
                    public void onItemClick(GridItem gridItem) {
                        switch (gridItem.getType()) {
                            case web:
                                ConfirmDialog w_dialog = new ConfirmDialog();
                                w_dialog.setTitle(gridItem.getTitle());
                                w_dialog.setUrl(gridItem.getValue());
                                // Grid items open the web dialog with its title shown; ad items
                                // below open it with the title hidden.
                                w_dialog.setShowTitle(true);
                                w_dialog.L1(HomeFragment.this.p(), "FragmentHome");
                                break;
                            case email:
                                // pollingHelper is assigned further down in onCreateView. These
                                // handlers dereference it only when an item is tapped, after
                                // onCreateView has finished.
                                pollingHelper.openEmail(gridItem.getValue());
                                break;
                            case phone:
                                PhoneCaller.getInstance().call(HomeFragment.this.p(), gridItem.getValue());
                                break;
                            case fb:
                                pollingHelper.openFacebook(gridItem.getValue());
                                break;
                            case ig:
                                pollingHelper.openInstagram(gridItem.getValue());
                                break;
                            case line:
                                pollingHelper.openLine(gridItem.getValue());
                                break;
                            case yt:
                                pollingHelper.openYoutube(gridItem.getValue());
                                break;
                        }
                    }
                };
                customShortcutRecycler = rootView.findViewById(R.id.recycler_custom_shortcut);
                customShortcutRecycler.setAdapter(courseListAdapter);
                break;
        }

        /**
         * layout_banner_content_
         */
        if (AppConfig.homeStyle == 2) {
            bannerTitle = rootView.findViewById(R.id.txt_banner_title);
        }
        bannerAdapter = new BannerHelper(q(), new ArrayList<>()) {
            @Override
            public void onItemClick(BannerItem bannerItem) {
                Analytics.getInstance().getTracker().logEvent(AnalyticsEvent.CourseMain_BannerAD);

                // A banner with an empty or null link only logs the analytics event; nothing is
                // opened.
                if (!TextUtils.isEmpty(bannerItem.getLink())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerItem.getLink()));
                    HomeFragment.this.w1(intent);
                }
            }
        };
        // The listener keeps the dot indicator on the same page as the banner. bannerStepAdapter
        // is assigned a few lines below and is dereferenced only when a position change is
        // reported.
        bannerAdapter.setPositionListener(new PositionListener() {
            @Override
            public void onPositionChanged(int pos, int prevPos) {
                bannerStepAdapter.setSelectedPosition(pos);
            }
        });
        bannerRecycler = rootView.findViewById(R.id.recycler_banner);
        bannerRecycler.setAdapter(bannerAdapter);

        bannerStepAdapter = new DotIndicatorAdapter(0);
        bannerContainer = rootView.findViewById(R.id.recycler_banner_step);
        bannerContainer.setAdapter(bannerStepAdapter);

        /**
         * layout_custom_button_viewpager
         */
        customButtonPagerBg = rootView.findViewById(R.id.layout_custom_button_viewpager_bg);
        customButtonPager = rootView.findViewById(R.id.layout_custom_button_viewpager);
        beaconRecycler = rootView.findViewById(R.id.recycler_pager);

        /**
         * layout_custom_button
         */
        customButtonAdapter = new BeaconAdapter(context, p(), buttonBeans) {
        };
        // Styles 1 and 2 hide the pager background, and style 3 tints it with baseColor. For any
        // other homeStyle, customButtonRecycler stays unbound and applyCustomButtons is not
        // called.
        if (AppConfig.homeStyle == 1 || AppConfig.homeStyle == 2) {
            customButtonPagerBg.setVisibility(View.GONE);
            customButtonRecycler = rootView.findViewById(R.id.layout_custom_button);
            customButtonRecycler.setAdapter(customButtonAdapter);
            applyCustomButtons();
        } else if (AppConfig.homeStyle == 3) {
            ViewUtils.tintBackground(customButtonPagerBg, Color.parseColor(AppConfig.baseColor));
            customButtonRecycler = rootView.findViewById(R.id.layout_custom_button);
            customButtonRecycler.setAdapter(customButtonAdapter);
            applyCustomButtons();
        }

        /**
         * recent booking
         */
        recentCount = 0;
        recentTitleText = rootView.findViewById(R.id.txt_recent_title);
        // This covers homeStyle 0 to 3. For any other value, bookingSubtitleView and
        // emptyPromoteText stay null.
        if (AppConfig.homeStyle == 0 || AppConfig.homeStyle == 1
                || AppConfig.homeStyle == 2 || AppConfig.homeStyle == 3) {
            bookingSubtitleView = rootView.findViewById(R.id.txt_see_all);
            bookingSubtitleView.setOnClickListener(onMenuClickListener);
            emptyPromoteText = rootView.findViewById(R.id.item_no_order);
        }
        bookingAdapter = new BookingAdapter(new ArrayList<>()) {
            @Override
            public void onItemClick(BookingItem bookingItem) {

                // A booking without an id opens MY section index 1, the same target as the RECORD
                // card. A booking with an id opens that booking directly.
                if (TextUtils.isEmpty(bookingItem.getBookingId())) {
                    ((MainActivity) HomeFragment.this.j()).showSection(MainActivity.Section.MY, 1);
                } else {
                    ((MainActivity) HomeFragment.this.j()).openBooking(bookingItem.getBookingId());
                }
            }
        };
        bookingRecycler = rootView.findViewById(R.id.recycler_recent);
        bookingContainer = rootView.findViewById(R.id.layout_mybooking);

        // The grid and ad click handlers above read this field.
        pollingHelper = new PollingHelper(q());

        /**
         * recycler_ads
         */
        adFrameView = new AdFrameView(q()) {
            @Override
            public void onItemClick(AdItem adGridItem) {

                switch (adGridItem.getType()) {

                    case web:
                        ConfirmDialog w_dialog = new ConfirmDialog();
                        w_dialog.setTitle(adGridItem.getTitle());
                        w_dialog.setUrl(adGridItem.getValue());
                        // Ad web items hide the dialog title, unlike grid items, which show it.
                        w_dialog.setShowTitle(false);
                        w_dialog.L1(HomeFragment.this.p(), "FragmentHome");
                        break;

                    case email:
                        pollingHelper.openEmail(adGridItem.getValue());
                        break;

                    case phone:
                        PhoneCaller.getInstance().call(HomeFragment.this.p(), adGridItem.getValue());
                        break;

                    case fb:
                        pollingHelper.openFacebook(adGridItem.getValue());
                        break;

                    case ig:
                        pollingHelper.openInstagram(adGridItem.getValue());
                        break;

                    case line:
                        pollingHelper.openLine(adGridItem.getValue());
                        break;

                    case yt:
                        pollingHelper.openYoutube(adGridItem.getValue());
                        break;
                }
            }
        };

        if (AppConfig.homeStyle == 2) {
            adTitleView = rootView.findViewById(R.id.txt_ads_title);
        }
        adsRecycler = rootView.findViewById(R.id.recycler_ads);
        adsRecycler.setAdapter(adFrameView);

        // Style 1 tints the background strip with functionColor; styles 2 and 3 below use
        // baseColor.
        if (AppConfig.homeStyle == 1) {// 直接樣式1
            backgroundView = rootView.findViewById(R.id.view_background);
            ViewUtils.tintBackground(backgroundView, Color.parseColor(AppConfig.functionColor));
        }

        if (AppConfig.homeStyle == 2 || AppConfig.homeStyle == 3) {// 直接樣式2、3
            backgroundView = rootView.findViewById(R.id.view_background);
            ViewUtils.tintBackground(backgroundView, Color.parseColor(AppConfig.baseColor));
        }

        /**
         * 公告資訊
         */
        promoteTitleText = rootView.findViewById(R.id.txt_promote_title);
        promoteRecycler = rootView.findViewById(R.id.recycler_promote_info);

        /**
         * set space color
         */
        if (logoFontStyle == 1) {
            tabSpaceLayout = rootView.findViewById(R.id.tab_space);
            tabSpaceLayout.setBackgroundColor(baseColor1);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppConfig.tabSpaceHeight / 1);
            tabSpaceLayout.setLayoutParams(params1);
        } else if (logoFontStyle == 2) {
            tabSpaceLayout = rootView.findViewById(R.id.tab_space);
            tabSpaceLayout.setBackgroundColor(baseColor2);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppConfig.tabSpaceHeight / 1);
            tabSpaceLayout.setLayoutParams(params1);
        } else {
            tabSpaceLayout = rootView.findViewById(R.id.tab_space);
        }

        initLayoutParams();

        /**
         * refreshLayout
         */
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // The spinner is cleared right after the reload message is posted, so it never waits for
        // the reload to finish.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.sendEmptyMessage(-1);
                refreshLayout.setRefreshing(false);

            }
        });

        /**
         * floatingButton
         */
        floatingButton = rootView.findViewById(R.id.fab);
        ViewUtils.tintBackground(floatingButton, Color.parseColor(AppConfig.mainColor));
        floatingButton.setCustomClickListener(customClickListener);
        floatingButton.setRefreshLayout(refreshLayout);
        floatingButton.setVisibility(View.GONE);

        // The first load sends the same -1 message as pull-to-refresh, so both paths load data the
        // same way. The static handler must already be set when onCreateView runs, or this throws
        // NullPointerException.
        handler.sendEmptyMessage(-1);

        return rootView;
    }

    @Override
    public void n0() {
        super.n0();

        // Clears the static flag shared by every instance.
        active = false;

        AppLog.debug("FragmentHome", "[onDestroy]");
    }

    @Override
    public void y0() {
        super.y0();
        // Stops the population timer and removes dataObserver from DataHub, so this fragment gets
        // no further data updates.
        stopPopulationTimer();

        DataHub.getInstance().deleteObserver(dataObserver);
    }

    /**
     * view element
     */
    private View backgroundView;

    private View rootView;
    ImageView titleLogoImage;
    LinearLayout titleBrandLayout;
    TextView logoNameText;
    LinearLayout titleLayout;
    private TextView nfcText, nfcFeatureText, slashText;
    private TextView passcardTimeText, counterText, introTeacher1Text;
    private TextView shortcutTeacherText, shortcutClassText, counterText2;
    private TextView countNowInfoText, countTotalInfoText, peopleText, entryInfoText;
    private TextView dayText, checkAllText, entryNumText, recentTitleText;
    private TextView bannerTextTwo;
    private TextView introTeacher2Text, bookingSubtitleView, entryText, adTitleView;
    private TextView activeDaysNumText, activeDaysTextZone;
    private TextView emptyPromoteText;
    private TextView bannerTitle, promoteTitleText, newsText;
    private TextView entryTimeText;

    private SimpleDraweeView avatarImage;
    ImageView giftIcon;
    private ImageView bannerIcon, checkAllIcon;
    private ImageView nfcIcon, introTeacher1Icon, imageSlotC, actionBarIcon, imageSlotG;
    private ImageView bottomIconTwo, searchIcon, helpIcon, activeDaysIcon;
    private ImageView newsBadgeIcon;
    private ImageView bottomIconOne, activeDaysIconZone;
    private ImageView closeIcon, helpIcon2;
    ImageView headerImage, cardBackground;

    private LinearLayout courseLayout, bookingLayout, actionBarLayout, checkAllItem, introTeacher1Item, bottomLayout;
    private LinearLayout buttonContainer, activeDaysZone, contentLayout2;
    private LinearLayout tabSpaceLayout;

    private ViewGroup functionsLayout, shortcutInfoLayout;

    FrameLayout bottomFrame, cardContainer;

    private ConstraintLayout bookingContainer, nfcLayout;

    private RecyclerView bannerRecycler, bannerContainer;
    private RecyclerView beaconRecycler, promoteRecycler;
    private ViewPager customButtonPager;
    private View customButtonPagerBg;
    private RecyclerView customButtonRecycler, customShortcutRecycler, shortcutRecycler;
    private RecyclerView bookingRecycler;
    private RecyclerView adsRecycler;

    SwipeRefreshLayout refreshLayout;
    private MovableFloatingActionButton.FabClickListener customClickListener = new MovableFloatingActionButton.FabClickListener() {
        @Override
        public void onClick(View v) {
            showHelpDialog();
        }
    };

    View dividerView;

    private int recentCount, firstCounter = 0, secondCounter = 0;

    private int logoFontStyle, baseColor1, baseColor2;

    /**
     * Both flags are static and shared by every instance. initialized decides whether
     * onDeviceFound clears stored beacon data first.
     */
    public static boolean active = false, initialized = false;

    /**
     * adapter
     */
    private List<ThemeInfoResponse.customBtnBean.btnBean> buttonBeans;

    private CardAdapter cardAdapter;
    private GridAdapter courseListAdapter;
    private BeaconAdapter customButtonAdapter;
    private BannerHelper bannerAdapter;
    private BookingAdapter bookingAdapter;
    private DotIndicatorAdapter bannerStepAdapter;
    private AdFrameView adFrameView;
    PollingHelper pollingHelper;

    /**
     * context
     */
    private ScannerService scannerService;
    private Context context;

    /**
     * others
     */
    private Timer refreshTimer;

    /**
     * scannerServiceConnection
     */
    private class ScannerConnection implements ServiceConnection, ScannerService.ScanListener {

        @Override
        public void onDeviceFound(s0.b_2 result) {

            System.out.println("onScanDeviceResponse");

            /**
             * clearBeaconData
             */
            if (!initialized) {
                clearBeaconData();
            }

            /**
             * recordBeacon
             */
            recordBeacon(result);

            /**
             * flushPendingBeacons
             */
            flushPendingBeacons();
        }

        @Override
        public void onScanFailed(s0.a_2 errorCode) {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder must be a ScannerService.ScannerBinder, or the cast throws
            // ClassCastException. Registering this object as scan listener routes results to
            // onDeviceFound above.
            scannerService = ((ScannerService.ScannerBinder) iBinder).getService();
            scannerService.setScanListener(this);
            beaconBound = true;
            AppLog.debug("FragmentHome", "[iBC] Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the service reference is dropped here; beaconBound keeps its value.
            scannerService = null;
        }

    }

    /**
     * startTimer
     */
    public void startTimer() {

        refreshTimer = new Timer();

        if (!isRefreshing) {
            AppLog.debug("FragmentHome", "~ startTimer_getCurrentPopulation \uff5e ");
            isRefreshing = true;
            startRefreshTimer();
        }
    }
}
