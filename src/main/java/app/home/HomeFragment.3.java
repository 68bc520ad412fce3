package app.home;

import adapter.CardAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bookfastpos.bookfast.R;
import com.google.gson.Gson;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.command.API_command;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import base.BaseFragment;
import config.AppConfig;
import error.ErrorInfo;
import item.ItemData;
import notice.StoreNotice;
import passcard.PassCard;
import passcard.PassCardInfo;
import request.CheckInRequest;
import request.InOutRequest;
import result.SuccessInfo;
import util.AppLog;
import util.DialogListener;
import util.ErrorDialog;
import util.ItemActionHandler;
import util.NetworkUtils;
import util.PrefUtils;
import util.PrefsHelper;
import util.TimeUtils;

/**
 * Home screen fragment that loads pass-card data, sends scan check-in, entry and exit requests,
 * and fetches the store notice. Each request is logged through ApiClient, and most show the
 * activity's loading indicator while they run.
 */
public class HomeFragment extends BaseFragment {
    private CardAdapter cardAdapter;

    /**
     * Broadcast action strings. Receivers must register these exact values; setTimeCardInfoAction
     * is sent after a successful scan.
     */
    public static String refreshPopulationDataAction = "newpos.starwars.actRefreshPopulationData";
    public static String setTimeCardInfoAction = "newpos.starwars.actSetTimeCardInfo";

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private RecyclerView cardRecyclerView;
    FrameLayout contentFrame;
    ImageView overlayImage;
    View contentView;
    private LinearLayout containerLayout;
    private TextView titleText;
    private RecyclerView listRecyclerView;
    private int currentIndex = 0;

    private ArrayList<String> namesX;
    private ArrayList<String> passCardIds = new ArrayList<>();
    private ArrayList<String> passCardNames = new ArrayList<>();
    private ArrayList<String> passCardTypes = new ArrayList<>();
    private ArrayList<String> passCardStartDates = new ArrayList<>();
    private ArrayList<String> passCardEndDates = new ArrayList<>();
    private ArrayList<String> activeCounts = new ArrayList<>();
    private ArrayList<Integer> passCardAmounts = new ArrayList<>();
    private ArrayList<String> passCardStatuses = new ArrayList<>();

    // course
    private ArrayList<String> storeIds = new ArrayList<>();
    private ArrayList<String> storeNames = new ArrayList<>();
    private ArrayList<String> capacityLimitEnabled  = new ArrayList<>();
    private ArrayList<String> courseStatuses = new ArrayList<>();
    private ArrayList<String> capacityLimits = new ArrayList<>();
    private ArrayList<String> courseTypes = new ArrayList<>();
    private ArrayList<String> courseIds = new ArrayList<>();
    private ArrayList<String> courseLabels = new ArrayList<>();

    /**
     * Static, so it is shared by every instance of this fragment. Course scans read only element
     * 0.
     */
    public static ArrayList<PassCard> beaconList = new ArrayList<>();

    protected int pageSize = 1;
    private TextView entryTimeText;
    private Context context;
    private ScannerConnection beaconConnection = new ScannerConnection();
    protected String actionType;
    /**
     * Static scan state shared across instances. orderId is sent with check-in requests and reset
     * once any response arrives.
     */
    public static boolean isBusy = false;
    public static String orderId = "";
    public static String beaconMajor = "8069";
    private String courseEntryTime = "";
    private String courseEndTime = "";
    private String courseId = "";

    private String deviceCode = "";

    /**
     * Fetches pass-card info. On a successful response it caches the body as JSON under
     * "passCardInfos" and then applies it. HTTP errors and failures are only logged, with no
     * dialog.
     */
    private void loadPassCardInfo() {
        if ((MainActivity) getActivity()!=null)
            ((MainActivity) getActivity()).showLoading();

        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "MyWalletWithPointTypeAPI");
        Call<PassCardInfo> call = api_command
                .PassCardInfo_v3(AppConfig.appKey, AppConfig.companyCode);
        call.enqueue(new Callback<PassCardInfo>() {
            @Override
            public void onResponse(Call<PassCardInfo> call, Response<PassCardInfo> response) {
                ((MainActivity) getActivity()).hideLoading();

                // Retrofit leaves errorBody null when isSuccessful is true, so the else branch is
                // the normal path here.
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

                        // The cache is written before applyPassCardData, so the stored copy
                        // reflects this response even if applying it throws.
                        String passCardInfoJson = new Gson().toJson(response.body());
                        PrefUtils.putString(getContext(), "passCardInfos", passCardInfoJson);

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
            public void onFailure(Call<PassCardInfo> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "MyWalletWithPointTypeAPI", "",
                        "",
                        t.getMessage());
                AppLog.error("FragmentHome", "onFailure " + t.getMessage());
                ((MainActivity) getActivity()).hideLoading();
            }
        });

    }

    /**
     * Clears all eight course lists together so none keeps entries from an earlier load.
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
     * scanByType picks the request: 0 check-in, 1 entry, 2 exit, 11 entry with check-in. It must
     * be one of these four values for a call to be built. scanByCardType must not be null, since
     * it is compared with equals.
     */
    private void scanCheckIn(int scanByType, String code, String scanId, String scanByCardType) {

        // Returns before showing the loading indicator, so an offline scan sends nothing and shows
        // nothing here.
        if (!NetworkUtils.isNetworkAvailable(getContext(), 0)) {
            return;
        }
        if ((MainActivity) getActivity()!=null)
            ((MainActivity) getActivity()).showLoading();

        Call<SuccessInfo> call = null;

        String member_account = PrefsHelper.getValue(getContext(), "member_account", "string");

        String scanTypeText = "";

        // The static orderId is copied here because the response handler resets it to "" while
        // this request is still being built into the body.
        String orderNumber = orderId;

        // An empty start date stays "". Otherwise it is converted with toSlashDate and used only
        // in the -710013 message.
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

        // Final copies are needed because the anonymous Callback below reads them after this
        // method returns.
        final String scanType = scanTypeText;
        final String startDateFinal = passcard_startDate;

        // Course scans read the first beaconList entry and its first course id. The list and that
        // entry's course ids must both be non-empty, or get(0) throws before any request is sent.
        if (scanByCardType.equals("course")) {
            courseEntryTime = beaconList.get(0).getEntryTime();
            courseEndTime = beaconList.get(0).getEndTime();
            courseId = (String) beaconList.get(0).getCourseIds().get(0);
        }

        // deviceCode takes the current date-time on every scan and is sent in each InOutRequest.
        deviceCode = TimeUtils.currentDateTime();

        ApiClient.logRequest("FragmentHome",
                scanType);

        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);

        // actionType is reset so a value left from an earlier scan cannot drive the course
        // entry-time bookkeeping in the response handler.
        actionType = "";
        switch (scanByType) {
            case 0:
                // A null or empty namesX is sent as null, never as an empty list. pageSize is
                // always 1 here.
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
            // Type 11 sends exactly the same "entry" request as type 1. Only actionType differs,
            // and "entry_checkin" matches neither branch of the course entry-time update.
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
            // onAction expects target to be a TextView carrying both tags. It passes the item and
            // the two tag values to ItemActionHandler.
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
                // orderId is cleared on every HTTP response, success or error. onFailure leaves it
                // untouched, so the same order number is still set for the next scan.
                orderId = "";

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
                        Intent intent = new Intent(setTimeCardInfoAction);
                        getContext().sendBroadcast(intent);

                        ApiClient.logResponse("FragmentHome", "Response", scanType,
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                "");

                        // A course entry stores the current time under "CourseCard_entryTime" and
                        // a course exit clears it to "". Non-course scans leave it unchanged.
                        if (scanByCardType.equals("course")) {
                            if (actionType.equals("entry")) {
                                PrefsHelper.setValue(getContext(), "CourseCard_entryTime", TimeUtils.currentTime(), "string");
                            }
                            else if (actionType.equals("exit")) {
                                PrefsHelper.setValue(getContext(), "CourseCard_entryTime", "", "string");
                            }

                        }

                        // The success message is posted 500 ms later on the current looper.
                        // Retrofit on Android delivers callbacks on the main thread, so it runs
                        // there.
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
                    // With no error body errorJson stays null. Gson then returns a null ErrorInfo,
                    // and getCode lands in the catch below, which shows the generic exception
                    // dialog instead of a coded message.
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

                    // Only 400, 401 and 403 are parsed for a server error code. Each known code
                    // maps to its own title and message resources, and unknown codes use the
                    // default pair.
                    if (response.code() == 400 || response.code() == 401 || response.code() == 403 ) {

                        try {

                            Gson gson = new Gson();
                            ErrorInfo errorInfo = gson.fromJson(errorJson, ErrorInfo.class);

                            String title = "";
                            String message = "";
                            boolean showDialog = true;

                            int passcard_timeCard_cannotOpenBusinessWeekDay = errorInfo.getCode();
                            String passcard_timeCard_cannotOpenBusinessWeekDay_reason = errorInfo.getMessage();

                            switch (passcard_timeCard_cannotOpenBusinessWeekDay) {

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
                                case -710018:
                                    String passcard_remainAmt = PrefsHelper.getValue(
                                            getContext(), "passcard_remainAmt", "string");

                                    // Integer.valueOf throws on an empty or non-numeric stored
                                    // value, which ends in the catch below. The sign is dropped,
                                    // so "-150" and "150" both show as 150.
                                    int finalMoney = Math.abs(Integer.valueOf(passcard_remainAmt));
                                    title = getContext().getString(R.string.err_title_710018);
                                    message = String.format(getContext().getString(R.string.err_msg_710018), String.valueOf(finalMoney));
                                    // This code shows its own OVERDRAFT dialog, with an empty
                                    // title and the title and message joined by a newline.
                                    // showDialog is cleared so the dialog after the switch is not
                                    // shown as well.
                                    showResultDialog("OVERDRAFT", "", title + "\n" + message);
                                    showDialog = false;
                                    break;
                                case -710019:
                                    title = getContext().getString(R.string.err_title_710019);
                                    message = getContext().getString(R.string.err_msg_710019);
                                    break;
                                // -710020 reuses the -710019 title and message.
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

                            if (showDialog) {
                                showResultDialog("SUCCESS", title, message);
                            }

                        }catch (Exception e) {
                            showResultDialog("FAILED", getString(R.string.custom_dialog_exception_title), getString(R.string.custom_dialog_exception_context));
                        }
                    } else {
                        // Any other status comes here. The stored card type must be non-null,
                        // because it is compared with equals before anything else.
                        String passcard_type = PrefsHelper.getValue(
                                getContext(), "passcard_type", "string");
                        //time type only
                        int passcard_remainAmt = -1;
                        if (passcard_type.equals("time")) {
                            String passcard_remainAmt_str = PrefsHelper.getValue(
                                    getContext(), "passcard_remainAmt", "string");
                            passcard_remainAmt = Integer.valueOf(passcard_remainAmt_str);
                        }
                        // The overdraft dialog on a 500 applies only to "time" pass cards. For
                        // example, a stored amount of "-30" is shown as 30.
                        if (response.code() == 500 &&
                                passcard_type.equals("time") &&
                                passcard_remainAmt != -1) {

                            int finalMoney = Math.abs(passcard_remainAmt);
                            String title = getContext().getString(R.string.err_title_710018);
                            String message = String.format(getContext().getString(R.string.err_msg_710018), String.valueOf(finalMoney));
                            showResultDialog("OVERDRAFT", "", title + "\n" + message);
                        } else {
                            // Dialog kind 1 is the same one onFailure shows for an unknown
                            // exception. Kind 2 is used for a timeout.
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
                ((MainActivity) getActivity()).hideLoading();
            }
        });
    }

    /**
     * Clears all eight pass-card lists together so none keeps entries from an earlier load.
     */
    private void clearPassCardLists(){
        passCardIds.clear();
        passCardNames.clear();
        passCardTypes.clear();
        passCardStartDates.clear();
        passCardEndDates.clear();
        activeCounts.clear();
        passCardAmounts.clear();
        passCardStatuses.clear();
    }


    /**
     * Reads the store notice and caches its flag, title and content in preferences. It logs under
     * the "CheckCurrentPopulation" name.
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
                // The admission-notice flag is reset first. Any response that lacks a usable body,
                // or that fails with an HTTP error, therefore leaves the notice disabled.
                PrefsHelper.setValue(context, "storeNotice_isAdmissionNoticeEnabled", "false", "boolean");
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

                        // Title and content are overwritten only here. Other outcomes keep
                        // whatever a previous call stored, while the enabled flag is already
                        // false.
                        String isAdmissionNoticeEnabled = String.valueOf(response.body().isAdmissionNoticeEnabled());
                        String storeNoticeTitle = response.body().getTitle();
                        String storeNoticeContent = response.body().getContent();
                        PrefsHelper.setValue(getContext(), "storeNotice_isAdmissionNoticeEnabled", isAdmissionNoticeEnabled, "boolean");
                        PrefsHelper.setValue(getContext(), "storeNotice_Title", storeNoticeTitle, "string");
                        PrefsHelper.setValue(getContext(), "storeNotice_Content", storeNoticeContent, "string");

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
                // refreshPopulation runs after every HTTP response, successful or not, but never
                // after a transport failure in onFailure.
                refreshPopulation();
            }

            // Only logs the failure. The flag reset and refreshPopulation both live in onResponse,
            // so neither happens here.
            @Override
            public void onFailure(Call<StoreNotice> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", "",
                        "",
                        t.getMessage());

            }
        });
    }
}
