package app.home;

import adapter.AdFrameView;
import adapter.BookingAdapter;
import adapter.CardAdapter;
import adapter.GridAdapter;
import adapter.ScheduleAdapter;

import app.passcard2.CardModels;

import banner.BannerHelper;
import banner.DotIndicatorAdapter;

import button.CustomButtonAdapter;

import presenter.Presenter;

import config.ApiResponse;
import config.AppConfig;

import beacon.BeaconRecord;
import beacon.BeaconSighting;

import dialog.NfcDialog;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import observer.DataObserver;

import status.StatusHolder;

import scan.ScanError;
import scan.ScanResult;

import item.BannerItem;

import util.AppLog;
import util.ItemActionHandler;
import util.ItemCallback;
import util.PollingHelper;
import util.PrefsHelper;

import base.BaseFragment;

import nfc.NfcHelper;

import model.ItemData;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.bookfast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.data.response.theme.ThemeInfoResponse;
import com.huafu.doraemon.service.ibeacon.ScannerService;
import com.huafu.doraemon.utils.MovableFloatingActionButton;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Timer;

/**
 * Home tab screen. Much of its state is static and so shared by every instance, and it outlives
 * the view.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Intent action names. Receivers match them as exact strings, so a change must be made
     * wherever the same action is sent or filtered.
     */
    public static String exitByNfcAction = "newpos.starwars.actExitByNFC";//離場感應NFC卡
    public static String searchUserInfoByNfcAction = "newpos.starwars.actSearchUserInfoByNFC";//查詢NFC會員卡資訊
    public static String checkInByNfcAction = "newpos.starwars.actCheckInByNFC";//進場簽到(NFC方式)
    public static String checkInAction = "newpos.starwars.actCheckIn";
    public static String entryCheckInByNfcAction = "newpos.starwars.actEntryCheckInByNFC";
    public static String closeNfcAction = "newpos.starwars.actCloseNFC";//關閉NFC
    public static String checkAccountStatusAction = "newpos.starwars.actCheckAccountStatus";
    private static MovableFloatingActionButton floatingButton;
    private static Bitmap cachedBitmap;
    public static ArrayList<CardModels.EntryRecord> cardList2;
    public static Handler handler;
    public static boolean needRefresh;
    public static boolean needReload;
    public static String passCardInfosAction = "newpos.starwars.actPassCardInfos";//會員卡資訊
    public static String refreshPopulationDataAction = "newpos.starwars.actRefreshPopulationData";
    public static String refreshMainPagePopulationDataAction = "newpos.starwars.actRefreshMainPagePopulationData";
    public static String updatePageHeightAction = "newpos.starwars.actUpdatePageHeight_Home";
    public static String changePageToCourseInfoAction = "newpos.starwars.actChangePageToCourseInfo";
    public static String entryCourseInfoAction = "newpos.starwars.actEntryCourseInfo";
    public static String entryBarcodeAction = "newpos.starwars.actEntryBarcode";
    public static String setTimeCardInfoAction = "newpos.starwars.actSetTimeCardInfo";
    public static String entryByNfcAction = "newpos.starwars.actEntryByNFC";//NFC進場

    /**
     * Static lists outlive the fragment; they keep their contents until cleared.
     */
    public static ArrayList<CardModels.EntryRecord> cardList = new ArrayList<>();
    public static ArrayList<BannerItem> beaconList = new ArrayList<>();

    public static boolean isBusy = false;

    public static String nfcMode = "";
    public static String memberNo = "";
    public static String orderId = "";

    /**
     * The UUID, major and minor are held as strings because sightings are built with
     * String.valueOf and the UUID is upper-cased before checkSpecialCode. Keep these values in
     * that same form.
     */
    public static String appUuid = "0549E9F7-6548-4185-A3FA-C3CAC0399265";
    public static String beaconMajor = "8069";
    public static String beaconMinor = "6831";
    public static String expectedCodeParts = "dObRplRKm1";

    // --------------------------
    // iBeacon
    // --------------------------
    public static boolean beaconBound = false;
    /**
     * Beacon scanning state shared across instances; initialized controls whether a scan result
     * clears old data first.
     */
    public static boolean active = false;
    public static boolean initialized = false;
    public static int pendingCount = 0;

    private static int tapAndGoCount = 0;

    private Context context;
    /**
     * Refresh period in milliseconds: 180000 ms is 3 minutes.
     */
    private int refreshIntervalMs = 180000;
    private Timer refreshTimer;
    private BroadcastReceiver receiver;
    private LinearLayout mainLayout;
    PollingHelper pollingHelper;
    SwipeRefreshLayout refreshLayout;
    private long lastClickTime = 0L;
    private SimpleDraweeView avatarImage;
    ImageView logoImage;
    private ImageView searchIcon;
    private GridAdapter gridAdapter;
    private RecyclerView gridRecycler;
    private ViewGroup homeContainer;
    private TextView titleText;
    private TextView passcardText;
    private TextView passcardTimeText;
    private TextView logoNameText;
    private CardAdapter cardAdapter;
    private RecyclerView recyclerView;
    ImageView backgroundImage;
    LinearLayout contentLayout;
    TextView storeNameText;
    LinearLayout contentLayout2;
    private TextView adTitleView;
    private RecyclerView bannerRecycler;
    private BannerHelper bannerAdapter;
    private List<View> buttonPageViews;
    private RecyclerView indicatorRecycler;
    private DotIndicatorAdapter indicatorAdapter;
    private int itemWidth;
    private int itemHeight;
    private TextView bookingTitleView;
    private TextView bookingSubtitleView;
    private RecyclerView bookingRecycler;
    private BookingAdapter bookingAdapter;
    private ConstraintLayout bookingContainer;
    private TextView nfcText;
    private List<BookingAdapter.MenuItem> menuItems;
    private List<ScheduleAdapter.ScheduleItem> scheduleItems;
    private TextView counterText;
    private AdFrameView adFrameView;
    private RecyclerView adRecycler;
    private LinearLayout bannerLayout;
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
    private ViewGroup bannerContainer;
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
    private List<ThemeInfoResponse.customBtnBean.btnBean> customButtons;
    private ViewPager customButtonPager;
    private View customButtonPagerBg;
    private int bookingCount = 0;
    private int waitingCount = 0;
    private int entryCount = 0;
    private int exitCount = 0;
    private RecyclerView indicatorRecycler2;
    private DotIndicatorAdapter indicatorAdapter2;
    private RecyclerView courseRecyclerView;
    private Presenter presenter;
    private ArrayList<Object> itemList;

    private ArrayList<String> entryTimes = new ArrayList<>();
    private ArrayList<String> endTimes = new ArrayList<>();
    private ArrayList<String> bookingNumbers = new ArrayList<>();
    private ArrayList<String> ngnIds = new ArrayList<>();
    private ArrayList<String> courseNames = new ArrayList<>();
    private ArrayList<String> activeCounts = new ArrayList<>();
    private ArrayList<Integer> entryCounts = new ArrayList<>();
    private ArrayList<String> saeNgnIds = new ArrayList<>();

    private TextView emptyText;
    private View emptyView;

    private LinearLayout.LayoutParams hiddenLayoutParams;

    private LinearLayout.LayoutParams expandedLayoutParams;

    private LinearLayout.LayoutParams collapsedLayoutParams;

    private View dividerView;
    private int displayMode;

    private ArrayList<String> storeIds = new ArrayList<>();
    private ArrayList<String> storeNames = new ArrayList<>();
    private ArrayList<String> capacityLimitEnabled = new ArrayList<>();
    private ArrayList<String> courseStatuses = new ArrayList<>();
    private ArrayList<String> capacityLimits = new ArrayList<>();
    private ArrayList<String> courseTypes = new ArrayList<>();
    private ArrayList<String> courseIds = new ArrayList<>();
    private ArrayList<String> courseLabels = new ArrayList<>();

    private int baseColor;
    private int accentColor;
    private int textColor;

    private StatusHolder dialog = new StatusHolder();

    protected int pageSize = 1;
    private ArrayList<String> nameList;
    protected String actionType;

    /**
     * getDefaultAdapter returns null on devices without Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private ScannerConnection beaconConnection = new ScannerConnection();
    private ScannerService scannerService;
    private List<BeaconSighting> beaconList2 = new ArrayList<>();
    private List<BeaconRecord> beaconRecords = new ArrayList<>();

    private String courseEntryTime = "", courseEndTime = "", courseId = "", deviceCode = "";

    /**
     * A response with code 500 posts message -1 to the shared static handler, so handler must be
     * set before any response arrives. Every other code is only logged.
     */
    private DataObserver dataObserver = new DataObserver() {

        @Override
        public void update(Observable o, Object data) {
            super.update(o, data);
            // The observed data must be an ApiResponse; anything else throws ClassCastException
            // here.
            ApiResponse responseObject = (ApiResponse) data;
            Log.i("FragmentHome", "mData---->>" + responseObject.getCode());
            if (responseObject.getCode() == 500) {
                handler.sendEmptyMessage(-1);
            }
        }
    };

    private MovableFloatingActionButton.FabClickListener customClickListener
            = new MovableFloatingActionButton.FabClickListener() {
        @Override
        public void onClick(View v) {
            showHelpDialog();
        }
    };

    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.imageView_member:
                    // Marks the fragment busy and clears any pending NFC mode before leaving for
                    // the MY tab.
                    isBusy = true;
                    nfcMode = "";
                    ((MainActivity) j()).switchTab(MainActivity.Section.MY, 0);
                    return;
                case R.id.layout_search:
                    ((MainActivity) j()).openSearch();
                    return;
                case R.id.txt_see_all:
                    ((MainActivity) j()).switchTab(MainActivity.Section.MY, 1);
                    return;
                case R.id.txt_shortcut_teacher:
                    ((MainActivity) j()).switchTab(MainActivity.Section.INTRODUCTION, 0);
                    return;
                case R.id.txt_shortcut_class:
                    ((MainActivity) j()).switchTab(MainActivity.Section.INTRODUCTION, 1);
                    return;
                case R.id.txt_shortcut_store:
                    ((MainActivity) j()).switchTab(MainActivity.Section.INTRODUCTION, 2);
                    return;
                case R.id.img_message_center:
                    Analytics.getInstance().getTracker().log(AnalyticsEvent.NotificationCenter_Btn);
                    ((MainActivity) j()).openMessageCenter();
                    return;
                case R.id.img_gift_box:
                    Analytics.getInstance().getTracker().log(AnalyticsEvent.CourseMain_GiftBoxBtn);
                    ((MainActivity) j()).openGiftBox();
                    return;
                case R.id.llPopulation_Type1:
                    // "EntryInfotab" tells the entry info page which tab to open. The value
                    // depends on the row tapped and on displayMode: -2, -1, 1 or 2.
                    PrefsHelper.put(context, "EntryInfotab", "-2", "string");
                    ((MainActivity) j()).openEntryInfo();
                    return;
                case R.id.llPopulation_Type2:
                    // Display modes 3 and 7 use tab -1 for this row; every other mode uses 1.
                    if (displayMode == 3 || displayMode == 7)
                        PrefsHelper.put(context, "EntryInfotab", "-1", "string");
                    else
                        PrefsHelper.put(context, "EntryInfotab", "1", "string");
                    ((MainActivity) j()).openEntryInfo();
                    return;
                case R.id.llPopulation_Type3:
                    // Only display mode 5 uses tab -1 for this row.
                    if (displayMode == 5)
                        PrefsHelper.put(context, "EntryInfotab", "-1", "string");
                    else
                        PrefsHelper.put(context, "EntryInfotab", "1", "string");
                    ((MainActivity) j()).openEntryInfo();
                    return;
                case R.id.llPopulation_Entryinfo:
                    PrefsHelper.put(context, "EntryInfotab", "2", "string");
                    ((MainActivity) j()).openEntryInfo();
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
            // NfcHelper.init must run before getState. 0 means no NFC hardware, -1 means NFC is
            // switched off in settings, and 1 means ready. Any other value falls through with no
            // dialog and no change to AppConfig.nfcEnabled.
            int nfcAdapter = NfcHelper.getState();
            switch (nfcAdapter) {
                case 0:
                    Log.e("NFC", "-> " + "設備不支援 NFC");
                    // Records that NFC is unavailable so other screens can read it from AppConfig.
                    AppConfig.nfcEnabled = false;

                    NfcDialog nfcDialog1 = new NfcDialog();
                    nfcDialog1.S1(false);
                    nfcDialog1.L1(p(), "FragmentHome");

                    break;

                case -1:
                    Log.e("NFC", "-> " + "請在系統設置中啟動 NFC 功能");
                    // prompt user to enable it
                    showNfcNote();
                    break;

                case 1:
                    // Set before the dialog opens, so the dialog and everything after it see NFC
                    // as enabled.
                    AppConfig.nfcEnabled = true;
                    NfcDialog nfcDialog = new NfcDialog();
                    nfcDialog.S1(true);
                    nfcDialog.L1(p(), "FragmentHome");

                    break;
            }
        }
    };

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {

                case R.id.img_news:
                case R.id.item_news:
                    Analytics.getInstance().getTracker().log(AnalyticsEvent.NotificationCenter_Btn);
                    ((MainActivity) j()).openMessageCenter();
                    return;
                case R.id.img_search:
                case R.id.item_search:
                    ((MainActivity) j()).openSearch();
                    return;
                case R.id.item_entry:
                case R.id.txt_entry:
                    onEntryTapped();
                    // break and return behave the same here, because nothing follows the switch.
                    break;
                case R.id.txt_entry_info:
                case R.id.item_entry_info:
                    // Mode 1 opens tab -2; every other mode opens tab 2, the same tab as
                    // llPopulation_Entryinfo.
                    if (displayMode == 1) {
                        PrefsHelper.put(context, "EntryInfotab", "-2", "string");
                        ((MainActivity) j()).openEntryInfo();
                    } else {
                        PrefsHelper.put(context, "EntryInfotab", "2", "string");
                        ((MainActivity) j()).openEntryInfo();
                    }
                    break;

                case R.id.txt_intro_brand:
                case R.id.item_intro_brand:
                    ((MainActivity) j()).switchTab(MainActivity.Section.INTRODUCTION, 2);
                    break;
                case R.id.txt_intro_teacher1:
                case R.id.txt_intro_teacher2:
                case R.id.item_intro_teacher1:
                case R.id.item_intro_teacher2:
                    ((MainActivity) j()).switchTab(MainActivity.Section.INTRODUCTION, 0);
                    break;

                case R.id.txt_check_all:
                case R.id.item_check_all:
                    if (displayMode == 5) {
                        PrefsHelper.put(context, "EntryInfotab", "-1", "string");
                    } else {
                        PrefsHelper.put(context, "EntryInfotab", "1", "string");
                    }
                    ((MainActivity) j()).openEntryInfo();
                    break;
                case R.id.item_entry_num:
                    if (displayMode == 3 || displayMode == 7)
                        PrefsHelper.put(context, "EntryInfotab", "-1", "string");
                    else
                        PrefsHelper.put(context, "EntryInfotab", "1", "string");
                    ((MainActivity) j()).openEntryInfo();
                    break;
            }
        }
    };

    ItemCallback itemCallback = new ItemCallback() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onItemClick(Object item, Object view) {
            // The item must be an ItemData and the view a TextView, or the casts throw. The two
            // tags stored on the view are passed to the handler unchanged.
            ItemData itemData = (ItemData) item;
            View textView = (TextView) view;
            // the handler does its work when it is created
            new ItemActionHandler(q(), itemData, textView.getTag(R.id.tag_first),
                    textView.getTag(R.id.tag_second));
        }
    };

    /**
     * Turns one scan result into a record stamped with the time it was received. Beacons are
     * matched by address, ignoring case. A known address only has its time and RSSI refreshed in
     * beaconList2. An unknown one is queued in beaconRecords for flushPendingBeacons.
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
     * Moves every queued record into beaconList2 as a BeaconSighting, then runs checkSpecialCode
     * on it. Returns at once when nothing is queued. The UUID is upper-cased both in the sighting
     * and in the check, so comparisons never depend on the case the scanner reported.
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
     * The null check makes a second call a no-op. The field is cleared only after a successful
     * unregister. A failure, such as a receiver that was never registered, is logged and the field
     * keeps its value.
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
     * Runs only while the floating time-card button is visible. It shows the time elapsed since
     * the entry time stored under "recTimeCardEntryAt". For example, an entry at 09:15 with now at
     * 11:45 gives 9,000,000 ms for formatHourMinute. The next refresh is posted only when a start
     * time exists. An empty preference or a hidden button therefore ends the repeat.
     */
    private void refreshTimeCard() {
        // if time card is displaying
        if (floatingButton.getVisibility() == View.VISIBLE) {
            // seek a start time and show the duration
            long now = System.currentTimeMillis();
            String timeCardEntryAt = PrefsHelper.get(context, "recTimeCardEntryAt", "string");

            String textFab;
            if (!TextUtils.isEmpty(timeCardEntryAt)) {
                long timeCardEntryAtMs = parseDateTime(timeCardEntryAt);
                textFab = formatHourMinute(now - timeCardEntryAtMs);
                floatingButton.setText(textFab);
                postDelayedLoad();
            }
        }
    }

    /**
     * Handles both the service binding and the scan callbacks, so scan results reach this fragment
     * as soon as the service connects.
     */
    private class ScannerConnection implements ServiceConnection, ScannerService.ScanListener {

        @Override
        public void onDeviceFound(ScanResult scanResult) {
            System.out.println("onScanDeviceResponse");

            // Until initialized is set, every result first clears the stored beacon data, so
            // sightings from before setup never mix with new ones.
            if (!initialized) {
                clearBeaconData();
            }

            // Record first, then flush, so a newly seen beacon becomes a sighting and is checked
            // in the same callback.
            recordBeacon(scanResult);
            flushPendingBeacons();
        }

        @Override
        public void onScanFailed(ScanError scanError) {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The binder is cast to ScannerService.ScannerBinder, which holds only when the bound
            // service is in this process. The listener is attached before beaconBound is set.
            scannerService = ((ScannerService.ScannerBinder) binder).getService();
            scannerService.setScanListener(this);

            beaconBound = true;
            AppLog.info("FragmentHome", "[iBC] Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the service reference is dropped here; the bound flag and the listener are left
            // as they are.
            scannerService = null;
        }
    }
}
