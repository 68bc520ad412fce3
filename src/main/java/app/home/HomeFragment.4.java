package app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.huafu.doraemon.command.API_command;
import com.huafu.doraemon.data.response.BannerPictureResponse;
import com.huafu.doraemon.data.response.course.InfoPromoteResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import request.FcmRequest;
import request.RangerRequest;
import request.PnIdRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import network.ApiClient;
import network.FcmApiClient;
import util.AppLog;
import util.PrefsHelper;
import util.TimeUtils;
import util.ErrorDialog;
import dialog.MessageDialog;
import config.AppConfig;
import app.passcard2.CardModels;
import banner.BannerHelper;
import banner.BannerItem;
import banner.DotIndicatorAdapter;
import base.BaseFragment;
import user.UpdatePnIdResponse;
import account.AccountStatusResponse;
import session.SessionStore;

/**
 * Home screen fragment. Its static fields are shared by every instance and can be read by other
 * classes without one, so any value set here outlives the fragment.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Action name kept as a public constant so senders and receivers use the same string.
     */
    public static String REFRESH_POPULATION_DATA = "newpos.starwars.actRefreshPopulationData";

    private Context context;

    public static String memberNo = "";
    public static String orderId = "";

    /**
     * Written by the loader thread in loadBitmapFromUrl and read after that thread posts its
     * message, so readers must wait for the message.
     */
    private static Bitmap bitmap;

    private RecyclerView recyclerView;

    /**
     * Must be assigned before loadBitmapFromUrl runs. Otherwise the send throws, the catch block
     * logs it, and no message is posted.
     */
    public static Handler handler;

    public static String uuId = "0549E9F7-6548-4185-A3FA-C3CAC0399265";
    public static String major =   "8069";
    public static String minor =   "6831";
    public static String code =    "dObRplRKm1";
    public static boolean check = false;
    public static boolean isUpdated = false;
    public static boolean isVisited = false;
    public static int count = 0;

    private LinearLayout.LayoutParams inLp;
    private LinearLayout.LayoutParams outLp;
    private LinearLayout.LayoutParams vanishLp;

    // Banner section
    private RecyclerView bannerContainer;
    private RecyclerView bannerRecycler;
    private DotIndicatorAdapter adapterK;
    private BannerHelper bannerAdapter;
    private ViewGroup bannerContainer2;
    private ImageView bannerImage;

    // Sends the current push id to the server
    private void updatePnId(){

        // The push id comes from the session store, not from a parameter, so the value sent is
        // whatever the store holds when this call is made.
        String pnId = SessionStore.getInstance().getPushId();

        // init runs before every retrofit access in this class, so each request builder sees an
        // initialised client.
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
                        // Only a non-null body is logged as success. A successful status with no
                        // body is logged as an error.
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

                        // All codes, listed or not, fall through to the same debug log. Nothing is
                        // retried.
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
                // Transport failures have no URL or status, so those fields are logged as empty
                // strings.
                ApiClient.logResponse("FragmentHome", "Response", "updatePnId", "", "",
                        t.getMessage());

                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    private TextView entryNumText;
    private TextView entryTimeText;
    private TextView dayText;
    private TextView countTotalInfoText;
    private TextView introTeacher2Text;
    private TextView entryInfoText;

    private ImageView activeDaysIconZone;
    private TextView activeDaysTextZone;

    private TextView peopleText;

    public static ArrayList<CardModels.EntryRecord> cardList2;

    private String todayTime = "";

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" in the device's default time zone and returns epoch
     * milliseconds. Text that does not match returns 0 rather than throwing. Callers must treat 0
     * as "unparsed". A null argument is not caught and throws.
     */
    public static long parseDateTime(String LastUpdateDate){

        DateFormat formatter;
        Date date = null;
        formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            date = (Date)formatter.parse(LastUpdateDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
        return 	date.getTime();
    }

    private void fetchBanners() {
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "BannerPictureAPI");
        Call<BannerPictureResponse> call = apiService.BannerPicture(AppConfig.accessToken);
        call.enqueue(new Callback<BannerPictureResponse>() {

            @Override
            public void onResponse(Call<BannerPictureResponse> call ,Response<BannerPictureResponse> response) {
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

                            // The theme is applied before the items are built, so it happens even
                            // when the slideshow list is empty.
                            applyBannerTheme();
                            BannerPictureResponse bf = response.body();
                            ArrayList<BannerItem> items = new ArrayList<>();
                            // Assumes getSlideshow() and each getPhoto() are non-null. A missing
                            // one throws inside the callback.
                            for (BannerPictureResponse.SlideshowBean item : bf.getSlideshow()) {
                                BannerItem bannerItem = new BannerItem();
                                bannerItem.setImageUrl(item.getPhoto().getUrl());
                                bannerItem.setImageName(item.getPhoto().getName());
                                bannerItem.setLinkUrl(item.getLinkURL());
                                items.add(bannerItem);
                            }
                            // The dot indicator count is set from the same list as the banner
                            // items, so dots and pages stay equal in number.
                            adapterK.setCount(items.size());
                            // Both the pager and its container are hidden together when the list
                            // is empty. They are shown only when at least one item exists.
                            bannerRecycler.setVisibility(!items.isEmpty() ? View.VISIBLE : View.GONE);
                            bannerContainer.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                            bannerAdapter.setItems(items);
                            // The server duration is in seconds and the adapter takes
                            // milliseconds, e.g. a duration of 5 gives 5000.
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
     * Calendar.MONTH starts at 0, hence the +1. Values are not zero-padded, e.g. month 3 day 7
     * gives "3/7".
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
     * Unlike the other requests, this one sends no access token, only the member number and push
     * id.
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

                        AccountStatusResponse bf = response.body();
                        // The body is handed on even when it is null, so handleAccountStatus must
                        // accept null.
                        handleAccountStatus(bf);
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

                        // Codes 400, 401 and 403 share one info log. Every other code gets a
                        // separate log that includes the code.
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
     * Keeps the part before the first space and turns dashes into dots, e.g. "yyyy-MM-dd HH:mm:ss"
     * becomes "yyyy.MM.dd". An empty string returns empty. Null throws.
     */
    private String toDotDate(String dateStr) {
        return dateStr.split(" ")[0].replace("-", ".");
    }

    private String toSlashDate(String dateStr){
        return dateStr.split(" ")[0].replace("-", "/");
    }

    private TextView bannerTextOne;
    private TextView bannerTextTwo;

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

                            // The body may be null here, so bindPromotes must accept null.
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

    private String getTodayTime(){
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        return sdf.format(date);
    }

    private void fetchFcmToken(){
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "getFCMToken");
        // The response is a raw ArrayList, so element types are not checked and sendRangerTokens
        // receives whatever Gson produced.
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
                            // Called only on a successful status with no error body. The list may
                            // still be null if the body was empty.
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
     * Month, day and minute only, with no hour and no padding. Two calls in the same minute of
     * different hours return the same string, e.g. "3_7_5".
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
     * Zero-pads each field to two digits and returns "yyyy/MM/dd HH:mm". It has no seconds, so it
     * does not match the pattern parseDateTime expects.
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
        // The callback gets this fragment, so the response can reach fragment methods after the
        // request returns.
        apiService.GiftPopup(AppConfig.accessToken).enqueue(new GiftPopupCallback(this, "GiftAPI"));
    }

    /**
     * True only while a non-empty stored entry time has not expired. An expired value is cleared
     * as a side effect, so later calls return false without checking time again.
     */
    private boolean isCourseCardActive(){

        String time = PrefsHelper.getValue(getAppContext(), "CourseCard_entryTime", "string");
        if(TextUtils.isEmpty(time))
            return false;
        else{

            if(TimeUtils.isExpired(time)){
                PrefsHelper.setValue(getAppContext(), "CourseCard_entryTime", "", "string");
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
                // Only transport failures show the error dialog. Failing HTTP statuses are logged
                // and nothing else.
                new ErrorDialog(getAppContext(), itemActionListener, false, false, null, 0);
            }
        });
    }

    /**
     * A width of 0 with weights makes each view take its share of the row by weight. A weight of 0
     * collapses the view when the row's space is shared out.
     */
    private void initLayoutParams() {
        inLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 9f);
        outLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 7.5f);
        vanishLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
    }

    /**
     * Builds and posts a message through the FCM client with member and profile details. The token
     * and timestamp come from the caller.
     */
    private void sendTokenToFcm(String rangerToken, String now) {
        // Drops the first character of the token. An empty token throws, because substring(1, 0)
        // is out of range.
        String key = rangerToken.substring(1, rangerToken.length());
        String topicTime = now;

        String memberNumber = memberNo;
        String accountOrg = PrefsHelper.getValue(context, "member_account", "string");
        String RealName = PrefsHelper.getValue(context, "member_name", "string");

        String phone;
        if(TextUtils.isEmpty(accountOrg)){
            phone = "";
        }else {
            // Replaces the first character of the account with "+886" and keeps characters 1 to 9,
            // e.g. "0123456789" becomes "+886123456789". An account shorter than 10 characters
            // throws. Characters after the tenth are dropped.
            phone = "+886" + accountOrg.substring(1, 10);
        }

        String receiver;
        if(TextUtils.isEmpty(RealName)){
            // With no stored name the receiver is just the phone, which may be empty.
            receiver = phone;
        }else{
            // If the phone is empty but a name is stored, the receiver starts with a space.
            receiver = phone + " " + RealName;
        }

        // This value is read through getAppContext(), while the account and name above are read
        // through the context field. Both must be set before this runs.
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
                // Every HTTP response is logged once here, after its branch has filled str.
                // Transport failures are logged in onFailure instead.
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
     * Opens the system NFC settings screen, then closes the dialog that offered it.
     */
    private void onNfcSettingsClick(MessageDialog dialog, View view) {
        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        dialog.dismiss();
    }

    private static void onDismissClick(MessageDialog dialog, View view) {
        dialog.dismiss();
    }


    /**
     * Fetches and decodes the image on a new thread so the network call stays off the caller's
     * thread. It then posts message 1001 to the static handler, which should read the static
     * bitmap.
     */
    public static void loadBitmapFromUrl(final URL url) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data it cannot decode. The message is still
                    // sent, so handlers must accept a null bitmap.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    handler.sendEmptyMessage(1001);

                } catch (Exception e) {
                    AppLog.error("FragmentHome", "GetURLBitmap exception : " + e.getMessage());
                }
            }
        }).start();
    }
}
