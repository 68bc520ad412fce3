package app.home;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bookfastpos.bookfast.R;
import com.huafu.doraemon.MainActivity;
import java.util.ArrayList;

import adapter.BeaconAdapter;
import base.BaseFragment;
import config.AppConfig;
import util.AppLog;
import util.PrefsHelper;
import util.ViewUtils;

public class HomeFragment extends BaseFragment {

    private BeaconAdapter customButtonAdapter;

    private TextView titleText, storeNameText, countNowText, countTotalText;
    private TextView entryInfoText2, entryInfoInBtnText;
    private ImageView bannerImage;
    private LinearLayout populationLayout, gridAdapter, type2Layout, type3Layout, entryInfoLayout;
    private LinearLayout.LayoutParams fullLayoutParams;
    private LinearLayout.LayoutParams collapsedLayoutParams;
    private LinearLayout.LayoutParams expandedLayoutParams;
    private View rootView;

    private TextView countNowInfoText;
    private TextView countTotalInfoText;

    /**
     * Reset at the start of each refresh, so no mode carries over between calls.
     */
    private int displayMode = 0;
    /**
     * Parallel lists: index i in each list describes the same store. They must be filled together
     * and kept the same length, because the selection code reads all of them at one index. A
     * shorter list throws IndexOutOfBoundsException.
     */
    private ArrayList<String> storeIds = new ArrayList<>();
    private ArrayList<String> storeNames = new ArrayList<>();
    private ArrayList<String> capacityLimitEnabled = new ArrayList<>();
    /**
     * courseStatuses, capacityLimits, courseIds and courseTypes are parsed with Integer.valueOf,
     * so each entry must be decimal integer text or NumberFormatException is thrown. A value of -1
     * in courseIds or courseTypes turns off the orange or red threshold.
     */
    private ArrayList<String> courseStatuses = new ArrayList<>();
    private ArrayList<String> capacityLimits = new ArrayList<>();
    private ArrayList<String> courseTypes = new ArrayList<>();
    private ArrayList<String> courseIds = new ArrayList<>();

    /**
     * Chooses displayMode from the store lists, the notice preference and the focus/latest-entry
     * IDs, then renders that mode and returns. Modes: 0 no store with notice off; 1 no store with
     * notice on; 2 or 3 first store outside entry mode; 4 or 5 no match in entry mode; 6 or 7
     * matched store in entry mode.
     */
    private void refreshPopulation() {
        // ---------------------------------------------------------
        // 重設變數與邏輯判斷
        // ---------------------------------------------------------
        displayMode = 0;
        // Parsed before any branching, so an unparsable themeColor throws IllegalArgumentException
        // even in mode 0, where no colour is used.
        int txtColor = Color.parseColor(AppConfig.themeColor); //文字色

        // 管理前台 (1,2,3) 不使用這些元件
        if (!(AppConfig.frontDeskType == 1 || AppConfig.frontDeskType == 2 || AppConfig.frontDeskType == 3)) {
            populationLayout = rootView.findViewById(R.id.llPopulation);
            gridAdapter = rootView.findViewById(R.id.llPopulation_Type1);
            type2Layout = rootView.findViewById(R.id.llPopulation_Type2);
            storeNameText = rootView.findViewById(R.id.txtStoreName);
            countNowText = rootView.findViewById(R.id.txtCountNow);
            countTotalText = rootView.findViewById(R.id.txtCountTotal);
            type3Layout = rootView.findViewById(R.id.llPopulation_Type3);
            entryInfoLayout = rootView.findViewById(R.id.llPopulation_Entryinfo);
            entryInfoText2 = rootView.findViewById(R.id.txtEntryInfo);
            entryInfoInBtnText  = rootView.findViewById(R.id.txtEntryInfo_inBtn);
            titleText = rootView.findViewById(R.id.txtEntryInfo_CountDetail);
        }

        // The store count comes from capacityLimitEnabled alone. An empty capacityLimitEnabled
        // means no store even if the other lists hold entries, and a longer one than the rest
        // makes the index-0 reads below throw.
        int searchHowManyShops = capacityLimitEnabled.size();
        // Boolean.valueOf(String) is true only for "true" in any case. A missing preference gives
        // false and never null, so unboxing in the conditions below cannot throw.
        Boolean isCapacityLimitEnabled = Boolean.valueOf(PrefsHelper.getValue(q(),"storeNotice_isAdmissionNoticeEnabled","boolean"));
        String var_storesList_custmerOrderID = PrefsHelper.getValue(q(),"store_focusID","string");
        String var_storesList_latestID = PrefsHelper.getValue(q(),"store_LatestEntryID","string" );
        AppLog.d("FragmentHome", "關注店家     : " + var_storesList_custmerOrderID);
        AppLog.d("FragmentHome", "最後進場店家  : " + var_storesList_latestID);

        // 定義變數裝目標資料
        String targetName = "";
        // These stay "" and 0 when no store is chosen. Modes 0, 1, 4 and 5 never display them.
        int targetNow = 0, targetTotal = 0, targetRed = 0, targetOrange = 0;

        // The first two branches cover every zero-store case whatever isEntryMode is. Every later
        // branch therefore has at least one store, and the index-0 reads depend on the lists being
        // parallel.
        if(searchHowManyShops == 0 && !isCapacityLimitEnabled){
            displayMode = 0;
        }else if(searchHowManyShops == 0 && isCapacityLimitEnabled){
            displayMode = 1;
        }else if(searchHowManyShops >0 && isCapacityLimitEnabled && !AppConfig.isEntryMode){
            targetName = storeNames.get(0);
            targetNow  = Integer.valueOf(courseStatuses.get(0));
            targetTotal= Integer.valueOf(capacityLimits.get(0));
            targetOrange = Integer.valueOf(courseIds.get(0));
            targetRed  = Integer.valueOf(courseTypes.get(0));
            displayMode = 2;
        }else if (searchHowManyShops >0 && !isCapacityLimitEnabled && !AppConfig.isEntryMode){
            targetName = storeNames.get(0);
            targetNow  = Integer.valueOf(courseStatuses.get(0));
            targetTotal= Integer.valueOf(capacityLimits.get(0));
            targetOrange = Integer.valueOf(courseIds.get(0));
            targetRed  = Integer.valueOf(courseTypes.get(0));
            displayMode = 3;
        }else if(AppConfig.isEntryMode){
            if(isCapacityLimitEnabled){
                // 啟用進場通知：找到店家為 6，否則為 4
                if (searchHowManyShops == 1) {
                    targetName = storeNames.get(0);
                    targetNow  = Integer.valueOf(courseStatuses.get(0));
                    targetTotal= Integer.valueOf(capacityLimits.get(0));
                    targetOrange = Integer.valueOf(courseIds.get(0));
                    targetRed  = Integer.valueOf(courseTypes.get(0));
                    displayMode = 6;
                } else {
                    // 先找關注店家，找不到再找最後進場店家
                    if (var_storesList_custmerOrderID != null && !var_storesList_custmerOrderID.equals("")) {

                        // Set once a stored ID matches storeIds. The loop breaks at the first
                        // match, so with duplicate IDs the lowest index wins.
                        boolean isStoreMatchNotEnabled = false;

                        for (int i = 0; i < storeIds.size(); i++) {
                            if (var_storesList_custmerOrderID.equals(storeIds.get(i))) {
                                targetName = storeNames.get(i);
                                targetNow  = Integer.valueOf(courseStatuses.get(i));
                                targetTotal= Integer.valueOf(capacityLimits.get(i));
                                targetOrange = Integer.valueOf(courseIds.get(i));
                                targetRed  = Integer.valueOf(courseTypes.get(i));
                                isStoreMatchNotEnabled = true;
                                AppLog.d("FragmentHome", "  -> 找到關注店家 : " + targetName);
                                break;
                            }
                        }

                        // When a focus ID exists but is not found, the latest-entry fallback runs
                        // without the sessionId check that the no-focus branch applies.
                        if (!isStoreMatchNotEnabled) {
                            if (var_storesList_latestID != null && !var_storesList_latestID.equals("")) {
                                for (int i = 0; i < storeIds.size(); i++) {
                                    if (var_storesList_latestID.equals(storeIds.get(i))) {
                                        targetName = storeNames.get(i);
                                        targetNow  = Integer.valueOf(courseStatuses.get(i));
                                        targetTotal= Integer.valueOf(capacityLimits.get(i));
                                        targetOrange = Integer.valueOf(courseIds.get(i));
                                        targetRed  = Integer.valueOf(courseTypes.get(i));
                                        isStoreMatchNotEnabled = true;
                                        AppLog.d("FragmentHome", "  -> 找到最後進場店家 : " + targetName);
                                        break;
                                    }
                                }
                            }

                            if (!isStoreMatchNotEnabled) {
                                displayMode = 4;
                            } else {
                                displayMode = 6;
                            }
                        } else {
                            displayMode = 6;
                        }
                    } else {
                        // 沒有指定店家，判斷進場店家在不在掃描對象
                        if (PrefsHelper.getValue(MainActivity.appContext, "sessionId", "string") != null) {
                            if (var_storesList_latestID != null && !var_storesList_latestID.equals("")) {
                                boolean isStoreMatchNotEnabled = false;
                                for (int i = 0; i < storeIds.size(); i++) {
                                    if (var_storesList_latestID.equals(storeIds.get(i))) {
                                        targetName = storeNames.get(i);
                                        targetNow  = Integer.valueOf(courseStatuses.get(i));
                                        targetTotal= Integer.valueOf(capacityLimits.get(i));
                                        targetOrange = Integer.valueOf(courseIds.get(i));
                                        targetRed  = Integer.valueOf(courseTypes.get(i));
                                        isStoreMatchNotEnabled = true;
                                        AppLog.d("FragmentHome", "  -> 找到最後進場店家 : " + targetName);
                                        break;
                                    }
                                }
                                if (!isStoreMatchNotEnabled) {
                                    displayMode = 4;
                                } else {
                                    displayMode = 6;
                                }
                            } else {
                                displayMode = 4;
                            }
                        } else {
                            displayMode = 4;
                        }
                    }
                }
            }else{
                // 未啟用進場通知：找到店家為 7，否則為 5
                if (searchHowManyShops == 1) {
                    targetName = storeNames.get(0);
                    targetNow  = Integer.valueOf(courseStatuses.get(0));
                    targetTotal= Integer.valueOf(capacityLimits.get(0));
                    targetOrange = Integer.valueOf(courseIds.get(0));
                    targetRed  = Integer.valueOf(courseTypes.get(0));
                    displayMode = 7;
                } else {
                    if (var_storesList_custmerOrderID != null && !var_storesList_custmerOrderID.equals("")) {

                        boolean isStoreMatchNotEnabled = false;

                        for (int i = 0; i < storeIds.size(); i++) {
                            if (var_storesList_custmerOrderID.equals(storeIds.get(i))) {
                                targetName = storeNames.get(i);
                                targetNow  = Integer.valueOf(courseStatuses.get(i));
                                targetTotal= Integer.valueOf(capacityLimits.get(i));
                                targetOrange = Integer.valueOf(courseIds.get(i));
                                targetRed  = Integer.valueOf(courseTypes.get(i));
                                isStoreMatchNotEnabled = true;
                                AppLog.d("FragmentHome", "  -> 找到關注店家 : " + targetName);
                                break;
                            }
                        }

                        if (!isStoreMatchNotEnabled) {
                            if (var_storesList_latestID != null && !var_storesList_latestID.equals("")) {
                                for (int i = 0; i < storeIds.size(); i++) {
                                    if (var_storesList_latestID.equals(storeIds.get(i))) {
                                        targetName = storeNames.get(i);
                                        targetNow  = Integer.valueOf(courseStatuses.get(i));
                                        targetTotal= Integer.valueOf(capacityLimits.get(i));
                                        targetOrange = Integer.valueOf(courseIds.get(i));
                                        targetRed  = Integer.valueOf(courseTypes.get(i));
                                        isStoreMatchNotEnabled = true;
                                        AppLog.d("FragmentHome", "  -> 找到最後進場店家 : " + targetName);
                                        break;
                                    }
                                }
                            }

                            if (!isStoreMatchNotEnabled) {
                                displayMode = 5;
                            } else {
                                displayMode = 7;
                            }
                        } else {
                            displayMode = 7;
                        }
                    } else {
                        // Same rule as the notice-enabled branch, with mode 5 for no match.
                        if (PrefsHelper.getValue(MainActivity.appContext, "sessionId", "string") != null) {
                            if (var_storesList_latestID != null && !var_storesList_latestID.equals("")) {
                                boolean isStoreMatchNotEnabled = false;
                                for (int i = 0; i < storeIds.size(); i++) {
                                    if (var_storesList_latestID.equals(storeIds.get(i))) {
                                        targetName = storeNames.get(i);
                                        targetNow  = Integer.valueOf(courseStatuses.get(i));
                                        targetTotal= Integer.valueOf(capacityLimits.get(i));
                                        targetOrange = Integer.valueOf(courseIds.get(i));
                                        targetRed  = Integer.valueOf(courseTypes.get(i));
                                        isStoreMatchNotEnabled = true;
                                        AppLog.d("FragmentHome", "  -> 找到最後進場店家 : " + targetName);
                                        break;
                                    }
                                }
                                if (!isStoreMatchNotEnabled) {
                                    displayMode = 5;
                                } else {
                                    displayMode = 7;
                                }
                            } else {
                                displayMode = 5;
                            }
                        } else {
                            displayMode = 5;
                        }
                    }
                }
            }

        }


        // ---------------------------------------------------
        // 【統一渲染區】使用 Switch 決定顯示與參數
        // ---------------------------------------------------

        switch (displayMode) {
            // Every case returns, and displayMode only ever holds 0 to 7, so there is no default.
            // Front-desk types route through applyLayoutVisibility instead of the population
            // views.
            case 0:
                if(AppConfig.frontDeskType == 1 || AppConfig.frontDeskType == 2 || AppConfig.frontDeskType == 3){
                    applyLayoutVisibility();
                }else{
                    populationLayout.setVisibility(View.GONE);
                }
                return;

            case 1:
                if(AppConfig.frontDeskType == 1 || AppConfig.frontDeskType == 2 || AppConfig.frontDeskType == 3){
                    applyLayoutVisibility();
                    return;
                }
                populationLayout.setVisibility(View.VISIBLE);
                // Mode 1 (no store, notice on): only the first panel is shown at full size, and
                // entry info is hidden.
                gridAdapter.setLayoutParams(fullLayoutParams);
                gridAdapter.setOnClickListener(onMenuClickListener);
                ViewUtils.applyThemeColor(entryInfoInBtnText, txtColor);
                type2Layout.setLayoutParams(collapsedLayoutParams);
                type3Layout.setLayoutParams(collapsedLayoutParams);
                entryInfoLayout.setVisibility(View.GONE);
                return;

            case 2:
                if(AppConfig.frontDeskType == 1 || AppConfig.frontDeskType == 2 || AppConfig.frontDeskType == 3){
                    applyLayoutVisibility();
                    // countNowInfoText and countTotalInfoText are not assigned in this method.
                    // They must be set before a front-desk refresh reaches modes 2, 3, 6 or 7, or
                    // setText throws NullPointerException.
                    countNowInfoText.setText(String.valueOf(targetNow));
                    countTotalInfoText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if (targetNow >= targetRed && targetRed != -1) {
                        countNowInfoText.setTextColor(q().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowInfoText.setTextColor(q().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        // On front desks the default count colour is parsed from the
                        // AppConfig.contentTextColor string on every refresh. Other layouts use a
                        // colour resource instead.
                        countNowInfoText.setTextColor(Color.parseColor(AppConfig.contentTextColor));
                    }
                    return;
                }else{
                    populationLayout.setVisibility(View.VISIBLE);
                    // Modes 2 and 6 render identically here: the store panel is expanded with the
                    // store name, and entry info is visible and clickable.
                    gridAdapter.setLayoutParams(collapsedLayoutParams);
                    type2Layout.setLayoutParams(expandedLayoutParams);
                    type2Layout.setOnClickListener(onMenuClickListener);
                    storeNameText.setText(targetName);
                    countNowText.setText(String.valueOf(targetNow));
                    countTotalText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if(targetNow >= targetRed && targetRed != -1)  {
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    }else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_FFFF9100));
                    }else{
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_textView_content));
                    }
                    type3Layout.setLayoutParams(collapsedLayoutParams);
                    entryInfoLayout.setVisibility(View.VISIBLE);
                    entryInfoLayout.setOnClickListener(onMenuClickListener);
                    ViewUtils.applyThemeColor(entryInfoText2, txtColor);
                    return;
                }

            case 3:
                if(AppConfig.frontDeskType == 1 || AppConfig.frontDeskType == 2 || AppConfig.frontDeskType == 3){
                    applyLayoutVisibility();
                    countNowInfoText.setText(String.valueOf(targetNow));
                    countTotalInfoText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if (targetNow >= targetRed && targetRed != -1) {
                        countNowInfoText.setTextColor(q().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowInfoText.setTextColor(q().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowInfoText.setTextColor(Color.parseColor(AppConfig.contentTextColor));
                    }
                    return;
                }else{
                    populationLayout.setVisibility(View.VISIBLE);
                    gridAdapter.setLayoutParams(collapsedLayoutParams);
                    type2Layout.setLayoutParams(fullLayoutParams);
                    type2Layout.setOnClickListener(onMenuClickListener);
                    // Mode 3 shows a fixed title string instead of the store name, and hides entry
                    // info because the notice is off.
                    storeNameText.setText(R.string.fragment_entry_info_check_population_title);
                    countNowText.setText(String.valueOf(targetNow));
                    countTotalText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if(targetNow >= targetRed && targetRed != -1)  {
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    }else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_FFFF9100));
                    }else{
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_textView_content));
                    }
                    type3Layout.setLayoutParams(collapsedLayoutParams);
                    entryInfoLayout.setVisibility(View.GONE);
                    return;
                }

            case 4:
                if(AppConfig.frontDeskType == 1 || AppConfig.frontDeskType == 2 || AppConfig.frontDeskType == 3){

                    applyLayoutVisibility();
                    return;
                }
                // Mode 4 (entry mode, notice on, no store matched): the third panel is expanded
                // and entry info stays visible.
                populationLayout.setVisibility(View.VISIBLE);
                gridAdapter.setLayoutParams(collapsedLayoutParams);
                type2Layout.setLayoutParams(collapsedLayoutParams);
                type3Layout.setLayoutParams(expandedLayoutParams);
                type3Layout.setOnClickListener(onMenuClickListener);
                ViewUtils.applyThemeColor(titleText, txtColor);
                entryInfoLayout.setVisibility(View.VISIBLE);
                entryInfoLayout.setOnClickListener(onMenuClickListener);
                ViewUtils.applyThemeColor(entryInfoText2, txtColor);
                return;

            case 5:
                if(AppConfig.frontDeskType == 1 || AppConfig.frontDeskType == 2 || AppConfig.frontDeskType == 3){

                    applyLayoutVisibility();
                    return;
                }

                // Mode 5 matches mode 4 but with the third panel at full size and entry info
                // hidden.
                populationLayout.setVisibility(View.VISIBLE);
                gridAdapter.setLayoutParams(collapsedLayoutParams);
                type2Layout.setLayoutParams(collapsedLayoutParams);
                type3Layout.setLayoutParams(fullLayoutParams);
                type3Layout.setOnClickListener(onMenuClickListener);
                ViewUtils.applyThemeColor(titleText, txtColor);
                entryInfoLayout.setVisibility(View.GONE);
                return;

            case 6:
                // 啟用進場通知
                if(AppConfig.frontDeskType == 1 || AppConfig.frontDeskType == 2 || AppConfig.frontDeskType == 3){

                    applyLayoutVisibility();

                    countNowInfoText.setText(String.valueOf(targetNow));
                    countTotalInfoText.setText(String.valueOf(targetTotal));

                    //判斷 紅
                    if (targetNow >= targetRed && targetRed != -1) {
                        countNowInfoText.setTextColor(q().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowInfoText.setTextColor(q().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowInfoText.setTextColor(Color.parseColor(AppConfig.contentTextColor));
                    }

                    return;

                }else{
                    populationLayout.setVisibility(View.VISIBLE);
                    gridAdapter.setLayoutParams(collapsedLayoutParams);
                    type2Layout.setLayoutParams(expandedLayoutParams);
                    type2Layout.setOnClickListener(onMenuClickListener);
                    storeNameText.setText(targetName);
                    countNowText.setText(String.valueOf(targetNow));
                    countTotalText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if (targetNow >= targetRed && targetRed != -1) {
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_textView_content));
                    }

                    type3Layout.setLayoutParams(collapsedLayoutParams);
                    entryInfoLayout.setVisibility(View.VISIBLE);
                    entryInfoLayout.setOnClickListener(onMenuClickListener);
                    ViewUtils.applyThemeColor(entryInfoText2, txtColor);
                }

                return;

            case 7:
                // 未啟用進場通知
                if(AppConfig.frontDeskType == 1 || AppConfig.frontDeskType == 2 || AppConfig.frontDeskType == 3){

                    applyLayoutVisibility();

                    countNowInfoText.setText(String.valueOf(targetNow));
                    countTotalInfoText.setText(String.valueOf(targetTotal));

                    //判斷 紅
                    if (targetNow >= targetRed && targetRed != -1) {
                        countNowInfoText.setTextColor(q().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowInfoText.setTextColor(q().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowInfoText.setTextColor(Color.parseColor(AppConfig.contentTextColor));
                    }

                    return;

                }else{
                    // Mode 7 matches mode 3's layout but shows the matched store's name.
                    populationLayout.setVisibility(View.VISIBLE);
                    gridAdapter.setLayoutParams(collapsedLayoutParams);
                    type2Layout.setLayoutParams(fullLayoutParams);
                    type2Layout.setOnClickListener(onMenuClickListener);
                    storeNameText.setText(targetName);
                    countNowText.setText(String.valueOf(targetNow));
                    countTotalText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if (targetNow >= targetRed && targetRed != -1) {
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowText.setTextColor(q().getResources().getColor(R.color.color_textView_content));
                    }

                    type3Layout.setLayoutParams(collapsedLayoutParams);
                    entryInfoLayout.setVisibility(View.GONE);
                }
                return;
        }
    }
}
