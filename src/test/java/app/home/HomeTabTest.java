/*
 * Starts MainActivity under Robolectric on a 411×1400 dp screen and checks how HomeFragment fills
 * the home tab from the backend that Stand serves: config flags and prefs, bookings, promotes,
 * population counts and colours, the time-card button, banners, served themes, refresh paths and
 * answers that arrive late. start() builds the activity and calls reload(0). reload() sends an
 * optional handler message, waits for the settings answer, then moves the clock 500 ms so the
 * posted second half asks its calls. answered() waits until OkHttp's dispatcher has no running
 * call, then runs the main looper. tearDown calls stop(), which waits for answers before
 * destroying the activity, so a late answer reaches the fragment that asked for it; tests that add
 * an interceptor clear ApiClient.retrofit in a finally block.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.bookfast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huafu.doraemon.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.config.AppConfig;
import app.util.PrefsHelper;
import network.ApiClient;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import testsupport.Stand;
import util.ErrorDialog;

/** MainActivity starts, HomeFragment's -1 reload fills the home tab from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class HomeTabTest {
    /**
     * The demo member's account and card as a JSON fragment, spliced into in/out bodies together
     * with a code and an action.
     */
    private static final String DEMO = "\"memberAccount\":\"0912345678\",\"cardType\":\"unlimited\",\"cardId\":\"U-DEMO\"";
    /**
     * Null when no activity is running; stop() checks this before destroying.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Stand.reset();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so no activity stays alive into the next test.
        stop();
    }

    @Test
    public void baseSettingsFillConfigMenuAndGuestBanner() {
        start();
        RecyclerView guest = view(R.id.recycler_guest_banner);
        // One wait for all three conditions, because each comes from a different answer.
        Stand.await(() -> "true".equals(pref("hasPasscardModule")) && count(guest) == 1
                && view(R.id.layout_mybooking).getVisibility() == View.GONE); // guests see no bookings
        assertTrue(AppConfig.hasPasscardModule && AppConfig.hasPasscardTimeModule && AppConfig.hasCourseAccessModule
                && AppConfig.isCourseAccessPositive);
        assertFalse(AppConfig.usePasscardQRPassive);
        assertEquals("false", pref("usePasscardQRPassive"));
        assertEquals("true", pref("hasCourseAccessModule"));
        assertEquals(4, count(view(R.id.recycler_custom_shortcut)));
        assertEquals(View.VISIBLE, guest.getVisibility());
        assertEquals(View.GONE, view(R.id.layout_shortcut_info).getVisibility());

        put("sessionId", "demo-token");
        reload(-1);
        Stand.await(() -> guest.getVisibility() == View.GONE && view(R.id.layout_mybooking).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.layout_shortcut_info).getVisibility());
    }

    @Test
    public void homeAfterLoginShowsBookingsAndAvatar() {
        put("sessionId", "demo-token");
        start();
        RecyclerView bookings = view(R.id.recycler_recent);
        Stand.await(() -> count(bookings) == 3);
        // count() reads the adapter, but row views exist only after layout, so texts() needs
        // layout first.
        layout();
        assertTrue(texts(bookings).containsAll(List.of("自由重訓", "Ken", "Demo 總店 重訓區", "飛輪有氧", "晨間瑜珈")));
        assertEquals(View.VISIBLE, view(R.id.txt_recent_title).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_mybooking).getVisibility());
        assertEquals("ming@example.com", pref("user_email"));
        // the avatar's image request is the member's photo
        assertTrue(String.valueOf(((SimpleDraweeView) view(R.id.imageView_member)).getController()).contains("p/demo-user.png"));
    }

    @Test
    public void memberAndUserInfoCachedInPrefs() {
        // Set before start(), so the first member-info answer stores the carrier.
        AppConfig.mobileCarrierEnabled = true;
        start();
        // Waits for both the stored pref and a FragmentHome log line that begins "member info" and
        // holds the account.
        Stand.await(() -> pref("infoMember") != null && ShadowLog.getLogsForTag("FragmentHome").stream()
                .anyMatch(l -> l.msg.startsWith("member info") && l.msg.contains("0912345678")));
        assertEquals("王小明", pref("member_name"));
        assertEquals("1990/05/20", pref("member_birthday"));
        assertEquals("http://127.0.0.1:8080/p/demo-user.png", pref("userinfo_photo"));
        assertEquals("/ABC1234", pref("userinfo_mobileCarrier"));

        // a member with no photo, the carrier switched off: nothing of the earlier member stays
        AppConfig.userId = "M002";
        AppConfig.mobileCarrierEnabled = false;
        reload(-1);
        Stand.await(() -> "陳大華".equals(pref("member_name")));
        // An empty string, not the earlier member's value, is what the pref holds now.
        assertEquals("", pref("userinfo_photo"));
        assertEquals("", pref("userinfo_mobileCarrier"));
    }

    @Test
    public void promotesFilteredByTypeRules() {
        start();
        RecyclerView promotes = view(R.id.recycler_promote_info);
        // Four promotes are left after filtering; the line below names which ones were kept.
        Stand.await(() -> count(promotes) == 4);
        layout();
        List<String> shown = texts(promotes);
        // course/teacher with sessions ahead, a passcard on sale, news: kept
        assertTrue(shown.containsAll(List.of("晨間瑜珈", "Amy", "無限暢遊月卡", "館內公告")));
        // no session ahead (拳擊有氧, Leo), a ticket not on sale yet (體驗票): dropped
        assertFalse(shown.contains("拳擊有氧") || shown.contains("Leo") || shown.contains("體驗票"));
    }

    @Test
    public void emptyAnswersLeaveTheTabUpAndPromotesComeBack() {
        put("sessionId", "demo-token");
        // A one-element array, so the interceptor sees the flag flip after the first load.
        boolean[] empty = {true}; // settings and bookings answer with no body, promotes with []
        Stand.intercept(chain -> {
            okhttp3.Response r = chain.proceed(chain.request());
            String path = r.request().url().encodedPath();
            boolean none = path.endsWith("/settings/base") || path.endsWith("/api/home");
            // Precedence reads as !empty || (!none && !promotes). While empty is set, settings and
            // home get a 204 with an empty body, promotes get 200 with "[]", and every other path
            // passes through unchanged.
            if (!empty[0] || !none && !path.endsWith("/promotes")) {
                return r;
            }
            // The real body is closed before it is replaced, so its connection is released.
            r.close();
            return r.newBuilder().code(none ? 204 : 200).body(ResponseBody.create(null, none ? "" : "[]")).build();
        });
        try {
            start();
            answered(); // the second half's answers
            RecyclerView promotes = view(R.id.recycler_promote_info);
            // An empty promote list hides the whole list.
            assertEquals(View.GONE, promotes.getVisibility());
            empty[0] = false;
            reload(-1);
            Stand.await(() -> count(promotes) == 4);
            assertEquals(View.VISIBLE, promotes.getVisibility());
            assertEquals(View.VISIBLE, view(R.id.txt_promote_title).getVisibility());
        } finally {
            // Cleared in finally, so the intercepted client is not reused after this test.
            ApiClient.retrofit = null;
        }
    }

    @Test
    public void populationDisplayModesAndCountColours() throws Exception {
        put("sessionId", "demo-token");
        start();
        TextView name = view(R.id.txtStoreName);
        TextView now = view(R.id.txtCountNow);
        View info = view(R.id.llPopulation_Entryinfo);
        Stand.await(() -> "Demo 總店".equals(name.getText().toString()));
        // Three stores answered; the store ids, counts and orange thresholds are stored as
        // parallel lists in the same order.
        assertEquals(List.of("demo", "S002", "S003"), PrefsHelper.getList(app(), "listStoreId"));
        assertEquals(List.of("0", "1", "0"), PrefsHelper.getList(app(), "listTotal"));
        assertEquals(List.of("3", "1", "-1"), PrefsHelper.getList(app(), "listOrangeThreshold"));
        // mode 2: the main store's notice is on, first store
        assertEquals("0", now.getText().toString());
        assertEquals(colour(R.color.color_textView_content), now.getCurrentTextColor());
        assertEquals(View.VISIBLE, info.getVisibility());

        population(false, null, null);   // mode 3: notice off, a fixed title
        assertEquals(activity.getString(R.string.fragment_entry_info_check_population_title), name.getText().toString());
        assertEquals(View.GONE, info.getVisibility());

        AppConfig.isEntryMode = true;
        population(true, "S002", null);  // mode 6: the focus store; 1 inside reaches its orange threshold
        assertEquals("信義分店", name.getText().toString());
        assertEquals("1", now.getText().toString());
        assertEquals(colour(R.color.color_FFFF9100), now.getCurrentTextColor());
        assertEquals(View.VISIBLE, info.getVisibility());

        // The entry is at the second store, whose count goes from 1 to 2.
        post("api/passcards/inout", "{" + DEMO + ",\"code\":\"G-S002-1\",\"action\":\"entry\"}", null);
        reload(-1);                      // 2 inside reaches red
        Stand.await(() -> "2".equals(now.getText().toString()));
        assertEquals(colour(R.color.color_FFFF0000), now.getCurrentTextColor());

        population(false, "S003", null); // mode 7: thresholds of -1 never colour
        assertEquals("板橋分店（整修中）", name.getText().toString());
        assertEquals(colour(R.color.color_textView_content), now.getCurrentTextColor());
        assertEquals(View.GONE, info.getVisibility());

        population(true, "nowhere", "S009"); // mode 4: no store matched
        // Mode 4 gives Type3 a weight of 7.5 and mode 5 gives it 9; those are the only two values
        // this test checks.
        assertEquals(7.5f, weight(R.id.llPopulation_Type3), 0f);
        assertEquals(View.VISIBLE, info.getVisibility());
        population(false, "nowhere", "S009"); // mode 5
        assertEquals(9f, weight(R.id.llPopulation_Type3), 0f);
        assertEquals(View.GONE, info.getVisibility());
        population(false, null, "S002"); // mode 7 again through the latest entry store
        assertEquals("信義分店", name.getText().toString());

        // no store answered: mode 0 hides the block, mode 1 shows the first panel only
        AppConfig.appKey = "unknown";
        reload(-1);
        Stand.await(() -> view(R.id.llPopulation).getVisibility() == View.GONE);
        population(true, null, null);
        assertEquals(View.VISIBLE, view(R.id.llPopulation).getVisibility());
        assertEquals(9f, weight(R.id.llPopulation_Type1), 0f);
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void timeCardButtonShowsTimeSinceEntryAndKeepsCounting() throws Exception {
        // Ninety minutes earlier, with the nanoseconds cut, so its formatted text matches the
        // stored entry time.
        LocalDateTime entry = LocalDateTime.now().minusMinutes(90).withNano(0);
        // The X-Stub-Now header sets the backend's clock for this request, so the entry is
        // recorded at that time.
        post("api/passcards/inout", "{" + DEMO + ",\"code\":\"G-DEMO-1\",\"action\":\"entry\"}", entry.toString());
        start();
        TextView fab = view(R.id.fab);
        Stand.await(() -> fab.getVisibility() == View.VISIBLE);
        // Ninety minutes shown as hours and minutes.
        assertEquals("01:30", fab.getText().toString());
        assertEquals(entry.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")), pref("recTimeCardEntryAt"));
        // The text is cleared, then the looper is moved on by loadDelay; the text coming back
        // shows that a timed task writes it again.
        fab.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.loadDelay));
        assertEquals("01:30", fab.getText().toString());

        Dispatcher calls = ((OkHttpClient) ApiClient.retrofit.callFactory()).dispatcher();
        Stand.await(() -> calls.runningCallsCount() == 0); // no answer from before the exit comes after it
        post("api/passcards/inout", "{" + DEMO + ",\"code\":\"G-DEMO-1\",\"action\":\"exit\"}", null);
        // The broadcast makes the home tab fetch the time-card info again; after the exit the
        // button hides and the stored entry time is emptied.
        app().sendBroadcast(new Intent(HomeFragment.setTimeCardInfoAction));
        Stand.await(() -> fab.getVisibility() == View.GONE);
        assertEquals("", pref("recTimeCardEntryAt"));
    }

    @Test
    public void bannerSlideshowWithDotsAndInterval() {
        start();
        RecyclerView slides = view(R.id.recycler_banner);
        RecyclerView dots = view(R.id.recycler_banner_step);
        // Only two slides, one dot per slide.
        Stand.await(() -> count(slides) == 2);   // the ended banner is not among today's
        assertEquals(2, count(dots));
        layout();
        assertTrue(dots.getChildAt(0).isSelected());
        // At 4 s the first dot is still selected; one more second reaches the 5 s interval and
        // moves to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        layout();
        assertTrue(dots.getChildAt(0).isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // duration 5 s
        layout();
        assertTrue(dots.getChildAt(1).isSelected());
    }

    @Test
    public void pushIdSentToTheStandIn() {
        start();
        // The push id must reach the member record on the backend, read back through Stand's
        // state.
        Stand.await(() -> "demo-push-id".equals(member("demo-user").get("pnId").getAsString()));
    }

    @Test
    public void accountStatusAsksForIncompleteInfo() {
        AppConfig.accountCheckSetting = "1";
        AppConfig.forceSetAccountInfo = true;
        put("member_account", "0912345678");
        start();
        // logged() counts ApiClient log lines that report a response to this call.
        Stand.await(() -> logged("getAccountStatus_API") == 1);
        Stand.ticking(() -> true);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ForceSetAccountInfoDialogFragment"));

        answered(); // the member-info answer stores the demo account: it comes before the change
        put("member_account", "0922333444"); // no email, no birthday
        reload(-1);
        Stand.ticking(() -> activity.getSupportFragmentManager().findFragmentByTag("ForceSetAccountInfoDialogFragment") != null);
    }

    @Test
    public void fourHomeLayoutsOpenAndBind() {
        for (int t = 0; t <= 3; t++) {
            // On the first pass controller is null, so stop() only waits for answers.
            stop();
            modes(t);
            put("THEME_themeId", String.valueOf(t));
            put("sessionId", "demo-token");
            start();
            RecyclerView bookings = view(R.id.recycler_recent);
            // Layout 0 shows the total count in a different view from layouts 1 to 3.
            TextView total = view(t == 0 ? R.id.txtCountTotal : R.id.txt_counter_total);
            Stand.await(() -> count(bookings) == 3 && "5".equals(total.getText().toString()));
            TextView days = view(R.id.txt_activedays_num);
            // active days: none in the default layout, not counted in layout 1
            assertEquals(t == 0 ? null : t == 1 ? "0" : "3", days == null ? null : days.getText().toString());
            if (t > 0) {
                assertEquals(View.VISIBLE, view(R.id.zone_activedays).getVisibility());
            }
            if (t == 2) {
                assertEquals(View.GONE, view(R.id.txt_login_hint).getVisibility());
            }
        }
    }

    @Test
    public void servedThemeStylesBannerAdBookingAndCustomButtons() {
        modes(2);
        put("THEME_themeId", "2"); // the build's layout: the first view is made before any settings answer
        put("sessionId", "demo-token");
        CountDownLatch held = new CountDownLatch(1); // the settings answer (theme) lands after the bookings and banners
        // Only calls whose path ends with /settings/base are held; all others go through.
        hold(held, "/settings/base");
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            // ticking moves the clock on, so the 500 ms second half asks for bookings and banners
            // while settings is still held.
            Stand.ticking(() -> count(view(R.id.recycler_recent)) == 3 && count(view(R.id.recycler_banner)) == 2);
            held.countDown();
            answered();
        } finally {
            ApiClient.retrofit = null;
        }
        assertEquals("我的課程", ((TextView) view(R.id.txt_recent_title)).getText().toString());
        assertEquals("最新活動", ((TextView) view(R.id.txt_banner_title)).getText().toString());
        ConstraintLayout.LayoutParams dots = (ConstraintLayout.LayoutParams) view(R.id.recycler_banner_step).getLayoutParams();
        assertEquals(0.12f, dots.horizontalBias, 0f); // dot style 2, position 1

        stop();
        start(); // the view made again: layout, logo, ad and custom buttons from the stored theme
        assertEquals("Demo Fitness", ((TextView) view(R.id.txttitle_brandname)).getText().toString());
        assertEquals("會員優惠", ((TextView) view(R.id.txt_ads_title)).getText().toString());
        RecyclerView buttons = view(R.id.layout_custom_button);
        // Six buttons in a three-column grid; the pager is hidden.
        assertEquals(6, count(buttons));
        assertEquals(3, ((GridLayoutManager) buttons.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, view(R.id.layout_custom_button_viewpager).getVisibility());

        stop();
        put("THEME_DATA", theme(10)); // more buttons than the served theme has
        start();
        ViewPager pager = view(R.id.layout_custom_button_viewpager);
        // ceil(10/8) = 2 pages.
        assertEquals(2, pager.getAdapter().getCount()); // 10 buttons, 8 a page
        assertEquals(2, count(view(R.id.recycler_pager)));
        assertEquals(View.GONE, view(R.id.layout_custom_button).getVisibility());
    }

    @Test
    public void pullToRefreshAndPopulationTimerReload() throws Exception {
        start();
        TextView name = view(R.id.txtStoreName);
        TextView now = view(R.id.txtCountNow);
        Stand.await(() -> "Demo 總店".equals(name.getText().toString()));
        assertEquals("0", now.getText().toString());

        post("api/passcards/inout", "{" + DEMO + ",\"code\":\"G-DEMO-1\",\"action\":\"entry\"}", null);
        SwipeRefreshLayout refresh = view(R.id.refreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener").get(refresh)).onRefresh();
        // onRefresh only posts its work, so reload(0) runs it along with the calls that follow.
        reload(0);
        Stand.await(() -> "1".equals(now.getText().toString()));
        assertFalse(refresh.isRefreshing());

        Dispatcher calls = ((OkHttpClient) ApiClient.retrofit.callFactory()).dispatcher();
        Stand.await(() -> calls.runningCallsCount() == 0); // no answer from before the exit comes after it
        post("api/passcards/inout", "{" + DEMO + ",\"code\":\"G-DEMO-1\",\"action\":\"exit\"}", null);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
        Field interval = field(HomeFragment.class, "refreshIntervalMs");
        // 180000 ms is the three minutes named below.
        assertEquals(180000, interval.getInt(home));
        // The running timer is stopped before the interval changes; startTimer then reads the new
        // value.
        home.stopPopulationTimer();
        interval.setInt(home, 200); // the timer's own run, without waiting 3 minutes
        home.startTimer();
        Stand.await(() -> "0".equals(now.getText().toString()));
        // Stopped, so the 200 ms timer does not keep reloading after the test.
        home.stopPopulationTimer();
    }

    @Test
    public void unknownUserAnswering401ShowsErrorDialog() {
        AppConfig.userId = "nobody";
        start();
        Stand.await(() -> activity.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG);
        assertTrue(texts(dialog.getView()).contains("unknown member"));
    }

    @Test
    public void answersAfterTheHomeTabClosedAreDropped() throws Exception {
        put("sessionId", "demo-token");
        put("EntryNoticeConfirmDate", HomeFragment.getMonthDayMinute()); // the notice was confirmed today
        CountDownLatch held = new CountDownLatch(1); // the answers come only after the tab has closed
        // Every path ends with "", so every call is held.
        hold(held, "");
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the reload's second half asks
            HomeFragment home = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("home");
            home.onEntryTapped(); // the course access list, then the cards
            controller.pause().stop().destroy();
            controller = null;
            held.countDown();
            Stand.settle();
            answered();
            // The late answers did not attach the fragment again.
            assertFalse(home.isAdded());
        } finally {
            ApiClient.retrofit = null;
        }
    }

    // ---- helpers

    /** Holds the app's calls whose path ends with the given text until the latch opens. */
    private static void hold(CountDownLatch held, String path) {
        // Blocks OkHttp's call thread on the latch; an interrupt becomes an IOException, so the
        // call fails instead of going on.
        Stand.intercept(chain -> {
            try {
                if (chain.request().url().encodedPath().endsWith(path)) {
                    held.await();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        });
    }

    private void start() {
        // setup() runs create, start and resume before the first reload.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        reload(0);
    }

    private void stop() {
        answered(); // answers still under way reach this fragment, not the next one
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Sends HomeFragment a message (0: none) and runs the -1 reload's second half, posted 500 ms later. */
    private static void reload(int what) {
        // 0 sends no message, so only the posted work and its answers run.
        if (what != 0) {
            HomeFragment.handler.sendEmptyMessage(what);
        }
        shadowOf(Looper.getMainLooper()).idle();
        answered(); // the settings answer (theme) comes before the second half, as it does within 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits until no call to the stand-in is running and its answers have been handled. */
    private static void answered() {
        // With no client built there are no calls to wait for, so this returns at once.
        if (ApiClient.retrofit != null) {
            Dispatcher calls = ((OkHttpClient) ApiClient.retrofit.callFactory()).dispatcher();
            Stand.await(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Like Stand.await, with the main looper's clock moving on 50 ms a round (for short delays). */
    /** The stored notice flag, focus and latest-entry store, then the broadcast that redraws the population. */
    private static void population(boolean notice, String focus, String latest) {
        // The notice flag is stored as "true" or "false", with the "boolean" type.
        PrefsHelper.put(app(), "storeNotice_isAdmissionNoticeEnabled", String.valueOf(notice), "boolean");
        put("store_focusID", focus);
        put("store_LatestEntryID", latest);
        // The broadcast redraws the block from these prefs without any call; idle() delivers it.
        app().sendBroadcast(new Intent(HomeFragment.refreshMainPagePopulationDataAction));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void modes(int t) {
        // Chained assignment: all seven fields take t.
        AppConfig.themeType = AppConfig.siteType = AppConfig.homeStyle = AppConfig.layoutType = t;
        AppConfig.frontDeskType = AppConfig.colorBlockMode = AppConfig.homePageType = t;
        Stand.themeId(t);
    }

    /**
     * Theme JSON with buttons b1 to bn, each with the same colours; every other part of the theme
     * is fixed.
     */
    private static String theme(int buttons) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= buttons; i++) {
            b.append(i > 1 ? "," : "").append("{\"btnId\":\"b").append(i).append("\",\"btnName\":\"B").append(i)
                    .append("\",\"btnColor\":\"#FFFFFF\",\"backgroundColor\":\"#1E88E5\",\"btnFrameColor\":\"#0D47A1\"}");
        }
        return "{\"logo\":{\"logoUrl\":\"\",\"logoName\":\"Demo Gym\",\"logoColor\":\"#112233\"},\"themeColor\":\"#1E88E5\","
                + "\"adTheme\":{\"ADTitle\":\"Offers\",\"ADFrameColor\":\"#FF0000\",\"ADFrameStyle\":1},"
                + "\"bannerTheme\":{\"bannerTitle\":\"Highlights\",\"bannerPosition\":1,\"bannerFrameColor\":\"#00FF00\","
                + "\"bannerFrameStyle\":1,\"bannerDotStyle\":2},"
                + "\"bookingTheme\":{\"bookingTitle\":\"My classes\",\"bookingStyle\":3,\"bookingFrameStyle\":1,"
                + "\"isCustomColorUse\":true},"
                + "\"customBtnTheme\":{\"customBtnStyle\":1,\"customBtnCtrlStyle\":0,\"customBtns\":[" + b + "]}}";
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void put(String key, String value) {
        PrefsHelper.put(app(), key, value, "string");
    }

    private static String pref(String key) {
        return PrefsHelper.getValue(app(), key, "string");
    }

    private static int count(View view) {
        // Reads the adapter's item count, not the bound children, so it works before layout; a
        // list without an adapter counts 0.
        RecyclerView.Adapter<?> a = ((RecyclerView) view).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    private int colour(int id) {
        // The resolved colour int, for comparison with getCurrentTextColor().
        return activity.getResources().getColor(id);
    }

    private float weight(int id) {
        // Valid only when the view's parent is a LinearLayout; any other parent throws
        // ClassCastException.
        return ((LinearLayout.LayoutParams) view(id).getLayoutParams()).weight;
    }

    private static long logged(String text) {
        // Counts ApiClient log lines that contain "Response " followed by the call's name.
        return ShadowLog.getLogsForTag("ApiClient").stream().filter(l -> l.msg.contains("Response " + text)).count();
    }

    /** Lays the screen out, so lists bind their rows. */
    private void layout() {
        View root = activity.getWindow().getDecorView();
        // Measures at the window's current size exactly and lays it out from the origin;
        // RecyclerView creates its rows during this layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /**
     * A TextView adds its own text; a group adds its children's texts in depth-first order.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Gives null when no member has the id, so callers fail at their next get.
     */
    private static JsonObject member(String id) {
        try {
            for (JsonElement m : Stand.state().getAsJsonArray("members")) {
                if (id.equals(m.getAsJsonObject().get("memberId").getAsString())) {
                    return m.getAsJsonObject();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // setAccessible is needed because the fields read here are private.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A request to the stand-in as another device would send it (now: its clock for this request). */
    private static void post(String path, String json, String now) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base.url") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The header is sent only when a time is given; otherwise the backend uses its own clock.
        if (now != null) {
            c.setRequestProperty("X-Stub-Now", now);
        }
        // The stream is closed before the status is read, so the whole body has been sent.
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
