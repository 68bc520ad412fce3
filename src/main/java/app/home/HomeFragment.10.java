package app.home;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bookfastpos.bookfast.R;
import com.google.gson.Gson;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.command.API_command;
import com.huafu.doraemon.utils.MovableFloatingActionButton;

import api.ApiClient;
import base.BaseFragment;
import beacon.BeaconRecord;
import beacon.BeaconSighting;
import cache.CacheManager;
import app.passcard2.CardModels;
import config.AppConfig;
import confirm.ConfirmDialog;
import cover.CoverRemindResponse;
import data.DataHub;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import passcard.BannerItem;
import passcard.PasscardUsingResponse;
import pending.PendingCardDialog;
import pending.PendingDialog;
import pending.PendingOrdersDialog;
import popup.ActionSheetItem;
import popup.CoverRemindDialog;
import popup.StatusHolder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import schedule.ItemDecoration;
import settings.CardSettings;
import startup.StartupHelper;
import user.UserInfoResponse;
import util.AppLog;
import util.ErrorDialog;
import util.PrefUtils;
import util.PrefsHelper;

/**
 * Home screen fragment. Much of its state is static (handler, card and beacon lists, NFC mode,
 * member number, beacon flags), so it is shared by every instance and outlives any single view.
 */
public class HomeFragment extends BaseFragment {

    public static String checkInAction = "newpos.starwars.actCheckIn";
    public static String entryCheckInByNfcAction = "newpos.starwars.actEntryCheckInByNFC";
    public static String closeNfcAction = "newpos.starwars.actCloseNFC";
    private static MovableFloatingActionButton floatingButton;
    public static Handler handler;
    public static boolean isRefreshing;
    public static String refreshPopulationDataAction = "newpos.starwars.actRefreshPopulationData";

    public static ArrayList<CardModels.EntryRecord> cardList = new ArrayList<>();
    public static ArrayList<BannerItem> beaconList = new ArrayList<>();

    public static String nfcMode = "";
    public static String memberNo = "";

    public static boolean beaconBound = false;
    public static boolean active = false;
    public static boolean initialized = false;

    TextView titleText;
    private LinearLayout courseLayout;
    private ImageView actionBarIcon;
    private TextView bannerTitle;
    private LinearLayout bottomLayout;
    private RecyclerView recyclerView;
    private ImageView helpIcon;
    private LinearLayout actionBarLayout;
    private ImageView closeIcon;
    private ImageView bottomIconOne;
    private ImageView bottomIconTwo;
    private ViewGroup bannerContainer;
    private TextView entryInfoText;
    private TextView entryNumText;
    private TextView entryTimeText;
    private TextView countTotalInfoText;
    private TextView bannerTextOne;
    private List<ItemDecoration.ScheduleItem> courseItems;
    private TextView bannerTextTwo;
    private TextView bannerTextThree;
    ImageView headerImage;
    private ImageView activeDaysIcon;
    private TextView activeDaysText;
    private ImageView managerIcon;
    Context context;
    private Timer refreshTimer;
    private RecyclerView bannerRecycler;
    private ImageView bannerIcon;
    private TextView entryText;
    private RecyclerView beaconRecycler;
    private ImageView messageBadge;
    private TextView logoNameText;

    private int refreshIntervalMs = 3000 * 60;  // 3분마다 refresh
    private long lastClickTime = 0;
    private int firstCounter = 0;
    private int secondCounter = 0;

    private StatusHolder dialog = new StatusHolder();
    private ScannerConnection beaconConnection = new ScannerConnection();
    private List<BeaconSighting> beaconList2 = new ArrayList<>();
    private List<BeaconRecord> beaconRecords = new ArrayList<>();

    private void showResultDialog(String iconType, String titleKey, String messageKey) {
        dialog.setTitle(titleKey);
        dialog.setMessage(messageKey);
        // The icon type is set to 0 whatever iconType is passed. iconType only selects which
        // actions are added.
        dialog.setIconType(0);

        ActionSheetItem outAction = new ActionSheetItem(K(R.string.default_text_confirm));
        outAction.setTextColor(Color.parseColor(AppConfig.themeColor));
        ActionSheetItem determineAction = new ActionSheetItem(K(R.string.default_text_determine));
        determineAction.setTextColor(Color.parseColor(AppConfig.themeColor));
        ActionSheetItem otherAction = new ActionSheetItem(K(R.string.default_text_cancel));
        otherAction.setTextColor(Color.parseColor(AppConfig.themeColor));

        // A null iconType makes this String switch throw NullPointerException. Callers must pass
        // one of the listed names.
        switch (iconType) {
            case "SUCCESS":
                determineAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.D1();
                        j().onBackPressed();
                    }
                });
                dialog.addAction("CONFIRM", determineAction);
                break;
            case "FAILED":
                otherAction.setOnClickListener(null);
                dialog.addAction("CANCEL", otherAction);
                determineAction.setOnClickListener(null);
                dialog.addAction("CONFIRM", determineAction);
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
                        dialog.D1();
                    }
                });
                dialog.addAction("CONFIRM", determineAction);
                break;
            // OVERDRAFT shows the dialog itself and returns, so the shared L1 call at the end of
            // the method is not reached and the dialog is shown once.
            case "OVERDRAFT":
                determineAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.D1();
                    }
                });
                dialog.addAction("CONFIRM", determineAction);

                // The balance-owing contact action is added only when balanceOwingEnabled is set.
                // Otherwise OVERDRAFT offers just the confirm button.
                if (AppConfig.balanceOwingEnabled) {
                    outAction.setText(K(R.string.timecount_usage_balance_owing));
                    outAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String customer_servicePhoneNumber = "";

                            // The contact number is contactPrefix + storeId + contactSuffix when
                            // appendStoreId is set, otherwise contactBase + contactSuffix.
                            if (AppConfig.appendStoreId) {
                                customer_servicePhoneNumber = AppConfig.contactPrefix + AppConfig.storeId + AppConfig.contactSuffix;
                            } else {
                                customer_servicePhoneNumber = AppConfig.contactBase + AppConfig.contactSuffix;
                            }

                            ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog.setTitle(q().getString(R.string.timecount_slect_item1));
                            confirmDialog.setMessage(customer_servicePhoneNumber);
                            confirmDialog.setLinkEnabled(true);
                            // The contact dialog is shown before the status dialog is dismissed,
                            // so the user moves straight from one to the other.
                            confirmDialog.L1(p(), "FragmentHome");
                            dialog.D1();
                        }
                    });

                    dialog.addAction("OTHER", outAction);
                }
                dialog.L1(p(), "FragmentHome");
                return;
            // In HINT, cancel dismisses, goes back and re-shows the home tab. Retry only
            // dismisses. The cast needs the host activity to be MainActivity.
            case "HINT":
                otherAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.D1();

                        j().onBackPressed();
                        ((MainActivity) j()).showHomeTab(true);
                    }
                });
                dialog.addAction("CANCEL", otherAction);
                outAction.setText(K(R.string.custom_dialog_retry));
                outAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.D1();
                    }
                });
                dialog.addAction("OTHER", outAction);
                break;
            // Unknown types return before L1, so no dialog appears at all.
            default:
                // unknown types show nothing
                return;
        }

        dialog.L1(p(), "FragmentHome");
    }

    /**
     * filterCourseItems runs first so the static setData receives the current courseItems. Nothing
     * is shown unless a sessionId is stored.
     */
    private void showPendingOrders() {
        filterCourseItems();

        if (PrefsHelper.get(q(), "sessionId", "string") != null) {

            PendingDialog dialog = new PendingOrdersDialog();

            PendingOrdersDialog.setData(courseItems, memberNo);

            dialog.L1(p(), "FragmentHome");
        }
    }

    private void showPendingCard() {
        if (PrefsHelper.get(q(), "sessionId", "string") != null) {

            PendingDialog dialog = new PendingCardDialog();

            // The NFC mode is handed over statically before the dialog is shown, so the dialog
            // reads the value current at that moment.
            PendingCardDialog.setNfcMode(nfcMode);

            dialog.L1(p(), "FragmentHome");
        }
    }

    private void showHelpDialog() {
        CardSettings dialog = new CardSettings();
        dialog.L1(p(), "FragmentHome");
    }

    /**
     * Safe to call repeatedly, since it only acts while a timer exists. A cancelled
     * java.util.Timer cannot be rescheduled, so the field is cleared and a fresh timer must be
     * created to restart refreshing.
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
     * beaconBound guards unbindService, because Android throws IllegalArgumentException when
     * unbinding a connection that is not bound. All beacon flags and the collected sightings are
     * reset together.
     */
    public void stopBeaconScan() {
        if (beaconBound) {
            j().unbindService(beaconConnection);
            beaconBound = false;
            active = false;
            initialized = false;

            clearBeaconData();

            AppLog.debug("FragmentHome", "[iBC] 停 止 掃 描 Beacon");
        }
    }

    /**
     * The receiver, refresh timer and data observer are set up on every resume. Beacon data is
     * cleared and the flags reset before fetchPasscardUsing, so the refreshed card state starts
     * from an empty beacon list.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppLog.debug("FragmentHome", "[onResume]");
        registerActionReceiver();
        AppLog.debug("FragmentHome", "[userid] : " + AppConfig.userId);

        startTimer();
        DataHub.getInstance().addObserver(dataObserver);

        clearBeaconData();

        active = false;
        initialized = true;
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
                            // The cover reminder dialog appears only when the server marks it as a
                            // reminder. Other successful bodies are only logged.
                            if (response.body().isRemind()){
                                CoverRemindDialog coverRemindDialog = new CoverRemindDialog(response.body());
                                coverRemindDialog.L1(p(), CoverRemindDialog.TAG);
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
     * Counterpart of onResume for scanning: the scan receiver is unregistered and the beacon
     * service unbound whenever the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterScanReceiver();
        stopBeaconScan();
    }

    /**
     * removeAll with the list itself empties it. The size checks just skip lists that are already
     * empty.
     */
    public void clearBeaconData() {
        if (beaconList2.size() > 0)
            beaconList2.removeAll(beaconList2);

        if (beaconRecords.size() > 0)
            beaconRecords.removeAll(beaconRecords);

        AppLog.debug("FragmentHome", "[iBC] clear Beacon Data");
    }

    /**
     * Debounce for the entry button. lastClickTime moves only when a tap is accepted, so rapid
     * tapping does not extend the window. With taps at T, T+800 and T+1500 ms, the first and third
     * run and the second is dropped. Because lastClickTime starts at 0, the first tap after
     * creation always passes.
     */
    public void onEntryTapped() {
        long currentTime = System.currentTimeMillis();

        // ignore taps within one second of the previous one
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;

            // The admission notice replaces the course list only when the notice flag is set and
            // the saved confirm date does not match matchesCourseKey. Otherwise the course access
            // list loads directly.
            if (Boolean.valueOf(PrefsHelper.get(q(), "storeNotice_isAdmissionNoticeEnabled", "boolean")) && !matchesCourseKey(PrefsHelper.get(q(), "EntryNoticeConfirmDate", "string"))){
                ((MainActivity) j()).showAdmissionNotice();
            } else {
                loadCourseAccessList();
            }
        }
    }

    public void fetchPasscardUsing() {
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        String cmd = "API_getPasscardUsing";
        ApiClient.logRequest("FragmentHome", cmd);

        Call<PasscardUsingResponse> call = api.getPasscardUsing(AppConfig.storeId, AppConfig.userId);
        call.enqueue(new Callback<PasscardUsingResponse>() {
            @Override
            public void onResponse(Call<PasscardUsingResponse> call, Response<PasscardUsingResponse> response) {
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

                            // The no-card flag is stored as the string "true" or "false" and is
                            // "true" exactly when the card list is empty.
                            PrefsHelper.put(q(), "recNoCardExist", response.body().getCards().size() == 0 ? "true":"false", "string");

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
     * Fetches the member profile and caches its fields in preferences. On HTTP errors and network
     * failures it shows an ErrorDialog, while the other fetches here only log.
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

                                String mobileCardId = response.body().getMobileCarrier();

                                // The mobile carrier is stored only when mobileCarrierEnabled is
                                // set. Otherwise an empty string overwrites any earlier value.
                                if (AppConfig.mobileCarrierEnabled)
                                    PrefsHelper.put(q(), "userinfo_mobileCarrier", mobileCardId, "string");
                                else
                                    PrefsHelper.put(q(), "userinfo_mobileCarrier", "", "string");

                                String userName = response.body().getName();
                                PrefsHelper.put(q(), "member_name", userName, "string");

                                // A missing photo stores an empty URL, so a stale photo from an
                                // earlier member does not remain.
                                String picture = "";
                                if (response.body().getPhoto() != null) {
                                    picture = response.body().getPhoto().getUrl();

                                    PrefsHelper.put(q(), "userinfo_photo", picture, "string");
                                }else{
                                    PrefsHelper.put(q(), "userinfo_photo", picture, "string");
                                }

                                String birthday = response.body().getBirthday();
                                PrefsHelper.put(q(), "member_birthday", birthday, "string");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", cmd, response.raw().request().url().toString(),
                                String.valueOf(response.code()), message);

                        // If the body is null, Gson writes the text "null" under infoMember.
                        PrefUtils.save(context, "infoMember", new Gson().toJson(response.body()));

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

                    // Only 400, 401 and 403 pass the server message to the dialog. Other codes
                    // show the generic error without a message.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Startup and cache work runs on every fragment creation, with the cache prepared, then
        // cleared, then refreshed, in that order.
        StartupHelper.getInstance().start();
        CacheManager.getInstance().prepare();
        CacheManager.getInstance().clear();
        CacheManager.getInstance().refresh();

        // The static handler is replaced on each creation and bound to the main looper. Messages
        // sent through an older reference are handled by the fragment that created it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch ((msg.what)) {
                    case 201: // 顯示Message New ICON
                        // The message flag is stored as the text "true" with the "boolean" type
                        // tag. Case 200 stores "false" the same way.
                        PrefsHelper.put(q(), "new_Message", "true", "boolean");

                        // The message badge is touched only for layout types 1 to 3.
                        if (AppConfig.layoutType == 1 || AppConfig.layoutType == 2 || AppConfig.layoutType == 3)
                            messageBadge.setVisibility(View.VISIBLE);

                        if (bannerIcon != null) bannerIcon.setActivated(true);

                        break;
                    case 200:  // 隐藏Message New ICON
                        PrefsHelper.put(q(), "new_Message", "false", "boolean");

                        if (AppConfig.layoutType == 1 || AppConfig.layoutType == 2 || AppConfig.layoutType == 3)
                            messageBadge.setVisibility(View.GONE);

                        if (bannerIcon != null) bannerIcon.setActivated(false);

                        break;

                    case 202:
                        // Message 202 simulates a tap on the banner icon, so the icon's own click
                        // handler runs.
                        if (bannerIcon != null) bannerIcon.performClick();

                        break;

                    case 100:
                        fetchGiftPopup();
                        break;

                    // Message -1 reloads base settings and drops the cached theme, then runs the
                    // post-login reload after 500 ms. new Handler() here uses the looper of the
                    // current thread, which is the main one.
                    case -1:
                        loadBaseSetting();
                        PrefUtils.remove(q(), "THEME_DATA");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The account status check runs only when accountCheckSetting is
                                // non-empty and a member account is stored.
                                if (!TextUtils.isEmpty(AppConfig.accountCheckSetting)) {
                                    String mobile = PrefsHelper.get(q(), "member_account", "string");
                                    if (!TextUtils.isEmpty(mobile))
                                        checkAccountStatus(AppConfig.storeId, mobile);
                                }

                                loadHomeAfterLogin();
                                loadMemberInfo();
                                clearCourseLists();
                                fetchPromoteInfo();
                                checkCurrentPopulation();
                                updatePnId();

                                // User-specific fetches are skipped while no userId is set.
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

}
