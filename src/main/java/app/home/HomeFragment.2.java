package app.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.command.API_command;
import com.huafu.doraemon.utils.MovableFloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import account.AccountStatus;
import adapter.BookingAdapter;
import adapter.GridAdapter;
import adapter.GuestBannerAdapter;
import adapter.NoticeItem;
import adapter.ScheduleAdapter;
import adapter.SectionAdapter;
import api.ApiClient;
import base.BaseFragment;
import config.AppConfig;
import course.CourseAccess;
import course.TimeCardStatus;
import data.BaseSetting;
import data.HomeInfo;
import dialog.ForceSetAccountInfoDialogFragment;
import member.MemberInfo;
import passcard.PasscardFragment;
import population.PopulationFragment;
import store.StoreInfo;
import util.AppLog;
import util.PrefsHelper;
import util.ViewUtils;

public class HomeFragment extends BaseFragment  {

    /**
     * Senders and receivers of these broadcasts must use exactly these action strings.
     * refreshPopulationDataAction is sent to the population page.
     */
    public static String entryCheckInByNfcAction = "newpos.starwars.actEntryCheckInByNFC";
    public static String closeNfcAction = "newpos.starwars.actCloseNFC";
    public static String checkAccountStatusAction = "newpos.starwars.actCheckAccountStatus";
    /**
     * This field is shared by every instance. refreshEntryTimeCard uses it without a null check,
     * so it has to be assigned before that method runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static MovableFloatingActionButton floatingButton;
    private static Bitmap backgroundBitmap;
    // when set, the third "_" segment of a store key has to match as well
    public static boolean strictKeyMatch;
    public static String refreshPopulationDataAction = "newpos.starwars.actRefreshPopulationData";
    /**
     * Written by filterTodayCourses.
     */
    public static String orderId = "";
    /**
     * These three values are compared as exact strings in checkSpecialCode.
     */
    public static String appUuid = "0549E9F7-6548-4185-A3FA-C3CAC0399265";
    public static String beaconMajor = "8069";
    public static String beaconMinor = "6831";
    public static String presetCode = "dObRplRKm1";
    public static boolean beaconBound = false;
    /**
     * Set by the first matching beacon in checkSpecialCode, which then ignores any further
     * matches.
     */
    public static boolean active = false;
    public static boolean initialized = false;

    private RecyclerView gridRecycler;
    ImageView backgroundImage;
    LinearLayout bottomLayout;
    private ImageView actionBarIcon;
    private ImageView imageSlotG;
    private LinearLayout contentLayout;
    private ImageView giftIcon;
    private ImageView bottomIconOne;
    private ImageView bottomIconTwo;
    private int bookingCount;
    private ImageView bannerIcon;
    private TextView bookingTitleView;
    private TextView bookingSubtitleView;
    private RecyclerView bookingRecycler;
    private TextView accessHintText;
    private BookingAdapter bookingAdapter;
    private ConstraintLayout bookingContainer;
    private TextView bookingMoreView;
    private int layoutType;
    private List<BookingAdapter.MenuItem> itemsT;
    private List<ScheduleAdapter.ScheduleItem> courseItems;
    private TextView loginHintText;
    private GuestBannerAdapter guestBannerAdapter;
    private RecyclerView guestBannerRecycler;
    FrameLayout cardContainer;
    ImageView cardBackground;
    private TextView passcardTimeText;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private TextView entryTimeText;
    private ImageView helpIcon;
    private SimpleDraweeView avatarImage;
    ImageView headerIcon;
    private ImageView activeDaysIcon;
    private SectionAdapter sectionAdapter;
    private TextView titleText;
    private RecyclerView courseRecyclerView;
    private TextView activeDaysThemedText;
    private ViewGroup homeContainer;
    private TextView activeDaysNumText;
    private GridAdapter gridAdapter;
    private String courseEntryTime = "";

    /**
     * This call copies the module flags from base settings into AppConfig and preferences,
     * rebuilds the menu grid and sets the guest banner.
     */
    private void loadBaseSettingImmediate() {
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "BaseSettingImmediateAPI");
        api_command.BaseSettingImmediate(AppConfig.appKey).enqueue(new Callback<BaseSetting>() {
            // Themes 1, 2 and 3 leave section selection and the home container untouched. Other
            // themes select MY and show the container when a session exists, and select ABOUT and
            // hide it for guests.
            void updateSection() {
                if (PrefsHelper.get(MainActivity.appContext, "sessionId", "string") != null) {
                    int themeType = AppConfig.themeType;
                    if (themeType == 1 || themeType == 2 || themeType == 3) {
                        return;
                    }
                    sectionAdapter.select(SectionAdapter.Section.Type.MY);
                    homeContainer.setVisibility(View.VISIBLE);
                } else {
                    int themeType = AppConfig.themeType;
                    if (themeType == 1 || themeType == 2 || themeType == 3) {
                        return;
                    }
                    sectionAdapter.select(SectionAdapter.Section.Type.ABOUT);
                    homeContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(@NonNull Call<BaseSetting> call, @NonNull Response<BaseSetting> response) {
                if (response.isSuccessful()) {
                    String responseStr;
                    if (response.body() != null) {
                        try {
                            responseStr = new Gson().toJson(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseStr = "";
                        }
                    } else {
                        responseStr = "";
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "BaseSettingImmediateAPI", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                    BaseSetting body = response.body();
                    AppConfig.hasPasscardModule = body.hasPasscardModule();
                    AppConfig.hasPasscardTimeModule = body.hasPasscardTimeModule();
                    AppConfig.hasPasscardCountModule = body.hasPasscardCountModule();
                    AppConfig.hasPasscardPackageModule = body.hasPasscardPackageModule();
                    AppConfig.usePasscardQRPassive = body.usePasscardQRPassive();
                    AppConfig.hasCourseAccessModule = body.hasCourseAccessModule();
                    AppConfig.isCourseAccessPositive = body.isCourseAccessPositive();
                    // The module flags are stored as the strings "true" or "false" through
                    // String.valueOf, so readers of these keys get a string back, not a boolean.
                    PrefsHelper.put(getContext(), "hasCourseAccessModule", String.valueOf(AppConfig.hasCourseAccessModule), "string");
                    PrefsHelper.put(getContext(), "isCourseAccessPositive", String.valueOf(AppConfig.isCourseAccessPositive), "string");
                    if (headerIcon != null) {
                        headerIcon.setVisibility(body.isHeaderIconHidden() ? View.GONE : View.VISIBLE);
                    }
                    PrefsHelper.put(getContext(), "hasPasscardModule", String.valueOf(AppConfig.hasPasscardModule), "string");
                    PrefsHelper.put(getContext(), "hasPasscardTimeModule", String.valueOf(AppConfig.hasPasscardTimeModule), "string");
                    PrefsHelper.put(getContext(), "hasPasscardCountModule", String.valueOf(AppConfig.hasPasscardCountModule), "string");
                    PrefsHelper.put(getContext(), "hasPasscardPackageModule", String.valueOf(AppConfig.hasPasscardPackageModule), "string");
                    PrefsHelper.put(getContext(), "usePasscardQRPassive", String.valueOf(AppConfig.usePasscardQRPassive), "string");
                    // The passcard page gets the empty message -1 only while a session exists.
                    if (PrefsHelper.get(getContext(), "sessionId", "string") != null) {
                        PasscardFragment.handler.sendEmptyMessage(-1);
                    }
                    ArrayList<GridAdapter.GridItem> gridItems = new ArrayList<>();
                    for (BaseSetting.MenuEntry entry : body.getMenus()) {
                        GridAdapter.GridItem.Type type;
                        // An unknown menu type falls back to Type.non instead of dropping the
                        // entry, because valueOf throws on a name it doesn't know and on null.
                        try {
                            type = GridAdapter.GridItem.Type.valueOf(entry.getType());
                        } catch (Exception e) {
                            type = GridAdapter.GridItem.Type.non;
                        }
                        GridAdapter.GridItem item = new GridAdapter.GridItem(type);
                        item.setTitle(entry.getTitle());
                        item.setSubtitle(entry.getSubtitle());
                        item.setIconUrl(entry.getIconUrl());
                        item.setLinkUrl(entry.getLinkUrl());
                        item.setColor(entry.getColor());
                        gridItems.add(item);
                    }
                    int themeType = AppConfig.themeType;
                    // Themes 1, 2 and 3 build the grid items but never hand them to gridAdapter.
                    // For other themes an empty menu list hides the grid.
                    if (themeType != 1 && themeType != 2 && themeType != 3) {
                        gridAdapter.setItems(gridItems);
                        gridRecycler.setVisibility(!gridItems.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    updateMenuLayout();
                    // Guests get the banner, and the banner is hidden when its image is empty.
                    // Logged-in users always have it hidden.
                    if (PrefsHelper.get(getContext(), "sessionId", "string") == null) {
                        GuestBannerAdapter.Banner.Type bannerType;
                        try {
                            // An unknown or null banner type falls back to Type.non, just like the
                            // menu types.
                            bannerType = GuestBannerAdapter.Banner.Type.valueOf(body.getBannerType());
                        } catch (Exception e) {
                            bannerType = GuestBannerAdapter.Banner.Type.non;
                        }
                        prepareGuestBanner();
                        guestBannerAdapter.setBanner(new GuestBannerAdapter.Banner(bannerType, body.getBannerLink(), body.getBannerImage(), body.getBannerTitle()));
                        guestBannerRecycler.setVisibility(TextUtils.isEmpty(body.getBannerImage()) ? View.GONE : View.VISIBLE);
                    } else {
                        // Theme 2 also hides the login hint once a session exists.
                        if (AppConfig.themeType == 2) {
                            loginHintText.setVisibility(View.GONE);
                        }
                        guestBannerRecycler.setVisibility(View.GONE);
                    }
                    List<NoticeItem> notices = new ArrayList<>();
                    for (BaseSetting.Notice notice : body.getNotices()) {
                        notices.add(new NoticeItem(notice));
                    }
                }
                // updateSection runs after a successful response, an unsuccessful status and a
                // failed request alike, so a section is chosen even when the settings can't be
                // loaded.
                updateSection();
            }

            @Override
            public void onFailure(@NonNull Call<BaseSetting> call, @NonNull Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "BaseSettingImmediateAPI", "", "", t.getMessage());
                updateSection();
            }
        });
    }

    /**
     * The entry time comes from the stored course card entry time while a course card is active,
     * and otherwise from the first time card. The button is shown only when timeCardSetting is
     * non-null and hideTimeCardButton is false.
     */
    private void refreshEntryTimeCard(TimeCardStatus status) {
        boolean isCardActive = isCourseCardActive();
        if (status != null) {
            List<TimeCardStatus.TimeCard> list = status.getTimeCards();
            String entryTimeString;
            if (list.size() > 0 || isCardActive) {
                if (AppConfig.timeCardSetting != null && !AppConfig.hideTimeCardButton) {
                    floatingButton.setVisibility(View.VISIBLE);
                    if (!isCardActive) {
                        entryTimeString = list.get(0).getEntryTime();
                    } else {
                        entryTimeString = PrefsHelper.get(getContext(), "CourseCard_entryTime", "string");
                    }
                } else {
                    // With the button disabled by settings, both the button visibility and the
                    // stored entry time stay as they were.
                    return;
                }
            } else {
                // With no time cards and no active course card, the button is hidden and the
                // stored entry time is reset to "".
                floatingButton.setVisibility(View.GONE);
                PrefsHelper.put(context, "recTimeCardEntryAt", "", "string");
                return;
            }
            PrefsHelper.put(context, "recTimeCardEntryAt", entryTimeString, "string");
            refreshTimeCard();
        } else if (isCardActive && AppConfig.timeCardSetting != null && !AppConfig.hideTimeCardButton) {
            floatingButton.setVisibility(View.VISIBLE);
            String entryTimeString = PrefsHelper.get(getContext(), "CourseCard_entryTime", "string");
            PrefsHelper.put(context, "recTimeCardEntryAt", entryTimeString, "string");
            refreshTimeCard();
        }
    }

    private void setBackgroundBitmap() {
        backgroundImage.setImageDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
    }

    public static boolean matchesStoreKey(String key) {
        if (key == null) {
            return false;
        }
        String[] expectedParts = getStoreKey().split("_");
        String[] keyParts = key.split("_");
        // Segments are compared by position after splitting on "_". The first two always have to
        // match, and the third only matters when strictKeyMatch is set. For expected "a_b_c", the
        // key "a_b_d" matches when strictKeyMatch is false and fails when it is true. Both keys
        // need at least two segments, or three when strict, for the indexes to exist.
        return expectedParts[0].equals(keyParts[0])
                && expectedParts[1].equals(keyParts[1])
                && (!strictKeyMatch || expectedParts[2].equals(keyParts[2]));
    }

    private void checkCurrentPopulation(){
        ApiClient.init();
        final API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "CheckCurrentPopulation");
        Call<ArrayList<StoreInfo>> call = api_command.CheckCurrentPopulation(AppConfig.appKey);
        // checkStoreNotice and startTimer run after every HTTP response, successful or not. A
        // network failure only logs, so neither of them runs on that path.
        call.enqueue(new Callback<ArrayList<StoreInfo>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<StoreInfo>> call, @NonNull Response<ArrayList<StoreInfo>> response) {
                String responseStr = "";
                if (response.isSuccessful()) {
                    // 判斷 response 是否成功
                    if (response.errorBody() != null) {
                        // error body 判斷
                        try {
                            responseStr = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                        AppLog.debug("FragmentHome", responseStr);
                    } else if (response.body() != null) {
                        try {
                            responseStr = new Gson().toJson(response.body());
                            // saveStoreList is called only for a non-empty list. The population
                            // page is told to reload only while it is visible.
                            if (response.body().size() > 0) {
                                saveStoreList(response.body());
                                if (PopulationFragment.isPageVisible()) {
                                    Intent i = new Intent(refreshPopulationDataAction);
                                    getActivity().sendBroadcast(i);
                                }
                            } else {
                                AppLog.debug("FragmentHome", "未有store開啟容留功能");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                    } else {
                        AppLog.debug("FragmentHome", "response.body() == null");
                    }
                    // latestUpdateTime is stamped for every successful status, including an error
                    // body, an empty list or a null body.
                    String now = formatNow();
                    PrefsHelper.put(context, "latestUpdateTime", now, "string");
                } else {
                    if (response.errorBody() != null) {
                        try {
                            responseStr = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                    AppLog.debug("FragmentHome", response.message().toString());
                }
                checkStoreNotice();
                startTimer();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<StoreInfo>> call, @NonNull Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", "", "", t.getMessage());
            }
        });
    }

    /**
     * All three values must match exactly, case included. uuid must be non-null because equals is
     * called on it.
     */
    private void checkSpecialCode(String uuid, String major, String minor) {
        if (uuid.equals(appUuid)
                && major.equals(beaconMajor)
                && minor.equals(beaconMinor) && !active) {
            // Once active is set, later matches are ignored. If initialized is still false at that
            // point, only the flag changes here.
            active = true;
            if (HomeFragment.initialized) {
                stopBeaconScan();
                showPendingCard();
            }
        }
    }

    private void loadCourseAccessList() {
        // The loading indicator is shown only while attached to an activity. Every callback path
        // hides it again.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoading();
        }
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "GetCourseAccessListAPI");
        api_command.getCourseAccessList(AppConfig.appKey, AppConfig.memberToken).enqueue(new Callback<ArrayList<CourseAccess>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<CourseAccess>> call, @NonNull Response<ArrayList<CourseAccess>> response) {
                ((MainActivity) getActivity()).hideLoading();
                String responseStr = "";
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            responseStr = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetCourseAccessListAPI", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                        AppLog.log("FragmentHome", responseStr);
                    } else {
                        ArrayList<CourseAccess> list = new ArrayList<>();
                        // A null body is shown as an empty list. A successful status with an error
                        // body shows nothing.
                        if (response.body() != null) {
                            list = response.body();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetCourseAccessListAPI", response.raw().request().url().toString(), String.valueOf(response.code()), "");
                        showCourseAccessList(list);
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            responseStr = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "GetCourseAccessListAPI", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<CourseAccess>> call, @NonNull Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "GetCourseAccessListAPI", "", "", t.getMessage());
                AppLog.log("FragmentHome", "onFailure " + t.getMessage());
                ((MainActivity) getActivity()).hideLoading();
            }
        });
    }

    // keeps only the bookings that start today; a single match becomes the current order
    private boolean filterTodayCourses() {
        String today = getTodayString();
        if (courseItems != null) {
            // The previous list is emptied in place before being replaced, so any other holder of
            // the old reference sees it empty.
            courseItems.clear();
        }
        courseItems = new ArrayList<>();
        boolean found = false;
        // itemsT must already be non-null here. loadHomeAfterLogin always assigns a fresh list on
        // every response.
        for (int i = 0; i < itemsT.size(); i++) {
            String startTime = itemsT.get(i).getStartTime();
            // Only the part of startTime before the first space is compared with today's string.
            // The date in startTime must therefore use the same format that getTodayString
            // produces.
            if (!TextUtils.isEmpty(startTime) && startTime.split(" ")[0].equals(today)) {
                ScheduleAdapter.ScheduleItem item = new ScheduleAdapter.ScheduleItem();
                item.setOrderId(itemsT.get(i).getOrderId());
                item.setCourseName(itemsT.get(i).getCourseName());
                item.setCoachName(itemsT.get(i).getCoachName());
                item.setStartTime(itemsT.get(i).getStartTime());
                courseItems.add(item);
                found = true;
            }
        }
        // orderId is set only when exactly one booking starts today. With zero or with two or
        // more, it becomes "". For example, two bookings today give orderId "" while the method
        // still returns true.
        orderId = courseItems.size() == 1 ? courseItems.get(0).getOrderId() : "";
        return found;
    }

    private void loadMemberInfo() {
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "GetMemberInfoAPI");
        api_command.getMemberInfo(AppConfig.appKey, AppConfig.memberToken).enqueue(new Callback<MemberInfo>() {
            @Override
            public void onResponse(@NonNull Call<MemberInfo> call, @NonNull Response<MemberInfo> response) {
                String responseStr = "";
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            responseStr = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetMemberInfoAPI", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                        AppLog.log("FragmentHome", responseStr);
                    } else {
                        if (response.body() != null) {
                            try {
                                responseStr = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetMemberInfoAPI", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                        // The body is passed on even when it is null.
                        showMemberInfo(response.body());
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "GetMemberInfoAPI", response.raw().request().url().toString(), String.valueOf(response.code()), "");
                }
            }

            @Override
            public void onFailure(@NonNull Call<MemberInfo> call, @NonNull Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "GetMemberInfoAPI", "", "", t.getMessage());
                AppLog.log("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    private void checkAccountInfo(AccountStatus status) {
        if (status != null) {
            status.getCode().intValue();
            boolean infoComplete = status.isInfoComplete();
            // The dialog appears only when it hasn't been shown yet, forced setup is enabled and
            // the account info is incomplete. This method doesn't set accountInfoDialogShown
            // itself.
            if (!AppConfig.accountInfoDialogShown && AppConfig.forceSetAccountInfo && !infoComplete) {
                // new Handler() binds to the calling thread's looper. The dialog is shown 50 ms
                // later instead of inside this call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ForceSetAccountInfoDialogFragment().show(getParentFragmentManager(), "ForceSetAccountInfoDialogFragment");
                    }
                }, 50L);
            }
        }
    }

    private void loadHomeAfterLogin() {
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "HomeAfterLoginAPI");
        api_command.HomeAfterLogin(AppConfig.appKey).enqueue(new Callback<HomeInfo>() {
            @Override
            public void onResponse(@NonNull Call<HomeInfo> call, @NonNull Response<HomeInfo> response) {
                // The list is rebuilt on every HTTP response, so an unsuccessful status leaves
                // itemsT empty while bookingCount keeps its previous value.
                if (itemsT != null) {
                    itemsT.clear();
                }
                itemsT = new ArrayList<>();
                String responseStr = "";
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            responseStr = new Gson().toJson(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "HomeAfterLoginAPI", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                    HomeInfo body = response.body();
                    AppConfig.afterLoginState = body.getState();
                    PrefsHelper.put(context, "user_email", body.getEmail(), "string");
                    if (avatarImage != null) {
                        avatarImage.setImageURI(body.getProfile().getPhotoUrl());
                    }
                    // layoutType 1 shows no active-day count. Types 2 and 3 use the themed text
                    // tinted with themeColor, and all other types use the plain number view.
                    if (layoutType != 1) {
                        if (layoutType != 2 && layoutType != 3) {
                            activeDaysNumText.setText(String.valueOf(body.getActiveDays()));
                        } else {
                            activeDaysThemedText.setText(String.valueOf(body.getActiveDays()));
                            ViewUtils.applyTextColor(activeDaysThemedText, Color.parseColor(AppConfig.themeColor));
                        }
                    }
                    for (HomeInfo.Course course : body.getCourses()) {
                        BookingAdapter.MenuItem item = new BookingAdapter.MenuItem(course.getType());
                        item.setOrderId(course.getOrderId());
                        item.setCoachName(course.getCoachName());
                        item.setStartTime(course.getStartTime());
                        item.setCourseName(course.getCourseName());
                        item.setColor(course.getColor());
                        item.setLocation(course.getLocation());
                        itemsT.add(item);
                    }
                    bookingCount = itemsT.size();
                } else {
                    if (response.body() != null) {
                        try {
                            responseStr = new Gson().toJson(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.errorBody() != null) {
                        try {
                            responseStr = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "HomeAfterLoginAPI", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                }
                refreshBookingHeader();
                // The icon name is built from the theme. For example, themeType 2 looks up
                // "t2_nav_course", and getIdentifier returns 0 when no such drawable exists.
                int identifier = getResources().getIdentifier("t" + AppConfig.themeType + "_nav_course", "drawable", getContext().getPackageName());
                bookingAdapter.setIconRes(identifier);
                bookingAdapter.setItems(itemsT);
                String sessionId = PrefsHelper.get(getContext(), "sessionId", "string");
                if (sessionId != null) {
                    bookingTitleView.setVisibility(!itemsT.isEmpty() ? View.VISIBLE : View.GONE);
                    bookingRecycler.setVisibility(!itemsT.isEmpty() ? View.VISIBLE : View.GONE);
                    if (layoutType == 1 || layoutType == 2 || layoutType == 3) {
                        // A single booking without an orderId hides the subtitle with INVISIBLE,
                        // so its space in the layout is kept.
                        if (itemsT.size() == 1 && itemsT.get(0).getOrderId() == null) {
                            bookingSubtitleView.setVisibility(View.INVISIBLE);
                        } else {
                            bookingSubtitleView.setVisibility(View.VISIBLE);
                        }
                    }
                    bookingContainer.setVisibility(View.VISIBLE);
                } else {
                    bookingTitleView.setVisibility(View.GONE);
                    bookingRecycler.setVisibility(View.GONE);
                    // In guest mode layoutTypes 0 to 3 also hide the subtitle and the "more" view.
                    if (layoutType == 0 || layoutType == 1 || layoutType == 2 || layoutType == 3) {
                        bookingSubtitleView.setVisibility(View.GONE);
                        bookingMoreView.setVisibility(View.GONE);
                    }
                    bookingContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<HomeInfo> call, @NonNull Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "HomeAfterLoginAPI", "", "", t.getMessage());
            }
        });
    }
}
