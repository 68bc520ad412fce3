/*
 * Runs the home tab. It inflates one of four layouts, chosen by the stored theme id, and loads
 * settings, bookings, banners, promotes, occupancy and member data over Retrofit. It also turns
 * NFC taps, barcode entries and beacon sightings into check-in, entry and exit requests. Creating
 * the view posts message -1 to the main-looper handler, which reloads base settings and, 500 ms
 * later, starts the other requests; the occupancy answer then chains the store notice,
 * refreshPopulation and the repeating timer. An entry or exit runs loadCourseAccessList,
 * handleBookingList, loadPassCardInfo and applyPassCardData, which picks a card and calls
 * scanCheckIn.
 */
package app.home;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.bookfast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.command.API_command;
import com.huafu.doraemon.data.response.BannerPictureResponse;
import com.huafu.doraemon.data.response.course.InfoPromoteResponse;
import com.huafu.doraemon.data.response.theme.ThemeInfoResponse;
import com.huafu.doraemon.service.ibeacon.ScannerService;
import com.huafu.doraemon.utils.MovableFloatingActionButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import account.AccountStatusResponse;
import actionsheet.ActionSheet;
import actionsheet.ActionSheetItem;
import adapter.AdFrameView;
import adapter.BookingAdapter;
import adapter.CardAdapter;
import adapter.GridAdapter;
import adapter.GuestBannerAdapter;
import adapter.NoticeItem;
import adapter.ScheduleAdapter;
import adapter.SectionAdapter;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.banner.BannerItem;
import app.config.AppConfig;
import app.passcard2.CardModels;
import app.passcard2.CardModels.EntryRecord;
import app.passcard2.PassCardAdapter;
import app.passcard2.PassCardAdapter2;
import app.util.PrefsHelper;
import app.util.ViewUtils;
import banner.BannerHelper;
import banner.DotIndicatorAdapter;
import base.BaseFragment;
import beacon.BeaconRecord;
import beacon.BeaconSighting;
import cache.CacheManager;
import config.ApiResponse;
import cover.CoverRemindResponse;
import custombutton.ButtonPageAdapter;
import custombutton.ButtonPagerAdapter;
import custombutton.CustomButtonAdapter;
import data.BaseSetting;
import data.DataHub;
import data.HomeInfo;
import dialog.ConfirmDialog;
import dialog.ForceSetAccountInfoDialogFragment;
import dialog.MessageDialog;
import dialog.NfcDialog;
import error.ErrorInfo;
import font.FontHelper;
import listener.PositionListener;
import member.MemberInfo;
import model.ItemData;
import model.PassCardResponse;
import network.ApiClient;
import network.FcmApiClient;
import nfc.NfcHelper;
import notice.StoreNotice;
import observer.DataObserver;
import passcard.PasscardFragment;
import passcard.PasscardUsingResponse;
import pending.PendingCardDialog;
import pending.PendingDialog;
import pending.PendingOrdersDialog;
import phone.PhoneCaller;
import population.PopulationFragment;
import popup.CoverRemindDialog;
import presenter.Presenter;
import request.CheckInRequest;
import request.FcmRequest;
import request.InOutRequest;
import request.PnIdRequest;
import request.RangerRequest;
import result.SuccessInfo;
import scan.ScanError;
import scan.ScanResult;
import session.SessionStore;
import settings.CardSettings;
import settings.SettingsData;
import startup.StartupHelper;
import store.StoreInfo;
import user.UpdatePnIdResponse;
import user.UserInfoResponse;
import util.AppLog;
import util.DateFormatUtils;
import util.DialogListener;
import util.DrawableBuilder;
import util.ErrorDialog;
import util.ItemActionHandler;
import util.NetworkUtils;
import util.PollingHelper;
import util.TimeUtils;

/**
 * Home tab screen. Much of its state is static and so shared by every instance, and it outlives
 * the view.
 * Home screen fragment. Much of its state is static (handler, card and beacon lists, NFC mode,
 * member number, beacon flags), so it is shared by every instance and outlives any single view.
 * Home screen fragment that loads pass-card data, sends scan check-in, entry and exit requests,
 * and fetches the store notice. Each request is logged through ApiClient, and most show the
 * activity's loading indicator while they run.
 * Home screen fragment. It listens for in-app broadcasts, such as NFC gate taps, check-in and
 * refresh requests. It merges today's bookings and the member's pass cards into one card list for
 * MainActivity.
 * Home screen that styles its banner, ad, booking and custom-button sections from the theme JSON
 * stored in preferences. It also tracks the selected card and schedules the periodic occupancy
 * check.
 * The home screen. It shows or hides sections by siteType, sign-in state and displayMode, applies
 * the stored theme logo, and binds filtered promotes into a horizontal grid.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Handled by the receiver from registerActionReceiver. An NFC exit needs a non-empty gateID
     * extra, which replaces expectedCodeParts. nfcMode becomes exit_nfc, isBusy is set and the
     * course access list is reloaded, so applyPassCardData later picks the card to leave with.
     * These action fields are static but not final, so a reassignment only affects receivers
     * registered afterwards.
     */
    public static String exitByNfcAction = "newpos.starwars.actExitByNFC";//離場感應NFC卡
    /**
     * Handled by showing a toast, then storing the storeID extra in memberNo and calling
     * fetchFcmToken, which sends the member's details once per ranger token. With an empty storeID
     * only the toast appears.
     */
    public static String searchUserInfoByNfcAction = "newpos.starwars.actSearchUserInfoByNFC";//查詢NFC會員卡資訊
    /**
     * Handled with the storeID extra as memberNo. An orderId that is already set is checked in at
     * once. Otherwise filterTodayCourses collects today's bookings: none gives a toast, exactly
     * one is checked in, and several open the pending orders dialog, the last two only for a
     * signed-in member.
     */
    public static String checkInByNfcAction = "newpos.starwars.actCheckInByNFC";//進場簽到(NFC方式)
    /**
     * Handled by calling scanCheckIn(0, ...) with the memberNo and orderId left by earlier
     * broadcasts; it reads no extras of its own.
     */
    public static String checkInAction = "newpos.starwars.actCheckIn";
    /**
     * Handled like an NFC entry, except that nfcMode becomes entry_checkin_nfc, which sends
     * scanByType 11, and the storeID extra goes into memberNo even when it is empty. Only an empty
     * gateID stops it.
     */
    public static String entryCheckInByNfcAction = "newpos.starwars.actEntryCheckInByNFC";
    /**
     * Handled by setting AppConfig.isNfcClosed, which makes updateNfcView dim the NFC entry the
     * next time a view is created.
     */
    public static String closeNfcAction = "newpos.starwars.actCloseNFC";//關閉NFC
    /**
     * Handled only when a member token and a stored member_account exist: checkAccountStatus then
     * runs with the company id and that account, and its answer may open the forced account-info
     * dialog.
     */
    public static String checkAccountStatusAction = "newpos.starwars.actCheckAccountStatus";

    /**
     * Static so hideFab can reach it without an instance. onCreateView reassigns it, so it points
     * at the button of the most recently created view. refreshTimeCard reads its visibility to
     * decide whether to keep ticking.
     */
    private static MovableFloatingActionButton floatingButton;
    /**
     * Working list for one load. handleBookingList replaces it with a new list that holds at most
     * the shared COURSE entry, and applyPassCardData appends one entry per pass card and then
     * publishes it as cardList.
     */
    public static ArrayList<CardModels.EntryRecord> cardList2;

    /**
     * Created in onCreate on the main looper and replaced by each new instance. Message codes: -1
     * full reload, 200 and 201 hide and show the new-message mark, 202 clicks the message centre
     * icon, 100 gift popup, 301 cover reminder, 1001 logo bitmap ready. Being static, it can also
     * be posted to from static code such as loadBitmapFromUrl.
     */
    public static Handler handler;
    public static boolean needRefresh;
    public static boolean needReload;
    /**
     * Handled by reloading the course access list after 600 ms; that load then reloads the pass
     * cards and shows them.
     */
    public static String passCardInfosAction = "newpos.starwars.actPassCardInfos";//會員卡資訊

    /**
     * Broadcast action strings. Receivers must register these exact values; setTimeCardInfoAction
     * is sent after a successful scan.
     * refreshPopulationDataAction is sent to the population page.
     */
    public static String refreshPopulationDataAction = "newpos.starwars.actRefreshPopulationData";
    /**
     * Handled without a request: the focus flags saved as listFocus are read back into
     * courseLabels, and refreshPopulation redraws the occupancy panel from the lists already held.
     */
    public static String refreshMainPagePopulationDataAction = "newpos.starwars.actRefreshMainPagePopulationData";
    /**
     * Handled only for homePageType 1 to 3: tabSpaceLayout gets full width and
     * AppConfig.homePageHeight as its height.
     */
    public static String updatePageHeightAction = "newpos.starwars.actUpdatePageHeight_Home";
    /**
     * Handled by asking MainActivity to show the course info page.
     */
    public static String changePageToCourseInfoAction = "newpos.starwars.actChangePageToCourseInfo";
    /**
     * Handled by clearing AppConfig.bookingFlag and opening the booking whose id was saved as
     * mBookingOrderID.
     */
    public static String entryCourseInfoAction = "newpos.starwars.actEntryCourseInfo";
    /**
     * Handled by updating pendingCount through selectCurrentCard, then running the same debounced
     * path as a tap on the entry button.
     */
    public static String entryBarcodeAction = "newpos.starwars.actEntryBarcode";
    /**
     * Handled here by fetchPasscardUsing, which asks the server which cards are in use and updates
     * the floating time-card button.
     */
    public static String setTimeCardInfoAction = "newpos.starwars.actSetTimeCardInfo";
    /**
     * Handled like the exit action but with nfcMode entry_nfc. The fromPasscardScreens extra
     * decides whether the stored card or an automatic pick is used.
     */
    public static String entryByNfcAction = "newpos.starwars.actEntryByNFC";//NFC進場

    /**
     * Pass cards of the last completed load, preceded by the shared COURSE entry when today has
     * bookings. It starts empty, which checkSpecialCode treats as not loaded yet. The card pickers
     * and selectCurrentCard read it.
     */
    public static ArrayList<CardModels.EntryRecord> cardList = new ArrayList<>();

    /**
     * Today's bookings from the last course access answer, with those whose check-in window
     * contains now first. For a course-card scan, scanCheckIn reads entry 0 for its times and
     * course id.
     */
    public static ArrayList<BannerItem> beaconList = new ArrayList<>();

    /**
     * Set while an entry, exit or check-in waits for the card list. applyPassCardData clears it
     * and, instead of opening the pass-card screen, picks a card and sends the request. The member
     * icon also sets it, with nfcMode cleared.
     */
    public static boolean isBusy = false;

    /**
     * Set with isBusy by the entry and exit broadcasts: true when the code was scanned in the
     * pass-card screens, so the card they stored enters or exits instead of an automatic pick.
     */
    private boolean fromPasscardScreens = false;

    /**
     * Set by a beacon match while the cards are not loaded yet: the card-list answer then shows
     * the pending card view.
     */
    private boolean pendingCardOnLoad = false;

    /**
     * The pending action. entry_nfc, exit_nfc and entry_checkin_nfc map to scanByType 1, 2 and 11
     * in applyPassCardData, and checkin marks an NFC check-in. An empty value sends nothing there.
     * The value is also handed to PendingCardDialog.
     */
    public static String nfcMode = "";
    /**
     * Member number from the storeID extra of the NFC broadcasts. scanCheckIn sends it as the code
     * of a check-in, PendingOrdersDialog receives it, and sendTokenToFcm puts it into the ranger
     * message.
     */
    public static String memberNo = "";

    /**
     * Written by filterTodayCourses.
     * Static scan state shared across instances. orderId is sent with check-in requests and reset
     * once any response arrives.
     */
    public static String orderId = "";

    /**
     * checkSpecialCode upper-cases a sighting's UUID before comparing, so this value must be upper
     * case to match.
     */
    public static String appUuid = "0549E9F7-6548-4185-A3FA-C3CAC0399265";
    /**
     * Major and minor are compared as decimal strings made by String.valueOf, so these must be
     * written without leading zeros.
     */
    public static String beaconMajor = "8069";
    public static String beaconMinor = "6831";

    /**
     * Replaced by the gateID extra of each entry and exit broadcast, and sent as the code of
     * scanByType 1, 2 and 11 requests.
     */
    public static String expectedCodeParts = "dObRplRKm1";

    // --------------------------
    // iBeacon
    // --------------------------
    public static boolean beaconBound = false;
    /**
     * Set by the first matching beacon so that later sightings are ignored; onResume,
     * stopBeaconScan and onDestroy reset it.
     */
    public static boolean active = false;
    /**
     * True from onResume until stopBeaconScan. Only while it is true does a matching beacon act,
     * and while it is false onDeviceFound clears old beacon data first.
     */
    public static boolean initialized = false;
    /**
     * Public card index written by selectCurrentCard before an entry triggered by the barcode
     * broadcast.
     */
    public static int pendingCount = 0;

    /**
     * Number of today's bookings whose check-in window contains the current time, counted by
     * handleBookingList. findDefaultCardIndex picks the COURSE entry in several cases only when it
     * is above zero.
     */
    private static int tapAndGoCount = 0;

    /**
     * Host context stored in onAttach; receiver registration, preferences and dialogs use it.
     */
    private Context context;
    /**
     * Three minutes, used both as the first delay and as the period of the occupancy timer.
     */
    private int refreshIntervalMs = 180000;
    /**
     * A java.util.Timer, so checkCurrentPopulation is started on the timer's background thread.
     * startTimer creates it and stopPopulationTimer cancels and drops it, because a cancelled
     * Timer cannot schedule again.
     */
    private Timer refreshTimer;
    /**
     * Non-null while registered: registerActionReceiver creates it only when null, and
     * unregisterScanReceiver sets it back to null after a successful unregister.
     */
    private BroadcastReceiver receiver;
    private LinearLayout mainLayout;
    /**
     * Opens email, social and video links for grid and ad items; created in onCreateView.
     */
    PollingHelper pollingHelper;
    SwipeRefreshLayout refreshLayout;
    /**
     * Time of the last accepted entry tap, used by the one-second debounce in onEntryTapped.
     */
    private long lastClickTime = 0L;
    private SimpleDraweeView avatarImage;
    ImageView logoImage;
    private ImageView searchIcon;
    private TextView titleText;
    private TextView passcardText;
    private TextView passcardTimeText;
    private TextView logoNameText;
    private CardAdapter cardAdapter;
    TextView storeNameText;
    LinearLayout contentLayout2;
    private TextView adTitleView;
    private RecyclerView bannerRecycler;
    private BannerHelper bannerAdapter;
    private List<View> buttonPageViews;
    private int itemWidth;
    private int itemHeight;
    private TextView bookingTitleView;
    private TextView bookingSubtitleView;
    private RecyclerView bookingRecycler;
    private BookingAdapter bookingAdapter;
    private ConstraintLayout bookingContainer;
    private TextView nfcText;
    private TextView counterText;
    private AdFrameView adFrameView;
    private RecyclerView adRecycler;
    private ViewGroup bannerLayout;
    private LinearLayout buttonContainer;
    private LinearLayout customButtonContainer;
    private TextView activeDaysNumText;
    private TextView counterText2;
    private TextView peopleText;
    private LinearLayout bookingLayout;
    private LinearLayout courseLayout;
    private TextView slashText;
    private TextView entryNumText;
    private TextView entryText;
    private LinearLayout actionBarLayout;
    private ConstraintLayout cardLayout;
    private ImageView closeIcon;
    private TextView entryInfoText;
    private TextView entryInfoText2;
    private LinearLayout activeDaysZone;
    private LinearLayout bottomLayout;
    private TextView entryInfoInBtnText;
    private TextView nfcFeatureText;
    private TextView activeDaysText;
    private TextView countNowInfoText;
    private ImageView helpIcon;
    private TextView countTotalInfoText;
    private TextView countNowText;
    private LinearLayout checkAllItem;
    private ImageView helpIcon2;
    private LinearLayout introTeacher1Item;
    private ImageView activeDaysIcon;
    private LinearLayout entryInfoLayout;
    private ImageView actionBarIcon;
    private LinearLayout entryLayout;
    private ImageView helpIcon3;
    private LinearLayout searchLayout;
    private ImageView bannerIcon;
    private LinearLayout newsLayout;
    private ImageView memberIcon;
    private ImageView giftBoxIcon;
    private ImageView messageCenterIcon;
    private ImageView newsIcon;
    private ImageView searchItemIcon;

    // Banner section
    private RecyclerView bannerContainer;
    private TextView countTotalText;
    private TextView introTeacher1Text;
    private TextView introTeacher2Text;
    private TextView shortcutTeacherText;
    private TextView shortcutClassText;
    private TextView shortcutStoreText;
    private TextView accessHintText;
    private ImageView entryIcon;
    private TextView checkAllText;
    private TextView dayText;
    FrameLayout cardContainer;
    FrameLayout bottomFrame;
    ImageView headerImage;
    ImageView cardBackground;
    View rootView;
    private ImageView activeDaysIconZone;
    private TextView countNowText2;
    private TextView countTotalText2;
    private ImageView arrowIcon;
    private RecyclerView customButtonRecycler;
    private CustomButtonAdapter customButtonAdapter;
    private ViewPager customButtonPager;
    private View customButtonPagerBg;
    /**
     * Number of bookings in the last HomeAfterLogin answer. applyBookingTheme reads it to choose
     * between the subtitle and the empty-booking hint, and onCreateView resets it to 0.
     */
    private int bookingCount = 0;
    private int waitingCount = 0;
    private int entryCount = 0;
    private int exitCount = 0;
    private RecyclerView courseRecyclerView;
    private Presenter presenter;
    private ArrayList<Object> itemList;

    /**
     * One of the eight parallel promote lists: index i of each list describes the same promote.
     */
    private ArrayList<String> activeCounts = new ArrayList<>();

    private TextView emptyText;
    private View emptyView;

    /**
     * Weight 7.5, for the occupancy panel that shares its row with the entry-info button.
     */
    private LinearLayout.LayoutParams expandedLayoutParams;

    /**
     * Width 0 and weight 0, so a panel given these params takes no space in the weighted row.
     */
    private LinearLayout.LayoutParams collapsedLayoutParams;

    private View dividerView;

    /**
     * Occupancy display mode 0 to 7, set by refreshPopulation. The click listeners use it to pick
     * the EntryInfotab value, and applyLayoutVisibility uses it to pick sections.
     */
    private int displayMode;

    /**
     * Parallel store lists filled by saveStoreList; index i of each list describes the same store.
     * Check saveStoreList, not the names, for what the course lists hold.
     */
    private ArrayList<String> storeIds = new ArrayList<>();
    private ArrayList<String> storeNames = new ArrayList<>();
    /**
     * One "true" or "false" per store; its size is the store count that refreshPopulation works
     * with.
     */
    private ArrayList<String> capacityLimitEnabled = new ArrayList<>();

    /**
     * Despite the name, saveStoreList fills this with each store's current total.
     */
    private ArrayList<String> courseStatuses = new ArrayList<>();
    /**
     * Capacity limit per store, as a string.
     */
    private ArrayList<String> capacityLimits = new ArrayList<>();
    /**
     * Holds each store's red threshold, not course types.
     */
    private ArrayList<String> courseTypes = new ArrayList<>();
    /**
     * Holds each store's orange threshold, not course ids.
     */
    private ArrayList<String> courseIds = new ArrayList<>();
    /**
     * Focus flags: "1" for the store whose id equals store_focusID, "0" for the others. Saved as
     * listFocus and read back by the refresh broadcast.
     */
    private ArrayList<String> courseLabels = new ArrayList<>();

    private int baseColor;
    private int accentColor;
    private int textColor;

    /**
     * One ActionSheet, reused by every showResultDialog call.
     */
    private ActionSheet dialog = new ActionSheet();

    /**
     * Sent as the page size of every check-in request.
     */
    protected int pageSize = 1;
    private ArrayList<String> nameList;
    /**
     * Set by scanCheckIn to entry, exit, checkin or entry_checkin. Its callback reads it, and so
     * does showSuccessMessage 500 ms later, so a second scan within that gap changes which message
     * appears.
     */
    protected String actionType;

    /**
     * getDefaultAdapter returns null on devices without Bluetooth; startBeaconScan checks for
     * that.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * One object serves as both the service connection and the scan listener that the service
     * calls back.
     */
    private ScannerConnection beaconConnection = new ScannerConnection();
    private ScannerService scannerService;
    /**
     * Beacons already seen, one per address, as kept by recordBeacon; emptied by clearBeaconData.
     */
    private List<BeaconSighting> beaconList2 = new ArrayList<>();
    /**
     * New sightings waiting for flushPendingBeacons to move them into beaconList2.
     */
    private List<BeaconRecord> beaconRecords = new ArrayList<>();

    /**
     * Registered on DataHub in onResume and removed in onPause. A code of 500 posts message -1,
     * the same full reload as pull-to-refresh.
     */
    private DataObserver dataObserver = new DataObserver() {

        @Override
        public void update(Observable o, Object data) {
            super.update(o, data);
            // The notified data must be an ApiResponse, or this cast fails.
            ApiResponse responseObject = (ApiResponse) data;
            Log.i("FragmentHome", "mData---->>" + responseObject.getCode());
            if (responseObject.getCode() == 500) {
                handler.sendEmptyMessage(-1);
            }
        }
    };

    /**
     * A tap on the floating time-card button opens the CardSettings dialog.
     */
    private MovableFloatingActionButton.FabClickListener customClickListener
            = new MovableFloatingActionButton.FabClickListener() {
        @Override
        public void onClick(View v) {
            showHelpDialog();
        }
    };

    /**
     * Routes taps on the default layout's header and shortcuts and on the occupancy panels. Before
     * openEntryInfo it stores EntryInfotab, so the entry-info page opens on the matching tab.
     */
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.imageView_member:
                    // Flags a pending action with no NFC mode before leaving for the member tab.
                    // If cards load while this is set, applyPassCardData finds no mode to act on
                    // and shows the pending card dialog, or a toast when there are no cards.
                    isBusy = true;
                    nfcMode = "";
                    ((MainActivity) getActivity()).switchTab(MainActivity.Section.MY, 0);
                    return;
                case R.id.layout_search:
                    ((MainActivity) getActivity()).openSearch();
                    return;
                case R.id.txt_see_all:
                    ((MainActivity) getActivity()).switchTab(MainActivity.Section.MY, 1);
                    return;
                case R.id.txt_shortcut_teacher:
                    ((MainActivity) getActivity()).switchTab(MainActivity.Section.INTRODUCTION, 0);
                    return;
                case R.id.txt_shortcut_class:
                    ((MainActivity) getActivity()).switchTab(MainActivity.Section.INTRODUCTION, 1);
                    return;
                case R.id.txt_shortcut_store:
                    ((MainActivity) getActivity()).switchTab(MainActivity.Section.INTRODUCTION, 2);
                    return;
                case R.id.img_message_center:
                    Analytics.getInstance().getTracker().logEvent(AnalyticsEvent.NotificationCenter_Btn);
                    ((MainActivity) getActivity()).openMessageCenter();
                    return;
                case R.id.img_gift_box:
                    Analytics.getInstance().getTracker().logEvent(AnalyticsEvent.CourseMain_GiftBoxBtn);
                    ((MainActivity) getActivity()).openGiftBox();
                    return;
                // refreshPopulation widens the Type1 panel only in displayMode 1, where no store
                // is counted, so tab -2 is used.
                case R.id.llPopulation_Type1:
                    PrefsHelper.put(context, "EntryInfotab", "-2", "string");
                    ((MainActivity) getActivity()).openEntryInfo();
                    return;
                // Type2 is widened in modes 2, 3, 6 and 7. Modes 3 and 7, those without the
                // admission notice, open tab -1, and the others open tab 1.
                case R.id.llPopulation_Type2:
                    if (displayMode == 3 || displayMode == 7)
                        PrefsHelper.put(context, "EntryInfotab", "-1", "string");
                    else
                        PrefsHelper.put(context, "EntryInfotab", "1", "string");
                    ((MainActivity) getActivity()).openEntryInfo();
                    return;
                // Type3 is widened in modes 4 and 5. Mode 5, without the admission notice, opens
                // tab -1, and mode 4 opens tab 1.
                case R.id.llPopulation_Type3:
                    if (displayMode == 5)
                        PrefsHelper.put(context, "EntryInfotab", "-1", "string");
                    else
                        PrefsHelper.put(context, "EntryInfotab", "1", "string");
                    ((MainActivity) getActivity()).openEntryInfo();
                    return;
                // The entry-info button next to a 7.5-weight panel opens tab 2.
                case R.id.llPopulation_Entryinfo:
                    PrefsHelper.put(context, "EntryInfotab", "2", "string");
                    ((MainActivity) getActivity()).openEntryInfo();
                    return;

                default:
                    break;
            }
        }
    };

    // ---------
    // NFC
    // ---------
    private View.OnClickListener onNfcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ----------------
            // detect nfc hw
            // ----------------
            NfcHelper.init(context);
            int nfcState = NfcHelper.getState();
            switch (nfcState) {
                case 0:
                    Log.e("NFC", "-> " + "設備不支援 NFC");
                    // Without hardware, AppConfig.nfcEnabled records that NFC is unsupported and
                    // the dialog is shown without a way to cancel it.
                    AppConfig.nfcEnabled = false;

                    NfcDialog nfcDialog1 = new NfcDialog();
                    nfcDialog1.setCancelable(false);
                    nfcDialog1.show(getChildFragmentManager(), "FragmentHome");

                    break;

                case -1:
                    // NFC is present but off: showNfcNote offers the system NFC settings.
                    Log.e("NFC", "-> " + "請在系統設置中啟動 NFC 功能");
                    // prompt user to enable it
                    showNfcNote();
                    break;

                case 1:
                    // NFC is on: the dialog can be cancelled here.
                    AppConfig.nfcEnabled = true;
                    NfcDialog nfcDialog = new NfcDialog();
                    nfcDialog.setCancelable(true);
                    nfcDialog.show(getChildFragmentManager(), "FragmentHome");

                    break;
            }
        }
    };

    /**
     * Routes taps on the themed function zones. Layout 1 uses the item_* containers and layouts 2
     * and 3 the txt_* text buttons; both ids of a pair do the same thing.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {

                case R.id.img_news:
                case R.id.item_news:
                    Analytics.getInstance().getTracker().logEvent(AnalyticsEvent.NotificationCenter_Btn);
                    ((MainActivity) getActivity()).openMessageCenter();
                    return;
                case R.id.img_search:
                case R.id.item_search:
                    ((MainActivity) getActivity()).openSearch();
                    return;
                case R.id.item_entry:
                case R.id.txt_entry:
                    // The entry path is debounced inside onEntryTapped, so repeated taps within a
                    // second are ignored.
                    onEntryTapped();
                    break;
                case R.id.txt_entry_info:
                case R.id.item_entry_info:
                    // In mode 1 no store is counted, so tab -2 opens; in every other mode tab 2
                    // opens.
                    if (displayMode == 1) {
                        PrefsHelper.put(context, "EntryInfotab", "-2", "string");
                        ((MainActivity) getActivity()).openEntryInfo();
                    } else {
                        PrefsHelper.put(context, "EntryInfotab", "2", "string");
                        ((MainActivity) getActivity()).openEntryInfo();
                    }
                    break;

                case R.id.txt_intro_brand:
                case R.id.item_intro_brand:
                    ((MainActivity) getActivity()).switchTab(MainActivity.Section.INTRODUCTION, 2);
                    break;
                case R.id.txt_intro_teacher1:
                case R.id.txt_intro_teacher2:
                case R.id.item_intro_teacher1:
                case R.id.item_intro_teacher2:
                    ((MainActivity) getActivity()).switchTab(MainActivity.Section.INTRODUCTION, 0);
                    break;

                case R.id.txt_check_all:
                case R.id.item_check_all:
                    // applyLayoutVisibility shows check-all only in modes 4 and 5; mode 5 lacks
                    // the admission notice and opens tab -1.
                    if (displayMode == 5) {
                        PrefsHelper.put(context, "EntryInfotab", "-1", "string");
                    } else {
                        PrefsHelper.put(context, "EntryInfotab", "1", "string");
                    }
                    ((MainActivity) getActivity()).openEntryInfo();
                    break;
                // The counter container follows the Type2 rule: modes 3 and 7 open tab -1, and the
                // others tab 1.
                case R.id.item_entry_num:
                    if (displayMode == 3 || displayMode == 7)
                        PrefsHelper.put(context, "EntryInfotab", "-1", "string");
                    else
                        PrefsHelper.put(context, "EntryInfotab", "1", "string");
                    ((MainActivity) getActivity()).openEntryInfo();
                    break;
            }
        }
    };

    /**
     * Passed to ErrorDialog. The view handed to onAction must be a TextView that carries the two
     * tags; ItemActionHandler receives them with the item.
     */
    DialogListener itemActionListener = new DialogListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onAction(Object item, Object view) {
            ItemData itemData = (ItemData) item;
            View textView = (TextView) view;
            // the handler does its work when it is created
            new ItemActionHandler(getContext(), itemData, textView.getTag(R.id.tag_first),
                    textView.getTag(R.id.tag_second));
        }
    };

    /**
     * Keeps beaconList2 to one entry per address, compared without regard to case. A known address
     * only gets its update time and RSSI refreshed and returns; an unknown one is queued in
     * beaconRecords for flushPendingBeacons.
     */
    private void recordBeacon(ScanResult result) {
        BeaconRecord record = BeaconRecord.fromScanResult(result);
        record.updateTime = System.currentTimeMillis();
        // a beacon seen before only gets its time and signal strength refreshed
        for (int i = 0; i < beaconList2.size(); i++) {
            if (record.address.equalsIgnoreCase(beaconList2.get(i).getAddress())) {
                beaconList2.get(i).setUpdateTime(record.updateTime);
                beaconList2.get(i).setRssi(String.valueOf(record.rssi));

                AppLog.info("FragmentHome", "[iBC][UPDATE][" + record.updateTime + "] " + record.address);
                AppLog.info("FragmentHome", "[iBC] MJ MI : "
                        + String.valueOf(record.major) + " , " + String.valueOf(record.minor));
                AppLog.info("FragmentHome", "[iBC] RSSI  : " + String.valueOf(record.rssi));
                return;
            }
        }
        beaconRecords.add(record);
    }

    /**
     * onDeviceFound calls this right after recordBeacon, so it finds either nothing or the one
     * record just queued. A record becomes a BeaconSighting with its UUID upper-cased and its
     * numbers turned into strings, is added to beaconList2 and logged, and is then checked against
     * the expected beacon.
     */
    private void flushPendingBeacons() {
        if (beaconRecords.size() <= 0) {
            return;
        }
        AppLog.warn("FragmentHome", "[iBC] * * * * * * * * * * * * * * ");
        for (int i = 0; i < beaconRecords.size(); i++) {
            BeaconRecord rec = beaconRecords.remove(i);

            BeaconSighting item = new BeaconSighting(rec.uuid.toUpperCase(), String.valueOf(rec.major),
                    String.valueOf(rec.minor), String.valueOf(rec.rssi), String.valueOf(rec.txPower),
                    rec.address, rec.updateTime);
            beaconList2.add(item);

            AppLog.info("FragmentHome", "[iBC][ " + i + " ] " + rec.address);
            AppLog.info("FragmentHome", "[iBC] update : " + rec.updateTime);
            AppLog.info("FragmentHome", "[iBC] UUID   : " + rec.uuid.toUpperCase());
            AppLog.info("FragmentHome", "[iBC] MJ MI  : "
                    + String.valueOf(rec.major) + " , " + String.valueOf(rec.minor));
            AppLog.info("FragmentHome", "[iBC] RSSI   : " + String.valueOf(rec.rssi));
            AppLog.info("FragmentHome", "[iBC] POWER  : " + String.valueOf(rec.txPower));

            checkSpecialCode(rec.uuid.toUpperCase(), String.valueOf(rec.major), String.valueOf(rec.minor));
        }
        AppLog.warn("FragmentHome", "[iBC] * * * * * * * * * * * * * * ");
    }

    /**
     * Despite the name, unregisters the action receiver from registerActionReceiver. Unregistering
     * a receiver that is not registered throws; the exception is logged and the field keeps its
     * value.
     */
    private void unregisterScanReceiver() {
        BroadcastReceiver currentReceiver = receiver;
        if (currentReceiver != null) {
            try {
                context.unregisterReceiver(currentReceiver);
                receiver = null;
                AppLog.debug("FragmentHome", "unregisterBroadcastReceiver()");
            } catch (Exception e) {
                AppLog.warn("FragmentHome", "[EXCEPTION] e : " + e.getMessage());
            }
        }
    }

    /**
     * Shows the hours and minutes since recTimeCardEntryAt on the floating button and reschedules
     * itself through postDelayedLoad. It keeps ticking while the button is visible and a time is
     * stored; hiding the button or clearing the time stops the loop at the next run. Example:
     * 5,400,000 ms elapsed shows 01:30.
     */
    private void refreshTimeCard() {
        // if time card is displaying
        if (floatingButton.getVisibility() == View.VISIBLE) {
            // seek a start time and show the duration
            long now = System.currentTimeMillis();
            String timeCardEntryAt = PrefsHelper.getValue(context, "recTimeCardEntryAt", "string");

            String textFab;
            if (!TextUtils.isEmpty(timeCardEntryAt)) {
                // The stored time must match parseDateTime's "yyyy/MM/dd HH:mm:ss"; a parse
                // failure yields 0.
                long timeCardEntryAtMs = parseDateTime(timeCardEntryAt);
                textFab = formatHourMinute(now - timeCardEntryAtMs);
                floatingButton.setText(textFab);
                postDelayedLoad();
            }
        }
    }

    /**
     * Bound by startBeaconScan. Once connected it registers itself with ScannerService, which then
     * reports sightings through onDeviceFound.
     */
    private class ScannerConnection implements ServiceConnection, ScannerService.ScanListener {

        @Override
        public void onDeviceFound(ScanResult scanResult) {
            System.out.println("onScanDeviceResponse");

            // After stopBeaconScan, initialized is false and the data left from before is cleared,
            // so old sightings cannot match.
            if (!initialized) {
                clearBeaconData();
            }

            recordBeacon(scanResult);
            flushPendingBeacons();
        }

        @Override
        public void onScanFailed(ScanError scanError) {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The binder must be ScannerService's ScannerBinder; this connection is bound only to
            // that service.
            scannerService = ((ScannerService.ScannerBinder) binder).getService();
            scannerService.setScanListener(this);

            // bindService had already set this flag; it is set again once the connection is made.
            beaconBound = true;
            AppLog.info("FragmentHome", "[iBC] Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the reference is dropped; beaconBound stays true, so stopBeaconScan still
            // unbinds.
            scannerService = null;
        }
    }

    // when set, the third "_" segment of a store key has to match as well
    public static boolean strictKeyMatch;

    private ImageView imageSlotG;
    private ImageView giftIcon;
    private ImageView bottomIconOne;
    private ImageView bottomIconTwo;
    /**
     * Copy of AppConfig.homeStyle taken in onCreateView; loadHomeAfterLogin uses it for the
     * active-days and subtitle rules.
     */
    private int layoutType;
    /**
     * Bookings of the last HomeAfterLogin answer. filterTodayCourses reads it, so that answer must
     * have arrived before an NFC check-in.
     */
    private List<BookingAdapter.MenuItem> itemsT;
    /**
     * Today's bookings built by filterTodayCourses and handed to PendingOrdersDialog.
     */
    private List<ScheduleAdapter.ScheduleItem> courseItems;
    private TextView loginHintText;
    private GuestBannerAdapter guestBannerAdapter;
    private RecyclerView guestBannerRecycler;
    private TextView entryTimeText;
    ImageView headerIcon;
    private SectionAdapter sectionAdapter = new SectionAdapter();
    /**
     * Check-in start of today's first booking. scanCheckIn takes it for course cards and sends it
     * in the in/out request.
     */
    private String courseEntryTime = "";

    /**
     * Fetches the site's base settings. A successful answer copies module flags into AppConfig and
     * preferences, stores the theme, restyles the booking and banner sections, and fills the menu
     * grid and guest banner. updateSection then runs after any answer that arrives while attached,
     * and after a failure.
     */
    private void loadBaseSettingImmediate() {
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "BaseSettingImmediateAPI");
        api_command.BaseSettingImmediate(AppConfig.appKey).enqueue(new Callback<BaseSetting>() {
            // Selects the MY section for a signed-in member and ABOUT otherwise, and shows the
            // shortcut info only when signed in. Theme types 1 to 3 leave both untouched.
            void updateSection() {
                // A stored sessionId marks a signed-in member throughout this class.
                if (PrefsHelper.getValue(MainActivity.appContext, "sessionId", "string") != null) {
                    int themeType = AppConfig.themeType;
                    if (themeType == 1 || themeType == 2 || themeType == 3) {
                        return;
                    }
                    sectionAdapter.select(SectionAdapter.Section.Type.MY);
                    shortcutInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    int themeType = AppConfig.themeType;
                    if (themeType == 1 || themeType == 2 || themeType == 3) {
                        return;
                    }
                    sectionAdapter.select(SectionAdapter.Section.Type.ABOUT);
                    shortcutInfoLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(@NonNull Call<BaseSetting> call, @NonNull Response<BaseSetting> response) {
                // Detached while the answer was under way: the page is gone.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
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
                    // Module flags go to AppConfig for this session and into preferences as "true"
                    // or "false" strings for later reads.
                    AppConfig.hasPasscardModule = body.hasPasscardModule();
                    AppConfig.hasPasscardTimeModule = body.hasPasscardTimeModule();
                    AppConfig.hasPasscardCountModule = body.hasPasscardCountModule();
                    AppConfig.hasPasscardPackageModule = body.hasPasscardPackageModule();
                    AppConfig.usePasscardQRPassive = body.usePasscardQRPassive();
                    AppConfig.hasCourseAccessModule = body.hasCourseAccessModule();
                    AppConfig.isCourseAccessPositive = body.isCourseAccessPositive();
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
                    // The site theme, applied here to the booking and banner sections (whichever of their
                    // answers came first), again by their own handlers as their answers arrive, and read
                    // by the next onCreateView (layout, base colours, logo, ad, custom buttons).
                    PrefsHelper.put(getContext(), "THEME_DATA", new Gson().toJson(body.getTheme()), "string");
                    // onCreateView reads this back as logoFontStyle to pick the layout file, so a
                    // changed theme id takes effect when the view is next created.
                    PrefsHelper.put(getContext(), "THEME_themeId", String.valueOf(body.getThemeId()), "integer");
                    // Colours of the tab space in layouts 1 and 2; onCreateView falls back to
                    // white when they are empty.
                    PrefsHelper.put(getContext(), "THEME_baseBackgroundColor1", body.getBaseBackgroundColor1(), "string");
                    PrefsHelper.put(getContext(), "THEME_baseBackgroundColor2", body.getBaseBackgroundColor2(), "string");
                    // Only a served theme: without one applyBookingTheme swaps in an empty booking list.
                    if (body.getTheme() != null) {
                        applyBookingTheme();
                        applyBannerTheme();
                    }
                    // For a signed-in member, the pass-card page is told to reload through its own
                    // handler with message -1.
                    if (PrefsHelper.getValue(getContext(), "sessionId", "string") != null) {
                        PasscardFragment.handler.sendEmptyMessage(-1);
                    }
                    ArrayList<GridAdapter.GridItem> gridItems = new ArrayList<>();
                    // Menu entries become grid items. An unknown or null type string makes valueOf
                    // throw, and that maps the item to non.
                    for (BaseSetting.MenuEntry entry : body.getMenus()) {
                        GridAdapter.GridItem.Type type;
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
                    // Only theme types other than 1 to 3 have the menu grid, and it is hidden when
                    // the answer has no menus.
                    int themeType = AppConfig.themeType;
                    if (themeType != 1 && themeType != 2 && themeType != 3) {
                        courseListAdapter.setItems(gridItems);
                        customShortcutRecycler.setVisibility(!gridItems.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    updateMenuLayout();
                    // Signed-out visitors get the guest banner. Its type is parsed like the menu
                    // types, and the banner is hidden when it has no image.
                    if (PrefsHelper.getValue(getContext(), "sessionId", "string") == null) {
                        GuestBannerAdapter.Banner.Type bannerType;
                        try {
                            bannerType = GuestBannerAdapter.Banner.Type.valueOf(body.getBannerType());
                        } catch (Exception e) {
                            bannerType = GuestBannerAdapter.Banner.Type.non;
                        }
                        prepareGuestBanner();
                        guestBannerAdapter.setBanner(new GuestBannerAdapter.Banner(bannerType, body.getBannerLink(), body.getBannerImage(), body.getBannerTitle()));
                        guestBannerRecycler.setVisibility(TextUtils.isEmpty(body.getBannerImage()) ? View.GONE : View.VISIBLE);
                    } else {
                        // loginHintText is found only for layout 2, which this theme type check
                        // matches.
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
                // Runs after any answer that arrives while attached, successful or not, so the
                // section follows the current sign-in state even without settings.
                updateSection();
            }

            @Override
            public void onFailure(@NonNull Call<BaseSetting> call, @NonNull Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "BaseSettingImmediateAPI", "", "", t.getMessage());
                updateSection();
            }
        });
    }

    // Lays out the menu grid (default layout only), four items a row; other layouts have no grid.
    private void updateMenuLayout() {
        // Only the first call sets a manager; later calls keep it.
        if (customShortcutRecycler != null && customShortcutRecycler.getLayoutManager() == null) {
            customShortcutRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
    }

    // Creates the guest banner adapter and binds it to its recycler, once.
    private void prepareGuestBanner() {
        if (guestBannerAdapter == null) {
            guestBannerAdapter = new GuestBannerAdapter();
            guestBannerRecycler = rootView.findViewById(R.id.recycler_guest_banner);
            guestBannerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            guestBannerRecycler.setAdapter(guestBannerAdapter);
        }
    }

    /**
     * Decides whether the floating time-card button shows. When a time card is in use or a course
     * card is active, it needs a time-card setting and a button not hidden by config; the entry
     * time is then saved as recTimeCardEntryAt and refreshTimeCard starts. With no card in use and
     * no active course card, it hides the button and clears the time.
     */
    private void refreshEntryTimeCard(PasscardUsingResponse status) {
        boolean isCardActive = isCourseCardActive();
        if (status != null) {
            List<PasscardUsingResponse.TimeCard> list = status.getCards();
            String entryTimeString;
            if (list.size() > 0 || isCardActive) {
                if (AppConfig.timeCardSetting != null && !AppConfig.hideTimeCardButton) {
                    floatingButton.setVisibility(View.VISIBLE);
                    // A time card in use supplies its first card's entry time; an active course
                    // card takes precedence with the entry time stored on this device.
                    if (!isCardActive) {
                        entryTimeString = list.get(0).getEntryTime();
                    } else {
                        entryTimeString = PrefsHelper.getValue(getContext(), "CourseCard_entryTime", "string");
                    }
                } else {
                    // Cards in use but no setting, or a button hidden by config: visibility and
                    // the stored time stay as they were.
                    return;
                }
            } else {
                floatingButton.setVisibility(View.GONE);
                PrefsHelper.put(context, "recTimeCardEntryAt", "", "string");
                return;
            }
            PrefsHelper.put(context, "recTimeCardEntryAt", entryTimeString, "string");
            refreshTimeCard();
        } else if (isCardActive && AppConfig.timeCardSetting != null && !AppConfig.hideTimeCardButton) {
            // Without a usage answer, only an active course card can show the button.
            floatingButton.setVisibility(View.VISIBLE);
            String entryTimeString = PrefsHelper.getValue(getContext(), "CourseCard_entryTime", "string");
            PrefsHelper.put(context, "recTimeCardEntryAt", entryTimeString, "string");
            refreshTimeCard();
        }
    }

    /**
     * Runs on the main thread through handler message 1001, after loadBitmapFromUrl has stored the
     * downloaded bitmap. titleLogoImage is found only in layouts 1 to 3.
     */
    private void setBackgroundBitmap() {
        titleLogoImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Checks a saved key of the form month_day_minute against now. Month and day must match, and
     * the minute must match only when strictKeyMatch is set. Example: with month 11, day 2 and
     * minute 40 the expected key is 11_2_40, and 11_2_7 matches only without strictKeyMatch. The
     * key needs at least two parts, three when strict, or the indexing throws.
     */
    public static boolean matchesStoreKey(String key) {
        if (key == null) {
            return false;
        }
        String[] expectedParts = getMonthDayMinute().split("_");
        String[] keyParts = key.split("_");
        return expectedParts[0].equals(keyParts[0])
                && expectedParts[1].equals(keyParts[1])
                && (!strictKeyMatch || expectedParts[2].equals(keyParts[2]));
    }

    /**
     * Fetches the occupancy of stores with capacity limits. A 2xx answer saves a non-empty list,
     * tells a visible population page to refresh and records latestUpdateTime. Any HTTP answer
     * then chains checkStoreNotice and startTimer; a transport failure only logs, so the chain
     * stops there.
     */
    private void checkCurrentPopulation(){
        ApiClient.init();
        final API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "CheckCurrentPopulation");
        Call<ArrayList<StoreInfo>> call = api_command.CheckCurrentPopulation(AppConfig.appKey);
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
                            // An empty array keeps the lists saved earlier; only a non-empty one
                            // replaces them.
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
                    // Saved by formatNow as "yyyy/MM/dd HH:mm", and only for 2xx answers.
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
                // startTimer is guarded by isRefreshing, so the timer tick that ran this request
                // does not start a second timer.
                startTimer();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<StoreInfo>> call, @NonNull Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", "", "", t.getMessage());
            }
        });
    }

    /**
     * Acts on the first sighting that matches appUuid, beaconMajor and beaconMinor while active is
     * false. It sets active. If initialized, it then stops scanning, which unbinds and resets the
     * flags, and shows the pending card dialog or, when no cards are loaded yet, loads them first.
     * Otherwise only active is set, and later matches are ignored until a reset.
     */
    private void checkSpecialCode(String uuid, String major, String minor) {
        if (uuid.equals(appUuid)
                && major.equals(beaconMajor)
                && minor.equals(beaconMinor) && !active) {
            active = true;
            if (HomeFragment.initialized) {
                stopBeaconScan();
                // Right after start no card is loaded yet: they are loaded first, and
                // applyPassCardData shows the pending card view when they arrive.
                if (cardList.isEmpty()) {
                    pendingCardOnLoad = true;
                    loadCourseAccessList();
                    return;
                }
                showPendingCard();
            }
        }
    }

    /**
     * Loads the member's course bookings while the loading indicator shows. A 2xx answer, even one
     * without a body, reaches handleBookingList as a list, which then loads the pass cards. Error
     * and failure answers only log and hide the indicator.
     */
    private void loadCourseAccessList() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoading();
        }
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "GetCourseAccessListAPI");
        api_command.getCourseAccessList(AppConfig.appKey, AppConfig.memberToken).enqueue(new Callback<ArrayList<BannerItem>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<BannerItem>> call, @NonNull Response<ArrayList<BannerItem>> response) {
                // Detached while the answer was under way: the page is gone.
                if (getActivity() == null) {
                    return;
                }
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
                        AppLog.debug("FragmentHome", responseStr);
                    } else {
                        ArrayList<BannerItem> list = new ArrayList<>();
                        if (response.body() != null) {
                            list = response.body();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetCourseAccessListAPI", response.raw().request().url().toString(), String.valueOf(response.code()), "");
                        handleBookingList(list);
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
            public void onFailure(@NonNull Call<ArrayList<BannerItem>> call, @NonNull Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "GetCourseAccessListAPI", "", "", t.getMessage());
                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
                if (getActivity() != null)
                    ((MainActivity) getActivity()).hideLoading();
            }
        });
    }

    // keeps only the bookings that start today; a single match becomes the current order
    private boolean filterTodayCourses() {
        // Today's date is compared as plain text with the part of each start time before the first
        // space, so start times must begin with "yyyy-MM-dd", as getTodayString does.
        String today = getTodayString();
        if (courseItems != null) {
            courseItems.clear();
        }
        // A fresh list on each call, so the dialog only sees this call's matches.
        courseItems = new ArrayList<>();
        boolean found = false;
        // itemsT comes from the HomeAfterLogin answer and must be loaded before this runs.
        for (int i = 0; i < itemsT.size(); i++) {
            String startTime = itemsT.get(i).getStartTime();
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
        // Two or more matches leave orderId empty, so the caller opens the pending orders dialog
        // for a choice.
        orderId = courseItems.size() == 1 ? courseItems.get(0).getOrderId() : "";
        return found;
    }

    // Today's date as "yyyy-MM-dd", the date part of the bookings' start times.
    private String getTodayString() {
        return getTodayTime().split(" ")[0];
    }

    /**
     * Fetches the member info; a 2xx answer goes to showMemberInfo, which stores the account.
     */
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
                        AppLog.debug("FragmentHome", responseStr);
                    } else {
                        if (response.body() != null) {
                            try {
                                responseStr = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetMemberInfoAPI", response.raw().request().url().toString(), String.valueOf(response.code()), responseStr);
                        // The body may be null here; showMemberInfo ignores that case.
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
                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    // Stores the member's account as member_account, read by the QR codes, the in/out requests,
    // the account-status check and the ranger push; a null body (failed parse) is ignored.
    private void showMemberInfo(MemberInfo memberInfo) {
        if (memberInfo == null) {
            return;
        }
        AppLog.debug("FragmentHome", "member info : " + new Gson().toJson(memberInfo));
        PrefsHelper.put(context, "member_account", memberInfo.getAccount(), "string");
    }

    /**
     * Opens the forced account-info dialog 50 ms later when config demands complete info, the
     * dialog has not been shown yet and the answer says the info is incomplete. A null answer does
     * nothing.
     */
    private void checkAccountInfo(AccountStatusResponse status) {
        if (status != null) {
            status.getCode().intValue();
            boolean infoComplete = status.isInfoComplete();
            if (!AppConfig.accountInfoDialogShown && AppConfig.forceSetAccountInfo && !infoComplete) {
                // The Handler is created on the calling thread, the main thread for Retrofit
                // callbacks, so the dialog is shown there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ForceSetAccountInfoDialogFragment().show(getParentFragmentManager(), "ForceSetAccountInfoDialogFragment");
                    }
                }, 50L);
            }
        }
    }

    /**
     * Loads the signed-in home data: sign-in state, email, avatar, active days and the booking
     * list. Whatever the answer, the booking section is then styled, filled and shown or hidden.
     */
    private void loadHomeAfterLogin() {
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "HomeAfterLoginAPI");
        api_command.HomeAfterLogin(AppConfig.appKey).enqueue(new Callback<HomeInfo>() {
            @Override
            public void onResponse(@NonNull Call<HomeInfo> call, @NonNull Response<HomeInfo> response) {
                // Detached while the answer was under way: the page is gone.
                if (getActivity() == null) {
                    return;
                }
                // The old list is emptied and replaced. A failed answer therefore leaves an empty
                // list, which hides the booking title and list for a signed-in member.
                if (itemsT != null) {
                    itemsT.clear();
                }
                itemsT = new ArrayList<>();
                String responseStr = "";
                if (response.isSuccessful() && response.body() != null) {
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
                    // Layout type 1 shows no active-days number; types 2 and 3 also tint it with
                    // the theme colour.
                    if (layoutType != 1 && activeDaysNumText != null) {
                        if (layoutType != 2 && layoutType != 3) {
                            activeDaysNumText.setText(String.valueOf(body.getActiveDays()));
                        } else {
                            activeDaysNumText.setText(String.valueOf(body.getActiveDays()));
                            ViewUtils.applyThemeColor(activeDaysNumText, Color.parseColor(AppConfig.themeColor));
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
                    // applyBookingTheme reads this just below to choose between the subtitle and
                    // the empty hint.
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
                // applyBookingTheme runs first because, without a theme, it puts a fresh adapter
                // on the recycler; the icon and items below then go to whichever adapter is
                // current.
                applyBookingTheme();
                // Looks up a drawable named t<themeType>_nav_course by name; getIdentifier returns
                // 0 when no such drawable exists.
                int identifier = getResources().getIdentifier("t" + AppConfig.themeType + "_nav_course", "drawable", getContext().getPackageName());
                bookingAdapter.setIconRes(identifier);
                bookingAdapter.setItems(itemsT);
                String sessionId = PrefsHelper.getValue(getContext(), "sessionId", "string");
                if (sessionId != null) {
                    bookingTitleView.setVisibility(!itemsT.isEmpty() ? View.VISIBLE : View.GONE);
                    bookingRecycler.setVisibility(!itemsT.isEmpty() ? View.VISIBLE : View.GONE);
                    if (layoutType == 1 || layoutType == 2 || layoutType == 3) {
                        // In layout types 1 to 3, a single booking without an order id is shown
                        // without the see-all subtitle, whose space is kept by INVISIBLE.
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
                    if (layoutType == 0 || layoutType == 1 || layoutType == 2 || layoutType == 3) {
                        bookingSubtitleView.setVisibility(View.GONE);
                        accessHintText.setVisibility(View.GONE);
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

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private RecyclerView cardRecyclerView;
    FrameLayout contentFrame;
    ImageView overlayImage;
    View contentView;
    private LinearLayout containerLayout;
    private RecyclerView listRecyclerView;
    private int currentIndex = 0;

    private ArrayList<String> namesX;

    /**
     * End time of today's first booking, taken for course-card scans.
     */
    private String courseEndTime = "";
    private String courseId = "";

    /**
     * The current date-time from TimeUtils, sent as the device code of in/out requests.
     */
    private String deviceCode = "";

    /**
     * Loads the member's pass cards while the loading indicator shows. A 2xx answer stores the raw
     * JSON as passCardInfos for other screens and hands the body to applyPassCardData; other
     * answers only log.
     */
    private void loadPassCardInfo() {
        if (getActivity()!=null)
            ((MainActivity) getActivity()).showLoading();

        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "MyWalletWithPointTypeAPI");
        Call<PassCardResponse> call = api_command
                .PassCardInfo_v3(AppConfig.appKey, AppConfig.companyCode);
        call.enqueue(new Callback<PassCardResponse>() {
            @Override
            public void onResponse(Call<PassCardResponse> call, Response<PassCardResponse> response) {
                // Detached while the answer was under way: the page is gone.
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String responseErrorText = "";
                        try {
                            responseErrorText = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "MyWalletWithPointTypeAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                responseErrorText);

                        AppLog.error("FragmentHome", responseErrorText);

                    } else {
                        String responseString = "";
                        if (response.body() != null) {
                            try {
                                responseString = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        ApiClient.logResponse("FragmentHome", "Response", "MyWalletWithPointTypeAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                responseString);

                        String passCardInfoJson = new Gson().toJson(response.body());
                        PrefsHelper.put(getContext(), "passCardInfos", passCardInfoJson, "string");

                        applyPassCardData(response.body());
                    }
                } else if (!response.isSuccessful()) {
                    String errorJson = "";
                    if (response.errorBody() != null) {
                        try {
                            errorJson = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "MyWalletWithPointTypeAPI",
                            response.raw().request().url().toString(),
                            String.valueOf(response.code()),
                            errorJson);
                }

            }

            @Override
            public void onFailure(Call<PassCardResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "MyWalletWithPointTypeAPI", "",
                        "",
                        t.getMessage());
                AppLog.error("FragmentHome", "onFailure " + t.getMessage());
                if (getActivity() != null)
                    ((MainActivity) getActivity()).hideLoading();
            }
        });

    }

    /**
     * Empties the eight parallel store lists together, so they keep the same length.
     */
    private void clearCourseLists(){
        storeIds.clear();
        storeNames.clear();
        capacityLimitEnabled.clear();
        capacityLimits.clear();
        courseStatuses.clear();
        courseIds.clear();
        courseTypes.clear();
        courseLabels.clear();
    }

    /**
     * Sends a check-in (scanByType 0), entry (1), exit (2) or entry with check-in (11) for code,
     * using card scanId of kind scanByCardType; only these four values build a call. Nothing is
     * sent while offline. A success broadcasts setTimeCardInfoAction, updates the course-card
     * entry time and shows the success dialog 500 ms later. For 400, 401 and 403 the error code
     * picks the message; other errors show an overdraft or generic dialog.
     */
    private void scanCheckIn(int scanByType, String code, String scanId, String scanByCardType) {

        if (!NetworkUtils.isAvailable(getContext(), 0)) {
            return;
        }
        if (getActivity()!=null)
            ((MainActivity) getActivity()).showLoading();

        Call<SuccessInfo> call = null;

        String member_account = PrefsHelper.getValue(getContext(), "member_account", "string");

        String scanTypeText = "";

        // Captured now because the answer clears the static orderId before anything else.
        String orderNumber = orderId;

        // The card start date is cut to its date part with "/" separators for the -710013 message.
        String passcard_startDate = PrefsHelper.getValue(getContext(), "passcard_startDate", "string");
        if (TextUtils.isEmpty(passcard_startDate)){
            passcard_startDate = "";
        }
        else {
            passcard_startDate = toSlashDate(passcard_startDate);
        }

        if (scanByType==0) {
            scanTypeText = "NFC_CheckIn";
        } else if (scanByType==1) {
            scanTypeText = "NFC_In";
        } else if (scanByType==2) {
            scanTypeText = "NFC_Out";
        } else if (scanByType==11) {
            scanTypeText = "NFC_In_CheckIn";
        }

        final String scanType = scanTypeText;
        final String startDateFinal = passcard_startDate;

        // For a course card, the first of today's bookings supplies the entry time, end time and
        // course id. handleBookingList adds the COURSE entry only when it also fills beaconList.
        if (scanByCardType.equals("course")) {
            courseEntryTime = beaconList.get(0).getCheckInStartTime();
            courseEndTime = beaconList.get(0).getEndTime();
            courseId = beaconList.get(0).getCourseId();
        }

        // Taken from TimeUtils at send time, as the device code of in/out requests.
        deviceCode = TimeUtils.currentDateTime();

        ApiClient.logRequest("FragmentHome",
                scanType);

        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);

        actionType = "";
        switch (scanByType) {
            case 0:
                // Check-in names are attached only when present; otherwise null is sent.
                if (namesX != null && namesX.size() != 0) {
                    call = api_command.QRCodeCheckIn(
                            AppConfig.appKey,
                            new CheckInRequest(code, orderNumber, pageSize, namesX)
                    );
                } else {
                    call = api_command.QRCodeCheckIn(
                            AppConfig.appKey,
                            new CheckInRequest(code, orderNumber, pageSize, null)
                    );
                }
                actionType = "checkin";
                break;
            case 1:
                // Entry (1) and entry with check-in (11) send the same request with direction
                // entry; only actionType tells them apart for the success message.
                call = api_command.scanQRCodeInNOut(
                        AppConfig.appKey,
                        new InOutRequest(AppConfig.companyCode, scanByCardType, scanId, "entry", "app", "","",code, "",  "", member_account, courseEntryTime, courseEndTime, courseId, deviceCode, true)
                );
                actionType = "entry";
                break;
            case 2:
                call = api_command.scanQRCodeInNOut(
                        AppConfig.appKey,
                        new InOutRequest(AppConfig.companyCode, scanByCardType, scanId, "exit", "app", "","",code, "",  "", member_account, courseEntryTime, courseEndTime, courseId, deviceCode, true)
                );
                actionType = "exit";
                 break;
            case 11:
                call = api_command.scanQRCodeInNOut(
                        AppConfig.appKey,
                        new InOutRequest(AppConfig.companyCode, scanByCardType, scanId, "entry", "app", "","",code, "",  "", member_account, courseEntryTime, courseEndTime, courseId, deviceCode, true)
                );
                actionType = "entry_checkin";
                break;
            default:
                break;
        }

        call.enqueue(new Callback<SuccessInfo>() {
            private DialogListener dialogListener = new DialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onAction(Object item, Object target) {
                    View view = (TextView) target;
                    new ItemActionHandler(getContext(), (ItemData) item,
                            view.getTag(R.id.tag_first), view.getTag(R.id.tag_second));
                }
            };

            @Override
            public void onResponse(Call<SuccessInfo> call, final Response<SuccessInfo> response) {
                // Cleared on any answer, even after detach, so the next NFC check-in chooses an
                // order again.
                orderId = "";
                // Detached while the answer was under way: the page is gone.
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {

                    ((MainActivity) getActivity()).hideLoading();

                    if (response.errorBody() != null) {
                        String responseErrorText = "";
                        try {
                            responseErrorText = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", scanType,
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                responseErrorText);
                        AppLog.error("FragmentHome", responseErrorText);

                    } else if (response.errorBody() == null) {
                        // The receiver handles this with fetchPasscardUsing, refreshing the
                        // floating time card.
                        Intent intent = new Intent(setTimeCardInfoAction);
                        getContext().sendBroadcast(intent);

                        ApiClient.logResponse("FragmentHome", "Response", scanType,
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                "");

                        // A course card keeps its entry time on the device: entry stores the local
                        // time as CourseCard_entryTime, which isCourseCardActive and the floating
                        // button read, and exit clears it. Entry with check-in leaves it
                        // unchanged.
                        if (scanByCardType.equals("course")) {
                            if (actionType.equals("entry")) {
                                PrefsHelper.put(getContext(), "CourseCard_entryTime", TimeUtils.currentDateTime(), "string");
                            }
                            else if (actionType.equals("exit")) {
                                PrefsHelper.put(getContext(), "CourseCard_entryTime", "", "string");
                            }

                        }

                        // The success dialog appears 500 ms later and reads actionType at that
                        // moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSuccessMessage(response.body());
                            }
                        }, 500);
                        Intent intent1 = new Intent(setTimeCardInfoAction);
                        getContext().sendBroadcast(intent1);
                    }

                } else if (!response.isSuccessful()) {
                    String errorJson = null;
                    if (response.errorBody() != null) {
                        try {
                            errorJson = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse("FragmentHome", "Response", scanType,
                            response.raw().request().url().toString(),
                            String.valueOf(response.code()),
                            "");

                    ((MainActivity) getActivity()).hideLoading();

                    // These codes carry an ErrorInfo JSON body whose code picks the title and
                    // message. A missing or unparsable body makes the code lookup throw, and the
                    // FAILED dialog appears instead.
                    if (response.code() == 400 || response.code() == 401 || response.code() == 403 ) {

                        try {

                            Gson gson = new Gson();
                            ErrorInfo errorInfo = gson.fromJson(errorJson, ErrorInfo.class);

                            String title = "";
                            String message = "";
                            boolean showDialog = true;

                            int errorCode = errorInfo.getCode();

                            switch (errorCode) {

                                case -710012:
                                    title = getContext().getString(R.string.err_title_710012);
                                    message = getContext().getString(R.string.err_msg_710012);
                                    break;
                                case -710013:
                                    title = getContext().getString(R.string.err_title_710013);
                                    message = String.format(getContext().getString(R.string.err_msg_710013), startDateFinal);
                                    break;
                                case -710014:
                                    title = getContext().getString(R.string.err_title_710014);
                                    message = getContext().getString(R.string.err_msg_710014);
                                    break;
                                case -710015:
                                    title = getContext().getString(R.string.err_title_710015);
                                    message = getContext().getString(R.string.err_msg_710015);
                                    break;
                                case -710016:
                                    title = getContext().getString(R.string.err_title_710016);
                                    message = getContext().getString(R.string.err_msg_710016);
                                    break;
                                case -710017:
                                    title = getContext().getString(R.string.err_title_710017);
                                    message = getContext().getString(R.string.err_msg_710017);
                                    break;
                                // Overdraft: the stored remaining amount is shown without its
                                // sign, e.g. "-35" shows 35. It gets its own dialog with the
                                // balance-owing option, so the shared dialog below is skipped.
                                case -710018:
                                    String passcard_remainAmt = PrefsHelper.getValue(
                                            getContext(), "passcard_remainAmt", "string");

                                    int finalMoney = Math.abs(Integer.valueOf(passcard_remainAmt));
                                    title = getContext().getString(R.string.err_title_710018);
                                    message = String.format(getContext().getString(R.string.err_msg_710018), String.valueOf(finalMoney));
                                    showResultDialog("OVERDRAFT", "", title + "\n" + message);
                                    showDialog = false;
                                    break;
                                case -710019:
                                    title = getContext().getString(R.string.err_title_710019);
                                    message = getContext().getString(R.string.err_msg_710019);
                                    break;
                                // -710020 reuses the -710019 texts; -710021, -710023 and -710999
                                // use the default texts.
                                case -710020:
                                    title = getContext().getString(R.string.err_title_710019);
                                    message = getContext().getString(R.string.err_msg_710019);
                                    break;
                                case -710021:
                                    title = getContext().getString(R.string.err_title_default);
                                    message = getContext().getString(R.string.err_msg_default);
                                    break;
                                case -710023:
                                    title = getContext().getString(R.string.err_title_default);
                                    message = getContext().getString(R.string.err_msg_default);
                                    break;
                                case -710026:
                                    title = getContext().getString(R.string.err_title_710026);
                                    message = getContext().getString(R.string.err_msg_710026);
                                    break;
                                case -710027:
                                    title = getContext().getString(R.string.err_title_710027);
                                    message = getContext().getString(R.string.err_msg_710027);
                                    break;
                                case -710028:
                                    title = getContext().getString(R.string.err_title_710028);
                                    message = getContext().getString(R.string.err_msg_710028);
                                    break;
                                case -710029:
                                    title = getContext().getString(R.string.err_title_710029);
                                    message = getContext().getString(R.string.err_msg_710029);
                                    break;
                                case -710030:
                                    title = getContext().getString(R.string.err_title_710030);
                                    message = getContext().getString(R.string.err_msg_710030);
                                    break;
                                case -710999:
                                    title = getContext().getString(R.string.err_title_default);
                                    message = getContext().getString(R.string.err_msg_default);
                                    break;
                                case -720001:
                                    title = getContext().getString(R.string.err_title_720001);
                                    message = getContext().getString(R.string.err_msg_720001);
                                    break;
                                case -720002:
                                    title = getContext().getString(R.string.err_title_720002);
                                    message = getContext().getString(R.string.err_msg_720002);
                                    break;
                                case -720003:
                                    title = getContext().getString(R.string.err_title_720003);
                                    message = getContext().getString(R.string.err_msg_720003);
                                    break;
                                case -720004:
                                    title = getContext().getString(R.string.err_title_720004);
                                    message = getContext().getString(R.string.err_msg_720004);
                                    break;
                                default:
                                    title = getContext().getString(R.string.err_title_default);
                                    message = getContext().getString(R.string.err_msg_default);
                                    break;
                            }

                            // Error texts are shown in the SUCCESS style, whose confirm button
                            // also dismisses the sheet and calls onBackPressed.
                            if (showDialog) {
                                showResultDialog("SUCCESS", title, message);
                            }

                        }catch (Exception e) {
                            showResultDialog("FAILED", getString(R.string.custom_dialog_exception_title), getString(R.string.custom_dialog_exception_context));
                        }
                    } else {
                        // Any other status comes here. A check-in sent before any card was
                        // stored has no card type, and counts as no time card.
                        String passcard_type = PrefsHelper.getValue(
                                getContext(), "passcard_type", "string");
                        if (passcard_type == null) {
                            passcard_type = "";
                        }
                        //time type only
                        int passcard_remainAmt = -1;
                        if (passcard_type.equals("time")) {
                            String passcard_remainAmt_str = PrefsHelper.getValue(
                                    getContext(), "passcard_remainAmt", "string");
                            // With no stored amount the -1 stays: there is no overdraft to show.
                            if (!TextUtils.isEmpty(passcard_remainAmt_str)) {
                                passcard_remainAmt = Integer.valueOf(passcard_remainAmt_str);
                            }
                        }
                        // A 500 on a time card with a known remaining amount counts as an
                        // overdraft; anything else gets the generic error dialog.
                        if (response.code() == 500 &&
                                passcard_type.equals("time") &&
                                passcard_remainAmt != -1) {

                            int finalMoney = Math.abs(passcard_remainAmt);
                            String title = getContext().getString(R.string.err_title_710018);
                            String message = String.format(getContext().getString(R.string.err_msg_710018), String.valueOf(finalMoney));
                            showResultDialog("OVERDRAFT", "", title + "\n" + message);
                        } else {
                            new ErrorDialog(getContext(), dialogListener, false, false, null, 1);
                        }

                    }

                }
            }

            @Override
            public void onFailure(Call<SuccessInfo> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", scanType, "",
                        "",
                        t.getMessage());
                AppLog.error("FragmentHome", "onFailure " + t.getMessage());

                if (t instanceof SocketTimeoutException) {
                    // 連接超時exception
                    new ErrorDialog(getContext(), dialogListener, false, false, null, 2);
                } else {
                    // 未知exception
                    new ErrorDialog(getContext(), dialogListener, false, false, null, 1);
                }
                if (getActivity() != null)
                    ((MainActivity) getActivity()).hideLoading();
            }
        });
    }

    /**
     * Clears all eight promote lists together so none keeps entries from an earlier load.
     */
    private void clearPromoteLists(){
        targetIds.clear();
        targetNames.clear();
        targetDescs.clear();
        targetImageUrls.clear();
        promoteTypes.clear();
        activeCounts.clear();
        orderNums.clear();
        planAvailables.clear();
    }

    /**
     * Fetches the store's admission notice. Its flag, title and content go to preferences, where
     * refreshPopulation and onEntryTapped read them. The request and its answers are logged under
     * the occupancy request's name. Any answer that arrives while attached ends with
     * refreshPopulation.
     */
    private void checkStoreNotice() {

        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome",
                "CheckCurrentPopulation");
        Call<StoreNotice> call = api_command
                .CheckStoreNotice(AppConfig.appKey);

        call.enqueue(new Callback<StoreNotice>() {
            @Override
            public void onResponse(Call<StoreNotice> call, Response<StoreNotice> response) {
                // Detached while the answer was under way: the page is gone.
                if (getActivity() == null) {
                    return;
                }
                // Reset first, so an error or empty answer leaves the admission notice off.
                PrefsHelper.put(context, "storeNotice_isAdmissionNoticeEnabled", "false", "boolean");
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String responseErrorText = "";
                        try {
                            responseErrorText = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                responseErrorText);

                        AppLog.debug("FragmentHome", responseErrorText);
                    } else if (response.body() != null) {

                        String responseString = "";
                        if (response.body() != null) {
                            try {
                                responseString = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                responseString);

                        String isAdmissionNoticeEnabled = String.valueOf(response.body().isAdmissionNoticeEnabled());
                        String storeNoticeTitle = response.body().getTitle();
                        String storeNoticeContent = response.body().getContent();
                        PrefsHelper.put(getContext(), "storeNotice_isAdmissionNoticeEnabled", isAdmissionNoticeEnabled, "boolean");
                        PrefsHelper.put(getContext(), "storeNotice_Title", storeNoticeTitle, "string");
                        PrefsHelper.put(getContext(), "storeNotice_Content", storeNoticeContent, "string");

                    } else if (response.body() == null) {

                        AppLog.debug("FragmentHome", "response.body() == null");
                    }
                } else if (!response.isSuccessful()) {
                    String responseErrorText = "";
                    if (response.errorBody() != null) {
                        try {
                            responseErrorText = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation",
                            response.raw().request().url().toString(),
                            String.valueOf(response.code()),
                            responseErrorText);
                    String errorMessage = response.message().toString();
                    AppLog.debug("FragmentHome", errorMessage);
                }
                // Redraws the panel with the store lists saved by the occupancy answer that
                // started this request.
                refreshPopulation();
            }

            @Override
            public void onFailure(Call<StoreNotice> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", "",
                        "",
                        t.getMessage());

            }
        });
    }

    /**
     * Written by the download thread in loadBitmapFromUrl and read on the main thread in
     * setBackgroundBitmap after message 1001.
     */
    private static Bitmap bitmap;

    private ViewGroup bannerContainer2;
    private ImageView bannerImage;

    // Sends the current push id to the server
    private void updatePnId(){

        // The push id comes from SessionStore and is sent with the access token; the answer is
        // only logged.
        String pnId = SessionStore.getInstance().getPushId();

        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "updatePnId");
        Call<UpdatePnIdResponse> call = apiService.UserInfoPnId(AppConfig.accessToken,new PnIdRequest(pnId));
        call.enqueue(new Callback<UpdatePnIdResponse>() {

            @Override
            public void onResponse(Call<UpdatePnIdResponse> call ,Response<UpdatePnIdResponse> response) {
                String str="";
                if(response.isSuccessful()){
                    if(response.errorBody()!=null){
                        try {
                            str = response.errorBody().string();
                            ApiClient.logResponse("FragmentHome", "Response", "updatePnId",
                                    response.raw().request().url().toString(), String.valueOf(response.code()), str);

                            AppLog.error("FragmentHome", str);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ApiClient.logResponse("FragmentHome", "Response", "updatePnId",
                                    response.raw().request().url().toString(), String.valueOf(response.code()), str);

                            AppLog.error("FragmentHome", str);
                        }
                    }else {
                        if(response.body()!=null){
                            if(response.body()!=null){
                                try{
                                    str = new Gson().toJson(response.body());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("FragmentHome", "Response", "updatePnId",
                                    response.raw().request().url().toString(), String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", "Update PnId Success !! ");
                        }else{
                            AppLog.error("FragmentHome", "response.body() == null");
                        }
                    }
                }else {
                    if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                str = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "updatePnId",
                                response.raw().request().url().toString(), String.valueOf(response.code()), str);

                        // Every status code gets the same log line.
                        switch (response.code()) {
                            case 400:
                            case 401:
                            case 403:
                            default:
                                AppLog.debug("FragmentHome", "onFailure code = " + response.code());
                        }
                    } else {
                        AppLog.error("FragmentHome", response.body().toString());
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdatePnIdResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "updatePnId", "", "",
                        t.getMessage());

                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    private TextView activeDaysTextZone;

    private String todayTime = "";

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" in the default time zone into epoch milliseconds, and returns 0
     * when parsing fails. SimpleDateFormat is not thread-safe, and this static method builds its
     * own on each call.
     */
    public static long parseDateTime(String LastUpdateDate){

        DateFormat formatter;
        Date date = null;
        formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            date = formatter.parse(LastUpdateDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
        return 	date.getTime();
    }

    /**
     * Loads the slideshow banners. A 2xx answer restyles the banner section, replaces its items,
     * sizes the dot indicator to the item count, and hides both when there are none.
     */
    private void fetchBanners() {
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "BannerPictureAPI");
        Call<BannerPictureResponse> call = apiService.BannerPicture(AppConfig.accessToken);
        call.enqueue(new Callback<BannerPictureResponse>() {

            @Override
            public void onResponse(Call<BannerPictureResponse> call ,Response<BannerPictureResponse> response) {
                // Detached while the answer was under way: the page is gone.
                if (getActivity() == null) {
                    return;
                }
                String str="";
                if(response.isSuccessful()){
                    if(response.errorBody()!=null){
                        try {
                            str = response.errorBody().string();
                            ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", str);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", str);
                        }
                    }else {
                        if(response.errorBody()==null){
                            if(response.body()!=null){
                                try{
                                    str = new Gson().toJson(response.body());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            applyBannerTheme();
                            BannerPictureResponse bf = response.body();
                            ArrayList<banner.BannerItem> items = new ArrayList<>();
                            for (BannerPictureResponse.SlideshowBean item : bf.getSlideshow()) {
                                banner.BannerItem bannerItem = new banner.BannerItem();
                                bannerItem.setImageUrl(item.getPhoto().getUrl());
                                bannerItem.setImageName(item.getPhoto().getName());
                                bannerItem.setLinkUrl(item.getLinkURL());
                                items.add(bannerItem);
                            }
                            bannerStepAdapter.setCount(items.size());
                            bannerRecycler.setVisibility(!items.isEmpty() ? View.VISIBLE : View.GONE);
                            bannerContainer.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                            bannerAdapter.setItems(items);
                            // The duration arrives in seconds; e.g. 5 becomes an interval of 5000
                            // ms.
                            bannerAdapter.setInterval(bf.getDuration() * 1000);
                        }
                    }
                }else {
                    if(response.body()!=null){
                        try{
                            str = new Gson().toJson(response.body());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else {
                        if (response.errorBody() != null) {
                            try {
                                str = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI",
                            response.raw().request().url().toString(),String.valueOf(response.code()), str);
                }
            }
            @Override
            public void onFailure(Call<BannerPictureResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI", "", "",
                        t.getMessage());

                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    /**
     * Month and day without padding, e.g. month 3 and day 7 give "3/7".
     */
    public static String getMonthDay(){
        String monthDay;
        Calendar mCal = Calendar.getInstance();
        int month = mCal.get(Calendar.MONTH) + 1;
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        monthDay = String.valueOf(month)+"/"+String.valueOf(day);
        return monthDay;
    }

    /**
     * Despite the parameter names, callers pass AppConfig.companyId or AppConfig.storeId first and
     * the stored member_account second. A 2xx answer goes to checkAccountInfo, and 400, 401 and
     * 403 are logged as a new member.
     */
    private void checkAccountStatus(String memNo, String pnId) {
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "getAccountStatus_API");
        Call<AccountStatusResponse> call = apiService.getAccountStatus(memNo, pnId);
        call.enqueue(new Callback<AccountStatusResponse>() {

            @Override
            public void onResponse(Call<AccountStatusResponse> call ,Response<AccountStatusResponse> response) {
                String str="";
                if(response.isSuccessful()){
                    if(response.errorBody()!=null){
                        try {
                            str = response.errorBody().string();
                            ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", str);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", str);
                        }
                    }else {
                        if(response.body()!=null){
                            try{
                                str = new Gson().toJson(response.body());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API",
                                response.raw().request().url().toString(),String.valueOf(response.code()), str);

                        // The body is checked only inside checkAccountInfo.
                        AccountStatusResponse bf = response.body();
                        // The body is handed on even when it is null, so checkAccountInfo must
                        // accept null.
                        checkAccountInfo(bf);
                    }
                }else {
                    if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                str = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API",
                                response.raw().request().url().toString(),String.valueOf(response.code()), str);

                        switch (response.code()) {
                            case 400:
                            case 401:
                            case 403:
                                AppLog.info("FragmentHome", "新會員");
                                break;
                            default:
                                AppLog.info("FragmentHome", "onFailure code = " + response.code());
                                break;
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<AccountStatusResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API", "", "",
                        t.getMessage());

                AppLog.info("FragmentHome", "onFailure " + t.getMessage());
            }
        });

    }

    /**
     * Date part of "yyyy-MM-dd HH:mm:ss" with dots, giving "yyyy.MM.dd".
     */
    private String toDotDate(String dateStr) {
        return dateStr.split(" ")[0].replace("-", ".");
    }

    /**
     * Date part of "yyyy-MM-dd HH:mm:ss" with slashes, giving "yyyy/MM/dd".
     */
    private String toSlashDate(String dateStr){
        return dateStr.split(" ")[0].replace("-", "/");
    }

    private TextView bannerTextTwo;

    /**
     * Loads the promoted items. A 2xx answer, a null body included, goes to bindPromotes, which
     * hides the section for a null or empty list.
     */
    private void fetchPromoteInfo(){
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "InfoPromoteAPI");
        Call<ArrayList<InfoPromoteResponse.DataBean>> call = apiService.getPromoteInfo(AppConfig.accessToken);
        call.enqueue(new Callback<ArrayList<InfoPromoteResponse.DataBean>>() {

            @Override
            public void onResponse(Call<ArrayList<InfoPromoteResponse.DataBean>> call ,Response<ArrayList<InfoPromoteResponse.DataBean>> response) {
                String str="";
                if(response.isSuccessful()){
                    if(response.errorBody()!=null){
                        try {
                            str = response.errorBody().string();
                            ApiClient.logResponse("FragmentHome", "Response", "InfoPromoteAPI",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", str);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ApiClient.logResponse("FragmentHome", "Response", "InfoPromoteAPI",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", str);
                        }
                    }else {
                        if(response.errorBody()==null){
                            if(response.body()!=null){
                                try{
                                    str = new Gson().toJson(response.body());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("FragmentHome", "Response", "InfoPromoteAPI",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            bindPromotes(response.body());
                        }
                    }
                }else {
                    if(!response.isSuccessful()){
                        if(response.errorBody() != null){
                            try {
                                str = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "InfoPromoteAPI",
                                response.raw().request().url().toString(),String.valueOf(response.code()), str);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<InfoPromoteResponse.DataBean>> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "InfoPromoteAPI", "", "",
                        t.getMessage());

                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    /**
     * Now, formatted as "yyyy-MM-dd HH:mm:ss" with the Taiwan locale; getTodayString and the
     * ranger messages use it.
     */
    private String getTodayTime(){
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        return sdf.format(date);
    }

    /**
     * Fetches the ranger tokens and passes a 2xx list to sendRangerTokens, which sends one message
     * per token.
     */
    private void fetchFcmToken(){
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "getFCMToken");
        Call<ArrayList> call = apiService.getRangerToken(AppConfig.accessToken);
        call.enqueue(new Callback<ArrayList>() {
            @Override
            public void onResponse(Call<ArrayList> call, Response<ArrayList> response) {
                String str="";
                if(response.isSuccessful()){
                    if(response.errorBody()!=null){
                        try {
                            str = response.errorBody().string();
                            ApiClient.logResponse("FragmentHome", "Response", "getFCMToken",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", str);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ApiClient.logResponse("FragmentHome", "Response", "getFCMToken",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", str);
                        }
                    }else {
                        if(response.errorBody()==null){
                            if(response.body()!=null){
                                try{
                                    str = new Gson().toJson(response.body());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("FragmentHome", "Response", "getFCMToken",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            ArrayList rangerTokens = response.body();
                            sendRangerTokens(rangerTokens);
                        }
                    }
                }else {
                    if(!response.isSuccessful()){
                        if(response.errorBody() != null){
                            try {
                                str = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "getFCMToken",
                                response.raw().request().url().toString(),String.valueOf(response.code()), str);

                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "getFCMToken", "", "",
                        t.getMessage());

                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    /**
     * Month, day and minute joined by "_" without padding, e.g. month 12, day 31 and minute 5 give
     * "12_31_5"; matchesStoreKey compares keys against it.
     */
    public static String getMonthDayMinute(){
        String monthDayMinute;
        Calendar mCal = Calendar.getInstance();
        int month = mCal.get(Calendar.MONTH) + 1;
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        int minute = mCal.get(Calendar.MINUTE);
        monthDayMinute = String.valueOf(month)+"_"+String.valueOf(day)+"_"+String.valueOf(minute);
        return monthDayMinute;
    }

    /**
     * Now as "yyyy/MM/dd HH:mm", with month, day, hour and minute padded to two digits, e.g. month
     * 3 becomes "03".
     */
    public static String formatNow(){
        String year;
        String month;
        String day;
        String hour;
        String minute ;
        Calendar mCal = Calendar.getInstance();
        year = String.valueOf(mCal.get(Calendar.YEAR));
        month = String.valueOf(mCal.get(Calendar.MONTH) + 1);
        int m = Integer.valueOf(month);
        if(m < 10){
            month = "0"+month;
        }
        day = String.valueOf(mCal.get(Calendar.DAY_OF_MONTH));
        int d = Integer.valueOf(day);
        if(d < 10){
            day = "0"+day;
        }
        hour = String.valueOf(mCal.get(Calendar.HOUR_OF_DAY));
        int h = Integer.valueOf(hour);
        if(h < 10){
            hour = "0"+hour;
        }
        minute = String.valueOf(mCal.get(Calendar.MINUTE));
        int min = Integer.valueOf(minute);
        if(min < 10){
            minute = "0"+minute;
        }

        String date = year + "/" + month + "/" + day + " " + hour + ":" + minute;
        return date;
    }

    // Checks for a gift popup
    private void fetchGiftPopup(){
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "GiftAPI");
        // GiftPopupCallback receives this fragment together with the log name.
        apiService.GiftPopup(AppConfig.accessToken).enqueue(new GiftPopupCallback(this, "GiftAPI"));
    }

    /**
     * True when a course-card entry time is stored and TimeUtils does not consider it expired. An
     * expired time is cleared here as a side effect, so the card then counts as exited.
     */
    private boolean isCourseCardActive(){

        String time = PrefsHelper.getValue(getAppContext(), "CourseCard_entryTime", "string");
        if(TextUtils.isEmpty(time))
            return false;
        else{

            if(TimeUtils.isExpired(time)){
                PrefsHelper.put(getAppContext(), "CourseCard_entryTime", "", "string");
                return false;
            }else{
                return true;
            }
        }
    }

    /* Marks the gift popup as read */
    final void readGiftPopup(){

        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "GiftAPI");
        Call<Object> call = apiService.GiftPopupRead(AppConfig.accessToken);
        call.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call ,Response<Object> response) {
                String str="";
                if(response.isSuccessful()){
                    if(response.errorBody()!=null){
                        try {
                            str = response.errorBody().string();
                            ApiClient.logResponse("FragmentHome", "Response", "GiftAPI",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", str);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ApiClient.logResponse("FragmentHome", "Response", "GiftAPI",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);

                            AppLog.debug("FragmentHome", str);
                        }
                    }else {
                        if(response.errorBody()==null){
                            if(response.body()!=null){
                                try{
                                    str = new Gson().toJson(response.body());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("FragmentHome", "Response", "GiftAPI",
                                    response.raw().request().url().toString(),String.valueOf(response.code()), str);
                        }
                    }
                }else {
                    if(response.isSuccessful()){
                        return;
                    }
                    if(response.errorBody()!=null){
                        try {
                            str = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "GiftAPI",
                            response.raw().request().url().toString(),String.valueOf(response.code()), str);
                }
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "GiftAPI", "", "",
                        t.getMessage());

                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
                // A transport failure shows ErrorDialog type 0 with the application context.
                new ErrorDialog(getAppContext(), itemActionListener, false, false, null, 0);
            }
        });
    }

    /**
     * Three weighted LayoutParams for the occupancy row: full (weight 9), expanded (7.5) and
     * collapsed (0). A width of 0 lets the weights share out the row. The same instances are given
     * to several panels.
     */
    private void initLayoutParams() {
        fullLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 9f);
        expandedLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 7.5f);
        collapsedLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
    }

    /**
     * Sends one ranger message through FcmApiClient. The phone is "+886" plus characters 1 to 9 of
     * member_account, so the account needs at least 10 characters. The stored member name is
     * appended after the phone when present. The answer is only logged.
     */
    private void sendTokenToFcm(String rangerToken, String now) {
        // The key is the token without its first character, e.g. "xABC" gives "ABC".
        String key = rangerToken.substring(1, rangerToken.length());
        String topicTime = now;

        String memberNumber = memberNo;
        String accountOrg = PrefsHelper.getValue(context, "member_account", "string");
        String RealName = PrefsHelper.getValue(context, "member_name", "string");

        String phone;
        if(TextUtils.isEmpty(accountOrg)){
            phone = "";
        }else {
            // A ten-character account keeps characters 1 to 9 and drops the first.
            phone = "+886" + accountOrg.substring(1, 10);
        }

        String receiver;
        if(TextUtils.isEmpty(RealName)){
            receiver = phone;
        }else{
            receiver = phone + " " + RealName;
        }

        String ImagefileName = PrefsHelper.getValue(getAppContext(), "userinfo_photo", "string");
        String urlName = "查  詢";
        String ranger_balance = "";

        String topic = "app_userinfo";
        String title = urlName;
        String image = ranger_balance;

        AppLog.debug("FragmentHome", "    [FCM] sendTime : " + topicTime);

        FcmApiClient.init();
        API_command apiService = FcmApiClient.retrofit.create(API_command.class);
        FcmApiClient.logRequest("FragmentHome", "sendTokenToFCM");
        Call<Object> call = apiService.sendTokenToFCM(new FcmRequest(
                key,
                new RangerRequest(
                        memberNumber,
                        image,
                        topic,
                        title,
                        receiver,
                        topicTime,
                        topicTime,
                        ImagefileName
                )
        ));
        call.enqueue(new retrofit2.Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call ,Response<Object> response) {
                String str="";
                if(response.isSuccessful()){
                    if(response.errorBody()!=null){
                        try {
                            str = response.errorBody().string();
                            AppLog.debug("FragmentHome", str);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppLog.debug("FragmentHome", str);
                        }
                    }else {
                        if(response.body()!=null){
                            try{
                                str = new Gson().toJson(response.body());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    if(response.isSuccessful()){
                        return;
                    }
                    if(response.errorBody()!=null){
                        try {
                            str = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                FcmApiClient.logResponse("FragmentHome", "Response", "sendTokenToFCM",
                        response.raw().request().url().toString(),String.valueOf(response.code()), str);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                FcmApiClient.logResponse("FragmentHome", "Response", "sendTokenToFCM", "", "",
                        t.getMessage());

                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    /**
     * Opens the system NFC settings and closes the note.
     */
    private void onNfcSettingsClick(MessageDialog dialog, View view) {
        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        dialog.dismiss();
    }

    private static void onDismissClick(MessageDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Downloads and decodes the logo on a new thread into the static bitmap, then posts 1001 so
     * the main thread shows it. Exceptions are only logged, and no message is posted then.
     */
    public static void loadBitmapFromUrl(final URL url) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    handler.sendEmptyMessage(1001);

                } catch (Exception e) {
                    AppLog.error("FragmentHome", "GetURLBitmap exception : " + e.getMessage());
                }
            }
        }).start();
    }

    private ImageView bookingIcon;

    private TextView remainText;
    private TextView welcomeText;
    private TextView memberNameText;

    /**
     * Turns the course access answer into today's bookings. For each booking dated today, the
     * check-in start and end replace the class start and end when present, and
     * TimeUtils.isInTimeRange decides whether now falls inside. Bookings inside the window come
     * first in beaconList, and one COURSE entry stands for all of them in cardList2. Any non-null
     * list then leads to loadPassCardInfo.
     */
    private void handleBookingList(ArrayList<BannerItem> list) {
        if (list != null) {
            cardList2 = new ArrayList<>();
            // Bookings of an earlier load are not today's: only this list's are kept.
            beaconList = new ArrayList<>();
            if (list.size() != 0) {
                tapAndGoCount = 0;
                ArrayList<BannerItem> tapAndGoList = new ArrayList<>();
                ArrayList<BannerItem> cannotTapAndGoList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (TimeUtils.isToday(getContext(), list.get(i).getDate())) {
                        // Times are split on the space and then on the colon, so they need a "date
                        // HH:mm..." form.
                        String checkFirstTime = list.get(i).getStartTime().split(" ")[1].split(":")[0];
                        String second = list.get(i).getStartTime().split(" ")[1].split(":")[1];
                        String checkSecondTime = list.get(i).getEndTime().split(" ")[1].split(":")[0];
                        String last = list.get(i).getEndTime().split(" ")[1].split(":")[1];

                        // An empty check-in start or end stays empty, for the fallbacks below.
                        String checkT1 = TextUtils.isEmpty(list.get(i).getCheckInStartTime()) ? "" : list.get(i).getCheckInStartTime().split(" ")[1].split(":")[0] + ":" + list.get(i).getCheckInStartTime().split(" ")[1].split(":")[1];
                        String checkT2 = TextUtils.isEmpty(list.get(i).getCheckInEndTime()) ? "" : list.get(i).getCheckInEndTime().split(" ")[1].split(":")[0] + ":" + list.get(i).getCheckInEndTime().split(" ")[1].split(":")[1];
                        String startTime, endTime;
                        // Example: a class from 09:00 to 10:00 with a check-in start of 08:45 and
                        // no check-in end gives a window from 08:45 to 10:00.
                        if (TextUtils.isEmpty(checkT1) && TextUtils.isEmpty(checkT2)) {
                            startTime = list.get(i).getStartTime();
                            endTime = list.get(i).getEndTime();
                        } else if (!TextUtils.isEmpty(checkT1) && TextUtils.isEmpty(checkT2)) {
                            startTime = list.get(i).getCheckInStartTime();
                            endTime = list.get(i).getEndTime();
                        } else if (TextUtils.isEmpty(checkT1) && !TextUtils.isEmpty(checkT2)) {
                            startTime = list.get(i).getStartTime();
                            endTime = list.get(i).getCheckInEndTime();
                        } else {
                            startTime = list.get(i).getCheckInStartTime();
                            endTime = list.get(i).getCheckInEndTime();
                        }

                        boolean canTapAndGo = TimeUtils.isInTimeRange(getContext(), startTime, endTime);
                        BannerItem obj = new BannerItem();
                        obj.setDate(list.get(i).getDate());
                        obj.setCourseName(list.get(i).getCourseName());
                        obj.setCourseId(list.get(i).getCourseId());
                        obj.setCheckInStartTime(list.get(i).getCheckInStartTime());
                        obj.setCheckInEndTime(list.get(i).getCheckInEndTime());
                        obj.setStartTime(list.get(i).getStartTime());
                        obj.setEndTime(list.get(i).getEndTime());
                        obj.setBookingId(list.get(i).getBookingId());
                        obj.setCoachName(list.get(i).getCoachName());
                        obj.setRoomName(list.get(i).getRoomName());
                        if (canTapAndGo) {
                            tapAndGoList.add(obj);
                            tapAndGoCount++;
                        } else {
                            cannotTapAndGoList.add(obj);
                        }
                    }
                }

                // Bookings outside their window follow those inside it.
                for (int j = 0; j < cannotTapAndGoList.size(); j++) {
                    tapAndGoList.add(cannotTapAndGoList.get(j));
                }

                // All of today's bookings share one COURSE entry, named after the first booking.
                // beaconList holds them; with none today it stays empty.
                if (tapAndGoList.size() > 0) {
                    EntryRecord obj = new EntryRecord();
                    obj.setKind(EntryRecord.Kind.course);
                    obj.setCardStyle(EntryRecord.CardStyle.COURSE);
                    obj.setName(tapAndGoList.get(0).getCourseName());
                    cardList2.add(obj);
                    beaconList = tapAndGoList;
                }
            }
            loadPassCardInfo();
        }
    }

    /**
     * Formats a duration as HH:mm; hours are not capped and minutes are the remainder. E.g.
     * 7,500,000 ms gives 02:05 and 36,000,000 ms gives 10:00. A negative duration gives 00:00,
     * because neither part is then above zero.
     */
    private static String formatHourMinute(long millis) {
        long hour = millis / (60 * 60 * 1000);
        long minute = millis % (60 * 60 * 1000) / (60 * 1000);
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            if (hour >= 10) {
                sb.append(hour);
            } else {
                sb.append("0" + hour);
            }
        } else {
            sb.append("00");
        }
        sb.append(":");
        if (minute > 0) {
            if (minute >= 10) {
                sb.append(minute);
            } else {
                sb.append("0" + minute);
            }
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    /**
     * Turns the wallet answer into card entries after the COURSE entry and publishes them as
     * cardList. It then acts on a pending entry or exit, shows the pending card dialog for a
     * beacon match, or opens the pass-card or no-card screen. First it passes the member's
     * suspension and leave flags to the three card classes.
     */
    private void applyPassCardData(PassCardResponse response) {
        if (response != null) {
            CardModels.setSuspended(response.getMemberStatus().getSuspended());
            CardModels.setOnLeave(response.getMemberStatus().getOnLeave());

            PassCardAdapter.setSuspended(response.getMemberStatus().getSuspended());
            PassCardAdapter.setOnLeave(response.getMemberStatus().getOnLeave());
            PassCardAdapter2.setSuspended(response.getMemberStatus().getSuspended());
            PassCardAdapter2.setOnLeave(response.getMemberStatus().getOnLeave());

            for (PassCardResponse.Card item : response.getCards()) {
                EntryRecord obj = new EntryRecord();
                // Types other than unlimited, count and time leave the kind unset.
                switch (item.getType()) {
                    case "unlimited":
                        obj.setKind(EntryRecord.Kind.unlimited);
                        break;
                    case "count":
                        obj.setKind(EntryRecord.Kind.count);
                        break;
                    case "time":
                        obj.setKind(EntryRecord.Kind.time);
                        break;
                }

                obj.setName(item.getName());
                obj.setCardId(item.getCardId());
                obj.setDescription(item.getDescription());

                // Unlimited cards show their expiry date with dots. Other cards list the courses
                // they cover, joined with "、", e.g. A and B give "A、B".
                if (item.getType().equals("unlimited")) {
                    if (!TextUtils.isEmpty(item.getExpireDate())) {
                        String expiryDate = context.getString(R.string.timecount_card_unlimited);
                        expiryDate = String.format(expiryDate, toDotDate(item.getExpireDate()));
                        obj.setUsageText(expiryDate);
                    }
                } else {
                    if (item.getCourseNames().size() > 0) {
                        String text = "";
                        for (int j = 0; j < item.getCourseNames().size(); j++) {
                            text += item.getCourseNames().get(j).toString();
                            if (j != item.getCourseNames().size() - 1) {
                                text = text + "、";
                            }
                        }
                        String format = getContext().getString(R.string.timecount_card_timecard);
                        text = String.format(format, text);
                        obj.setUsageText(text);
                    }
                }

                obj.setTotalAmount(item.getTotalAmount());
                obj.setUsedAmount(item.getUsedAmount());
                obj.setRemainAmount(item.getRemainAmount());
                obj.setStartDate(item.getStartDate());
                obj.setEndDate(item.getEndDate());
                obj.setCountCardId(item.getCountCardId());
                obj.setTimeCardId(item.getTimeCardId());
                obj.setUnit(item.getUnit());
                obj.setStatus(item.getStatus());
                obj.setPurchaseDate(item.getPurchaseDate());

                if (!TextUtils.isEmpty(item.getStartDate())) {
                    Date date = DateFormatUtils.parse(item.getStartDate(), DateFormatUtils.PATTERN_DATE_TIME);
                    String entryTime = DateFormatUtils.format(date, DateFormatUtils.PATTERN_DATE);
                    String exitTime = DateFormatUtils.format(date, DateFormatUtils.PATTERN_MONTH) + "." + DateFormatUtils.format(date, DateFormatUtils.PATTERN_DAY);
                    obj.setStartDateText(entryTime);
                    obj.setStartMonthDay(exitTime);
                } else {
                    obj.setStartDateText("");
                    obj.setStartMonthDay("");
                }

                // The style name must be a CardStyle constant, and an empty one falls back to C.
                // The six colours must be parseable colour strings.
                obj.setCardStyle(!TextUtils.isEmpty(response.getStyle().getCardStyle()) ? EntryRecord.CardStyle.valueOf(response.getStyle().getCardStyle()) : (EntryRecord.CardStyle.C));
                obj.setBackgroundImage(response.getStyle().getBackgroundImage() != null ? response.getStyle().getBackgroundImage().getUrl() : null);

                obj.setTitleColor(Color.parseColor(response.getStyle().getTitleColor()));
                obj.setSubtitleColor(Color.parseColor(response.getStyle().getSubtitleColor()));
                obj.setContentColor(Color.parseColor(response.getStyle().getContentColor()));
                obj.setBackgroundColor(Color.parseColor(response.getStyle().getBackgroundColor()));
                obj.setLabelColor(Color.parseColor(response.getStyle().getLabelColor()));
                obj.setBorderColor(Color.parseColor(response.getStyle().getBorderColor()));
                cardList2.add(obj);
            }

            // cardList now refers to the same list object as cardList2.
            cardList = cardList2;

            if (isBusy) {
                isBusy = false;

                // No cards: a toast, and nothing is sent; isBusy is already cleared.
                if (cardList.size() == 0) {
                    Toast.makeText(getContext(), getString(R.string.txt_no_passcard), Toast.LENGTH_SHORT).show();
                    return;
                }

                int selectCardPos = -1;

                // Saved by findDefaultCardIndex when a tap-and-go entry picked a card, so the exit
                // leaves with the same card.
                String entry_cardid  = PrefsHelper.getValue(getContext(), "tapngo_entry_cardid", "string");
                if(!TextUtils.isEmpty(nfcMode)){
                    switch (nfcMode){
                        case "entry_nfc":
                            // A code scanned in the pass-card screens enters with the card they
                            // stored; only an NFC tap picks automatically.
                            if (fromPasscardScreens) {
                                selectCardPos = findStoredCardIndex(cardList);
                                break;
                            }
                            selectCardPos = findDefaultCardIndex(cardList);
                            break;
                        case "exit_nfc":
                            // The same for an exit; the saved entry card is still cleared.
                            if (fromPasscardScreens) {
                                selectCardPos = findStoredCardIndex(cardList);
                                PrefsHelper.put(getContext(), "tapngo_entry_cardid", "", "string");
                                break;
                            }
                            // An exit without a card from the pass-card screens first looks for
                            // the saved entry card. "course" matches the COURSE entry by kind
                            // name, and anything else matches a card by id. The saved value is
                            // cleared once read; with none saved, the default pick applies.
                            if (!TextUtils.isEmpty(entry_cardid)) {
                                if (entry_cardid.equals("course")) {
                                    for(int i = 0; i < cardList.size(); i++) {
                                        if(cardList.get(i).getType().name().equals("course")){
                                            selectCardPos = i;
                                            break;
                                        }
                                    }
                                } else {
                                    for(int i = 0; i < cardList.size(); i++) {
                                        if(cardList.get(i).getId().equals(entry_cardid)){
                                            selectCardPos = i;
                                            break;
                                        }
                                    }
                                }

                                PrefsHelper.put(getContext(), "tapngo_entry_cardid", "", "string");
                            } else {
                                selectCardPos = findDefaultCardIndex(cardList);
                            }
                            break;
                    }
                }

                // No card chosen: the pending card dialog lets the member pick one, and nfcMode is
                // passed to it.
                if (selectCardPos == -1) {
                    showPendingCard();
                    return;
                }

                String cardId = "";
                String kind = "";

                if (!TextUtils.isEmpty(nfcMode)) {
                    // Unlimited cards send their id, time cards their time-card id, and the COURSE
                    // entry an empty id with kind course.
                    if (cardList.get(selectCardPos).getType().toString().equals("unlimited")) {
                        cardId = cardList.get(selectCardPos).getId();
                        kind = "unlimited";
                    } else if (cardList.get(selectCardPos).getType().toString().equals("time")) {
                        cardId = cardList.get(selectCardPos).getTimeCardId();
                        kind = "time";
                        //計次卡取剩餘分鐘並存儲
                        DecimalFormat decimalFormat = new DecimalFormat("#.#");
                        // The remaining amount is stored with at most one decimal, e.g. 12.0 as
                        // "12" and 7.5 as "7.5"; the overdraft message reads it.
                        double remainTimes = cardList.get(selectCardPos).getRemainAmount();
                        PrefsHelper.put(getContext(), "passcard_remainAmt", decimalFormat.format(remainTimes), "string");
                    } else {
                        cardId = "";
                        kind = "course";
                    }

                    PrefsHelper.put(getContext(), "passcard_name", cardList.get(selectCardPos).getName(), "string");
                    // The answer handling reads the kind (a 500 on a time card is an overdraft).
                    PrefsHelper.put(getContext(), "passcard_type", kind, "string");

                    // entry_nfc sends scanByType 1, exit_nfc sends 2 and entry_checkin_nfc sends
                    // 11.
                    if (nfcMode.equals("entry_nfc")) {
                        scanCheckIn(1, expectedCodeParts, cardId, kind);
                    } else if (nfcMode.equals("exit_nfc")) {
                        scanCheckIn(2, expectedCodeParts, cardId, kind);
                    } else if (nfcMode.equals("entry_checkin_nfc")) {
                        scanCheckIn(11, expectedCodeParts, cardId, kind);
                    }
                }
                return;
            }

            // A beacon match waited for the cards: the pending card view lists them now.
            if (pendingCardOnLoad) {
                pendingCardOnLoad = false;
                showPendingCard();
                return;
            }

            // With no pending action, the pass-card screen opens with the cards and today's
            // bookings, or the no-card screen when both are empty.
            if (cardList.isEmpty() && beaconList.isEmpty()) {
                ((MainActivity) getActivity()).showNoPassCard();
            } else {
                ((MainActivity) getActivity()).showPassCards("", 1, cardList, beaconList, true);
            }
        }
    }

    /**
     * Registers one receiver for all home actions, only while the field is null.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. onReceive runs on the main
     * thread and dispatches by action.
     */
    private void registerActionReceiver() {
        if (this.receiver == null) {
            AppLog.debug("FragmentHome", "registerBroadcastReceiver()");

            this.receiver = new BroadcastReceiver() {
                @Override // android.content.BroadcastReceiver
                public void onReceive(Context arg0, Intent arg1) {
                    AppLog.debug("FragmentHome", "[Receive MSG] : " + arg1.getAction());

                    if (arg1.getAction().equals(HomeFragment.passCardInfosAction)) {
                        // The course access list is reloaded 600 ms after the broadcast.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadCourseAccessList();
                            }
                        }, 600);
                    } else if (arg1.getAction().equals((HomeFragment.refreshMainPagePopulationDataAction))) {
                        // Update listFocus focus
                        courseLabels = PrefsHelper.getList(getContext(), "listFocus");
                        refreshPopulation();
                    } else if (arg1.getAction().equals(HomeFragment.updatePageHeightAction)) {
                        if (AppConfig.homePageType == 1 || AppConfig.homePageType == 2 || AppConfig.homePageType == 3) {
                            int height = AppConfig.homePageHeight;
                            RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                            tabSpaceLayout.setLayoutParams(rr);
                        }
                    } else if (arg1.getAction().equals(HomeFragment.changePageToCourseInfoAction)) {
                        ((MainActivity) getActivity()).showCourseInfo();
                    } else if (arg1.getAction().equals((HomeFragment.entryCourseInfoAction))) {
                        AppConfig.bookingFlag = false;
                        String bookingOrderId = PrefsHelper.getValue(getContext(), "mBookingOrderID", "string");
                        ((MainActivity) getActivity()).showBookingInfo(bookingOrderId);
                    } else if (arg1.getAction().equals((HomeFragment.entryBarcodeAction))) {
                        selectCurrentCard();
                        HomeFragment.this.onEntryTapped();
                    } else if (arg1.getAction().equals(HomeFragment.setTimeCardInfoAction)) {
                        fetchPasscardUsing();
                    } else if (arg1.getAction().equals(HomeFragment.entryByNfcAction)) {
                        String gateId = arg1.getStringExtra("gateID");
                        if (TextUtils.isEmpty(gateId)) {
                            return;
                        }
                        // isBusy and nfcMode make the following card load act on the tap instead
                        // of only showing the cards.
                        isBusy = true;
                        nfcMode = "entry_nfc";
                        expectedCodeParts = gateId;
                        fromPasscardScreens = arg1.getBooleanExtra("fromPasscardScreens", false);
                        loadCourseAccessList();
                    } else if (arg1.getAction().equals(HomeFragment.exitByNfcAction)) {
                        String gateId = arg1.getStringExtra("gateID");
                        if (TextUtils.isEmpty(gateId)) {
                            return;
                        }
                        isBusy = true;
                        nfcMode = "exit_nfc";
                        expectedCodeParts = gateId;
                        fromPasscardScreens = arg1.getBooleanExtra("fromPasscardScreens", false);
                        loadCourseAccessList();
                    } else if (arg1.getAction().equals(HomeFragment.checkInByNfcAction)) {
                        String memberNumber = arg1.getStringExtra("storeID");
                        if (TextUtils.isEmpty(memberNumber)) {
                            return;
                        }
                        // An order that is already chosen is checked in directly.
                        if (!TextUtils.isEmpty(orderId)) {
                            isBusy = true;
                            nfcMode = "checkin";
                            memberNo = memberNumber;
                            scanCheckIn(0, memberNo, "", "");
                        } else {
                            boolean hasOrder = filterTodayCourses();
                            if (!hasOrder) {
                                Toast.makeText(getContext(), getString(R.string.today_no_booking), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            isBusy = true;
                            nfcMode = "checkin";
                            memberNo = memberNumber;

                            // Without a session nothing is sent.
                            String tokenId = PrefsHelper.getValue(getContext(), "sessionId", "string");
                            if(tokenId == null) {
                                return;
                            }

                            // Several of today's bookings: the member picks one in the pending
                            // orders dialog. Exactly one: the check-in is sent now.
                            if (TextUtils.isEmpty(orderId)) {
                                showPendingOrders();
                            } else {
                                scanCheckIn(0, memberNo, "", "");
                            }
                        }
                    } else if (arg1.getAction().equals(HomeFragment.checkInAction)) {
                        scanCheckIn(0, memberNo, "", "");
                    } else if (arg1.getAction().equals(HomeFragment.searchUserInfoByNfcAction)) {
                        Toast.makeText(getContext(), getString(R.string.request_find_user), Toast.LENGTH_SHORT).show();
                        String memberNumber = arg1.getStringExtra("storeID");
                        if (TextUtils.isEmpty(memberNumber)) {
                            return;
                        }
                        HomeFragment.memberNo = memberNumber;
                        fetchFcmToken();
                    } else if (arg1.getAction().equals(HomeFragment.entryCheckInByNfcAction)) {
                        String gateId = arg1.getStringExtra("gateID");
                        String memberNumber = arg1.getStringExtra("storeID");
                        if (TextUtils.isEmpty(gateId)) {
                            return;
                        }
                        isBusy = true;
                        nfcMode = "entry_checkin_nfc";
                        expectedCodeParts = gateId;
                        memberNo = memberNumber;
                        loadCourseAccessList();
                    } else if (arg1.getAction().equals(HomeFragment.closeNfcAction)) {
                        AppConfig.isNfcClosed = true;
                    } else if (arg1.getAction().equals(HomeFragment.checkAccountStatusAction)) {
                        if (TextUtils.isEmpty(AppConfig.memberToken)) {
                            return;
                        }

                        // The stored member account is passed as the second argument of the status
                        // check.
                        String phone = PrefsHelper.getValue(getContext(), "member_account", "string");
                        if (!TextUtils.isEmpty(phone)) {
                            checkAccountStatus(AppConfig.companyId, phone);
                        }
                    }
                }
            };

            // The filter lists every action handled above; an action left out here would not reach
            // onReceive.
            IntentFilter filter = new IntentFilter();
            filter.addAction(passCardInfosAction);
            filter.addAction(HomeFragment.refreshMainPagePopulationDataAction);
            filter.addAction(HomeFragment.updatePageHeightAction);
            filter.addAction(HomeFragment.changePageToCourseInfoAction);
            filter.addAction(HomeFragment.entryCourseInfoAction);
            filter.addAction(HomeFragment.entryBarcodeAction);
            filter.addAction(HomeFragment.setTimeCardInfoAction);
            filter.addAction(HomeFragment.entryByNfcAction);
            filter.addAction(HomeFragment.exitByNfcAction);
            filter.addAction(HomeFragment.checkInByNfcAction);
            filter.addAction(HomeFragment.checkInAction);
            filter.addAction(HomeFragment.searchUserInfoByNfcAction);
            filter.addAction(HomeFragment.entryCheckInByNfcAction);
            filter.addAction(HomeFragment.closeNfcAction);
            filter.addAction(HomeFragment.checkAccountStatusAction);
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Hides the siteType 1 function items so that applyLayoutVisibility can then show only those
     * the mode needs.
     */
    private void hideAllSections() {

        contentLayout2.setVisibility(View.GONE);

        checkAllItem.setVisibility(View.GONE);
        introTeacher1Item.setVisibility(View.GONE);

        bookingLayout.setVisibility(View.GONE);

        actionBarLayout.setVisibility(View.GONE);
        courseLayout.setVisibility(View.GONE);

        bottomLayout.setVisibility(View.GONE);

    }
    /**
     * Hides the text buttons that siteTypes 2 and 3 use, for the same step in
     * applyLayoutVisibility.
     */
    private void hideCourseSections() {

        contentLayout2.setVisibility(View.GONE);

        entryInfoText.setVisibility(View.GONE);
        introTeacher1Text.setVisibility(View.GONE);
        bannerTextTwo.setVisibility(View.GONE);
        checkAllText.setVisibility(View.GONE);
        entryText.setVisibility(View.GONE);
        introTeacher2Text.setVisibility(View.GONE);
    }

    /**
     * The card the pass-card screens stored: the first of the kind in passcard_type, for unlimited
     * and time cards the one whose id is passcard_id, matched as selectCurrentCard matches it
     * (getId, getTimeCardId). Returns -1 when none matches.
     */
    private int findStoredCardIndex(ArrayList<CardModels.EntryRecord> cardList) {
        String type = PrefsHelper.getValue(getContext(), "passcard_type", "string");
        String id = PrefsHelper.getValue(getContext(), "passcard_id", "string");
        for (int i = 0; i < cardList.size(); i++) {
            String kind = cardList.get(i).getType().toString();
            if (!kind.equals(type)) {
                continue;
            }
            if (kind.equals("unlimited")) {
                if (TextUtils.equals(cardList.get(i).getId(), id)) {
                    return i;
                }
            } else if (kind.equals("time")) {
                if (TextUtils.equals(cardList.get(i).getTimeCardId(), id)) {
                    return i;
                }
            } else {
                // Kinds other than unlimited and time, such as course, match on kind alone.
                return i;
            }
        }
        return -1;
    }

    // Returns the index of the card to preselect, or -1 when none should be.
    private int findDefaultCardIndex(ArrayList<CardModels.EntryRecord> cardList) {
        int index = -1;

        // One card: it is chosen if it is an unlimited card valid now, a time card with something
        // left, or the COURSE entry.
        if (cardList.size() == 1) {
            String cardstatustype = cardList.get(0).getType().toString();
            if (cardstatustype.equals("unlimited") && cardList.get(0).isValidNow()) {
                index = 0;
            } else if ((cardstatustype.equals("time") && cardList.get(0).getRemainAmount() > 0.00) || (cardstatustype.equals("course"))) {
                index = 0;
            }
        } else if (cardList.size() == 2) {
            // Two cards: they are counted by kind, with unlimited cards split into valid-now and
            // expired and time cards counted only with something left; the combination then
            // decides.
            int unlimitedCardCount = 0;
            int unlimitedExpiredCardCount = 0;
            int courseCardCount = 0;
            int timeCardCount = 0;
            int validNowIndex = 0;
            int timeCardIndex = 0;
            int courseCardIndex = 0;

            for (int i = 0; i < cardList.size(); i++) {
                String cardStatusType = cardList.get(i).getType().toString();
                if (cardStatusType.equals("unlimited") && cardList.get(i).isValidNow()) {
                    unlimitedCardCount += 1;
                    validNowIndex = i;
                } else if (cardStatusType.equals("unlimited") && !cardList.get(i).isValidNow()) {
                    unlimitedExpiredCardCount += 1;
                } else if (cardStatusType.equals("time") && cardList.get(i).getRemainAmount() > 0.0) {
                    timeCardCount += 1;
                    timeCardIndex = i;
                } else if (cardStatusType.equals("course")) {
                    courseCardCount += 1;
                    courseCardIndex = i;
                }
            }

            // Two valid unlimited cards are ambiguous, so none is chosen.
            if (unlimitedCardCount == 2) {
                index = -1;

            } else if ((unlimitedCardCount == 1 && timeCardCount == 1) || (unlimitedCardCount == 1 && courseCardCount == 0 && timeCardCount == 0 && unlimitedExpiredCardCount == 0) ||
                    (unlimitedCardCount == 1 && courseCardCount == 1 && timeCardCount == 0 && unlimitedExpiredCardCount == 0)) {
                // A valid unlimited card wins against a usable time card, against a card that
                // counts for nothing, and against the COURSE entry.
                index = validNowIndex;
            } else if (unlimitedCardCount == 1 && courseCardCount == 0 && timeCardCount == 0 && unlimitedExpiredCardCount == 1) {
                // A valid unlimited card with an expired one: none is chosen.
                index = -1;
            } else if (unlimitedCardCount == 0 && courseCardCount == 0 && timeCardCount == 1 && unlimitedExpiredCardCount == 1) {
                // An expired unlimited card with a usable time card: the time card.
                index = timeCardIndex;
            } else if (unlimitedCardCount == 0 && courseCardCount == 0 && timeCardCount == 0 && unlimitedExpiredCardCount == 1) {
                // An expired unlimited card with a card that counts for nothing: none is chosen.
                index = -1;
            } else if (unlimitedCardCount == 0 && courseCardCount == 1 && timeCardCount == 0 && unlimitedExpiredCardCount == 1) {
                // An expired unlimited card with the COURSE entry: the COURSE entry, but only when
                // a booking is inside its check-in window.
                if (tapAndGoCount > 0) {
                    index = courseCardIndex;
                } else {
                    index = -1;
                }
            } else if (unlimitedCardCount == 0 && courseCardCount == 1 && timeCardCount == 1 && unlimitedExpiredCardCount == 0) {
                // The COURSE entry with a usable time card: the COURSE entry when a booking is
                // inside its window, otherwise the time card. The choice is saved as
                // tapngo_entry_cardid for the matching exit.
                if (tapAndGoCount > 0) {
                    index = courseCardIndex;
                    PrefsHelper.put(getContext(), "tapngo_entry_cardid", "course", "string");
                } else {
                    index = timeCardIndex;
                    PrefsHelper.put(getContext(), "tapngo_entry_cardid", cardList.get(timeCardIndex).getId(), "string");
                }
            } else if (unlimitedCardCount == 0 && courseCardCount == 1 && timeCardCount == 0 && unlimitedExpiredCardCount == 0) {
                // The COURSE entry next to a card that counts for nothing: chosen only when a
                // booking is inside its window, and saved for the exit.
                if (tapAndGoCount > 0) {
                    index = courseCardIndex;
                    PrefsHelper.put(getContext(), "tapngo_entry_cardid", "course", "string");
                } else {
                    index = -1;
                }
            }
        } else if (cardList.size() >= 3) {
            // Three or more cards: only one valid unlimited card, no expired one and the COURSE
            // entry, with at most one usable time card, selects that unlimited card; any other mix
            // chooses none.
            int unlimitedCardCountMulti = 0;
            int unlimitedExpiredCardCountMulti = 0;
            int courseCardCountMulti = 0;
            int timeCardCountMulti = 0;
            int validNowIndexMulti = 0;

            for (int i = 0; i < cardList.size(); i++) {
                String cardStatusType = cardList.get(i).getType().toString();
                if (cardStatusType.equals("unlimited") && cardList.get(i).isValidNow()) {
                    unlimitedCardCountMulti += 1;
                    validNowIndexMulti = i;
                } else if (cardStatusType.equals("unlimited") && !cardList.get(i).isValidNow()) {
                    unlimitedExpiredCardCountMulti += 1;
                } else if (cardStatusType.equals("time") && cardList.get(i).getRemainAmount() > 0.0) {
                    timeCardCountMulti += 1;
                } else if (cardStatusType.equals("course")) {
                    courseCardCountMulti += 1;
                }
            }

            if (unlimitedCardCountMulti == 1 && unlimitedExpiredCardCountMulti == 0 && courseCardCountMulti == 1 && timeCardCountMulti == 1) {
                index = validNowIndexMulti;
            } else if (unlimitedCardCountMulti == 1 && unlimitedExpiredCardCountMulti == 0 && courseCardCountMulti == 1 && timeCardCountMulti == 0) {
                index = validNowIndexMulti;
            }
        }
        return index;
    }

    /**
     * Writes the occupancy answer into the parallel lists and saves each list under its own
     * preferences key, from listStoreId to listFocus. The focus flag compares each store id with
     * store_focusID.
     */
    private void saveStoreList(ArrayList<StoreInfo> storeList) {
        clearCourseLists();

        // A null list leaves the lists empty after the clear above, and nothing is saved.
        if (storeList != null) {
            String focusStoreId = PrefsHelper.getValue(getContext(), "store_focusID", "string");
            for (int i = 0; i < storeList.size(); i++) {
                String storeId = storeList.get(i).getStoreId();
                String storeName = storeList.get(i).getStoreName();
                Boolean capacityLimitEnabled = storeList.get(i).getCapacityLimitEnabled();
                int capacityLimit = storeList.get(i).getCapacityLimit();
                int total = storeList.get(i).getTotal();
                int orangeThreshold = storeList.get(i).getOrangeThreshold();
                int redThreshold = storeList.get(i).getRedThreshold();

                storeIds.add(storeId);
                storeNames.add(storeName);
                this.capacityLimitEnabled.add(String.valueOf(capacityLimitEnabled));
                this.capacityLimits.add(String.valueOf(capacityLimit));
                courseStatuses.add(String.valueOf(total));
                courseIds.add(String.valueOf(orangeThreshold));
                courseTypes.add(String.valueOf(redThreshold));

                if (storeId.equals(focusStoreId)) {
                    courseLabels.add("1");
                } else {
                    courseLabels.add("0");
                }
            }

            PrefsHelper.saveList(getContext(), "listStoreId", storeIds);
            PrefsHelper.saveList(getContext(), "listStoreName", storeNames);
            PrefsHelper.saveList(getContext(), "listCapacityLimitEnabled", this.capacityLimitEnabled);
            PrefsHelper.saveList(getContext(), "listCapacityLimit", this.capacityLimits);
            PrefsHelper.saveList(getContext(), "listTotal", courseStatuses);
            PrefsHelper.saveList(getContext(), "listOrangeThreshold", courseIds);
            PrefsHelper.saveList(getContext(), "listRedThreshold", courseTypes);
            PrefsHelper.saveList(getContext(), "listFocus", courseLabels);
        }
    }

    /**
     * Acts on the button of the most recently created view.
     */
    public static void hideFab() {
        floatingButton.setVisibility(View.GONE);
    }

    /**
     * Copies the primary and secondary settings into AppConfig; null is ignored.
     */
    private void applyConfig(SettingsData settingsData) {
        if (settingsData != null) {
            AppConfig.primarySetting = settingsData.getPrimarySetting();
            AppConfig.secondarySetting = settingsData.getSecondarySetting();
        }
    }

    /**
     * Offers the system NFC settings, or cancel, when NFC is switched off.
     */
    private void showNfcNote() {
        MessageDialog dlg = new MessageDialog();

        String title = context.getResources().getString(R.string.nfc_note_title);
        String content = context.getResources().getString(R.string.nfc_note_content);
        String note = context.getResources().getString(R.string.nfc_note_set);
        String cancel = context.getResources().getString(R.string.default_text_cancel);

        dlg.setTitleText(title);
        dlg.setMessageText(content);
        dlg.setPositiveText(note);
        dlg.setNegativeText(cancel);
        dlg.setPositiveClickListener(v -> onNfcSettingsClick(dlg, v));
        dlg.setNegativeClickListener(v -> onDismissClick(dlg, v));
        dlg.show(getChildFragmentManager(), "FragmentHome");
    }

    private LinearLayout populationLayout, gridAdapter, type2Layout, type3Layout;
    private LinearLayout.LayoutParams fullLayoutParams;

    /**
     * Chooses displayMode from the store count, the admission notice flag and
     * AppConfig.isEntryMode, and picks the store whose numbers to show; then it draws. Front-desk
     * types 1 to 3 use applyLayoutVisibility and the function-zone counter, while other types
     * arrange the occupancy row panels by weight.
     */
    private void refreshPopulation() {
        // ---------------------------------------------------------
        // 重設變數與邏輯判斷
        // ---------------------------------------------------------
        displayMode = 0;
        int txtColor = Color.parseColor(AppConfig.themeColor); //文字色

        // 管理前台 (1,2,3) 不使用這些元件
        if (!(AppConfig.frontDeskType == 1 || AppConfig.frontDeskType == 2 || AppConfig.frontDeskType == 3)) {
            // These views exist only outside front-desk types 1 to 3, so they are looked up here
            // on each call.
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

        // saveStoreList fills the lists together, so the size of this one is the store count.
        int searchHowManyShops = capacityLimitEnabled.size();
        // Boolean.valueOf gives false for a missing flag.
        Boolean isCapacityLimitEnabled = Boolean.valueOf(PrefsHelper.getValue(getContext(),"storeNotice_isAdmissionNoticeEnabled","boolean"));
        String var_storesList_custmerOrderID = PrefsHelper.getValue(getContext(),"store_focusID","string");
        String var_storesList_latestID = PrefsHelper.getValue(getContext(),"store_LatestEntryID","string" );
        AppLog.debug("FragmentHome", "關注店家     : " + var_storesList_custmerOrderID);
        AppLog.debug("FragmentHome", "最後進場店家  : " + var_storesList_latestID);

        // 定義變數裝目標資料
        String targetName = "";
        int targetNow = 0, targetTotal = 0, targetRed = 0, targetOrange = 0;

        // Zero stores give mode 0 or 1 whatever isEntryMode says, because these two branches are
        // tested first.
        if(searchHowManyShops == 0 && !isCapacityLimitEnabled){
            displayMode = 0;
        }else if(searchHowManyShops == 0 && isCapacityLimitEnabled){
            displayMode = 1;
        }else if(searchHowManyShops >0 && isCapacityLimitEnabled && !AppConfig.isEntryMode){
            // Outside entry mode the first store is shown: mode 2 with the admission notice, 3
            // without.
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
            // Entry mode with the notice: a single store gives 6. With more stores, the focus
            // store and then the last-entered store give 6, and no match gives 4. Without a focus
            // store, only a signed-in member's last-entered store can give 6.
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

                        boolean isStoreMatchNotEnabled = false;

                        for (int i = 0; i < storeIds.size(); i++) {
                            if (var_storesList_custmerOrderID.equals(storeIds.get(i))) {
                                targetName = storeNames.get(i);
                                targetNow  = Integer.valueOf(courseStatuses.get(i));
                                targetTotal= Integer.valueOf(capacityLimits.get(i));
                                targetOrange = Integer.valueOf(courseIds.get(i));
                                targetRed  = Integer.valueOf(courseTypes.get(i));
                                isStoreMatchNotEnabled = true;
                                AppLog.debug("FragmentHome", "  -> 找到關注店家 : " + targetName);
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
                                        AppLog.debug("FragmentHome", "  -> 找到最後進場店家 : " + targetName);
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
                                        AppLog.debug("FragmentHome", "  -> 找到最後進場店家 : " + targetName);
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
                    // The same search without the notice: a found store gives 7, and no store
                    // gives 5.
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
                                AppLog.debug("FragmentHome", "  -> 找到關注店家 : " + targetName);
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
                                        AppLog.debug("FragmentHome", "  -> 找到最後進場店家 : " + targetName);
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
                                        AppLog.debug("FragmentHome", "  -> 找到最後進場店家 : " + targetName);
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
            // Mode 0 has no stores and no notice, so outside front-desk types the panel is hidden.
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
                // Mode 1: only the Type1 panel, at full weight, and the other panels collapse.
                populationLayout.setVisibility(View.VISIBLE);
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
                    countNowInfoText.setText(String.valueOf(targetNow));
                    countTotalInfoText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if (targetNow >= targetRed && targetRed != -1) {
                        // Red when the count reaches the red threshold, else orange at the orange
                        // threshold; -1 switches a threshold off. E.g. 45 people with orange 40
                        // and red 50 show orange.
                        countNowInfoText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowInfoText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowInfoText.setTextColor(Color.parseColor(AppConfig.contentTextColor));
                    }
                    return;
                }else{
                    // Mode 2: the store panel at 7.5 weight beside the entry-info button, with the
                    // chosen store's count and limit.
                    populationLayout.setVisibility(View.VISIBLE);
                    gridAdapter.setLayoutParams(collapsedLayoutParams);
                    type2Layout.setLayoutParams(expandedLayoutParams);
                    type2Layout.setOnClickListener(onMenuClickListener);
                    storeNameText.setText(targetName);
                    countNowText.setText(String.valueOf(targetNow));
                    countTotalText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if(targetNow >= targetRed && targetRed != -1)  {
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    }else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF9100));
                    }else{
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_textView_content));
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
                        countNowInfoText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowInfoText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowInfoText.setTextColor(Color.parseColor(AppConfig.contentTextColor));
                    }
                    return;
                }else{
                    // Mode 3: the store panel at full weight with the generic population title and
                    // no entry-info button.
                    populationLayout.setVisibility(View.VISIBLE);
                    gridAdapter.setLayoutParams(collapsedLayoutParams);
                    type2Layout.setLayoutParams(fullLayoutParams);
                    type2Layout.setOnClickListener(onMenuClickListener);
                    storeNameText.setText(R.string.fragment_entry_info_check_population_title);
                    countNowText.setText(String.valueOf(targetNow));
                    countTotalText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if(targetNow >= targetRed && targetRed != -1)  {
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    }else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF9100));
                    }else{
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_textView_content));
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
                // Mode 4: the Type3 panel at 7.5 weight beside the entry-info button, with no
                // store numbers.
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

                // Mode 5: the Type3 panel alone at full weight.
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
                        countNowInfoText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowInfoText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowInfoText.setTextColor(Color.parseColor(AppConfig.contentTextColor));
                    }

                    return;

                }else{
                    // Mode 6 is drawn like mode 2, with the store found by the focus or last-entry
                    // search.
                    populationLayout.setVisibility(View.VISIBLE);
                    gridAdapter.setLayoutParams(collapsedLayoutParams);
                    type2Layout.setLayoutParams(expandedLayoutParams);
                    type2Layout.setOnClickListener(onMenuClickListener);
                    storeNameText.setText(targetName);
                    countNowText.setText(String.valueOf(targetNow));
                    countTotalText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if (targetNow >= targetRed && targetRed != -1) {
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_textView_content));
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
                        countNowInfoText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowInfoText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowInfoText.setTextColor(Color.parseColor(AppConfig.contentTextColor));
                    }

                    return;

                }else{
                    // Mode 7: the store panel at full weight with the found store's name, and no
                    // entry-info button.
                    populationLayout.setVisibility(View.VISIBLE);
                    gridAdapter.setLayoutParams(collapsedLayoutParams);
                    type2Layout.setLayoutParams(fullLayoutParams);
                    type2Layout.setOnClickListener(onMenuClickListener);
                    storeNameText.setText(targetName);
                    countNowText.setText(String.valueOf(targetNow));
                    countTotalText.setText(String.valueOf(targetTotal));
                    //判斷 紅
                    if (targetNow >= targetRed && targetRed != -1) {
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF0000));
                        //判斷 橙
                    } else if(targetNow >= targetOrange && targetOrange != -1){
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_FFFF9100));
                    } else{
                        countNowText.setTextColor(getContext().getResources().getColor(R.color.color_textView_content));
                    }

                    type3Layout.setLayoutParams(collapsedLayoutParams);
                    entryInfoLayout.setVisibility(View.GONE);
                }
                return;
        }
    }

    // >>> Custom Button Theme Function
    private List<ThemeInfoResponse.customBtnBean.btnBean> buttonBeans;

    /**
     * Number of custom button pages, computed in applyCustomButtons.
     */
    private int buttonPageCount = 0;
    /**
     * Control style from the theme; only 0 allows paging.
     */
    private int customBtnCtrlStyle = 0;

    /**
     * Despite its name, holds the page dots of the custom button pager.
     */
    private RecyclerView beaconRecycler;

    /**
     * Passed as the style of the pager's dots.
     */
    private int bannerDotCount;
    private TextView bannerTitle;

    private DotIndicatorAdapter buttonDotAdapter;

    private void selectCurrentCard() {
        // Find the index of the currently selected card
        String currentCard = CardSettings.getCurrentCard();
        pendingCount = 0;

        // pendingCount ends as the index of the first entry whose number matches the current card.
        // Unlimited cards are compared by getId and time cards by getTimeCardId. With an empty
        // list, no match, or a card type other than "unlimited" or "time", it stays 0, the same
        // value as a match on the first entry.
        if (cardList.size() > 0) {
            for (int i = 0; i < cardList.size(); i++) {
                if (cardList.get(i).getType().toString().equals("unlimited")) {
                    if (cardList.get(i).getId().equals(currentCard)) {
                        pendingCount = i;
                        break;
                    }
                } else if (cardList.get(i).getType().toString().equals("time")) {
                    if (cardList.get(i).getTimeCardId().equals(currentCard)) {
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
        if (tokens.size() > 0) {
            for (int i = 0; i < tokens.size(); i++) {
                AppLog.debug("FragmentHome", "[" + i + "] Ranger Token -> " + tokens.get(i).toString());
                // Each message carries its own send time from getTodayTime.
                sendTokenToFcm(tokens.get(i).toString(), getTodayTime());
            }
        }
    }

    /**
     * Shows the success dialog for the last actionType: a message for entry, exit and check-in,
     * and only a title for entry with check-in. An empty actionType shows nothing and sends no
     * broadcast.
     */
    private void showSuccessMessage(SuccessInfo success) {
        if (!TextUtils.isEmpty(actionType)) {
            String title = "";
            String msgs = "";

            if (actionType.equals("entry")) {
                msgs = getContext().getString(R.string.entry_success);
            } else if (actionType.equals("exit")) {
                msgs = getContext().getString(R.string.exit_success);
            } else if (actionType.equals("checkin")) {
                msgs = getContext().getString(R.string.checkin_success);
            } else if (actionType.equals("entry_checkin")) {
                title = getContext().getString(R.string.entry_success);
            }
            showResultDialog("SUCCESS", title, msgs);

            // Notify listeners to update the time card info
            Intent intent = new Intent(setTimeCardInfoAction);
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Schedules checkCurrentPopulation every refreshIntervalMs on refreshTimer, starting one
     * interval from now; startTimer must have created refreshTimer.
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

    // One pending refresh at a time.
    private final Handler timeCardHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeCardRunnable = new Runnable() {
        @Override
        public void run() {
            refreshTimeCard();
        }
    };

    private void postDelayedLoad() {
        // refreshTimeCard runs on the main thread AppConfig.loadDelay ms later; a refresh already
        // waiting is replaced, not added to.
        timeCardHandler.removeCallbacks(timeCardRunnable);
        timeCardHandler.postDelayed(timeCardRunnable, AppConfig.loadDelay);
    }

    /**
     * Styles the ad section from the stored theme JSON and leaves it as laid out when there is
     * none. In colour-block mode 2 the title shows in the theme colour blended halfway with 30%
     * black, or is hidden when empty; adTitleView is found only for homeStyle 2.
     */
    private void applyAdTheme() {
        Gson g1 = new Gson();
        ThemeInfoResponse yourData = g1.fromJson(PrefsHelper.getValue(getContext(), "THEME_DATA", "string"), new TypeToken<ThemeInfoResponse>() {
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
                if (TextUtils.isEmpty(adTitle)) {
                    adTitleView.setVisibility(View.GONE);
                } else {
                    adTitleView.setText(adTitle);
                    adTitleView.setTextColor(
                            ColorUtils.blendARGB(
                                    Color.parseColor(AppConfig.themeColor),
                                    getContext().getResources().getColor(R.color.color_black_30),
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

    /**
     * Styles the banner section from the stored theme and places the dot indicator by
     * ConstraintLayout bias. Dot style 1 sits centred near the bottom, 2 towards the left, 3 near
     * the top, and other styles use vertical biases above 1. The banner position shifts these
     * values, and without a theme the 0.5 and 1.38 placement is used.
     */
    private void applyBannerTheme() {
        Gson g = new Gson();
        ThemeInfoResponse yourData = g.fromJson(PrefsHelper.getValue(getContext(), "THEME_DATA", "string"), new TypeToken<ThemeInfoResponse>() {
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
                            ColorUtils.blendARGB(
                                    Color.parseColor(AppConfig.themeColor),
                                    getContext().getResources().getColor(R.color.color_black_30),
                                    0.5f)
                    );
                }
            }

            // bannerContainer must sit in a ConstraintLayout, or this cast fails.
            ConstraintLayout.LayoutParams lp =
                    (ConstraintLayout.LayoutParams) bannerContainer.getLayoutParams();
            if (bannerDotStyle == 1) {
                if (bannerPosition == 0) {
                    lp.horizontalBias = 0.5f;
                    lp.verticalBias = 0.98f;
                } else if (bannerPosition == 1) {
                    lp.horizontalBias = 0.5f;
                    lp.verticalBias = 0.92f;
                } else if (bannerPosition == 2) {
                    lp.horizontalBias = 0.4f;
                    lp.verticalBias = 0.95f;
                } else if (bannerPosition == 3) {
                    lp.horizontalBias = 0.6f;
                    lp.verticalBias = 0.95f;
                } else {
                    lp.horizontalBias = 0.5f;
                    lp.verticalBias = 0.98f;
                }
            } else if (bannerDotStyle == 2) {
                if (bannerPosition == 0) {
                    lp.horizontalBias = 0.04f;
                    lp.verticalBias = 0.98f;
                } else if (bannerPosition == 1) {
                    lp.horizontalBias = 0.12f;
                    lp.verticalBias = 0.92f;
                } else if (bannerPosition == 2) {
                    lp.horizontalBias = 0.04f;
                    lp.verticalBias = 0.95f;
                } else if (bannerPosition == 3) {
                    lp.horizontalBias = 0.12f;
                    lp.verticalBias = 0.95f;
                } else {
                    lp.horizontalBias = 0.5f;
                    lp.verticalBias = 0.98f;
                }
            } else if (bannerDotStyle == 3) {
                if (bannerPosition == 0) {
                    lp.horizontalBias = 0.5f;
                    lp.verticalBias = 0.06f;
                } else if (bannerPosition == 1) {
                    lp.horizontalBias = 0.5f;
                    lp.verticalBias = 0.03f;
                } else if (bannerPosition == 2) {
                    lp.horizontalBias = 0.4f;
                    lp.verticalBias = 0.04f;
                } else if (bannerPosition == 3) {
                    lp.horizontalBias = 0.6f;
                    lp.verticalBias = 0.04f;
                } else {
                    lp.horizontalBias = 0.5f;
                    lp.verticalBias = 0.94f;
                }
            } else {
                if (bannerPosition == 0) {
                    lp.horizontalBias = 0.5f;
                    lp.verticalBias = 1.38f;
                } else if (bannerPosition == 1) {
                    lp.horizontalBias = 0.5f;
                    lp.verticalBias = 1.12f;
                } else if (bannerPosition == 2) {
                    lp.horizontalBias = 0.4f;
                    lp.verticalBias = 1.45f;
                } else if (bannerPosition == 3) {
                    lp.horizontalBias = 0.6f;
                    lp.verticalBias = 1.45f;
                } else {
                    lp.horizontalBias = 0.5f;
                    lp.verticalBias = 1.28f;
                }
            }

            bannerContainer.setLayoutParams(lp);

            bannerAdapter.applyTheme(bannerPosition, bannerFrameStyle, bannerFrameColor);
            bannerStepAdapter.setStyle(AppConfig.colorBlockMode, bannerDotStyle);

        } else {    //如果不抓站台主題，則會用預設ui
            ConstraintLayout.LayoutParams lp =
                    (ConstraintLayout.LayoutParams) bannerContainer.getLayoutParams();
            lp.horizontalBias = 0.5f;
            lp.verticalBias = 1.38f;
            bannerContainer.setLayoutParams(lp);
        }
    }

    /**
     * Styles the booking section from the stored theme: title text and colour, container
     * background, subtitle or empty hint, and the corner radii and colours passed to
     * bookingAdapter. Without a theme, a plain adapter replaces the current one and both the
     * subtitle and the hint are hidden. Either way, the current adapter is set on the recycler
     * last.
     */
    private void applyBookingTheme() {
        Gson g = new Gson();
        ThemeInfoResponse yourData = g.fromJson(PrefsHelper.getValue(getContext(), "THEME_DATA", "string"), new TypeToken<ThemeInfoResponse>() {
        }.getType());
        if (yourData != null) {
            String bookingTitle = yourData.getBookingTheme().getBookingTitle();
            int bookingStyle = yourData.getBookingTheme().getBookingStyle();
            int bookingBoxShadow = yourData.getBookingTheme().getBookingBoxShadow();
            int bookingFrameStyle = yourData.getBookingTheme().getBookingFrameStyle();
            int bookingCoachStyle = yourData.getBookingTheme().getBookingCoachStyle();
            boolean isBookingCustomColorUse = yourData.getBookingTheme().getIsCustomColorUse();

            if (AppConfig.colorBlockMode == 2) { //多色塊判斷主題字樣
                if (TextUtils.isEmpty(bookingTitle)) {
                    bookingTitleView.setVisibility(View.GONE);
                } else {
                    bookingTitleView.setText(bookingTitle);

                    // The theme colour blended halfway with black at alpha 76 of 255, about 30%.
                    int color =
                            ColorUtils.blendARGB(
                                    Color.parseColor(AppConfig.themeColor),
                                    ColorUtils.setAlphaComponent(
                                            getContext().getResources().getColor(R.color.color_FF000000), 76),
                                    0.5f);
                    bookingTitleView.setTextColor(color);
                }
            } else if (bookingStyle == 1) { //判斷單色塊主題最近點餐title
                bookingTitleView.setText(getContext().getResources().getString(R.string.multiui_recent_order));

                int color = getContext().getResources().getColor(R.color.color_FFFFFFFF);
                bookingTitleView.setTextColor(color);
            } else if (bookingStyle == 2 || bookingStyle == 3) {
                bookingTitleView.setText(getContext().getResources().getString(R.string.multiui_recent_order));

                // Black at alpha 142, about 56%; the remaining styles use 221, about 87%.
                int color = ColorUtils.setAlphaComponent(
                        getContext().getResources().getColor(R.color.color_FF000000), 142);
                bookingTitleView.setTextColor(color);
            } else {
                bookingTitleView.setText(getContext().getResources().getString(R.string.multiui_recent_order));

                int color = ColorUtils.setAlphaComponent(
                        getContext().getResources().getColor(R.color.color_FF000000), 221);
                bookingTitleView.setTextColor(color);
            }

            //判斷單多色塊 主題是單色/無樣式(影子)底色判斷
            if (bookingStyle == 1 || bookingStyle == 2) {
                // Styles 1 and 2 get a transparent container and style 3 a rounded shadow; style 0
                // keeps its background.
                bookingContainer.setBackgroundResource(R.color.color_transparent);
            } else if (bookingStyle == 3) {
                bookingContainer.setBackgroundResource(R.drawable.background_item_round_shadow);
            }

            //判斷單多色塊 主題是單色/無樣式/撞色 秒數文字判斷
            if (bookingCount > 0) {
                // With bookings, styles 0 to 3 show the subtitle in the colour of the colour-block
                // mode, except that style 0 then keeps its space empty.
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
                // Without bookings, style 1 shows the empty hint in the theme colour, and styles
                // 0, 2 and 3 hide both.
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

            // Corner radii by style: 1 gives 10, 2 gives 24, 3 gives 200, and any other value 0;
            // the coach radius follows the same table.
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

            // Custom colours: styles 1 to 3 blend the start colour from the theme colour and 20%
            // black. The line colour is the theme colour at alpha 127 for style 1 and 102 for
            // styles 2 and 3. The background is black for styles 1 and 3 and white for style 2,
            // and other styles use the layout background throughout.
            if (isBookingCustomColorUse) {
                if (bookingStyle == 1) {        //單色
                    startColor = ColorUtils.blendARGB(
                            Color.parseColor(AppConfig.themeColor),
                            ColorUtils.setAlphaComponent(
                                    getContext().getResources().getColor(R.color.color_FF000000), 51),
                            0.5f);

                    lineColor = ColorUtils.setAlphaComponent(
                            Color.parseColor(AppConfig.themeColor), 127);

                    backgroundColor = getContext().getResources().getColor(R.color.color_FF000000);

                    bookingAdapter.setStyle(
                            bookingStyle,
                            frameRadius, startColor, startColor, 0, coachRadius,
                            lineColor, backgroundColor, 7, bookingBoxShadow,
                            isBookingCustomColorUse);
                } else if (bookingStyle == 2) {     //撞色
                    startColor = ColorUtils.blendARGB(
                            Color.parseColor(AppConfig.themeColor),
                            ColorUtils.setAlphaComponent(
                                    getContext().getResources().getColor(R.color.color_FF000000), 51),
                            0.5f);

                    lineColor = ColorUtils.setAlphaComponent(
                            Color.parseColor(AppConfig.themeColor), 102);

                    backgroundColor = getContext().getResources().getColor(R.color.color_FFFFFFFF);

                    bookingAdapter.setStyle(
                            bookingStyle,
                            frameRadius, startColor, startColor, 0, coachRadius,
                            lineColor, backgroundColor, 7, bookingBoxShadow,
                            isBookingCustomColorUse);
                } else if (bookingStyle == 3) {     //無樣式
                    startColor = ColorUtils.blendARGB(
                            Color.parseColor(AppConfig.themeColor),
                            ColorUtils.setAlphaComponent(
                                    getContext().getResources().getColor(R.color.color_FF000000), 51),
                            0.5f);

                    lineColor = ColorUtils.setAlphaComponent(
                            Color.parseColor(AppConfig.themeColor), 102);

                    backgroundColor = getContext().getResources().getColor(R.color.color_FF000000);

                    bookingAdapter.setStyle(
                            bookingStyle,
                            frameRadius, startColor, startColor, 0, coachRadius,
                            lineColor, backgroundColor, 7, bookingBoxShadow,
                            isBookingCustomColorUse);
                } else {
                    startColor = getContext().getResources().getColor(R.color.color_layout_background);
                    endColor = getContext().getResources().getColor(R.color.color_layout_background);
                    lineColor = getContext().getResources().getColor(R.color.color_layout_background);
                    backgroundColor = getContext().getResources().getColor(R.color.color_layout_background);

                    bookingAdapter.setStyle(
                            bookingStyle,
                            frameRadius, startColor, endColor, 0, coachRadius,
                            lineColor, backgroundColor, 0, bookingBoxShadow,
                            isBookingCustomColorUse);
                }
            } else {
                // Without custom colours, the line and background are the theme colour at alpha
                // 128, about half.
                startColor = getContext().getResources().getColor(R.color.color_layout_background);
                endColor = getContext().getResources().getColor(R.color.color_layout_background);

                lineColor = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.themeColor), 128);
                backgroundColor = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.themeColor), 128);

                bookingAdapter.setStyle(
                        bookingStyle,
                        frameRadius, startColor, endColor, 0, coachRadius,
                        lineColor, backgroundColor, 7, bookingBoxShadow,
                        isBookingCustomColorUse);
            }
        } else {
            // No theme: a fresh adapter whose items open their link, or the member's record tab
            // when they have none.
            bookingAdapter = new BookingAdapter(new ArrayList<BookingAdapter.MenuItem>()) {
                @Override
                public void onItemClick(MenuItem item) {
                    if (TextUtils.isEmpty(item.getLink())) {
                        ((MainActivity) HomeFragment.this.getActivity()).switchTab(MainActivity.Section.MY, 1);
                    } else {
                        ((MainActivity) HomeFragment.this.getActivity()).openLink(item.getLink());
                    }
                }
            };

            bookingSubtitleView.setVisibility(View.INVISIBLE);
            accessHintText.setVisibility(View.INVISIBLE); //default隱藏
        }
        bookingRecycler.setAdapter(bookingAdapter);
    }

    /**
     * Builds the custom buttons from the stored theme, with a layout manager chosen by count: 7
     * give centred flex rows, 6 three columns, 5 centred flex rows inside 145 px side margins, 1
     * to 4 one column each, 0 a single column, and 8 or more four columns.
     */
    private void applyCustomButtons() {
        Gson g = new Gson();
        //抓apis btn style
        ThemeInfoResponse yourData = g.fromJson(PrefsHelper.getValue(getContext(), "THEME_DATA", "string"), new TypeToken<ThemeInfoResponse>() {
        }.getType());
        if (yourData != null) {     //如果抓站台主題，在把Theme res 設定進去
            int customBtnStyle = yourData.getCustomBtnTheme().getCustomBtnStyle();
            customBtnCtrlStyle = yourData.getCustomBtnTheme().getCustomBtnCtrlStyle();
            int customBtnShadowStyle = yourData.getCustomBtnTheme().getCustomBtnShadowStyle();

            // 整理Button的Data
            buttonBeans = new ArrayList<>();
            for (int i = 0; i < yourData.getCustomBtnTheme().getcustomBtns().size(); i++) {
                ThemeInfoResponse.customBtnBean.btnBean buttonBean = new ThemeInfoResponse.customBtnBean.btnBean();
                buttonBean.setBtnId(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnId());
                buttonBean.setBtnColor(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnColor());
                buttonBean.setBackgroundColor(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBackgroundColor());
                buttonBean.setBtnFunc(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnFunc());
                buttonBean.setBtnName(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnName());
                buttonBean.setBtnInfo(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnInfo());
                buttonBean.setBtnFrameColor(yourData.getCustomBtnTheme().getcustomBtns().get(i).getBtnFrameColor());
                buttonBeans.add(buttonBean);
            }

            RecyclerView.LayoutManager recyclerViewLayoutManager = null;
            if (buttonBeans.size() == 7) {
                FlexboxLayoutManager la = new FlexboxLayoutManager(customButtonRecycler.getContext());
                la.setFlexDirection(FlexDirection.ROW);
                la.setJustifyContent(JustifyContent.CENTER);
                la.setAlignItems(AlignItems.CENTER);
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

                lp.setMargins(145, 10, 145, 10);
                customButtonRecycler.setLayoutParams(lp);

                FlexboxLayoutManager la = new FlexboxLayoutManager(customButtonRecycler.getContext());
                la.setFlexDirection(FlexDirection.ROW);
                la.setJustifyContent(JustifyContent.CENTER);
                la.setAlignItems(AlignItems.CENTER);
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
            customButtonAdapter.setItems(buttonBeans);

            //custom btn滑動條建立, 每頁8個按鈕
            if (customBtnCtrlStyle == 0) {
                // Pages of eight: ((n - 1) / 8) + 1. E.g. 17 buttons give 3 pages (8, 8, 1) and 8
                // give 1; with 0 buttons Java's truncating division still gives 1.
                buttonPageCount = ((buttonBeans.size() - 1) / 8) + 1;
                buttonPageViews = new ArrayList<>();
                // More than one page replaces the recycler with a pager of grids and a dot
                // indicator.
                if (buttonPageCount > 1) {
                    customButtonRecycler.setVisibility(View.GONE);
                    for (int i = 0; i < buttonPageCount; i++) {
                        GridView gridView = (GridView) View.inflate(getActivity(), R.layout.custom_button_gridview, null);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                AppLog.verbose("FragmentHome", "position : " + i);
                            }
                        });

                        ArrayList<ThemeInfoResponse.customBtnBean.btnBean> btnItems = new ArrayList<>();
                        for (int j = 0; j < buttonBeans.size(); j++) {
                            // Page i takes buttons i*8 to i*8+7.
                            if ((j < (i + 1) * 8) && (j >= i * 8)) {
                                btnItems.add(buttonBeans.get(j));
                            }
                        }
                        ButtonPageAdapter adapter = new ButtonPageAdapter(context, getChildFragmentManager(), btnItems);  //gridiew也有adapter
                        gridView.setAdapter(adapter);
                        adapter.setStyle(customBtnStyle, customBtnCtrlStyle, customBtnShadowStyle);
                        buttonPageViews.add(gridView);
                    }
                    customButtonPager.setAdapter(new ButtonPagerAdapter(buttonPageViews));

                    buttonDotAdapter = new DotIndicatorAdapter(0);
                    beaconRecycler.setAdapter(buttonDotAdapter);
                    buttonDotAdapter.setStyle(AppConfig.colorBlockMode, bannerDotCount);
                    buttonDotAdapter.setCount(buttonPageCount);

                    customButtonPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageSelected(int i) {
                            buttonDotAdapter.setSelectedPosition(i);
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                } else {
                    // A single page: the plain recycler alone.
                    beaconRecycler.setVisibility(View.GONE);
                    customButtonPager.setVisibility(View.GONE);
                    customButtonRecycler.setVisibility(View.VISIBLE);
                    customButtonAdapter.notifyDataSetChanged();
                }
            } else {
                // A control style other than 0 also uses the plain recycler without paging.
                beaconRecycler.setVisibility(View.GONE);
                customButtonPager.setVisibility(View.GONE);
                customButtonRecycler.setVisibility(View.VISIBLE);
                customButtonAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stored theme id read in onCreateView; it picks the layout file and the logo typeface.
     */
    private int logoFontStyle;

    /**
     * Eight parallel promote lists, filled by bindPromotes and emptied by clearPromoteLists.
     */
    private ArrayList<String> targetIds = new ArrayList<>();
    private ArrayList<String> targetNames = new ArrayList<>();
    private ArrayList<String> targetDescs = new ArrayList<>();
    private ArrayList<String> targetImageUrls = new ArrayList<>();
    private ArrayList<String> promoteTypes = new ArrayList<>();
    private ArrayList<Integer> orderNums = new ArrayList<>();
    private ArrayList<String> planAvailables = new ArrayList<>();

    /**
     * Shows the front-desk function items for the current displayMode, siteType and sign-in state.
     * siteType 1 uses item containers, and 2 and 3 use text buttons. hideAllSections or
     * hideCourseSections hides the items first, and only the chosen ones are shown again. siteType
     * 3 sets the row weight sum to 3.0, raised to 3.1 when the counter container shows.
     */
    private void applyLayoutVisibility() {

        if (AppConfig.siteType == 1) {
            hideAllSections();

        } else if (AppConfig.siteType == 2 || AppConfig.siteType == 3) {
            hideCourseSections();
        }
        if(AppConfig.siteType == 3){
            buttonContainer.setWeightSum(3.0f);
        }

        // Signed in: active days show, and siteType 1 switches to its signed-in icon set.
        if(PrefsHelper.getValue(MainActivity.appContext, "sessionId", "string") != null){
            activeDaysZone.setVisibility(View.VISIBLE);
            if(AppConfig.siteType == 1) {
                searchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_search0));
                helpIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice0));
                newsBadgeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice1));
            }
            // With showFunctionButtons, the sections use actionBarLayout and entryInfoText;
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
                        introTeacher1Text.setVisibility(View.VISIBLE);
                        bannerTextTwo.setVisibility(View.VISIBLE);
                        entryInfoText.setVisibility(View.VISIBLE);
                    }

                } else if (displayMode == 1) {
                    if(AppConfig.siteType == 1){
                        bookingLayout.setVisibility(View.VISIBLE);
                        courseLayout.setVisibility(View.VISIBLE);
                        actionBarLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                        bannerTextTwo.setVisibility(View.VISIBLE);
                        introTeacher2Text.setVisibility(View.VISIBLE);
                        entryInfoText.setVisibility(View.VISIBLE);
                    }
                } else if (AppConfig.extendedModesEnabled) {
                    // With extendedModesEnabled, modes 4, 5 and 7 get their own items; without it,
                    // only modes 2, 3 and 6 differ from the default.
                    if (displayMode == 4) {
                        if(AppConfig.siteType == 1){
                            checkAllItem.setVisibility(View.VISIBLE);
                            courseLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            checkAllText.setVisibility(View.VISIBLE);
                            introTeacher2Text.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 5) {
                        if(AppConfig.siteType == 1){
                            checkAllItem.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3) {
                            checkAllText.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 6) {
                        if(AppConfig.siteType == 1){
                            contentLayout2.setVisibility(View.VISIBLE);
                            courseLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            if(AppConfig.siteType == 3){
                                buttonContainer.setWeightSum(3.1f);
                            }
                            contentLayout2.setVisibility(View.VISIBLE);
                            introTeacher2Text.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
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
                            entryInfoText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if(AppConfig.siteType == 1){
                            introTeacher1Item.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            introTeacher1Text.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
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
                            introTeacher2Text.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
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
                            entryInfoText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if(AppConfig.siteType == 1){
                            introTeacher1Item.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            actionBarLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            introTeacher1Text.setVisibility(View.VISIBLE);
                            bannerTextTwo.setVisibility(View.VISIBLE);
                            entryInfoText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else{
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
                        introTeacher2Text.setVisibility(View.VISIBLE);
                        entryText.setVisibility(View.VISIBLE);
                    }
                } else if (AppConfig.extendedModesEnabled) {
                    if (displayMode == 4) {
                        if(AppConfig.siteType == 1){
                            checkAllItem.setVisibility(View.VISIBLE);
                            courseLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                            checkAllText.setVisibility(View.VISIBLE);
                            introTeacher2Text.setVisibility(View.VISIBLE);
                            entryText.setVisibility(View.VISIBLE);
                        }

                    } else if (displayMode == 5) {
                        if(AppConfig.siteType == 1){
                            checkAllItem.setVisibility(View.VISIBLE);
                            bookingLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3) {
                            checkAllText.setVisibility(View.VISIBLE);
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
                            introTeacher2Text.setVisibility(View.VISIBLE);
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
                            introTeacher2Text.setVisibility(View.VISIBLE);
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
            // Signed out: active days hide and siteType 1 switches to its other icon set; the mode
            // choices match the branch without function buttons.
            activeDaysZone.setVisibility(View.GONE);
            if (AppConfig.siteType == 1) {
                searchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_search1));
                helpIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice2));
                newsBadgeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice3));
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
                    introTeacher2Text.setVisibility(View.VISIBLE);
                    entryText.setVisibility(View.VISIBLE);
                }
            } else if (AppConfig.extendedModesEnabled) {
                if (displayMode == 4) {
                    if(AppConfig.siteType == 1){
                        checkAllItem.setVisibility(View.VISIBLE);
                        courseLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3){
                        checkAllText.setVisibility(View.VISIBLE);
                        introTeacher2Text.setVisibility(View.VISIBLE);
                        entryText.setVisibility(View.VISIBLE);
                    }

                } else if (displayMode == 5) {
                    if(AppConfig.siteType == 1){
                        checkAllItem.setVisibility(View.VISIBLE);
                        bookingLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else if(AppConfig.siteType == 2|| AppConfig.siteType == 3) {
                        checkAllText.setVisibility(View.VISIBLE);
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
                        introTeacher2Text.setVisibility(View.VISIBLE);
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
                        introTeacher2Text.setVisibility(View.VISIBLE);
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
     * Applies the stored theme's logo. An image URL is downloaded in the background, while an
     * empty one hides the logo image. The brand name gets the typeface chosen by logoFontStyle and
     * the logo colour.
     */
    private void loadThemeInfo() {
        Gson gson = new Gson();
        ThemeInfoResponse themeInfo = gson.fromJson(PrefsHelper.getValue(getContext(), "THEME_DATA", "string"), new TypeToken<ThemeInfoResponse>() {}.getType());
        if (themeInfo != null) {
            String logoUrl = themeInfo.getLogo().getLogoUrl();
            String logoName = themeInfo.getLogo().getLogoName();
            String logoColor = themeInfo.getLogo().getLogoColor();
            Typeface typeface = null;
            // An empty logo URL hides the image, and nothing is downloaded.
            if ("".equals(logoUrl)) {
                titleLogoImage.setVisibility(View.GONE);

            }else{
                try {
                    // A malformed URL is only printed, and the logo keeps what the layout shows.
                    URL url = new URL(Uri.parse(logoUrl).toString());
                    loadBitmapFromUrl(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            // An empty logoName hides titleBrandLayout, and the typeface, color and text below are
            // then left untouched.
            if ("".equals(logoName)) {
                titleBrandLayout.setVisibility(View.GONE);

            }else{

                // logoFontStyle picks the logo typeface. 1 and 2 use bundled fonts, and 3 uses the
                // default family in bold plus the theme color behind titleLayout. Any other
                // value, 0 included, uses notoseriftc_bold.
                if (logoFontStyle == 1) {
                    typeface = FontHelper.getFont(this.getContext(), R.font.staatliches_regular);
                } else if (logoFontStyle == 2) {
                    typeface = FontHelper.getFont(this.getContext(), R.font.pingfang_medium);
                } else if (logoFontStyle == 3) {
                    titleLayout.setBackgroundColor(Color.parseColor(themeInfo.getThemeColor()));
                    typeface =null;
                } else {
                    typeface = FontHelper.getFont(this.getContext(), R.font.notoseriftc_bold);
                }
                if(logoFontStyle == 3){
                    logoNameText.setTypeface(null, Typeface.BOLD);
                }else{
                    logoNameText.setTypeface(typeface);
                }

                logoNameText.setText(logoName);
                logoNameText.setTextColor(Color.parseColor(logoColor));

            }

        }
    }
    /**
     * The banner text layout shows only when the banner is enabled and its text is not empty.
     */
    private void updateBannerVisibility() {
        if (AppConfig.bannerEnabled && !TextUtils.isEmpty(AppConfig.bannerText)) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the promote grid from promoteList after the per-type filter. A null or empty list
     * hides both the grid and promoteTitleText. A list whose entries are all filtered out still
     * gets an adapter with no items, and any non-empty list shows both again.
     */
    private void bindPromotes(ArrayList<InfoPromoteResponse.DataBean> promoteList) {

        clearPromoteLists();
        if (promoteList != null) {
            if (promoteList.size() == 0) {
                promoteTitleText.setVisibility(View.GONE);
                promoteRecycler.setVisibility(View.GONE);
            }else{
                // A list that an earlier empty one hid is shown again.
                promoteTitleText.setVisibility(View.VISIBLE);
                promoteRecycler.setVisibility(View.VISIBLE);
                for (int i = 0; i < promoteList.size(); i++) {
                    String id = promoteList.get(i).getTargetId();
                    String title = promoteList.get(i).getTargetName();
                    String leadText = promoteList.get(i).getTargetDesc();
                    String image = promoteList.get(i).getTargetImageUrl();
                    String activeCount = promoteList.get(i).getActiveCount();
                    String icon = promoteList.get(i).getPromoteType();
                    int order = promoteList.get(i).getOrderNum();
                    String planAvailable = promoteList.get(i).getPlanAvailable();
                    // Course and teacher promotes need an active count above 0, which must parse
                    // as a number. Passcard and ticket promotes need planAvailable to be "true",
                    // in any case. All other types are always kept.
                    if (icon.equals("course") || icon.equals("teacher")) {
                        if(Integer.valueOf(activeCount)>0){
                            targetIds.add(id);
                            targetNames.add(title);
                            targetDescs.add(String.valueOf(leadText));
                            targetImageUrls.add(String.valueOf(image));
                            activeCounts.add(String.valueOf(activeCount));
                            promoteTypes.add(icon);
                            orderNums.add(order);
                            planAvailables.add(planAvailable);
                        }
                    } else if (icon.equals("passcard") || icon.equals("ticket")) {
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
                // Three rows that scroll sideways.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.HORIZONTAL, false);
                promoteRecycler.setLayoutManager(gridLayoutManager);
                // A new Presenter per answer receives the filtered lists.
                presenter = new Presenter(context, getActivity(),itemList) {
                };
                presenter.setData(targetIds, targetNames, targetDescs, targetImageUrls, promoteTypes,activeCounts,orderNums, planAvailables);
                promoteRecycler.setAdapter(presenter);
                customButtonAdapter.notifyDataSetChanged();
            }

        }else{
            promoteTitleText.setVisibility(View.GONE);
            promoteRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * True from startTimer until stopPopulationTimer, so a running timer is not duplicated.
     */
    private boolean isRefreshing;

    private ImageView managerIcon;

    private int firstCounter = 0;
    private int secondCounter = 0;

    /**
     * Shows the shared action sheet; despite their names, titleKey and messageKey are the texts
     * themselves. SUCCESS offers a confirm that dismisses and goes back, FAILED offers cancel and
     * confirm without actions, and DEFAULT a plain confirm. HINT offers cancel, which goes back to
     * the home tab, and retry, which only dismisses.
     */
    private void showResultDialog(String iconType, String titleKey, String messageKey) {
        dialog.setTitle(titleKey);
        dialog.setMessage(messageKey);
        dialog.setIconType(0);

        ActionSheetItem outAction = new ActionSheetItem(getString(R.string.default_text_confirm));
        outAction.setTextColor(Color.parseColor(AppConfig.themeColor));
        ActionSheetItem determineAction = new ActionSheetItem(getString(R.string.default_text_determine));
        determineAction.setTextColor(Color.parseColor(AppConfig.themeColor));
        ActionSheetItem otherAction = new ActionSheetItem(getString(R.string.default_text_cancel));
        otherAction.setTextColor(Color.parseColor(AppConfig.themeColor));

        switch (iconType) {
            case "SUCCESS":
                determineAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                });
                dialog.addItem("CONFIRM", determineAction);
                break;
            case "FAILED":
                otherAction.setOnClickListener(null);
                dialog.addItem("CANCEL", otherAction);
                determineAction.setOnClickListener(null);
                dialog.addItem("CONFIRM", determineAction);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                break;
            case "DEFAULT":
                determineAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.addItem("CONFIRM", determineAction);
                break;
            // OVERDRAFT shows the dialog itself and returns, so the shared show call at the end of
            // the method is not reached and the dialog is shown once.
            case "OVERDRAFT":
                determineAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.addItem("CONFIRM", determineAction);

                if (AppConfig.balanceOwingEnabled) {
                    outAction.setText(getString(R.string.timecount_usage_balance_owing));
                    outAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String customer_servicePhoneNumber = "";

                            if (AppConfig.appendStoreId) {
                                // The contact number comes from config: the prefix, store id and
                                // suffix, or the base number and suffix.
                                customer_servicePhoneNumber = AppConfig.contactPrefix + AppConfig.storeId + AppConfig.contactSuffix;
                            } else {
                                customer_servicePhoneNumber = AppConfig.contactBase + AppConfig.contactSuffix;
                            }

                            ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog.setTitle(getContext().getString(R.string.timecount_slect_item1));
                            confirmDialog.setMessage(customer_servicePhoneNumber);
                            confirmDialog.setLinkEnabled(true);
                            confirmDialog.show(getChildFragmentManager(), "FragmentHome");
                            dialog.dismiss();
                        }
                    });

                    dialog.addItem("OTHER", outAction);
                }
                dialog.show(getChildFragmentManager(), "FragmentHome");
                return;
            case "HINT":
                otherAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        getActivity().onBackPressed();
                        ((MainActivity) getActivity()).showHomeTab(true);
                    }
                });
                dialog.addItem("CANCEL", otherAction);
                outAction.setText(getString(R.string.custom_dialog_retry));
                outAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.addItem("OTHER", outAction);
                break;
            // Unknown types return before show, so no dialog appears at all.
            default:
                // unknown types show nothing
                return;
        }

        dialog.show(getChildFragmentManager(), "FragmentHome");
    }

    /**
     * filterTodayCourses runs first so the static setData receives the current courseItems. Nothing
     * is shown unless a sessionId is stored.
     */
    private void showPendingOrders() {
        // The pending orders dialog gets today's bookings and the member number through its static
        // setData before it is shown.
        filterTodayCourses();

        if (PrefsHelper.getValue(getContext(), "sessionId", "string") != null) {

            PendingDialog dialog = new PendingOrdersDialog();

            PendingOrdersDialog.setData(courseItems, memberNo);

            dialog.show(getChildFragmentManager(), "FragmentHome");
        }
    }

    private void showPendingCard() {
        // The dialog reads the mode set through its static setter, so the mode is set before show;
        // without a session nothing opens.
        if (PrefsHelper.getValue(getContext(), "sessionId", "string") != null) {

            PendingDialog dialog = new PendingCardDialog();

            PendingCardDialog.setNfcMode(nfcMode);

            dialog.show(getChildFragmentManager(), "FragmentHome");
        }
    }

    private void showHelpDialog() {
        CardSettings dialog = new CardSettings();
        dialog.show(getChildFragmentManager(), "FragmentHome");
    }

    /**
     * Cancels the occupancy timer and clears isRefreshing so that startTimer builds a new one,
     * because a cancelled java.util.Timer cannot schedule again.
     */
    public void stopPopulationTimer() {

        if (refreshTimer != null) {
            AppLog.debug("FragmentHome", "~ stopTimer_getCurrentPopulation ～ ");
            isRefreshing = false;
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Binds ScannerService with beaconConnection when the device has Bluetooth and it is on. The
     * bound flag comes from bindService, so stopBeaconScan unbinds even before the service connects.
     */
    private void startBeaconScan() {
        if (beaconBound || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ScannerService.class);
        beaconBound = getActivity().bindService(intent, beaconConnection, Context.BIND_AUTO_CREATE);
        AppLog.debug("FragmentHome", "[iBC] bind ScannerService : " + beaconBound);
    }

    /**
     * Unbinds the scanner, resets active and initialized and clears the beacon data; beaconBound
     * prevents a second unbind. It needs an attached activity.
     */
    public void stopBeaconScan() {
        if (beaconBound) {
            getActivity().unbindService(beaconConnection);
            beaconBound = false;
            active = false;
            initialized = false;

            clearBeaconData();

            AppLog.debug("FragmentHome", "[iBC] 停 止 掃 描 Beacon");
        }
    }

    /**
     * Registers the receiver, starts the occupancy timer, observes DataHub, readies beacon
     * scanning and refreshes the floating time card.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppLog.debug("FragmentHome", "[onResume]");
        registerActionReceiver();
        AppLog.debug("FragmentHome", "[userid] : " + AppConfig.userId);

        startTimer();
        DataHub.getInstance().addObserver(dataObserver);

        // Beacon state is reset before binding: old sightings are cleared, active is off and
        // initialized is on, so the first match after resume acts.
        clearBeaconData();

        active = false;
        initialized = true;
        startBeaconScan();
        fetchPasscardUsing();
    }

    public void refreshCurrent(){
        fetchGiftPopup();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug("FragmentHome", "[onStart]");
    }

    /**
     * Loads the cover reminder for the store and user, and shows CoverRemindDialog when the answer
     * says to remind. Handler message 301 triggers it.
     */
    public void checkCoverRemind() {
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        String cmd = "CoverRemindAPI";
        ApiClient.logRequest("FragmentHome", cmd);

        Call<CoverRemindResponse> call = api.CheckCoverRemind(AppConfig.storeId, AppConfig.userId);
        call.enqueue(new Callback<CoverRemindResponse>() {
            @Override
            public void onResponse(Call<CoverRemindResponse> call, Response<CoverRemindResponse> response) {
                String message = "";

                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            message = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", cmd, response.raw().request().url().toString(),
                                String.valueOf(response.code()), message);
                        AppLog.error("FragmentHome", message);

                    } else {
                        if (response.body() != null) {
                            try {
                                message = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ApiClient.logResponse("FragmentHome", "Response", cmd, response.raw().request().url().toString(),
                                    String.valueOf(response.code()), message);
                            if (response.body().isRemind()){
                                CoverRemindDialog coverRemindDialog = new CoverRemindDialog(response.body());
                                coverRemindDialog.show(getChildFragmentManager(), CoverRemindDialog.TAG);
                            }
                        }
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            message = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", cmd, response.raw().request().url().toString(),
                            String.valueOf(response.code()), message);
                }
            }

            @Override
            public void onFailure(Call<CoverRemindResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", cmd, "", "", t.getMessage());
            }
        });
    }

    /**
     * Releases the receiver and the beacon scanner; onPause has already stopped the timer and the
     * observer.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterScanReceiver();
        stopBeaconScan();
    }

    /**
     * removeAll with the list itself empties that list.
     */
    public void clearBeaconData() {
        if (beaconList2.size() > 0)
            beaconList2.removeAll(beaconList2);

        if (beaconRecords.size() > 0)
            beaconRecords.removeAll(beaconRecords);

        AppLog.debug("FragmentHome", "[iBC] clear Beacon Data");
    }

    /**
     * One-second debounce: a tap 600 ms after the last accepted one is ignored, and one 1,200 ms
     * later goes through.
     */
    public void onEntryTapped() {
        long currentTime = System.currentTimeMillis();

        // ignore taps within one second of the previous one
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;

            // The admission notice replaces the course list only when the notice flag is set and
            // the saved confirm date does not match matchesStoreKey. Otherwise the course access
            // list loads directly.
            if (Boolean.valueOf(PrefsHelper.getValue(getContext(), "storeNotice_isAdmissionNoticeEnabled", "boolean")) && !matchesStoreKey(PrefsHelper.getValue(getContext(), "EntryNoticeConfirmDate", "string"))){
                ((MainActivity) getActivity()).showAdmissionNotice();
            } else {
                loadCourseAccessList();
            }
        }
    }

    /**
     * Loads the cards in use. A 2xx body sets recNoCardExist and refreshes the floating time-card
     * button.
     */
    public void fetchPasscardUsing() {
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        String cmd = "API_getPasscardUsing";
        ApiClient.logRequest("FragmentHome", cmd);

        Call<PasscardUsingResponse> call = api.getPasscardUsing(AppConfig.storeId, AppConfig.userId);
        call.enqueue(new Callback<PasscardUsingResponse>() {
            @Override
            public void onResponse(Call<PasscardUsingResponse> call, Response<PasscardUsingResponse> response) {
                // Detached while the answer was under way: the page is gone.
                if (getActivity() == null) {
                    return;
                }
                String message = "";

                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            message = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", cmd, response.raw().request().url().toString(),
                                String.valueOf(response.code()), message);

                        AppLog.error("FragmentHome", message);
                    } else {
                        if (response.body() != null) {
                            try {
                                message = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ApiClient.logResponse("FragmentHome", "Response", cmd, response.raw().request().url().toString(),
                                    String.valueOf(response.code()), message);

                            // Stored as "true" when no card is in use and "false" otherwise.
                            PrefsHelper.put(getContext(), "recNoCardExist", response.body().getCards().size() == 0 ? "true":"false", "string");

                            refreshEntryTimeCard(response.body());
                        }
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            message = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", cmd, response.raw().request().url().toString(),
                            String.valueOf(response.code()), message);
                }
            }

            @Override
            public void onFailure(Call<PasscardUsingResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", cmd, "", "", t.getMessage());

            }
        });
    }

    /**
     * Loads the user profile into preferences: the mobile carrier (only when enabled, otherwise
     * empty), member_name for the ranger message, userinfo_photo (empty without a photo), the
     * birthday, and the whole body as infoMember. 400, 401 and 403 show an error dialog with the
     * answer's message; other failures show a generic one.
     */
    public void fetchUserInfo() {
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        String cmd = "GetUserInfoAPI";
        ApiClient.logRequest("FragmentHome", cmd);

        Call<UserInfoResponse> call = api.getUserInfo(AppConfig.storeId, AppConfig.userId);
        call.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                String message = "";

                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            message = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", cmd, response.raw().request().url().toString(),
                                String.valueOf(response.code()), message);
                        AppLog.error("FragmentHome", message);
                    } else if (response.errorBody() == null) {
                        if (response.body() != null) {
                            try {
                                message = new Gson().toJson(response.body());

                                String mobileCarrier = response.body().getMobileCarrier();

                                if (AppConfig.mobileCarrierEnabled)
                                    PrefsHelper.put(getContext(), "userinfo_mobileCarrier", mobileCarrier, "string");
                                else
                                    PrefsHelper.put(getContext(), "userinfo_mobileCarrier", "", "string");

                                String userName = response.body().getName();
                                PrefsHelper.put(getContext(), "member_name", userName, "string");

                                String picture = "";
                                if (response.body().getPhoto() != null) {
                                    picture = response.body().getPhoto().getUrl();

                                    PrefsHelper.put(getContext(), "userinfo_photo", picture, "string");
                                }else{
                                    PrefsHelper.put(getContext(), "userinfo_photo", picture, "string");
                                }

                                String birthday = response.body().getBirthday();
                                PrefsHelper.put(getContext(), "member_birthday", birthday, "string");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", cmd, response.raw().request().url().toString(),
                                String.valueOf(response.code()), message);

                        PrefsHelper.put(context, "infoMember", new Gson().toJson(response.body()), "string");

                    }
                }
                else if (!response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            message = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", cmd, response.raw().request().url().toString(),
                            String.valueOf(response.code()), message);

                    if (response.code() == 400 || response.code() == 401 || response.code() == 403)
                        new ErrorDialog(context, itemActionListener, true, response.isSuccessful(), message, 0);
                    else
                        new ErrorDialog(context, itemActionListener, false, false, null, 0);
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", cmd, "", "", t.getMessage());
                AppLog.error("FragmentHome", "onFailure " + t.getMessage());
                new ErrorDialog(context, itemActionListener, false, false, null, 0);
            }
        });
    }

    /**
     * Keeps the context and routes taps on MainActivity's title view to its onTitleClick; a host
     * that is not a MainActivity only prints the cast error.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        this.context = context;

        try {
            ((MainActivity) this.context).titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).onTitleClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the startup and cache helpers and creates the static handler that the rest of the
     * class posts to.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartupHelper.getInstance().start();
        CacheManager.getInstance().prepare();
        CacheManager.getInstance().clear();
        CacheManager.getInstance().refresh();

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch ((msg.what)) {
                    // 201: records a new message, shows the badge for layout types 1 to 3 and
                    // activates the message icon of the default layout.
                    case 201: // 顯示Message New ICON
                        PrefsHelper.put(getContext(), "new_Message", "true", "boolean");

                        if (AppConfig.layoutType == 1 || AppConfig.layoutType == 2 || AppConfig.layoutType == 3)
                            newsBadgeIcon.setVisibility(View.VISIBLE);

                        if (bannerIcon != null) bannerIcon.setActivated(true);

                        break;
                    // 200: the reverse of 201, which clears the mark and deactivates the icon.
                    case 200:  // 隐藏Message New ICON
                        PrefsHelper.put(getContext(), "new_Message", "false", "boolean");

                        if (AppConfig.layoutType == 1 || AppConfig.layoutType == 2 || AppConfig.layoutType == 3)
                            newsBadgeIcon.setVisibility(View.GONE);

                        if (bannerIcon != null) bannerIcon.setActivated(false);

                        break;

                    // 202 opens the message centre through the icon's own click listener.
                    case 202:
                        if (bannerIcon != null) bannerIcon.performClick();

                        break;

                    case 100:
                        fetchGiftPopup();
                        break;

                    // -1 is the full reload. The base-setting answer arrives later on this same
                    // main thread, so THEME_DATA is removed before the new theme is written, not
                    // after it.
                    case -1:
                        loadBaseSettingImmediate();
                        PrefsHelper.remove(getContext(), "THEME_DATA");

                        // 500 ms later the other requests follow. Account status runs only when a
                        // check setting and an account exist, and user info, card usage and
                        // banners only when there is a user id.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(AppConfig.accountCheckSetting)) {
                                    String mobile = PrefsHelper.getValue(getContext(), "member_account", "string");
                                    if (!TextUtils.isEmpty(mobile))
                                        checkAccountStatus(AppConfig.storeId, mobile);
                                }

                                loadHomeAfterLogin();
                                loadMemberInfo();
                                // The store lists are cleared before the occupancy request fills
                                // them again.
                                clearCourseLists();
                                fetchPromoteInfo();
                                checkCurrentPopulation();
                                updatePnId();

                                if (!TextUtils.isEmpty(AppConfig.userId)) {
                                    fetchUserInfo();
                                    fetchPasscardUsing();
                                    fetchBanners();
                                }
                            }
                        }, 500);
                        break;

                    case 301:
                        checkCoverRemind();
                        break;

                    case 1001:
                        setBackgroundBitmap();
                        break;
                }
            }
        };
    }

    /**
     * Inflates the layout chosen by the stored theme id (1 to 3, otherwise the default) and wires
     * each zone. It styles sections from the stored theme and finally posts -1 to load everything.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int themeColor = Color.parseColor(AppConfig.mainColor);
        // The stored theme id must be a number string.
        logoFontStyle = Integer.valueOf(PrefsHelper.getValue(getContext(), "THEME_themeId", "integer"));
        layoutType = AppConfig.homeStyle;
        // Empty stored colours fall back to opaque white.
        baseColor1 = TextUtils.isEmpty(PrefsHelper.getValue(getContext(), "THEME_baseBackgroundColor1", "string")) ?
                Color.parseColor("#FFFFFFFF") : Color.parseColor(PrefsHelper.getValue(getContext(), "THEME_baseBackgroundColor1", "string"));
        baseColor2 = TextUtils.isEmpty(PrefsHelper.getValue(getContext(), "THEME_baseBackgroundColor2", "string")) ?
                Color.parseColor("#FFFFFFFF") : Color.parseColor(PrefsHelper.getValue(getContext(), "THEME_baseBackgroundColor2", "string"));
        switch (logoFontStyle) {
            case 1:
                rootView = inflater.inflate(R.layout.fragment_home1, container, false);
                rootView.setBackgroundColor(getContext().getResources().getColor(R.color.color_layout_background));// 底色
                titleLogoImage = rootView.findViewById(R.id.imgtitle_logo);
                titleBrandLayout = rootView.findViewById(R.id.lltitle_brandname);
                logoNameText = rootView.findViewById(R.id.txttitle_brandname);
                loadThemeInfo();
                break;
            case 2:
                rootView = inflater.inflate(R.layout.fragment_home2, container, false);
                rootView.setBackgroundColor(getContext().getResources().getColor(R.color.color_layout_background));// 底色
                loginHintText = rootView.findViewById(R.id.txt_login_hint);
                titleLogoImage = rootView.findViewById(R.id.imgtitle_logo);
                titleBrandLayout = rootView.findViewById(R.id.lltitle_brandname);
                logoNameText = rootView.findViewById(R.id.txttitle_brandname);
                loadThemeInfo();
                break;
            case 3:
                rootView = inflater.inflate(R.layout.fragment_home3, container, false);
                rootView.setBackgroundColor(getContext().getResources().getColor(R.color.color_layout_background));// 底色
                titleLogoImage = rootView.findViewById(R.id.imgtitle_logo);
                titleBrandLayout = rootView.findViewById(R.id.lltitle_brandname);
                logoNameText = rootView.findViewById(R.id.txttitle_brandname);
                titleLayout = rootView.findViewById(R.id.titleLayout);
                loadThemeInfo();
                break;
            default:
                rootView = inflater.inflate(R.layout.fragment_home, container, false);
                rootView.setBackgroundColor(themeColor);// 底色

                /**
                 * imageView_member
                 */
                avatarImage = rootView.findViewById(R.id.imageView_member);
                avatarImage.setOnClickListener(onMenuClickListener);

                /** 設置Vector圖 */
                Drawable drawable = getResources().getDrawable(R.drawable.ico_user);
                // The placeholder avatar is tinted with the icon tint colour.
                drawable.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.color_course_home_icon_tint), PorterDuff.Mode.SRC_IN));
                avatarImage.getHierarchy().setPlaceholderImage(drawable);

                /**
                 * layout_search
                 */
                FrameLayout layout_search = rootView.findViewById(R.id.layout_search);
                layout_search.setOnClickListener(onMenuClickListener);
                ViewUtils.setBackground(layout_search, DrawableBuilder.roundedSelector(50, getContext().getResources().getColor(R.color.color_search_background), getContext().getResources().getColor(R.color.color_disable_background)));

                TextView layout_search_content = rootView.findViewById(R.id.txt_search);
                layout_search_content.setTextColor(DrawableBuilder.colorStateList(
                        getContext().getResources().getColor(R.color.color_search_textView_content_disable),
                        getContext().getResources().getColor(R.color.color_search_textView_content),
                        getContext().getResources().getColor(R.color.color_search_textView_content),
                        getContext().getResources().getColor(R.color.color_search_textView_content),
                        getContext().getResources().getColor(R.color.color_search_textView_content)
                ));
                ViewUtils.tintTextView(layout_search_content, getContext().getResources().getColor(R.color.color_icon_tint));

                /**
                 * layout_search_image_giftBox
                 */
                giftIcon = rootView.findViewById(R.id.img_gift_box);
                giftIcon.setOnClickListener(onMenuClickListener);
                // When activated it shows ico_gift, otherwise ico_gift_no.
                StateListDrawable selectorGiftIcon = new StateListDrawable();
                selectorGiftIcon.addState(new int[]{android.R.attr.state_activated}, getContext().getResources().getDrawable(R.drawable.ico_gift));
                selectorGiftIcon.addState(new int[]{}, getContext().getResources().getDrawable(R.drawable.ico_gift_no));
                giftIcon.setImageDrawable(selectorGiftIcon);

                /**
                 * layout_search_image_message_center
                 */
                bannerIcon = rootView.findViewById(R.id.img_message_center);
                bannerIcon.setOnClickListener(onMenuClickListener);
                // Handler messages 200 and 201 toggle the activated state, switching between the
                // plain icon and the new-alert icon.
                StateListDrawable selectorBannerIcon = new StateListDrawable();
                selectorBannerIcon.addState(new int[]{android.R.attr.state_activated}, getContext().getResources().getDrawable(R.drawable.icon_alert_new));
                selectorBannerIcon.addState(new int[]{}, getContext().getResources().getDrawable(R.drawable.icon_alert));
                bannerIcon.setImageDrawable(selectorBannerIcon);

                break;
        }

        /**
         * llNFC
         */
        nfcLayout = rootView.findViewById(R.id.llNFC);
        // The NFC entry exists in every layout.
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

        // updateNfcView needs nfcLayout, which is found just above.
        updateNfcView();
        prepareGuestBanner();

        /**
         * zone_function
         */
        switch (logoFontStyle) {
            // A second switch on the same theme id, because each layout has its own function zone.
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

                // A 4 px stroke in the function colour with radius 24 outlines the search and news
                // icon.
                bottomIconTwo = rootView.findViewById(R.id.img_search_and_news);
                GradientDrawable bottomIconTwoDrawable = new GradientDrawable();
                bottomIconTwoDrawable.setCornerRadius(24);
                bottomIconTwoDrawable.setStroke(4, Color.parseColor(AppConfig.functionColor));
                ViewUtils.setBackground(bottomIconTwo, bottomIconTwoDrawable);

                searchIcon = rootView.findViewById(R.id.img_search);
                ViewUtils.tintImage(searchIcon, Color.parseColor(AppConfig.functionColor));
                searchIcon.setOnClickListener(onItemClickListener);

                activeDaysZone = rootView.findViewById(R.id.zone_activedays);
                activeDaysNumText = rootView.findViewById(R.id.txt_activedays_num);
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
                ViewUtils.tintBackground(activeDaysZone, ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.baseColor), 102));
                activeDaysNumText = rootView.findViewById(R.id.txt_activedays_num);
                activeDaysNumText.setText("0");
                activeDaysNumText.setTextColor(Color.parseColor(AppConfig.functionColor));
                dayText = rootView.findViewById(R.id.txt_day);
                dayText.setTextColor(Color.parseColor(AppConfig.functionColor));

                cardContainer = rootView.findViewById(R.id.item_search);
                cardContainer.setOnClickListener(onItemClickListener);
                headerImage = rootView.findViewById(R.id.imgStrokeL);
                // Round strokes in the base colour outline the search and news buttons.
                GradientDrawable headerImageDrawable = new GradientDrawable();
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
                ViewUtils.tintBackground(activeDaysZone, ColorUtils.setAlphaComponent(getContext().getResources().getColor(R.color.color_FFFFFFFF), 191));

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
                ViewUtils.tintImage(helpIcon2, Color.parseColor(AppConfig.functionColor));
                newsBadgeIcon = rootView.findViewById(R.id.item_notice_recv);
                newsText.setTextColor(Color.parseColor(AppConfig.mainColor));

                dividerView = rootView.findViewById(R.id.item_divider);

                // Layout 3 tints the backgrounds of its function buttons white.
                cardContainer.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FFFFFFFF));
                bottomFrame.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FFFFFFFF));

                contentLayout2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FFFFFFFF));
                checkAllText.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FFFFFFFF));
                introTeacher1Text.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FFFFFFFF));
                bannerTextTwo.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FFFFFFFF));
                entryInfoText.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FFFFFFFF));
                introTeacher2Text.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FFFFFFFF));
                entryText.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FFFFFFFF));
                break;

            default:
                // Shortcut cards of the default layout: the barcode card runs the entry path,
                // ticket and record open member tabs, and teacher, class and store click the
                // matching shortcut texts.
                cardAdapter = new CardAdapter() {
                    @Override
                    public void onItemClick(CardItem cardItem) {
                        switch (cardItem.getType()) {
                            case BARCODE:
                                onEntryTapped();
                                break;
                            case TICKET:
                                ((MainActivity) HomeFragment.this.getActivity()).switchTab(MainActivity.Section.MY, 0);
                                break;
                            case RECORD:
                                ((MainActivity) HomeFragment.this.getActivity()).switchTab(MainActivity.Section.MY, 1);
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
                        // Menu grid items open a web dialog, an email, a phone call, or a social
                        // or video link, by type; other types do nothing.
                        switch (gridItem.getType()) {
                            case web:
                                ConfirmDialog w_dialog = new ConfirmDialog();
                                w_dialog.setTitle(gridItem.getTitle());
                                w_dialog.setUrl(gridItem.getValue());
                                w_dialog.setShowTitle(true);
                                w_dialog.show(HomeFragment.this.getChildFragmentManager(), "FragmentHome");
                                break;
                            case email:
                                pollingHelper.openEmail(gridItem.getValue());
                                break;
                            case phone:
                                PhoneCaller.getInstance().call(HomeFragment.this.getChildFragmentManager(), gridItem.getValue());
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
        // Banner taps are logged and open their link with ACTION_VIEW when one is set.
        bannerAdapter = new BannerHelper(getContext(), new ArrayList<>()) {
            @Override
            public void onItemClick(banner.BannerItem bannerItem) {
                Analytics.getInstance().getTracker().logEvent(AnalyticsEvent.CourseMain_BannerAD);

                if (!TextUtils.isEmpty(bannerItem.getLink())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerItem.getLink()));
                    HomeFragment.this.startActivity(intent);
                }
            }
        };
        bannerAdapter.setPositionListener(new PositionListener() {
            @Override
            public void onPositionChanged(int pos, int prevPos) {
                // Keeps the dot indicator on the visible banner.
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
        customButtonAdapter = new CustomButtonAdapter(context, getChildFragmentManager(), buttonBeans) {
        };
        // buttonBeans is still null when the adapter is first created, and applyCustomButtons
        // supplies the items. homeStyle 1 and 2 hide the pager background, and 3 tints it.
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
        bookingCount = 0;
        // bookingCount was reset just above and stays 0 until HomeAfterLogin answers.
        bookingTitleView = rootView.findViewById(R.id.txt_recent_title);
        // This covers homeStyle 0 to 3. For any other value, bookingSubtitleView and
        // accessHintText stay null.
        if (AppConfig.homeStyle == 0 || AppConfig.homeStyle == 1
                || AppConfig.homeStyle == 2 || AppConfig.homeStyle == 3) {
            bookingSubtitleView = rootView.findViewById(R.id.txt_see_all);
            bookingSubtitleView.setOnClickListener(onMenuClickListener);
            accessHintText = rootView.findViewById(R.id.item_no_order);
        }
        // A booking with an id opens its details; one without opens the member's record tab.
        bookingAdapter = new BookingAdapter(new ArrayList<>()) {
            @Override
            public void onItemClick(MenuItem bookingItem) {

                if (TextUtils.isEmpty(bookingItem.getBookingId())) {
                    ((MainActivity) HomeFragment.this.getActivity()).switchTab(MainActivity.Section.MY, 1);
                } else {
                    ((MainActivity) HomeFragment.this.getActivity()).showBookingInfo(bookingItem.getBookingId());
                }
            }
        };
        bookingRecycler = rootView.findViewById(R.id.recycler_recent);
        bookingContainer = rootView.findViewById(R.id.layout_mybooking);

        pollingHelper = new PollingHelper(getContext());

        /**
         * recycler_ads
         */
        adFrameView = new AdFrameView(getContext()) {
            @Override
            public void onItemClick(AdItem adGridItem) {

                switch (adGridItem.getType()) {

                    case web:
                        ConfirmDialog w_dialog = new ConfirmDialog();
                        w_dialog.setTitle(adGridItem.getTitle());
                        w_dialog.setUrl(adGridItem.getValue());
                        w_dialog.setShowTitle(false);
                        w_dialog.show(HomeFragment.this.getChildFragmentManager(), "FragmentHome");
                        break;

                    case email:
                        pollingHelper.openEmail(adGridItem.getValue());
                        break;

                    case phone:
                        PhoneCaller.getInstance().call(HomeFragment.this.getChildFragmentManager(), adGridItem.getValue());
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
        // applyAdTheme reads THEME_DATA, which at this point is still the theme stored before the
        // reload.
        applyAdTheme();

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
            // Layouts 1 and 2 colour the tab space with the stored base colours and set its height
            // to AppConfig.tabSpaceHeight.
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

        // Must run before refreshPopulation, which the -1 reload chain reaches later.
        initLayoutParams();

        /**
         * refreshLayout
         */
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull to refresh posts the full reload and stops the spinner at once, without waiting for
        // the answers.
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
        // Hidden until refreshEntryTimeCard finds a card in use.
        floatingButton.setVisibility(View.GONE);

        // Starts the first full load for this view.
        handler.sendEmptyMessage(-1);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the beacon match flag, so a later instance can act on a match.
        active = false;

        AppLog.debug("FragmentHome", "[onDestroy]");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the occupancy timer; onResume starts it again.
        stopPopulationTimer();

        DataHub.getInstance().deleteObserver(dataObserver);
    }

    /**
     * view element
     */
    private View backgroundView;

    ImageView titleLogoImage;
    LinearLayout titleBrandLayout;
    LinearLayout titleLayout;
    private TextView promoteTitleText, newsText;

    private ImageView checkAllIcon;
    private ImageView nfcIcon, introTeacher1Icon, imageSlotC;
    private ImageView newsBadgeIcon;

    private LinearLayout tabSpaceLayout;

    private ViewGroup functionsLayout, shortcutInfoLayout;

    private ConstraintLayout nfcLayout;

    private RecyclerView promoteRecycler;
    private RecyclerView customShortcutRecycler, shortcutRecycler;
    private RecyclerView adsRecycler;

    private int baseColor1, baseColor2;

    private GridAdapter courseListAdapter;
    private DotIndicatorAdapter bannerStepAdapter;

    // The NFC entry is dimmed unless the device has NFC switched on and it was not closed here.
    private void updateNfcView() {
        NfcHelper.init(context);
        boolean ready = NfcHelper.getState() == 1 && !AppConfig.isNfcClosed;
        nfcLayout.setAlpha(ready ? 1f : 0.5f);
    }

    /**
     * startTimer
     */
    public void startTimer() {

        // Starts the occupancy timer only when none is running, and the first check comes one
        // interval later.
        if (!isRefreshing) {
            refreshTimer = new Timer();
            AppLog.debug("FragmentHome", "~ startTimer_getCurrentPopulation \uff5e ");
            isRefreshing = true;
            startRefreshTimer();
        }
    }
}
