/*
 * Exercises CourseAllFragment, the course schedule tab MainActivity adds under the "course" tag,
 * through its real views and HTTP calls against the backend that Stand.reset prepares before each
 * test. open() starts MainActivity, taps the courses control in the navigation row and keeps the
 * fragment. drain() waits until ApiClient's OkHttp dispatcher has no running or queued calls and
 * then idles the main looper, so each assertion sees answers that have arrived and been handled.
 * The remaining helpers read the date tab labels, the rows of a date's pager page, the store
 * picker rows and the loading overlay. Several tests set static AppConfig fields or post to
 * CourseAllFragment's static handler before acting.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.bookfast.R;
import com.huafu.doraemon.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.config.AppConfig;
import app.util.PrefsHelper;
import network.ApiClient;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import testsupport.Stand;
import util.CourseDatePagerAdapter;

/** The course schedule tab (CourseAllFragment in MainActivity) against the stand-in's seed. */
@RunWith(RobolectricTestRunner.class)
public class CourseAllFragmentTest {
    /**
     * Course names as the sessions carry them; page() rows read as "HH:MM" followed by two spaces
     * and the name.
     */
    static final String GYM = "自由重訓", YOGA = "晨間瑜珈", SPIN = "飛輪有氧", PILATES = "皮拉提斯";
    /**
     * A date tab's label ends with this sign when the member has a booking that day.
     */
    static final String MARK = "\u25CF";

    private MainActivity act;
    private CourseAllFragment f;

    @Before
    public void setUp() throws Exception {
        // Only the backend is reset here; each test builds its own activity, through open() or
        // directly.
        Stand.reset();
    }

    private void open() {
        // setup() takes the activity to resumed and Stand.settle lets startup work finish before
        // the control is tapped.
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.settle();
        tap(R.string.nav_courses);
        f = (CourseAllFragment) act.getSupportFragmentManager().findFragmentByTag("course");
    }

    /** Taps the control with that text in MainActivity's navigation row (its last row) and waits for the calls it starts. */
    private void tap(int textId) {
        String text = act.getString(textId);
        // The first child of the content view holds MainActivity's rows; its last child is the
        // navigation row. find() returns its first TextView whose text equals the label, and a
        // missing control ends in a NullPointerException.
        ViewGroup rows = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        find(rows.getChildAt(rows.getChildCount() - 1), TextView.class, t -> text.contentEquals(t.getText())).performClick();
        drain();
    }

    private <T extends View> T v(int id) {
        // Needs f to be set with its view created, so it is usable only after open().
        return f.getView().findViewById(id);
    }

    /** The date tab labels (index 0 the hidden EMPTY tab); Robolectric puts them in the TabHost itself. */
    private List<TextView> tabs() {
        // Only the TextView children count, so index 0 is the hidden EMPTY tab and index d + 1 the
        // tab of today + d.
        List<TextView> out = new ArrayList<>();
        ViewGroup host = v(android.R.id.tabhost);
        for (int i = 0; i < host.getChildCount(); i++) {
            if (host.getChildAt(i) instanceof TextView) out.add((TextView) host.getChildAt(i));
        }
        return out;
    }

    /** MainActivity's loading overlay (the ProgressBar's parent) is shown. */
    private boolean loading() {
        // Takes the first ProgressBar found depth-first in the decor view and reports whether its
        // parent, the overlay, is visible.
        return ((View) find(act.getWindow().getDecorView(), ProgressBar.class).getParent()).getVisibility() == View.VISIBLE;
    }

    private static <T> T find(View v, Class<T> type) {
        return find(v, type, t -> true);
    }

    private static <T> T find(View v, Class<T> type, Predicate<T> test) {
        // Pre-order depth-first search: the view itself is tested first, then each child subtree
        // in order; the first match wins and null means none.
        if (type.isInstance(v) && test.test(type.cast(v))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, test);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the tab of today+day and waits for any load it starts. */
    private boolean pickDay(int day) {
        // Tab index day + 1 skips the EMPTY tab. The overlay is read right after the click and
        // before drain(), so true means the click started a request; a date already cached returns
        // false, as the second pickDay(1) in the date test shows.
        tabs().get(day + 1).performClick();
        boolean loaded = loading();
        drain();
        return loaded;
    }

    /** The rows of the pager page of today+day. */
    private String page(int day) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, which is compared with each DatePage's
        // "date" argument. Only pages currently attached as child fragments are seen; null means
        // none carries that date.
        String date = LocalDate.now().plusDays(day).toString();
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            if (c instanceof CourseDatePagerAdapter.DatePage && date.equals(c.getArguments().getString("date"))) {
                List<String> rows = new ArrayList<>();
                // The rows are the TextViews inside the page view's first child, joined with ";"
                // so whole pages can be compared as one string.
                ViewGroup list = (ViewGroup) ((ViewGroup) c.getView()).getChildAt(0);
                for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
                return String.join(";", rows);
            }
        }
        return null;
    }

    /** Waits until the app's HTTP calls are answered and their answers handled. */
    private void drain() {
        // The Retrofit call factory is ApiClient's OkHttpClient; its dispatcher counts every call
        // still running or queued. Idling afterwards runs the callbacks that the answers posted to
        // the main thread.
        Dispatcher calls = ((OkHttpClient) ApiClient.retrofit.callFactory()).dispatcher();
        Stand.await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the app posts 500 ms later, then lets all its calls finish. */
    private void later() {
        // The first idle runs what is due now; idleFor then moves the main looper's clock 500 ms
        // so delayed posts run, and drain() waits for the calls they start.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        drain();
    }

    @Test
    public void coursesControlOpensTheTabWithDateTabsAndOwnCourseMarksAndHomeComesBack() {
        open();
        assertNotNull(f);
        tap(R.string.nav_courses); // already shown: not stacked twice
        // A single back stack entry shows that the second tap did not add the tab again.
        assertEquals(1, act.getSupportFragmentManager().getBackStackEntryCount());
        // AppConfig.multiStore is not set in this test, and the store chooser stays hidden; the
        // picker tests set it to show it.
        assertEquals(View.GONE, v(R.id.txt_choose_store).getVisibility());
        List<TextView> tabs = tabs();
        // EMPTY plus seven date tabs, the first of them today.
        assertEquals(8, tabs.size());
        assertEquals(View.GONE, tabs.get(0).getVisibility());
        // The fragment opens on the hidden EMPTY tab with an empty pager; nothing loads until a
        // date is picked.
        assertEquals("EMPTY", ((FragmentTabHost) v(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals(0, ((ViewPager) v(R.id.pager)).getAdapter().getCount());
        // demo-user's bookings: day 0 (GYM, SPIN) and day 2 (YOGA); day -1 lies before the strip
        assertTrue(tabs.get(1).getText().toString().endsWith(MARK));
        assertFalse(tabs.get(2).getText().toString().contains(MARK));
        assertTrue(tabs.get(3).getText().toString().endsWith(MARK));
        // Back pops the course tab and returns to the resumed home fragment; tapping the control
        // again brings a new CourseAllFragment, looked up again by tag.
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(f.isAdded());
        assertTrue(act.getSupportFragmentManager().findFragmentByTag("home").isResumed());
        tap(R.string.nav_courses);
        f = (CourseAllFragment) act.getSupportFragmentManager().findFragmentByTag("course");
        assertTrue(f.isResumed());
        tap(R.string.nav_home);
        assertFalse(f.isAdded());
        assertTrue(act.getSupportFragmentManager().findFragmentByTag("home").isResumed());
    }

    @Test
    public void selectingDatesLoadsEachOnceAndPagesShowTheirCourses() {
        open();
        assertTrue(pickDay(0));
        // The date header shows the picked date in ISO form with its dashes turned to slashes.
        assertEquals(LocalDate.now().toString().replace("-", "/"), ((TextView) v(R.id.txt_book_group_choose_date)).getText().toString());
        assertFalse(page(0).contains(GYM)); // today's 00:00 has passed
        assertTrue(pickDay(1));
        // The pager item equals the day offset, while the tab index is one higher because of
        // EMPTY.
        assertEquals(1, ((ViewPager) v(R.id.pager)).getCurrentItem());
        assertEquals("00:00  " + GYM + ";19:00  " + SPIN, page(1));
        assertTrue(pickDay(2));
        assertEquals("07:00  " + YOGA + ";10:00  " + PILATES, page(2));
        // The cached page is shown again without a request, on the same pager item.
        assertFalse(pickDay(1)); // from the cache
        assertEquals(1, ((ViewPager) v(R.id.pager)).getCurrentItem());
        assertEquals("00:00  " + GYM + ";19:00  " + SPIN, page(1));
        ((ViewPager) v(R.id.pager)).setCurrentItem(3); // a swipe selects that date's tab
        drain();
        // Swiping the pager to item 3 selects tab 4, the tab of today + 3.
        assertEquals(4, ((FragmentTabHost) v(android.R.id.tabhost)).getCurrentTab());
        assertEquals("00:00  " + GYM, page(3));
    }

    @Test
    public void anAnswerForAnEarlierTabIsFilteredByItsOwnDate() {
        open();
        tabs().get(1).performClick(); // today, its answer still under way
        tabs().get(2).performClick();
        // Today's tab was clicked without waiting, so both answers arrive together; each page must
        // keep only the sessions of its own date.
        drain();
        assertFalse(page(0).contains(GYM)); // today's 00:00 has passed
        assertEquals("00:00  " + GYM + ";19:00  " + SPIN, page(1));
    }

    private List<TextView> pickerRows() {
        // Clicking the store chooser adds the dialog tagged PickerDialogFragment to the fragment's
        // child manager; idling lets it build its view.
        v(R.id.txt_choose_store).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment d = f.getChildFragmentManager().findFragmentByTag("PickerDialogFragment");
        List<TextView> rows = new ArrayList<>();
        // The rows sit two levels down in the dialog's view: row 0 is "All stores" and the stores
        // follow.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) d.getView()).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) rows.add((TextView) list.getChildAt(i));
        return rows;
    }

    @Test
    public void storePickerListsFilterStoresAndAPickReloadsThatStore() {
        // multiStore must be set before open(), since the chooser's visibility is decided when the
        // tab is shown.
        AppConfig.multiStore = true;
        open();
        assertEquals(View.VISIBLE, v(R.id.txt_choose_store).getVisibility());
        // Days one and two are loaded first so the cache holds them; at the end pickDay(1) loading
        // again shows that picking a store emptied it.
        pickDay(1);
        pickDay(2);
        List<TextView> rows = pickerRows();
        // S003 has no sessions, so the filter leaves it out
        assertEquals("All stores", rows.get(0).getText().toString());
        assertEquals("Demo 總店", rows.get(1).getText().toString());
        assertEquals("信義分店", rows.get(2).getText().toString());
        assertEquals(3, rows.size());
        // Picking a row stores the store name in AppConfig.storeName; its reload is posted 500 ms
        // later, so later() runs it and waits for the calls.
        rows.get(2).performClick();
        later();
        assertEquals("信義分店", ((TextView) v(R.id.txt_choose_store)).getText().toString());
        assertEquals("信義分店", AppConfig.storeName);
        // Only the picked store's sessions remain: PILATES at 10:00 on day two and SPIN at 19:00
        // on day one.
        assertEquals("10:00  " + PILATES, page(2));
        assertTrue(pickDay(1)); // the cache was cleared
        assertEquals("19:00  " + SPIN, page(1));
    }

    /** A downward drag on the pager, as a user pulls to refresh. */
    private void pull() throws Exception {
        SwipeRefreshLayout layout = v(R.id.refreshLayout);
        // Every event shares this down time and gets a later event time, as a real gesture would.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves run from y 30 to 1130 in 100-pixel steps after the down at y 10, and the up comes
        // at 1200, far enough for SwipeRefreshLayout to take the drag as a pull.
        for (int y = 30; y <= 1200; y += 100) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        // Robolectric draws no frames: end the spinner's move into place, which starts the refresh
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is whichever of the layout's first two children is not the pager;
        // onAnimationEnd is protected, hence the reflection.
        end.invoke(layout.getChildAt(0) == v(R.id.pager) ? layout.getChildAt(1) : layout.getChildAt(0));
    }

    @Test
    public void withoutTokenPullClearsMarksAndStoredDateAndAsksNothing() throws Exception {
        open();
        pickDay(1);
        assertTrue(tabs().get(1).getText().toString().endsWith(MARK));
        // A stored date is planted so the test can show that a pull without token clears it.
        PrefsHelper.put(act, "selectedCourseDate", "2020-01-01", "string");
        // With an empty login token the pull sends no member request, so no marks can come back.
        AppConfig.loginToken = "";
        pull();
        assertEquals("", PrefsHelper.getValue(act, "selectedCourseDate", "string"));
        later(); // a member call would answer with day 0 and day 2 and bring their marks back
        for (TextView tab : tabs()) assertFalse(tab.getText().toString().contains(MARK));
        AppConfig.loginToken = "demo-token";
        pull();
        later();
        // With the token back, the pull loads the bookings again, today's mark returns and the
        // spinner has stopped.
        assertTrue(tabs().get(1).getText().toString().endsWith(MARK));
        assertFalse(((SwipeRefreshLayout) v(R.id.refreshLayout)).isRefreshing());
    }

    @Test
    public void handlerShowsTheStoreNameAndTakesTheSessionStore() {
        AppConfig.multiStore = true;
        open();
        pickDay(1);
        AppConfig.storeName = "信義分店";
        // Message -1 makes the fragment show AppConfig.storeName in the chooser and reload;
        // later() runs the delayed part and its calls.
        CourseAllFragment.handler.sendEmptyMessage(-1);
        later();
        assertEquals("信義分店", ((TextView) v(R.id.txt_choose_store)).getText().toString());
        List<TextView> rows = pickerRows(); // the picker marks that store as chosen
        // The picker draws the chosen store, row 2, in the theme colour and the others in dark
        // grey.
        assertEquals(Color.parseColor(AppConfig.themeColor), rows.get(2).getCurrentTextColor());
        assertEquals(Color.DKGRAY, rows.get(1).getCurrentTextColor());
        AppConfig.storeId = "S002";
        // Message 911001 takes the store from AppConfig.storeId and empties the date cache, so the
        // next pickDay(1) loads again and shows only that store's SPIN session.
        CourseAllFragment.handler.sendEmptyMessage(911001);
        shadowOf(Looper.getMainLooper()).idle();
        pickDay(2);
        assertTrue(pickDay(1)); // the cache was cleared
        assertEquals("19:00  " + SPIN, page(1));
    }

    @Test
    public void searchStaysDisabledUntilMainActivityAnswers() {
        open();
        // A search tap disables the button and sets MainActivity's title to "Search"; the button
        // comes back only after the main looper's clock moves 500 ms.
        v(R.id.img_search).performClick();
        assertFalse(v(R.id.img_search).isEnabled());
        assertEquals("Search", act.titleView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(v(R.id.img_search).isEnabled());
    }

    @Test
    public void todayClicksWithinOneSecondAreIgnored() throws Exception {
        open();
        FragmentTabHost host = v(android.R.id.tabhost);
        pickDay(3);
        // The first today tap, more than a second after opening, returns to tab 1 and pager item
        // 0.
        v(R.id.txt_book_group_today).performClick();
        drain();
        assertEquals(1, host.getCurrentTab());
        assertEquals(0, ((ViewPager) v(R.id.pager)).getCurrentItem());
        pickDay(3);
        // This second tap comes within a second of the last one and is ignored, so tab 4 stays
        // selected; after the real one-second sleep the next tap goes through.
        v(R.id.txt_book_group_today).performClick();
        assertEquals(4, host.getCurrentTab());
        Thread.sleep(1000);
        v(R.id.txt_book_group_today).performClick();
        assertEquals(1, host.getCurrentTab());
    }

    @Test
    public void pageHeightBroadcastResizesTheTabSpaceInFooterModes1To3() {
        // The tab space takes AppConfig.footerHeight when the view is built in footer mode 1.
        AppConfig.footerMode = 1;
        AppConfig.footerHeight = 40;
        open();
        assertEquals(40, v(R.id.tab_space).getLayoutParams().height);
        AppConfig.footerHeight = 120;
        // The broadcast makes the fragment read footerHeight again while the footer mode is 1 to
        // 3; in mode 0 it leaves the earlier 120.
        act.sendBroadcast(new Intent(CourseAllFragment.pageHeightAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, v(R.id.tab_space).getLayoutParams().height);
        AppConfig.footerMode = 0;
        AppConfig.footerHeight = 10;
        act.sendBroadcast(new Intent(CourseAllFragment.pageHeightAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, v(R.id.tab_space).getLayoutParams().height);
    }

    private String errorMessage() {
        Fragment d = act.getSupportFragmentManager().findFragmentByTag("ErrorDialog");
        // The ErrorDialog is added to the activity's fragment manager; its message is the second
        // child of its view. Null means no dialog is shown yet.
        return d == null ? null : ((TextView) ((ViewGroup) d.getView()).getChildAt(1)).getText().toString();
    }

    @Test
    public void filterErrorsShowTheServerMessageOnlyFor400To403() {
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.settle();
        // With an unknown company id, the store filter request is answered with an error whose own
        // text, "bad companyId", is what the dialog shows.
        AppConfig.companyId = "nope";
        tap(R.string.nav_courses);
        Stand.await(() -> errorMessage() != null);
        assertEquals("bad companyId", errorMessage());
        f = (CourseAllFragment) act.getSupportFragmentManager().findFragmentByTag("course");
        String base = System.getProperty("api.base.url");
        try {
            // Every path under this base answers 404, which is outside 400 to 403, so the reload
            // that message -1 starts shows the generic network message instead of the server's.
            System.setProperty("api.base.url", base + "missing/"); // 404 on every call
            CourseAllFragment.handler.sendEmptyMessage(-1);
            Stand.await(() -> !"bad companyId".equals(errorMessage()));
            assertEquals("Could not reach the server. Please check the network and try again.", errorMessage());
        } finally {
            // The base URL is restored in finally, so it comes back even when an assertion fails.
            System.setProperty("api.base.url", base);
        }
    }
}
