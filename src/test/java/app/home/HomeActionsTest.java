/*
 * Drives the home tab's controls through a fully started MainActivity under Robolectric and checks
 * which section title, page, dialog or outside intent each tap reaches. start() stores the theme
 * id in prefs, in AppConfig and in Stand, so the layout holds when the home view is made again,
 * and then runs load(). load() waits for calls to settle, moves the main looper 600 ms past the
 * reload's 500 ms second half, and waits again. The tests share the activity a and the fragment h
 * that start() sets, so start() must run before tap, v, dialog or entryInfo. setUp resets Stand
 * and stores a session id, so each test begins signed in.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bookfastpos.bookfast.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huafu.doraemon.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.awt.image.BufferedImage;
import java.io.File;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.util.PrefsHelper;
import network.ApiClient;
import okhttp3.OkHttpClient;
import dialog.MessageDialog;
import dialog.NfcDialog;
import popup.CoverRemindDialog;
import settings.CardSettings;
import testsupport.Stand;

/** Home tab controls, tried through MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {
    /**
     * The application context; prefs written through it are the same store the app reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); null until then, so helpers that use it need start() first.
     */
    private MainActivity a;
    private HomeFragment h;

    @Before
    public void setUp() throws Exception {
        // Clears the backend's state between tests, so posted entries, exits and read gifts from
        // one test do not reach the next.
        Stand.reset();
        PrefsHelper.put(ctx, "sessionId", "demo-token", "string"); // a signed-in member
    }

    /** Starts the app in home layout THEME_themeId and waits for the first load. */
    private void start(int themeId) {
        // The theme id is written as the text of an int, with the "integer" type.
        PrefsHelper.put(ctx, "THEME_themeId", String.valueOf(themeId), "integer");
        AppConfig.themeType = themeId; // goes with it: only theme 0 has the menu grid
        Stand.themeId(themeId); // the served theme keeps this layout when the home view is made again
        // setup() runs create, start and resume, so the home fragment is attached under the tag
        // "home" when this returns.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        h = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("home");
        load();
    }

    /** Lets a -1 reload run: its second half is posted 500 ms later, then the answers arrive. */
    private static void load() {
        quiet(); // the settings answer (theme) comes before the second half, as it does within 500 ms
        // 600 ms covers the 500 ms delay with 100 ms to spare; idleFor runs every task that falls
        // due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // This second wait covers the calls that the second half has just started.
        quiet();
    }

    /** Waits until no call to the stand-in is running and the main looper has nothing due, three checks running. */
    private static void quiet() {
        // Needs ApiClient.retrofit to be built, which happens once the activity has started; its
        // dispatcher counts the async calls still in flight.
        OkHttpClient http = (OkHttpClient) ApiClient.retrofit.callFactory();
        // A one-element array, because the lambda cannot reassign a local variable.
        int[] calm = {0};
        Stand.await(() -> {
            // A single busy check resets the streak: idle, idle, busy, idle, idle, idle returns
            // true only on the sixth check. This stops the wait from ending in the gap between one
            // answer being handled and the next call being queued.
            boolean idle = http.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            calm[0] = idle ? calm[0] + 1 : 0;
            return calm[0] >= 3;
        });
    }

    /**
     * Looks only inside the home fragment's view, so ids that live in dialogs or other fragments
     * give null.
     */
    private View v(int id) {
        return h.getView().findViewById(id);
    }

    /** Taps a visible control and gives the section MainActivity's title shows. */
    private String tap(int id) {
        View view = v(id);
        // isShown also checks every ancestor, so a control inside a hidden layout fails here with
        // its description.
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        // Runs the click's posted work, such as a fragment transaction, before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.titleView.getText().toString();
    }

    /**
     * Reads the tab that the entry-info page stores; entryInfo() removes this key before each tap,
     * so a stale value cannot pass.
     */
    private String tab() {
        return PrefsHelper.getValue(ctx, "EntryInfotab", "string");
    }

    @Test
    public void menuControlsSwitchSections() {
        start(0);
        assertEquals("Member", tap(R.id.imageView_member));
        assertEquals("Search", tap(R.id.layout_search));
        assertEquals("Teachers", tap(R.id.txt_shortcut_teacher));
        assertEquals("Classes", tap(R.id.txt_shortcut_class));
        assertEquals("Store", tap(R.id.txt_shortcut_store));
        assertEquals("Messages", tap(R.id.img_message_center));
        assertEquals("Gift box", tap(R.id.img_gift_box));
    }

    @Test
    public void bookingsAndBannersOpenTheirTargets() {
        // Set before start(), so the first home view is built with this style.
        AppConfig.homeStyle = 1; // see-all is shown in home styles 1-3
        start(0);
        assertEquals("My bookings", tap(R.id.txt_see_all));
        a.onTitleClick();
        RecyclerView bookings = (RecyclerView) v(R.id.recycler_recent);
        assertEquals(3, bookings.getChildCount()); // today's and later bookings
        // texts() joins every TextView in the row with "|", so contains() matches any single text
        // within it.
        assertTrue(texts(bookings.getChildAt(0)).contains("自由重訓"));
        bookings.getChildAt(0).performClick(); // with the served theme the row opens its booking
        assertEquals("Booking O-1001", a.titleView.getText().toString());
        RecyclerView banners = (RecyclerView) v(R.id.recycler_banner);
        banners.getChildAt(0).performClick();
        // getNextStartedActivity takes the oldest recorded intent; the banner opens its link as an
        // ACTION_VIEW intent.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://127.0.0.1:8080/promo/summer", i.getDataString());
    }

    @Test
    public void populationRowsOpenEntryInfoWithTheModesTab() throws Exception {
        start(0); // stores answered, notice on, not in entry mode: display mode 2
        // stay=true leaves the page open, so page() can read its rows next.
        assertEquals("1", entryInfo(R.id.llPopulation_Type2, true));
        // Each store adds its name, its count and its " / n" text, in that order, to the flattened
        // page text.
        assertTrue(page().contains("Demo 總店|0| / 5|信義分店|1| / 2|板橋分店（整修中）|0|"));
        // M004 leaves S002; the home tab's next population answer reaches the open page
        post("api/passcards/inout", "{\"memberAccount\":\"0933444555\",\"action\":\"exit\",\"code\":\"G-S002-1\"}");
        // The -1 message starts the home tab's reload again while the population page is still
        // open.
        HomeFragment.handler.sendEmptyMessage(-1);
        load();
        // After the exit, the second store's count has dropped from 1 to 0.
        assertTrue(page().contains("信義分店|0| / 2|"));
        // Going home reloads the tab, so the next display mode is picked from fresh answers.
        back();
        assertEquals("2", entryInfo(R.id.llPopulation_Entryinfo, false));
        mode(false, false); // 3
        assertEquals("-1", entryInfo(R.id.llPopulation_Type2, false));
        mode(true, true); // 4: no focus or latest store among several
        assertEquals("1", entryInfo(R.id.llPopulation_Type3, false));
        mode(false, true); // 5
        assertEquals("-1", entryInfo(R.id.llPopulation_Type3, false));
        noStores();
        // Notice off with no stores is mode 0: the whole population block is hidden.
        assertFalse(v(R.id.llPopulation).isShown()); // mode 0
        mode(true, false); // 1
        assertEquals("-2", entryInfo(R.id.llPopulation_Type1, false));
    }

    private String page() {
        // Only valid while the population page is open; if it has closed, the lookup gives null
        // and getView fails.
        return texts(a.getSupportFragmentManager().findFragmentByTag("population").getView());
    }

    /** The population call fails (unknown app key), so no store is listed. */
    private void noStores() {
        // AppConfig.appKey is static, so every later population call in this test also fails.
        AppConfig.appKey = "nokey";
        HomeFragment.handler.sendEmptyMessage(-1);
        load();
    }

    /** Sets the notice flag and entry mode, then has the home tab pick its display mode again. */
    private void mode(boolean notice, boolean entryMode) {
        // Stored as the text "true" or "false", with the "boolean" type.
        PrefsHelper.put(ctx, "storeNotice_isAdmissionNoticeEnabled", String.valueOf(notice), "boolean");
        AppConfig.isEntryMode = entryMode;
        // The broadcast makes HomeFragment pick its display mode again from the stored flags
        // without a full reload; idle() delivers it.
        ctx.sendBroadcast(new Intent(HomeFragment.refreshMainPagePopulationDataAction));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a control that opens the entry-info page and gives the tab it stored; back home unless stay. */
    private String entryInfo(int id, boolean stay) {
        PrefsHelper.remove(ctx, "EntryInfotab");
        tap(id);
        // Checks that the tap really opened the entry-info page before its tab is read.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("population"));
        String t = tab();
        if (!stay) {
            back();
        }
        return t;
    }

    private void back() {
        a.showHomeTab(false);
        // Waits out the reload cycle and its calls, so the next tap sees settled views.
        load();
    }

    /**
     * Walks the tree depth first: a TextView gives its text plus "|", a group joins its children
     * in order, and any other view gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** A JSON request to the stand-in, as a device would send it. */
    private static void post(String path, String json) throws Exception {
        // The path is appended straight to the api.base.url property, so that value must end with
        // a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base.url") + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and reads the status; any status other than 200 fails
        // the test.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void themeOneItemsOpenSectionsAndEntryInfo() {
        start(1);
        assertEquals("Store", tap(R.id.item_intro_brand));
        assertEquals("Teachers", tap(R.id.item_intro_teacher1));
        assertEquals("Teachers", tap(R.id.item_intro_teacher2));
        assertEquals("Search", tap(R.id.img_search));
        assertEquals("Messages", tap(R.id.img_news));
        assertEquals("2", entryInfo(R.id.item_entry_info, false)); // mode 2
        assertEquals("1", entryInfo(R.id.item_entry_num, false));
        mode(false, true); // 5
        assertEquals("-1", entryInfo(R.id.item_check_all, false));
        mode(false, false); // 3
        assertEquals("-1", entryInfo(R.id.item_entry_num, true));
    }

    @Test
    public void themeThreeTextsOpenSectionsAndEntryInfo() {
        start(3);
        assertEquals("Store", tap(R.id.txt_intro_brand));
        assertEquals("Teachers", tap(R.id.txt_intro_teacher1));
        assertEquals("Teachers", tap(R.id.txt_intro_teacher2));
        assertEquals("Search", tap(R.id.item_search));
        assertEquals("Messages", tap(R.id.item_news));
        assertEquals("1", entryInfo(R.id.txt_check_all, false)); // mode 2
        noStores();
        mode(true, false); // 1
        assertEquals("-2", entryInfo(R.id.txt_entry_info, true));
    }

    @Test
    public void nfcItemShowsTheDialogForTheDevicesState() {
        // The package manager reports the NFC feature, so the outcome depends only on the
        // adapter's state.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(false);
        start(0);
        // Set to true after start, so the false that follows shows it was the tap that cleared it.
        AppConfig.nfcEnabled = true;
        tap(R.id.llNFC); // no NFC hardware
        // dialog() idles first, then looks in the home fragment's child fragment manager under
        // "FragmentHome".
        DialogFragment d = dialog("FragmentHome");
        assertTrue(d instanceof NfcDialog);
        assertFalse(AppConfig.nfcEnabled);
        assertFalse(d.isCancelable());
        assertTrue(texts(d.getView()).contains("This device has no NFC."));
        // Dismissed, so the next lookup cannot find this dialog again.
        d.dismiss();

        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(ctx)).setEnabled(false);
        tap(R.id.llNFC);
        d = dialog("FragmentHome");
        assertTrue(d instanceof MessageDialog);
        assertTrue(texts(d.getView()).contains(ctx.getString(R.string.nfc_note_title)));
        // press() clicks every TextView whose text equals the settings button's label.
        press(d.getView(), ctx.getString(R.string.nfc_note_set));
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(a.getApplication()).getNextStartedActivity().getAction());
        // Null shows that the settings button also closed the dialog.
        assertNull(dialog("FragmentHome"));

        shadowOf(NfcAdapter.getDefaultAdapter(ctx)).setEnabled(true);
        tap(R.id.llNFC);
        d = dialog("FragmentHome");
        assertTrue(d instanceof NfcDialog);
        assertTrue(AppConfig.nfcEnabled);
        assertTrue(d.isCancelable());
        assertTrue(texts(d.getView()).contains("Hold your card near the phone."));
    }

    @Test
    public void timeCardButtonOpensHelpAndMovesWhenDragged() {
        AppConfig.userId = "M004"; // inside store S002 since midnight
        // Set before start(), so the first load finds this member inside a store and shows the
        // button.
        start(0);
        View fab = v(R.id.fab);
        assertTrue(fab.isShown());
        fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = dialog("FragmentHome");
        assertTrue(d instanceof CardSettings);
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // The position is taken before the drag, so the offset can be checked after it.
        float x = fab.getX(), y = fab.getY();
        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        touch(fab, MotionEvent.ACTION_MOVE, -20, -30);
        touch(fab, MotionEvent.ACTION_MOVE, -40, -70);
        touch(fab, MotionEvent.ACTION_UP, -40, -70);
        // Down at (10,10) and up at (-40,-70) move the button by (-50,-80); a tolerance of 0.5
        // allows for float rounding.
        assertEquals(x - 50, fab.getX(), 0.5f);
        assertEquals(y - 80, fab.getY(), 0.5f);
        assertNull(dialog("FragmentHome")); // a drag is no tap
        // Pull-to-refresh must be enabled again once the touch has ended.
        assertTrue(v(R.id.refreshLayout).isEnabled());
    }

    @Test
    public void messagesBadgeGiftAndCoverReminder() throws Exception {
        start(0);
        send(201);
        assertEquals("true", PrefsHelper.getValue(ctx, "new_Message", "boolean"));
        assertTrue(v(R.id.img_message_center).isActivated());
        send(200);
        assertEquals("false", PrefsHelper.getValue(ctx, "new_Message", "boolean"));
        assertFalse(v(R.id.img_message_center).isActivated());
        send(202);
        assertEquals("Messages", a.titleView.getText().toString());

        send(100);
        // Polls, because the popup appears only after the gift call has answered.
        Stand.await(() -> dialog("GiftPopup") != null);
        assertTrue(texts(dialog("GiftPopup").getView()).contains("生日禮"));
        Stand.await(() -> unreadGifts("demo-user") == 0);
        // Another member's unread gift is untouched, so only the current member's gifts were
        // marked read.
        assertEquals(1, unreadGifts("M002"));
        dialog("GiftPopup").dismiss();
        send(100); // nothing unread now: no popup
        // Waits out the gift call first, so the null below cannot just mean the answer has not
        // come yet.
        quiet();
        assertNull(dialog("GiftPopup"));

        send(301); // demo-user: no card ends within a week
        quiet();
        assertNull(dialog(CoverRemindDialog.TAG));
        AppConfig.userId = "M002"; // a card ending in 3 days
        send(301);
        Stand.await(() -> dialog(CoverRemindDialog.TAG) != null);
        assertTrue(texts(dialog(CoverRemindDialog.TAG).getView()).contains("無限暢遊月卡 將於"));
    }

    @Test
    public void badgeAndLogoInThemeLayout() throws Exception {
        AppConfig.layoutType = 1;
        start(1);
        send(201);
        assertTrue(v(R.id.img_news_recv).isShown());
        send(200);
        assertFalse(v(R.id.img_news_recv).isShown());

        File png = File.createTempFile("logo", ".png");
        png.deleteOnExit();
        // A 3×2 image, so a width of 3 tells it apart from any default drawable.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        HomeFragment.loadBitmapFromUrl(png.toURI().toURL());
        ImageView logo = (ImageView) v(R.id.imgtitle_logo);
        // The image loads off the main thread, so this polls until a BitmapDrawable is set.
        Stand.await(() -> logo.getDrawable() instanceof BitmapDrawable);
        assertEquals(3, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }

    private void send(int what) {
        // The handler is a static field of HomeFragment; idle() runs the message before the test
        // goes on.
        HomeFragment.handler.sendEmptyMessage(what);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment dialog(String tag) {
        // Idles first, so a dialog whose show() is still pending is committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) h.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static int unreadGifts(String member) {
        int n = 0;
        JsonArray gifts;
        try {
            // Any exception from reading Stand's state becomes an AssertionError, so this can be
            // called inside await lambdas.
            gifts = Stand.state().getAsJsonArray("gifts");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (JsonElement g : gifts) {
            JsonObject o = g.getAsJsonObject();
            // Counts a gift only if both the member id matches and read is false.
            if (member.equals(o.get("memberId").getAsString()) && !o.get("read").getAsBoolean()) {
                n++;
            }
        }
        return n;
    }

    private static void press(View root, String text) {
        // Every matching TextView is clicked, not only the first; contentEquals compares the text
        // without a toString copy.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                press(((ViewGroup) root).getChildAt(i), text);
            }
        }
        // Each level of the walk idles, so the effects of a click have run before press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; x and y are relative to the view.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
