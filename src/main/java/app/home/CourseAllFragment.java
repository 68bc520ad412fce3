/*
 * Shows the bookable courses for each date in a date strip, with a store picker, a search button
 * and a "today" button above it. Three requests feed it: loadSearchFilter fills the store picker
 * through populateStores, loadUserSchedule marks the dates of the user's own courses on the
 * controller, and loadCourseSchedule fetches one date's slots, which handleScheduleResponse caches
 * by date and pushes to the pager adapter. Choosing a tab calls selectDate, which fetches only
 * dates missing from the cache. A static Handler lets other code trigger a full reload, clear the
 * cache or re-enable search. A broadcast receiver and a DataHub observer are registered in
 * onResume and removed in onPause.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.bookfast.R;
import com.google.gson.Gson;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.command.API_command;
import com.huafu.doraemon.view.rebound.ReboundScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

import model.CourseSchedule;
import model.SearchFilter;
import model.UserSchedule;

import data.DataHub;
import observer.DataObserver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppLog;
import util.CourseDatePagerAdapter;
import util.DialogListener;
import util.ErrorDialog;
import util.NetworkUtils;
import app.util.PrefsHelper;
import util.TimeUtils;
import app.util.ViewUtils;

import dialog.StorePickerDialog;

import base.BaseFragment;

import controller.CourseListController;

import config.ApiResponse;
import app.config.AppConfig;

import session.SessionUtils;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import network.ApiClient;

public class CourseAllFragment extends BaseFragment{

    /**
     * Broadcast action the receiver listens for; on receipt, the bottom spacer is resized to
     * AppConfig.footerHeight, but only when footerMode is 1, 2 or 3.
     */
    public static String pageHeightAction = "newpos.starwars.actUpdatePageHeight_CourseAll";

    /**
     * Static so other code can post to it without a reference to the fragment; it is replaced each
     * time onCreate runs. It handles what -1 (store changed: full reload), 911001 (clear the cache
     * and take the store id from the session) and 911002 (re-enable search after a delay).
     */
    public static Handler handler;
    private Context context;
    private BroadcastReceiver updateReceiver;

    private CourseListController courseListController;
    /**
     * Static views hold those of the most recent onCreateView, so the static setControlsEnabled
     * can reach them.
     */
    private static ImageView searchView;
    private static TextView chooseStoreView, todayView;
    private TextView dateView;
    private CourseDatePagerAdapter pagerAdapter;

    private LinearLayout tabSpace;

    /**
     * Date whose slots loadCourseSchedule requests, in the dash form used as courseCache keys; it
     * starts as the controller's start date.
     */
    private String selectedDate;
    /**
     * End of the user-schedule query range, taken from the controller's end date in onCreateView.
     */
    private String selectedUserDate;
    /**
     * Store id sent with the course query; null stands for all stores, which is also the id of
     * picker entry 0 when multiStore is on.
     */
    private String selectedStore;

    /**
     * Both maps are keyed by picker index 0..n-1, and insertion order matters because
     * storeNames.values() becomes the picker's item array.
     */
    private LinkedHashMap<Integer, String> storeIds = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> storeNames = new LinkedHashMap<>();
    private StorePickerDialog storePicker = new StorePickerDialog();
    /**
     * Date key to the slots not yet started on that date; cleared whenever the store changes,
     * since cached slots belong to the old store.
     */
    private HashMap<String, List<CourseSchedule.CourseSlot>> courseCache = new HashMap<>();
    /**
     * Static, and null until the first user-schedule response with courses arrives.
     */
    private static ArrayList<UserSchedule.UserCourse> scheduleItems;
    /**
     * Distinct dates of the user's courses, in the order they first appear in the response.
     */
    private static List<String> dateList;

    /**
     * Timestamp of the last accepted click, shared by all three buttons.
     */
    private long lastClickTime = 0;

    //監聽廣播器
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void update(Observable observable, Object o) {
            super.update(observable, o);

            ApiResponse mData = (ApiResponse) o;

            Log.i("FragmentCourseAll","mData---->>"+mData.getJobId());
            mData.getJobId();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // 判斷最近兩次 Click 的時間差
            long currentClickTime = System.currentTimeMillis();
            // Debounce across all three buttons: a click at 0 ms is accepted, one at 800 ms is
            // ignored without moving lastClickTime, one at 1200 ms is accepted; a gap of exactly
            // 1000 ms is also ignored.
            if((currentClickTime - lastClickTime) > 1000) {
                lastClickTime = currentClickTime;
                switch (v.getId()) {
                    case R.id.txt_choose_store:
                        // The listener is set again on every open, so it always captures the
                        // clicked view v to show the chosen name.
                        storePicker.setOnStoreSelectedListener(new StorePickerDialog.OnStoreSelectedListener() {
                            @Override
                            public void onStoreSelected(int storeIndex, String storeName) {
                                AppConfig.storeName = storeName;
                                ((TextView) v).setText(storeName);
                                // If the store list has not loaded yet, the previous store id and
                                // the cache are kept and only the label changes.
                                if (storeIds != null && storeIds.size() > 0) {
                                    selectedStore = storeIds.get(storeIndex);
                                    courseCache.clear();
                                }

                                // check store search filter
                                loadSearchFilter();

                                // check user schedule
                                loadUserSchedule();

                                // get course schedule
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadCourseSchedule();
                                    }
                                }, 500L);
                            }
                        });
                        storePicker.show(getChildFragmentManager(), "PickerDialogFragment");
                        break;

                    case R.id.img_search:
                        Analytics.getInstance().getTracker().logEvent(AnalyticsEvent.CourseList_Search);

                        if(getActivity() != null) {
                            // The button stays disabled until a 911002 message reaches the handler
                            // and enableSearchButtonDelayed runs.
                            searchView.setEnabled(false);
                        }

                        ((MainActivity)getActivity()).openSearch();
                        break;

                    case R.id.txt_book_group_today:
                        Analytics.getInstance().getTracker().logEvent(AnalyticsEvent.CourseList_Today);
                        // Selection of the current date is left to the controller.
                        courseListController.selectToday();
                        break;
                }
            }
        }
    };

    /**
     *  取得課程搜尋過濾值
     */
    private void loadSearchFilter() {

        //API
        ApiClient.init();
        // A new service is built on each call after ApiClient.init(). A successful body goes to
        // populateStores; 400, 401 and 403 show a dialog with the server text; other HTTP errors
        // and network failures show the generic dialog.
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        // request log
        ApiClient.logRequest("FragmentCourseAll", "GetSearchFilterAPI");

        Call<SearchFilter> call = apiService.getSearchFilter(AppConfig.companyId);

        call.enqueue(new Callback<SearchFilter>() {

            // Both dialog callbacks do nothing, so dismissing an error dialog leaves the fragment
            // state as it was.
            DialogListener emptyCallback = new DialogListener() {
                @Override
                public void onAction(Object item, Object target) {

                }

                @Override
                public void onCancel() {

                }
            };

            @Override
            public void onResponse(Call<SearchFilter> call, Response<SearchFilter> response) {
                String detail;
                if(response.isSuccessful()) {

                    // A successful status that still carries an error body is only logged; the
                    // store maps are not touched.
                    if(response.errorBody() != null) {

                        detail = "";
                        try {
                            if(response.errorBody() != null)
                                detail = response.errorBody().string();
                        }
                        catch(IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentCourseAll", "Response", "GetSearchFilterAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                detail);
                        AppLog.debug("FragmentCourseAll", detail);
                    }
                    // success
                    else if(response.errorBody() == null) {

                        detail = "";
                        try {
                            if(response.body() != null) {
                                Gson gson = new Gson();
                                detail = gson.toJson(response.body(), SearchFilter.class);
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentCourseAll", "Response", "GetSearchFilterAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                detail);

                        // Passes the body as is; populateStores treats a null filter as having no
                        // stores.
                        populateStores(response.body());
                    }
                }
                // Api error
                else if(!response.isSuccessful()) {
                    detail = "";
                    try {
                        if (response.errorBody() != null)
                            detail = response.errorBody().string();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    ApiClient.logResponse("FragmentCourseAll", "Response", "GetSearchFilterAPI",
                            response.raw().request().url().toString(),
                            String.valueOf(response.code()),
                            detail);

                    // 400 Bad Request（客戶端錯誤）, 401 Unauthorized（未授權）, 403 Forbidden（拒絕訪問）
                    if(response.code()==400 || response.code()==401 || response.code()==403) {
                        new ErrorDialog(getContext(), emptyCallback, true, response.isSuccessful(), detail, 1);
                    }
                    else {
                        new ErrorDialog(getContext(), emptyCallback, false, false, null, 0);
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchFilter> call, Throwable t) {
                ApiClient.logResponse("FragmentCourseAll", "Response", "GetSearchFilterAPI", "", "", t.getMessage());
                AppLog.debug("FragmentCourseAll", "onFailure "+t.getMessage());

                // Network error
                new ErrorDialog(getContext(), emptyCallback, false, false, null, 0);
            }
        });
    }

    /**
     * Rebuilds both maps from scratch, using the current size as the next key so keys stay
     * contiguous. With multiStore on and stores A (id a) and B (id b), ids become {0:null, 1:a,
     * 2:b}, names become {0:all-stores label, 1:A, 2:B}, and picking index 2 selects b. With
     * multiStore off, A takes key 0.
     */
    private void populateStores(SearchFilter searchFilter) {
        storeIds.clear();
        storeNames.clear();

        // 沒打開 AppConfig 內的時候，不加 "全部" 這個店面選項
        if(AppConfig.multiStore) {
            storeIds.put(0, null);
            storeNames.put(0, getString(R.string.fragment_all_store));
        }

        // A non-null filter must return a non-null store list, or this line throws.
        if(searchFilter != null && !searchFilter.getStores().isEmpty()) {
            for (SearchFilter.StoreEntry entry : searchFilter.getStores()) {
                storeIds.put(storeIds.size(), entry.getId());
                storeNames.put(storeNames.size(), entry.getName());
            }
        }

        // The array follows the maps' insertion order, so picker index i maps back through
        // storeIds.get(i).
        String[] values = storeNames.values().toArray(new String[storeNames.values().size()]);
        storePicker.setItems(values);
    }

    /**
     * A new receiver object is created on each call and registered on the attached context, which
     * is why each registration must be paired with unregisterReceiver.
     */
    private void registerReceiver() {
        updateReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.debug("FragmentCourseAll", "[Receive MSG] : "+intent.getAction());

                // The action string is compared on its own, so an intent with a null action would
                // throw here.
                if(intent.getAction().equals(pageHeightAction)) {
                    if(AppConfig.footerMode==1 || AppConfig.footerMode==2 || AppConfig.footerMode==3) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (AppConfig.footerHeight/1) );
                        tabSpace.setLayoutParams(params);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();

        filter.addAction(pageHeightAction);

        // Registered in onResume and unregistered in onPause. Keep the two paired.
        context.registerReceiver(updateReceiver, filter);

    }

    /**
     * Re-enables the search button 500 ms after this call, on a Handler bound to the calling
     * thread's Looper.
     */
    private void enableSearchButtonDelayed() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.setEnabled(true);
            }
        }, 500L);
    }

    /**
     * Only the first element of the response is used. Its date has "/" replaced by "-" to match
     * the keys built in selectDate; the old entry for that date is dropped and rebuilt, and the
     * adapter is refreshed with the controller's page dates even when the response is null or
     * empty.
     */
    private void handleScheduleResponse(ArrayList<CourseSchedule> response) {
        String dateKey;
        ArrayList<CourseSchedule.CourseSlot> allCourses;
        if(response != null && response.size() > 0) {
            dateKey = response.get(0).getDate();
            dateKey = dateKey.replace("/", "-");
            if (courseCache.containsKey(dateKey)) {
                AppLog.debug("FragmentCourseAll", "UPDATE : "+dateKey);
                courseCache.remove(dateKey);
            }
            else {
                AppLog.debug("FragmentCourseAll", "ADD : "+dateKey);
            }
            allCourses = new ArrayList<>();

            for (int i = 0 ; i < response.get(0).getSlots().size(); i++) {
                // courses whose start time has already passed are left out
                if(TimeUtils.isPast(dateKey.replace("-", "/")+" "+response.get(0).getSlots().get(i).getTime()+":00")) {
                    AppLog.debug("FragmentCourseAll", "超過課程時間 .... ["+response.get(0).getSlots().get(i).getTime()+"] "+response.get(0).getSlots().get(i).getName());
                }
                else {
                    allCourses.add(response.get(0).getSlots().get(i));
                }
            }

            // An empty list is stored when every slot has already passed, so selectDate still
            // counts that date as cached and will not ask for it again.
            courseCache.put(dateKey, allCourses);
        }

        pagerAdapter.update(courseListController.getPageDates());
    }

    /**
     * The response itself must be non-null. dateList is replaced on every call and the old
     * scheduleItems list is emptied first, so a reply with no courses leaves both empty. Courses
     * on dates d1, d1 and d2 give dateList [d1, d2].
     */
    private void handleUserScheduleResponse(UserSchedule response) {

        dateList = new ArrayList<>();
        if(scheduleItems != null)
            scheduleItems.clear();
        if(response.getCourses()!=null && response.getCourses().size()>0) {

            // The cleared list is replaced by a new one, so a caller still holding the old
            // reference from getScheduleItems sees it stay empty.
            scheduleItems = new ArrayList<>();

            for (int i=0; i<response.getCourses().size(); i++) {
                scheduleItems.add(response.getCourses().get(i));
            }

            // add inspect date
            if (scheduleItems!=null && scheduleItems.size()>0) {
                for (int i = 0; i < scheduleItems.size(); i++) {
                    if (!dateList.contains(scheduleItems.get(i).getDate())) {
                        dateList.add(scheduleItems.get(i).getDate());
                    }
                }
            }
        }

        // Runs even when no courses came back, which clears any dates marked earlier.
        courseListController.setScheduleDates(dateList);
    }

    /**
     * Turns a tab tag "YYYY/MM/DD..." into "YYYY-MM-DD", dropping anything after the first two
     * characters of the day part. The tag needs at least three "/"-separated parts and a day part
     * of at least two characters. A request is sent only when the date is not cached yet.
     */
    private void selectDate(String calDate) {
        String[] date = calDate.split("/");
        selectedDate = date[0]+"-"+date[1]+"-"+date[2].substring(0,2);
        AppLog.debug("FragmentCourseAll", "-> Select : "+selectedDate);
        if (courseCache.containsKey(selectedDate)) {
            AppLog.debug("FragmentCourseAll", "PASS : "+selectedDate);
        }
        else {
            loadCourseSchedule();
        }
    }

    /**
     * Each control receives the negation of the argument, so passing true disables them. The views
     * must already be created in onCreateView.
     */
    public static void setControlsEnabled(boolean enabled) {
        chooseStoreView.setEnabled(!enabled);
        searchView.setEnabled(!enabled);
        todayView.setEnabled(!enabled);
    }

    //註銷廣播器
    private void unregisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; any
        // such exception is logged and ignored here.
        if(updateReceiver != null) {
            try {
                context.unregisterReceiver(updateReceiver);
            }catch(Exception e) {
                AppLog.debug("FragmentCourseAll", "[EXCEPTION] e : "+e.getMessage());
            }
        }
    }

    /**
     * Requests slots for selectedDate alone, since it is sent as both start and end, for
     * selectedStore, with the four remaining filters null. It returns quietly when offline,
     * without showing the loading view. Successful bodies go to handleScheduleResponse. HTTP
     * errors and failures are only logged, with no dialog.
     */
    public void loadCourseSchedule() {

        if(!NetworkUtils.isAvailable(getContext(), 0)) {
            return;
        }

        // show progress
        if(getActivity() != null)
            ((MainActivity) getActivity()).showLoading();

        //API
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        // request log
        ApiClient.logRequest("FragmentCourseAll", "GetCourseScheduleByDateAPI");

        Call<ArrayList<CourseSchedule>> call =
                apiService.getCourseScheduleByDate(AppConfig.companyId,
                        selectedDate,
                        selectedDate,
                        selectedStore,
                        null,
                        null,
                        null,
                        null
                );

        call.enqueue(new Callback<ArrayList<CourseSchedule>>() {
            @Override
            public void onResponse(Call<ArrayList<CourseSchedule>> call, Response<ArrayList<CourseSchedule>> response) {
                String detail;
                if(response.isSuccessful()) {

                    if(response.errorBody() != null) {

                        detail = "";
                        try {
                            if(response.errorBody() != null)
                                detail = response.errorBody().string();
                        }
                        catch(IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentCourseAll", "Response", "GetCourseScheduleByDateAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                detail);
                        AppLog.debug("FragmentCourseAll", detail);
                    }
                    // success
                    else if(response.errorBody() == null) {

                        detail = "";
                        try {
                            if(response.body() != null) {
                                Gson gson = new Gson();
                                // The body is serialized against the raw ArrayList type, and only
                                // to build the log text.
                                detail = gson.toJson(response.body(), ArrayList.class);
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentCourseAll", "Response", "GetCourseScheduleByDateAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                detail);

                        // A null body still reaches handleScheduleResponse, which then only
                        // refreshes the adapter.
                        handleScheduleResponse(response.body());
                    }
                }
                // Api error
                else if(!response.isSuccessful()) {
                    detail = "";
                    try {
                        if (response.errorBody() != null)
                            detail = response.errorBody().string();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    ApiClient.logResponse("FragmentCourseAll", "Response", "GetCourseScheduleByDateAPI",
                            response.raw().request().url().toString(),
                            String.valueOf(response.code()),
                            detail);
                }

                // hide progress
                if(getActivity() != null) {
                    ((MainActivity) context).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CourseSchedule>> call, Throwable t) {
                ApiClient.logResponse("FragmentCourseAll", "Response", "GetCourseScheduleByDateAPI", "", "", t.getMessage());
                AppLog.debug("FragmentCourseAll", "onFailure "+t.getMessage());

                // hide progress
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });
    }

    /**
     * Both registrations here are removed in onPause, so each resume and pause cycle adds and
     * removes exactly one receiver and one observer.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Paired with the cleanup in onPause.
        registerReceiver();

        DataHub.getInstance().addObserver(dataObserver);
    }

    /**
     * Fetches the user's courses over the whole date strip, from the controller's start to its
     * end dates.
     */
    public void loadUserSchedule() {

        // without a login token: reset the stored date and the marked schedule dates
        if(TextUtils.isEmpty(AppConfig.loginToken)) {

            // Clears the stored course date; the last argument names the value's type for
            // PrefsHelper.
            PrefsHelper.put(getContext(), "selectedCourseDate", "", "string");

            if(scheduleItems != null)
                scheduleItems.clear();
            dateList = new ArrayList<>();
            courseListController.setScheduleDates(dateList);
            return;
        }

        // Offline with a token, the marked schedule dates are left as they were.
        if(!NetworkUtils.isAvailable(getContext(), 0))
            return;

        // show progress
        if(getActivity() != null)
            ((MainActivity) getActivity()).showLoading();

        //API
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        // request log
        ApiClient.logRequest("FragmentCourseAll", "GetCourseScheduleByDate_userInfo");

        // The range runs from the controller's start date to selectedUserDate, which onCreateView
        // sets to the controller's end date.
        Call<UserSchedule> call =
                apiService.getCourseScheduleByDate_userInfo(AppConfig.companyId,
                        AppConfig.memberId,
                        courseListController.getStartDate(),
                        selectedUserDate
                );

        call.enqueue(new Callback<UserSchedule>() {
            @Override
            public void onResponse(Call<UserSchedule> call, Response<UserSchedule> response) {
                String detail;
                if(response.isSuccessful()) {

                    if(response.errorBody() != null) {

                        detail = "";
                        try {
                            if(response.errorBody() != null)
                                detail = response.errorBody().string();
                        }
                        catch(IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentCourseAll", "Response", "GetCourseScheduleByDate_userInfo",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                detail);
                        AppLog.debug("FragmentCourseAll", detail);
                    }
                    // success
                    else if(response.errorBody() == null) {

                        detail = "";
                        try {
                            if(response.body() != null) {
                                Gson gson = new Gson();
                                detail = gson.toJson(response.body());
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentCourseAll", "Response", "GetCourseScheduleByDate_userInfo",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                detail);

                        // Its reply updates scheduleItems, dateList and the controller's marked
                        // dates through handleUserScheduleResponse.
                        handleUserScheduleResponse(response.body());
                    }
                }
                // Api error
                else if(!response.isSuccessful()) {
                    detail = "";
                    try {
                        if (response.errorBody() != null)
                            detail = response.errorBody().string();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    ApiClient.logResponse("FragmentCourseAll", "Response", "GetCourseScheduleByDate_userInfo",
                            response.raw().request().url().toString(),
                            String.valueOf(response.code()),
                            detail);
                }

                // hide progress
                if(getActivity() != null) {
                    ((MainActivity) context).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<UserSchedule> call, Throwable t) {
                ApiClient.logResponse("FragmentCourseAll", "Response", "GetCourseScheduleByDate_userInfo", "", "", t.getMessage());
                AppLog.debug("FragmentCourseAll", "onFailure "+t.getMessage());

                // hide progress
                if(getActivity() != null) {
                    ((MainActivity)getActivity()).hideLoading();
                }
            }
        });
     }

    /**
     * The key must be in dash form. A cached date returns the cached list itself, so changes to it
     * change the cache; a missing date returns a new empty list that is not stored.
     */
    public List<CourseSchedule.CourseSlot> getCoursesForDate(String calDate) {
        if (courseCache.containsKey(calDate)) {
            return courseCache.get(calDate);
        }
        else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns null until a user-schedule reply with courses has arrived.
     */
    public ArrayList<UserSchedule.UserCourse> getScheduleItems() {
        return scheduleItems;
    }

    /**
     * The name of EMPTY is a tab tag that the tab-change listener ignores.
     */
    enum TabMarker {
          EMPTY
    }

    /**
     * Keeps the context for registering and unregistering the receiver, then wires MainActivity's
     * title button. The context is assigned before the cast, so a host that is not MainActivity
     * keeps the context and only the exception is printed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.context = context;

            ((MainActivity) this.context).titleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() != null)
                        ((MainActivity) getActivity()).onTitleButtonClick();
                }
            });
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    // Aligns the label and picker with AppConfig.storeName, then reloads stores,
                    // user schedule and, 500 ms later, courses. A name not found in storeNames
                    // gives indexOf -1 for setSelectedIndex.
                    case -1:
                        chooseStoreView.setText(AppConfig.storeName);

                        // check store selector state
                        if (!TextUtils.isEmpty(chooseStoreView.getText().toString())) {
                            // The picker's selected item must be non-null when the label is not
                            // empty.
                            if (!(storePicker.getSelectedItem()).equals(chooseStoreView.getText().toString())) {
                                List storeNameList = new ArrayList<>(storeNames.values());
                                storePicker.setSelectedIndex(
                                        storeNameList.indexOf(chooseStoreView.getText().toString()));
                            }
                        }

                        // check store search filter
                        loadSearchFilter();

                        // check user schedule
                        loadUserSchedule();

                        // get course schedule
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadCourseSchedule();
                            }
                        }, 500L);
                        break;

                    // Only resets the cache and the store id; nothing is fetched again until
                    // another load runs.
                    case 911001:
                        courseCache.clear();
                        selectedStore = SessionUtils.getStoreId();
                        break;

                    case 911002:
                        enableSearchButtonDelayed();
                        break;
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All static views, the controller and the adapter are created here, so setControlsEnabled
        // and the handler's -1 case need this to have run first.
        View rootView = inflater.inflate(R.layout.fragment_course_all, container, false);

        chooseStoreView = (TextView) rootView.findViewById(R.id.txt_choose_store);
        // The store picker is shown only in multi-store mode, matching populateStores, which adds
        // the all-stores entry only then.
        if(AppConfig.multiStore) {
            chooseStoreView.setVisibility(View.VISIBLE);
        }
        else {
            chooseStoreView.setVisibility(View.GONE);
        }
        chooseStoreView.setOnClickListener(clickListener);

        searchView = (ImageView) rootView.findViewById(R.id.img_search);
        searchView.setOnClickListener(clickListener);
        // Color.parseColor throws IllegalArgumentException if AppConfig.themeColor is not a valid
        // color string.
        ViewUtils.tintImage(searchView, Color.parseColor(AppConfig.themeColor));

        dateView = (TextView) rootView.findViewById(R.id.txt_book_group_choose_date);

        todayView = (TextView) rootView.findViewById(R.id.txt_book_group_today);
        todayView.setTextColor(Color.parseColor(AppConfig.themeColor));
        todayView.setOnClickListener(clickListener);

        final ReboundScrollView scroller = (ReboundScrollView) rootView.findViewById(R.id.scroller);
        final FragmentTabHost mTabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        mTabHost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);
        // Tab tags are date strings; the tag is shown in dateView and then passed to selectDate.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String dayCal) {
                if (dayCal.equals(TabMarker.EMPTY.name()))
                    return;
                Analytics.getInstance().getTracker().logEvent(AnalyticsEvent.CourseList_DateSelector);

                dateView.setText(dayCal);
                selectDate(dayCal);
            }
        });

        pagerAdapter = new CourseDatePagerAdapter(getChildFragmentManager());
        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        // Keeps up to seven pages on each side of the current one alive.
        pager.setOffscreenPageLimit(7);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The controller takes the scroller, tab host and pager and supplies the start, end and
        // page dates used by the requests.
        courseListController = new CourseListController(getContext(), scroller, mTabHost, pager);

        // 設定是否為登入才可查詢
        courseListController.setLoginRequired(AppConfig.loginRequired);

        // handle swipe to refresh
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Analytics.getInstance().getTracker().logEvent(AnalyticsEvent.CourseList_Reload);
                // The swipe spinner is hidden at once; MainActivity's loading view shows progress
                // for the requests instead.
                refreshLayout.setRefreshing(false);

                // check user schedule
                loadUserSchedule();

                // get course schedule
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCourseSchedule();
                    }
                }, 500L);
            }
        });

        // setup() must run before the controller's start and end dates are read on the next two
        // lines.
        courseListController.setup();
        selectedDate = courseListController.getStartDate();
        selectedUserDate = courseListController.getEndDate();
        selectedStore = null;

        // 改設定 Page Footer (0, 1, 2, 3)
        if(AppConfig.footerMode==0 || AppConfig.footerMode==1 || AppConfig.footerMode==2) {
            pager.setPadding(0, 0, 0, AppConfig.footerHeight);
        }

        tabSpace = (LinearLayout) rootView.findViewById(R.id.tab_space);
        // The spacer is first sized to footerHeight here, then sized again whenever the
        // pageHeightAction broadcast arrives.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppConfig.footerHeight);
        tabSpace.setLayoutParams(params);

        if(AppConfig.footerMode!=0)
            tabSpace.setBackgroundColor(getContext().getResources().getColor(R.color.color_tag_pending_layout_background));

        // Only stores and the user schedule are requested here; the course slots are fetched later
        // through tab selection, refresh or the handler.
        loadSearchFilter();
        loadUserSchedule();

        return rootView;
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the receiver and the DataHub observer are removed so neither outlives
        // the visible state.
        super.onPause();

        // Undoes the registrations made in onResume.
        unregisterReceiver();

        DataHub.getInstance().deleteObserver(dataObserver);
    }
}
