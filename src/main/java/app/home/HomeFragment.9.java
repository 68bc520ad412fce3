package app.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bookfastpos.bookfast.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.data.response.course.InfoPromoteResponse;
import com.huafu.doraemon.data.response.theme.ThemeInfoResponse;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import beacon.BeaconAdapter;
import promote.Presenter;
import config.AppConfig;
import util.PrefUtils;
import util.PrefsHelper;
import font.FontHelper;
import base.BaseFragment;

/**
 * The home screen. It shows or hides sections by siteType, sign-in state and displayMode, applies
 * the stored theme logo, and binds filtered promotes into a horizontal grid.
 */
public class HomeFragment extends BaseFragment {
    LinearLayout layoutCourse;
    LinearLayout contentLayout;
    private LinearLayout checkAllItem, bookingLayout,actionBarLayout;
    private LinearLayout introTeacher1Item;
    TextView logoNameText;
    private TextView bannerTextThree,bannerTextOne, bannerTextTwo,dayText,titleText,entryText,entryTimeText,entryInfoText, introTeacher2Text,emptyPromoteText;
    private LinearLayout contentLayout2,courseLayout,activeDaysZone,bottomLayout;
    private ImageView searchIcon,helpIcon,noticeIcon;
    ImageView backgroundImage;
    private View customButtonPagerBg;
    private LinearLayout buttonContainer;
    private BeaconAdapter customButtonAdapter;
    private RecyclerView recyclerView;
    private Presenter presenter;
    private Context context;
    private ConstraintLayout bannerLayout;
    private ImageView bannerImage;
    private int displayMode;
    private int logoFontStyle;
    /**
     * This field is static, so one value is shared by every HomeFragment instance for as long as
     * the process runs.
     */
    public static boolean isBusy =false;
    private ArrayList<Object> itemList;
    /**
     * These are parallel lists: index i in each one describes the same promote. Every add in
     * bindPromotes appends to all eight in the same order, so they stay the same length.
     */
    private ArrayList<String> targetIds = new ArrayList<>();
    private ArrayList<String> targetNames = new ArrayList<>();
    private ArrayList<String> targetDescs = new ArrayList<>();
    private ArrayList<String> targetImageUrls = new ArrayList<>();
    private ArrayList<String> promoteTypes = new ArrayList<>();
    private ArrayList<String> activeCounts = new ArrayList<>();
    private ArrayList<Integer> orderNums = new ArrayList<>();
    private ArrayList<String> planAvailables = new ArrayList<>();

    /**
     * Turns sections on and only ever turns buttonContainer off. It relies on hideAllSections or
     * hideCourseSections having hidden everything first. For a siteType other than 1, 2 or 3,
     * nothing is hidden or shown apart from activeDaysZone and, in some modes, buttonContainer.
     */
    private void applyLayoutVisibility() {

        if (AppConfig.siteType == 1) {
            hideAllSections();

        } else if (AppConfig.siteType == 2 || AppConfig.siteType == 3) {
            hideCourseSections();
        }
        // 3.0 is the starting weight sum for siteType 3. Branches that also show contentLayout2
        // raise it to 3.1. Setting it here first means a later call in another mode starts back at
        // 3.0.
        if(AppConfig.siteType == 3){
            buttonContainer.setWeightSum(3.0f);
        }

        // A stored sessionId counts as signed in. That shows activeDaysZone and, for siteType 1,
        // the first icon set; otherwise activeDaysZone is hidden and the other set is used.
        if(PrefsHelper.getValue(MainActivity.instance, "sessionId", "string") != null){
            activeDaysZone.setVisibility(View.VISIBLE);
            if(AppConfig.siteType == 1) {
                searchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_search0));
                helpIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice0));
                noticeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice1));
            }
            // With showFunctionButtons, the sections use actionBarLayout and entryTimeText;
            // without it, bottomLayout and entryText take their place. The final else here shows
            // mode 0's sections except buttonContainer. Without function buttons it hides
            // buttonContainer instead.
            if(AppConfig.showFunctionButtons){
                if (displayMode == 0) {
                    if(AppConfig.siteType == 1 || AppConfig.siteType == 2|| AppConfig.siteType == 3 ){
                        buttonContainer.setVisibility(View.VISIBLE);
                    }
                    if(AppConfig.siteType == 1){
                        introTeacher1Item.setVisibility(View.VISIBLE);
                        bookingLayout.setVisibility(View.VISIBLE);
                        actionBarLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                        bannerTextOne.setVisibility(View.VISIBLE);
                        bannerTextTwo.setVisibility(View.VISIBLE);
                        entryTimeText.setVisibility(View.VISIBLE);
                    }

                } else if (displayMode == 1) {
                    if(AppConfig.siteType == 1){
                        bookingLayout.setVisibility(View.VISIBLE);
                        courseLayout.setVisibility(View.VISIBLE);
                        actionBarLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                        bannerTextTwo.setVisibility(View.VISIBLE);
                        entryInfoText.setVisibility(View.VISIBLE);
                        entryTimeText.setVisibility(View.VISIBLE);
                    }
                } else if (AppConfig.extendedModesEnabled) {
                    if (displayMode == 4) {
                        if(AppConfig.siteType == 1){
                            checkAllItem.setVisibility(View.VISIBLE);
                            courseLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            bannerTextThree.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
                            entryTimeText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 5) {
                        if(AppConfig.siteType == 1){
                            checkAllItem.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3) {
                            bannerTextThree.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryTimeText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 6) {
                        if(AppConfig.siteType == 1){
                            contentLayout2.setVisibility(View.VISIBLE);
                            courseLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            // For siteType 3, the weight sum becomes 3.1 whenever contentLayout2
                            // is shown. The same rule repeats in every branch that shows
                            // contentLayout2.
                            if(AppConfig.siteType == 3){
                                buttonContainer.setWeightSum(3.1f);
                            }
                            contentLayout2.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
                            entryTimeText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 3 ||  displayMode == 7) {
                        if(AppConfig.siteType == 1){
                            contentLayout2.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            if(AppConfig.siteType == 3){
                                buttonContainer.setWeightSum(3.1f);
                            }
                            contentLayout2.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryTimeText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if(AppConfig.siteType == 1){
                            introTeacher1Item.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            bannerTextOne.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryTimeText.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    // Without extended modes, mode 2 shares mode 6's layout, and modes 4, 5 and 7
                    // fall to the final else.
                    if (displayMode == 2 ||  displayMode == 6) {

                        if(AppConfig.siteType == 1){
                            contentLayout2.setVisibility(View.VISIBLE);
                            courseLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            if(AppConfig.siteType == 3){
                                buttonContainer.setWeightSum(3.1f);
                            }
                            contentLayout2.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
                            entryTimeText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 3) {
                        if(AppConfig.siteType == 1){
                            contentLayout2.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            if(AppConfig.siteType == 3){
                                buttonContainer.setWeightSum(3.1f);
                            }
                            contentLayout2.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryTimeText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if(AppConfig.siteType == 1){
                            introTeacher1Item.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            bannerTextOne.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryTimeText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else{
                // When signed in without function buttons, mode 0 hides buttonContainer instead of
                // showing it.
                if (displayMode == 0) {
                    if(AppConfig.siteType == 1 || AppConfig.siteType == 2 || AppConfig.siteType == 3 ){
                        buttonContainer.setVisibility(View.GONE);
                    }

                } else if (displayMode == 1) {
                    if(AppConfig.siteType == 1){
                        bookingLayout.setVisibility(View.VISIBLE);
                        courseLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                        bannerTextTwo.setVisibility(View.VISIBLE);
                        entryInfoText.setVisibility(View.VISIBLE);
                        entryText.setVisibility(View.VISIBLE);
                    }
                } else if (AppConfig.extendedModesEnabled) {
                    if (displayMode == 4) {
                        if(AppConfig.siteType == 1){
                            checkAllItem.setVisibility(View.VISIBLE);
                            courseLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            bannerTextThree.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
                            entryText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 5) {
                        if(AppConfig.siteType == 1){
                            checkAllItem.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3) {
                            bannerTextThree.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 6) {
                        if(AppConfig.siteType == 1){
                            contentLayout2.setVisibility(View.VISIBLE);
                            courseLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            if(AppConfig.siteType == 3){
                                buttonContainer.setWeightSum(3.1f);
                            }
                            contentLayout2.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
                            entryText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 3 ||  displayMode == 7) {
                        if(AppConfig.siteType == 1){
                            contentLayout2.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            if(AppConfig.siteType == 3){
                                buttonContainer.setWeightSum(3.1f);
                            }
                            contentLayout2.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if(AppConfig.siteType == 1 || AppConfig.siteType == 2 || AppConfig.siteType == 3){
                            buttonContainer.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (displayMode == 2 ||  displayMode == 6) {
                        if(AppConfig.siteType == 1){
                            contentLayout2.setVisibility(View.VISIBLE);
                            courseLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            if(AppConfig.siteType == 3){
                                buttonContainer.setWeightSum(3.1f);
                            }
                            contentLayout2.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
                            entryText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 3) {
                        if(AppConfig.siteType == 1){
                            contentLayout2.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            if(AppConfig.siteType == 3){
                                buttonContainer.setWeightSum(3.1f);
                            }
                            contentLayout2.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if(AppConfig.siteType == 1 || AppConfig.siteType == 2 || AppConfig.siteType == 3){
                            buttonContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }else{
            // The signed-out path matches the signed-in path without function buttons. Only
            // activeDaysZone and the icon set differ.
            activeDaysZone.setVisibility(View.GONE);
            if (AppConfig.siteType == 1) {
                searchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_search1));
                helpIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice2));
                noticeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice3));
            }
            if (displayMode == 0) {
                if(AppConfig.siteType == 1 || AppConfig.siteType == 2 || AppConfig.siteType == 3 ){
                    buttonContainer.setVisibility(View.GONE);
                }

            } else if (displayMode == 1) {
                if(AppConfig.siteType == 1){
                    bookingLayout.setVisibility(View.VISIBLE);
                    courseLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                    bannerTextTwo.setVisibility(View.VISIBLE);
                    entryInfoText.setVisibility(View.VISIBLE);
                    entryText.setVisibility(View.VISIBLE);
                }
            } else if (AppConfig.extendedModesEnabled) {
                if (displayMode == 4) {
                    if(AppConfig.siteType == 1){
                        checkAllItem.setVisibility(View.VISIBLE);
                        courseLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                        bannerTextThree.setVisibility(View.VISIBLE);
                        entryInfoText.setVisibility(View.VISIBLE);
                        entryText.setVisibility(View.VISIBLE);
                    }

                } else if (displayMode == 5) {
                    if(AppConfig.siteType == 1){
                        checkAllItem.setVisibility(View.VISIBLE);
                        bookingLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3) {
                        bannerTextThree.setVisibility(View.VISIBLE);
                        bannerTextTwo.setVisibility(View.VISIBLE);
                        entryText.setVisibility(View.VISIBLE);
                    }

                } else if (displayMode == 6) {
                    if(AppConfig.siteType == 1){
                        contentLayout2.setVisibility(View.VISIBLE);
                        courseLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                        if(AppConfig.siteType == 3){
                            buttonContainer.setWeightSum(3.1f);
                        }
                        contentLayout2.setVisibility(View.VISIBLE);
                        entryInfoText.setVisibility(View.VISIBLE);
                        entryText.setVisibility(View.VISIBLE);
                    }

                } else if (displayMode == 3 || displayMode == 7) {
                    if(AppConfig.siteType == 1){
                        contentLayout2.setVisibility(View.VISIBLE);
                        bookingLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                        if(AppConfig.siteType == 3){
                            buttonContainer.setWeightSum(3.1f);
                        }
                        contentLayout2.setVisibility(View.VISIBLE);
                        bannerTextTwo.setVisibility(View.VISIBLE);
                        entryText.setVisibility(View.VISIBLE);
                    }

                } else {
                    if(AppConfig.siteType == 1 || AppConfig.siteType == 2 || AppConfig.siteType == 3){
                        buttonContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                if (displayMode == 2 ||  displayMode == 6) {
                    if(AppConfig.siteType == 1){
                        contentLayout2.setVisibility(View.VISIBLE);
                        courseLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                        if(AppConfig.siteType == 3){
                            buttonContainer.setWeightSum(3.1f);
                        }
                        contentLayout2.setVisibility(View.VISIBLE);
                        entryInfoText.setVisibility(View.VISIBLE);
                        entryText.setVisibility(View.VISIBLE);
                    }

                } else if (displayMode == 3) {
                    if(AppConfig.siteType == 1){
                        contentLayout2.setVisibility(View.VISIBLE);
                        bookingLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                        if(AppConfig.siteType == 3){
                            buttonContainer.setWeightSum(3.1f);
                        }
                        contentLayout2.setVisibility(View.VISIBLE);
                        bannerTextTwo.setVisibility(View.VISIBLE);
                        entryText.setVisibility(View.VISIBLE);
                    }

                } else {
                    if(AppConfig.siteType == 1 || AppConfig.siteType == 2 || AppConfig.siteType == 3){
                        buttonContainer.setVisibility(View.GONE);
                    }
                }
            }

        }

    }

    /**
     * Reads the theme stored as JSON under THEME_DATA. Gson returns null when nothing is stored,
     * and then nothing is changed. Once a theme is present, getLogo() must be non-null.
     */
    private void loadThemeInfo() {
        Gson gson = new Gson();
        ThemeInfoResponse themeInfo = gson.fromJson(PrefUtils.getString(getContext(), "THEME_DATA"), new TypeToken<ThemeInfoResponse>() {}.getType());
        if (themeInfo != null) {
            String logoUrl = themeInfo.getLogo().getLogoUrl();
            String logoName = themeInfo.getLogo().getLogoName();
            String logoColor = themeInfo.getLogo().getLogoColor();
            Typeface typeface = null;
            // Only an empty URL hides the background image. A malformed URL is logged and leaves
            // the image as it was.
            if ("".equals(logoUrl)) {
                backgroundImage.setVisibility(View.GONE);

            }else{
                try {
                    // Uri.parse followed by toString gives back the same text. java.net.URL then
                    // rejects text without a known protocol, so "logo.png" with no scheme throws
                    // and is only logged.
                    URL url = new URL(Uri.parse(logoUrl).toString());
                    loadBitmapFromUrl(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            // An empty logoName hides contentLayout, and the typeface, color and text below are
            // then left untouched.
            if ("".equals(logoName)) {
                contentLayout.setVisibility(View.GONE);

            }else{

                // logoFontStyle picks the logo typeface. 1 and 2 use bundled fonts, and 3 uses the
                // default family in bold plus the theme color behind layoutCourse. Any other
                // value, 0 included, uses notoseriftc_bold.
                if (logoFontStyle == 1) {
                    typeface = FontHelper.getFont(this.getContext(), R.font.staatliches_regular);
                } else if (logoFontStyle == 2) {
                    typeface = FontHelper.getFont(this.getContext(), R.font.pingfang_medium);
                } else if (logoFontStyle == 3) {
                    // Color.parseColor throws IllegalArgumentException unless the theme color is
                    // #RRGGBB, #AARRGGBB or a known color name.
                    layoutCourse.setBackgroundColor(Color.parseColor(themeInfo.getThemeColor()));
                    typeface =null;
                } else {
                    typeface = FontHelper.getFont(this.getContext(), R.font.notoseriftc_bold);
                }
                if(logoFontStyle == 3){
                    // A null typeface with BOLD gives the platform default family in bold.
                    logoNameText.setTypeface(null, Typeface.BOLD);
                }else{
                    logoNameText.setTypeface(typeface);
                }

                logoNameText.setText(logoName);
                // logoColor must parse the same way; for example, "#1E88E5" is accepted, while an
                // empty or unknown value throws.
                logoNameText.setTextColor(Color.parseColor(logoColor));

            }

        }
    }
    private void updateBannerVisibility() {
        // The banner needs both the flag and non-empty text. TextUtils.isEmpty treats null as
        // empty, so null text also hides it.
        if (AppConfig.bannerEnabled && !TextUtils.isEmpty(AppConfig.bannerText)) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds the promote grid from promoteList after the per-type filter. A null or empty list
     * hides both the grid and emptyPromoteText. A list whose entries are all filtered out still
     * gets an adapter with no items, and visibility is left unchanged.
     */
    private void bindPromotes(ArrayList<InfoPromoteResponse.DataBean> promoteList) {

        // The lists are shared fields. Clearing them first stops a second call from appending to
        // the previous results.
        clearPassCardLists();
        if (promoteList != null) {
            if (promoteList.size() == 0) {
                emptyPromoteText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }else{
                for (int i = 0; i < promoteList.size(); i++) {
                    String id = promoteList.get(i).getTargetId();
                    String title = promoteList.get(i).getTargetName();
                    String leadText = promoteList.get(i).getTargetDesc();
                    String image = promoteList.get(i).getTargetImageUrl();
                    String activeCount = promoteList.get(i).getActiveCount();
                    String icon = promoteList.get(i).getPromoteType();
                    int order = promoteList.get(i).getOrderNum();
                    String planAvailable = promoteList.get(i).getPlanAvailable();
                    // promoteType must be non-null here. Course and teacher entries need an
                    // activeCount that parses as an int above zero, and a null or non-numeric
                    // value throws NumberFormatException. For example, "3" keeps the entry and "0"
                    // drops it.
                    if (icon.equals("course") || icon.equals("teacher")) {
                        if(Integer.valueOf(activeCount)>0){
                            targetIds.add(id);
                            targetNames.add(title);
                            // String.valueOf turns a null desc, image or activeCount into the text
                            // "null". Id, name and planAvailable are stored as they are, null
                            // included.
                            targetDescs.add(String.valueOf(leadText));
                            targetImageUrls.add(String.valueOf(image));
                            activeCounts.add(String.valueOf(activeCount));
                            promoteTypes.add(icon);
                            orderNums.add(order);
                            planAvailables.add(planAvailable);
                        }
                    } else if (icon.equals("passcard") || icon.equals("ticket")) {
                        // Boolean.valueOf is true only for "true" in any letter case. A null or
                        // any other text drops a passcard or ticket entry.
                        if(Boolean.valueOf(planAvailable)){
                            targetIds.add(id);
                            targetNames.add(title);
                            targetDescs.add(String.valueOf(leadText));
                            targetImageUrls.add(String.valueOf(image));
                            activeCounts.add(String.valueOf(activeCount));
                            promoteTypes.add(icon);
                            orderNums.add(order);
                            planAvailables.add(planAvailable);
                        }
                    } else {
                        // Any other promoteType is kept without a check.
                        targetIds.add(id);
                        targetNames.add(title);
                        targetDescs.add(String.valueOf(leadText));
                        targetImageUrls.add(String.valueOf(image));
                        activeCounts.add(String.valueOf(activeCount));
                        promoteTypes.add(icon);
                        orderNums.add(order);
                        planAvailables.add(planAvailable);
                    }
                }
                // spanCount 3 with HORIZONTAL gives three rows that scroll sideways. For example,
                // 7 items fill 3 columns (3+3+1).
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(gridLayoutManager);
                // A new Presenter is built on every call and replaces the previous adapter. It is
                // constructed with itemList, while the filtered lists go in through setData.
                presenter = new Presenter(context, getActivity(),itemList) {
                };
                presenter.setData(targetIds, targetNames, targetDescs, targetImageUrls, promoteTypes,activeCounts,orderNums, planAvailables);
                recyclerView.setAdapter(presenter);
                customButtonAdapter.notifyDataSetChanged();
            }

        }else{
            emptyPromoteText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
