/*
 * Sends the app's gate, NFC and check-in broadcasts to a running MainActivity and checks the
 * action sheet, dialogs, toasts and the state of StubServer, which runs in this JVM. Tests reshape
 * the server's seed lists by reflection through drop, find and set, then start() stores a session
 * and builds the activity, and send() broadcasts an action restricted to the app's package.
 * Waiting is done by polling conditions through Stand.ticking or run(), and results are read back
 * as JSON from Stand.state(): stores, visits, cards, bookings and sent pushes. setUp clears
 * HomeFragment's static fields because they outlive each activity and would carry card, beacon or
 * NFC state into the next test.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.bookfastpos.bookfast.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.huafu.doraemon.MainActivity;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import actionsheet.ActionSheet;
import app.config.AppConfig;
import app.passcard.PasscardScannerFragment;
import app.passcard.ScanCallbackAdapter;
import app.util.PrefsHelper;
import network.ApiClient;
import pending.PendingCardDialog;
import pending.PendingOrdersDialog;
import testsupport.Stand;

/** Gate, NFC and check-in broadcasts sent to the running app, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GateFlowTest {
    /**
     * ISO date of today; Stand.clock is given this with a time of day to set the time the server
     * works with.
     */
    private static final String TODAY = LocalDate.now().toString();
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        Stand.reset();
        // HomeFragment keeps this state in static fields, which survive from one test's activity
        // to the next.
        HomeFragment.isBusy = false;
        HomeFragment.nfcMode = "";
        HomeFragment.orderId = "";
        HomeFragment.memberNo = "";
        HomeFragment.cardList = new ArrayList<>();
        HomeFragment.beaconList = new ArrayList<>();
    }

    @Test
    public void timeCardEntryAndExitChangeCountAndBalance() throws Exception {
        // Dropping the unlimited and count cards and both bookings leaves the time card T-DEMO as
        // the only way in.
        drop("cards", "cardId", "U-DEMO", "C-DEMO");
        drop("bookings", "orderId", "O-1001", "O-1002");
        Stand.clock(TODAY + " 10:00");
        start();
        send(HomeFragment.entryByNfcAction, "gateID", "G-DEMO-1");
        assertTrue(texts(sheet()).contains(activity.getString(R.string.entry_success)));
        // Entry raises the demo store's visitor total to 1 and records a visit on T-DEMO; exit
        // brings the total back to 0.
        assertEquals(1, total("demo"));
        assertEquals("T-DEMO", lastVisit().get("cardId").getAsString());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> HomeFragment.setTimeCardInfoAction.equals(i.getAction())));
        // Dismissed so the next sheet() waits for the new sheet rather than returning this one.
        sheet().dismiss();

        Stand.clock(TODAY + " 10:04");
        send(HomeFragment.exitByNfcAction, "gateID", "G-DEMO-1");
        assertTrue(texts(sheet()).contains(activity.getString(R.string.exit_success)));
        assertEquals(0, total("demo"));
        // T-DEMO had 10 minutes left; entry at 10:00 and exit at 10:04 use 4, leaving 6.
        assertEquals(6.0, card("T-DEMO").get("remainAmount").getAsDouble(), 0);
    }

    @Test
    public void checkInPicksTodaysOrderOrSaysNoBooking() throws Exception {
        start();
        send(HomeFragment.checkInByNfcAction, "storeID", "demo");
        // The check-in lists today's orders; picking the GYM row checks in O-1001 and the server
        // stamps checkedInAt.
        PendingOrdersDialog orders = (PendingOrdersDialog) dialog(PendingOrdersDialog.class);
        assertTrue(texts(orders.getView()).contains("飛輪有氧"));
        click(orders.getView(), "自由重訓");
        assertTrue(texts(sheet()).contains(activity.getString(R.string.checkin_success)));
        assertTrue(booking("O-1001").has("checkedInAt") && !booking("O-1001").get("checkedInAt").isJsonNull());
        sheet().dismiss();

        drop("bookings", "orderId", "O-1001", "O-1002");
        // With both bookings dropped, message -1 lets HomeFragment refresh before the second
        // check-in, which then finds no booking and shows the toast.
        HomeFragment.handler.sendEmptyMessage(-1);
        run(2000);
        send(HomeFragment.checkInByNfcAction, "storeID", "demo");
        Stand.ticking(() -> activity.getString(R.string.today_no_booking).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cardPickRules() throws Exception {
        start();
        // today's open course, unlimited, count and time card: three or more cards pick the unlimited one
        send(HomeFragment.entryByNfcAction, "gateID", "G-DEMO-1");
        sheet().dismiss();
        assertEquals("U-DEMO", lastVisit().get("cardId").getAsString());

        // an open course and a time card: the course, remembered for the exit
        Stand.reset();
        drop("cards", "cardId", "U-DEMO", "C-DEMO");
        drop("bookings", "orderId", "O-1002");
        send(HomeFragment.entryByNfcAction, "gateID", "G-DEMO-1");
        sheet().dismiss();
        assertEquals("course", lastVisit().get("type").getAsString());
        assertEquals("course", PrefsHelper.getValue(activity, "tapngo_entry_cardid", "string"));
        send(HomeFragment.exitByNfcAction, "gateID", "G-DEMO-1");
        assertTrue(texts(sheet()).contains(activity.getString(R.string.exit_success)));
        sheet().dismiss();
        assertEquals("", PrefsHelper.getValue(activity, "tapngo_entry_cardid", "string"));

        // the course not open now and a time card: the time card, remembered by its id
        Stand.reset();
        drop("cards", "cardId", "U-DEMO", "C-DEMO");
        drop("bookings", "orderId", "O-1002");
        // GYM's check-in window is moved to the other half of the day: 23:00 to 23:30 before noon,
        // 00:00 to 00:30 after, so the course is never open at run time.
        boolean morning = LocalTime.now().getHour() < 12;
        for (Object session : (List<?>) get(find("courses", "courseId", "CR-GYM"), "sessions")) {
            set(session, "checkInStart", morning ? "23:00" : "00:00");
            set(session, "checkInEnd", morning ? "23:30" : "00:30");
        }
        send(HomeFragment.entryByNfcAction, "gateID", "G-DEMO-1");
        sheet().dismiss();
        assertEquals("T-DEMO", lastVisit().get("cardId").getAsString());
        assertEquals("T-DEMO", PrefsHelper.getValue(activity, "tapngo_entry_cardid", "string"));

        // M002: a time card below zero, an expired and a not yet started unlimited card: no pick
        Stand.reset();
        // Both tokens are switched so the app acts as member M002.
        AppConfig.memberToken = AppConfig.accessToken = "tok-m002";
        send(HomeFragment.entryByNfcAction, "gateID", "G-DEMO-1");
        // With no card usable, the pending-card dialog lists M002's cards instead of picking one.
        assertTrue(texts(dialog(PendingCardDialog.class).getView()).contains("無限暢遊月卡"));
        ((DialogFragment) home.getChildFragmentManager().findFragmentByTag("FragmentHome")).dismiss();

        // entry with check-in never picks a card
        Stand.reset();
        send(HomeFragment.entryCheckInByNfcAction, "gateID", "G-DEMO-1");
        ((DialogFragment) dialog(PendingCardDialog.class)).dismiss();

        // no cards and no bookings: the toast
        Stand.reset();
        drop("cards", "memberId", "demo-user");
        drop("bookings", "memberId", "demo-user");
        send(HomeFragment.entryByNfcAction, "gateID", "G-DEMO-1");
        Stand.ticking(() -> activity.getString(R.string.txt_no_passcard).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void errorCodesShowTheirDialogs() throws Exception {
        // M002 is inside on a 20-minute time card until 10:30; the cards are listed at 10:15, the
        // entry reaches the server at 10:31, when the visit has been charged: -710018
        AppConfig.memberToken = AppConfig.accessToken = "tok-m002";
        drop("cards", "cardId", "U-M002", "C-M002", "X-M002", "W-M002");
        drop("bookings", "orderId", "O-2001");
        set(find("cards", "cardId", "T-M002"), "totalAmount", 20.0);
        Object visit = find("visits", "cardId", "T-M002");
        set(visit, "entry", "0 10:00");
        set(visit, "exit", "0 10:30");
        Stand.clock(TODAY + " 10:31");
        start();
        // Only requests whose path ends in "passcards" carry the header, so the card list is
        // computed as of 10:15 while the entry itself is handled at 10:31.
        Stand.intercept(chain -> chain.proceed(chain.request().url().encodedPath().endsWith("passcards")
                ? chain.request().newBuilder().header("X-Stub-Now", TODAY + " 10:15").build() : chain.request()));
        try {
            send(HomeFragment.entryByNfcAction, "gateID", "G-DEMO-1");
            String overdraft = activity.getString(R.string.err_title_710018) + "\n"
                    + String.format(activity.getString(R.string.err_msg_710018), "20");
            // The sheet's first text is the error title, a newline and the message with the card's
            // 20 minutes filled in.
            assertEquals(overdraft, texts(sheet()).split("\\|")[0]);
        } finally {
            // Done in finally so it happens even when the assertion fails.
            ApiClient.retrofit = null;
        }
        sheet().dismiss();

        // a gate of a store closed today: its own title and message
        Stand.reset();
        PrefsHelper.put(activity, "member_account", "0912345678", "string"); // the demo member again (the start stored M002's)
        // A gate of store S003, which the seed has closed today, gives the sheet its own title and
        // message as its first two texts.
        send(HomeFragment.entryByNfcAction, "gateID", "G-S003-1");
        String closed = texts(sheet());
        assertTrue(closed.startsWith(activity.getString(R.string.err_title_710012) + "|"
                + activity.getString(R.string.err_msg_710012)));
        sheet().dismiss();

        // the server unreachable: ErrorDialog
        String base = System.getProperty("api.base.url");
        int port;
        // The socket takes a free port and is closed at once, so the base URL points at a port
        // where nothing listens and the check-in call cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
        try {
            send(HomeFragment.checkInAction, null, null);
            Stand.ticking(() -> activity.getSupportFragmentManager().findFragmentByTag("ErrorDialog") != null);
        } finally {
            // The base URL is restored in finally, even when the wait times out.
            System.setProperty("api.base.url", base);
        }
    }

    @Test
    public void cardPickedInTheDialogEntersAtTheScannedGate() throws Exception {
        // M002 with two valid unlimited cards: the NFC tap offers both, the member picks the second
        AppConfig.memberToken = AppConfig.accessToken = "tok-m002";
        drop("cards", "cardId", "T-M002", "C-M002", "X-M002");
        drop("bookings", "orderId", "O-2001");
        set(find("cards", "cardId", "W-M002"), "startDay", -2);
        start();
        send(HomeFragment.entryByNfcAction, "gateID", "G-DEMO-1");
        // click() taps every TextView containing the name; the picked card then opens in the
        // scanner.
        click(dialog(PendingCardDialog.class).getView(), "下期月卡");
        // the scanner opens on the picked card (adapter position 2); the member taps it and scans the gate
        scanGate(scanner(), 2);
        assertTrue(texts(sheet()).contains(activity.getString(R.string.entry_success)));
        assertEquals("W-M002", lastVisit().get("cardId").getAsString());
        assertEquals("unlimited", lastVisit().get("type").getAsString());
    }

    @Test
    public void timeCardInViewEntersAsTime() throws Exception {
        start();
        // Opening entry by hand lists the course card first, then U-DEMO, C-DEMO and T-DEMO;
        // T-DEMO is scrolled to and given a second to settle before its ticket is tapped.
        home.onEntryTapped();
        // the course card, U-DEMO, C-DEMO, T-DEMO: T-DEMO scrolled into view
        PasscardScannerFragment scanner = scanner();
        scanner.requireView().<RecyclerView>findViewById(R.id.recycler_card_banner).smoothScrollToPosition(4);
        run(1000);
        scanGate(scanner, 4);
        assertTrue(texts(sheet()).contains(activity.getString(R.string.entry_success)));
        assertEquals("T-DEMO", lastVisit().get("cardId").getAsString());
        assertEquals("time", lastVisit().get("type").getAsString());
    }

    @Test
    public void serverErrorOnNfcTimeCardEntryShowsOverdraft() throws Exception {
        drop("cards", "cardId", "U-DEMO", "C-DEMO");
        drop("bookings", "orderId", "O-1001", "O-1002");
        start();
        // The inout answer keeps the server's effects but arrives as status 500, so the app shows
        // the overdraft sheet while the visit on T-DEMO is still recorded, as the checks after the
        // try show.
        serverError("inout");
        try {
            send(HomeFragment.entryByNfcAction, "gateID", "G-DEMO-1");
            // T-DEMO has 10 of its 120 minutes left
            String overdraft = activity.getString(R.string.err_title_710018) + "\n"
                    + String.format(activity.getString(R.string.err_msg_710018), "10");
            // T-DEMO's 10 remaining minutes fill the message.
            assertEquals(overdraft, texts(sheet()).split("\\|")[0]);
        } finally {
            ApiClient.retrofit = null;
        }
        assertEquals("T-DEMO", lastVisit().get("cardId").getAsString());
        assertEquals("time", lastVisit().get("type").getAsString());
    }

    @Test
    public void checkInServerErrorWithoutStoredCardOrAmountShowsTheErrorDialog() throws Exception {
        start();
        serverError("checkin");
        try {
            // no card stored yet, then a time card stored without its amount
            for (String type : new String[] {null, "time"}) {
                // The stored type is set on each pass, first null and then "time" without an
                // amount; orderId is set again too, since it is what the check-in sends.
                PrefsHelper.put(activity, "passcard_type", type, "string");
                HomeFragment.orderId = "O-1001";
                send(HomeFragment.checkInByNfcAction, "storeID", "demo");
                Stand.ticking(() -> activity.getSupportFragmentManager().findFragmentByTag("ErrorDialog") != null);
                ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ErrorDialog")).dismiss();
                // A short run between passes lets the dismissal finish before the next broadcast.
                run(100);
            }
        } finally {
            ApiClient.retrofit = null;
        }
    }

    @Test
    public void bookingsWithoutCheckInWindowLoadAndADayWithoutBookingsClearsThem() throws Exception {
        // GYM's sessions lose their check-in windows, yet the bookings must still load as beacon
        // entries.
        for (Object session : (List<?>) get(find("courses", "courseId", "CR-GYM"), "sessions")) {
            set(session, "checkInStart", null);
            set(session, "checkInEnd", null);
        }
        start();
        send(HomeFragment.passCardInfosAction, null, null);
        Stand.ticking(() -> activity.getSupportFragmentManager().findFragmentByTag("passcards") != null);
        // Today's GYM and SPIN bookings; after both are dropped the next load empties the list.
        assertEquals(2, HomeFragment.beaconList.size()); // today's GYM and SPIN
        activity.getSupportFragmentManager().popBackStackImmediate();

        drop("bookings", "orderId", "O-1001", "O-1002");
        send(HomeFragment.passCardInfosAction, null, null);
        Stand.ticking(() -> activity.getSupportFragmentManager().findFragmentByTag("passcards") != null);
        assertTrue(HomeFragment.beaconList.isEmpty());
    }

    @Test
    public void searchUserInfoSendsEachRangerAPush() throws Exception {
        start();
        send(HomeFragment.searchUserInfoByNfcAction, "storeID", "0912345678");
        // Two pushes are awaited, one per ranger; each must have succeeded and together they reach
        // both ranger tokens.
        Stand.ticking(() -> fcm().size() == 2);
        assertEquals(activity.getString(R.string.request_find_user), ShadowToast.getTextOfLatestToast());
        JsonArray sent = fcm();
        List<String> to = new ArrayList<>();
        for (JsonElement e : sent) {
            assertTrue(e.getAsJsonObject().get("success").getAsBoolean());
            to.add(e.getAsJsonObject().get("to").getAsString());
        }
        assertTrue(to.containsAll(Arrays.asList("pn-ranger-m002", "pn-ranger-m004")));
    }

    @Test
    public void otherActions() throws Exception {
        start();
        // Each block sends one action and waits for its visible effect: NFC closed, the account
        // dialog, the time-card flag, the tab space height, the booking title, the passcards page,
        // the course tab and the entry barcode page.
        send(HomeFragment.closeNfcAction, null, null);
        run(100);
        assertTrue(AppConfig.isNfcClosed);

        AppConfig.forceSetAccountInfo = true;
        PrefsHelper.put(activity, "member_account", "0922333444", "string");
        send(HomeFragment.checkAccountStatusAction, null, null);
        Stand.ticking(() -> activity.getSupportFragmentManager().findFragmentByTag("ForceSetAccountInfoDialogFragment") != null);

        PrefsHelper.put(activity, "recNoCardExist", "", "string");
        send(HomeFragment.setTimeCardInfoAction, null, null);
        Stand.ticking(() -> "true".equals(PrefsHelper.getValue(activity, "recNoCardExist", "string")));

        AppConfig.homePageType = 1;
        AppConfig.homePageHeight = 321;
        send(HomeFragment.updatePageHeightAction, null, null);
        run(100);
        // homePageType 1 makes the update broadcast copy homePageHeight into the tab space.
        assertEquals(321, home.getView().findViewById(R.id.tab_space).getLayoutParams().height);

        PrefsHelper.put(activity, "mBookingOrderID", "O-1001", "string");
        AppConfig.bookingFlag = true;
        send(HomeFragment.entryCourseInfoAction, null, null);
        run(100);
        assertEquals("Booking O-1001", activity.titleView.getText().toString());

        send(HomeFragment.passCardInfosAction, null, null);
        Stand.ticking(() -> activity.getSupportFragmentManager().findFragmentByTag("passcards") != null);
        // The passcards and course pages are popped so the next action starts from home.
        activity.getSupportFragmentManager().popBackStackImmediate();

        send(HomeFragment.changePageToCourseInfoAction, null, null);
        Stand.ticking(() -> activity.getSupportFragmentManager().findFragmentByTag("course") instanceof CourseAllFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();

        send(HomeFragment.entryBarcodeAction, null, null);
        Stand.ticking(() -> activity.getSupportFragmentManager().findFragmentByTag("AdmissionNotice") != null
                || activity.getSupportFragmentManager().findFragmentByTag("passcards") != null);
    }

    // ---- the app

    private void start() {
        // A session id makes the app start signed in.
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "sessionId", "s-1", "string");
        // the store notice was confirmed today
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "EntryNoticeConfirmDate", HomeFragment.getMonthDayMinute(), "string");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
        // Two seconds of polling let startup requests finish before the test sends anything.
        run(2000);
    }

    /** The scanner the entry opened, after its own first scroll. */
    private PasscardScannerFragment scanner() {
        // Polls until the "passcards" page shows a PasscardScannerFragment in its frame, then runs
        // one more second for the scanner's first scroll.
        Stand.ticking(() -> {
            Fragment host = activity.getSupportFragmentManager().findFragmentByTag("passcards");
            return host != null && host.getChildFragmentManager().findFragmentById(R.id.layout_frame) instanceof PasscardScannerFragment;
        });
        run(1000);
        return (PasscardScannerFragment) activity.getSupportFragmentManager().findFragmentByTag("passcards")
                .getChildFragmentManager().findFragmentById(R.id.layout_frame);
    }

    /** The member taps the card at the adapter position, then the scanner reads the gate's code. */
    private static void scanGate(PasscardScannerFragment scanner, int position) {
        RecyclerView rv = scanner.requireView().findViewById(R.id.recycler_card_banner);
        // The holder exists only if the banner has laid out that position; otherwise this throws a
        // NullPointerException, which is why callers wait or scroll first.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_ticket).performClick();
        // Hands a QR result carrying the gate code to the scanner's callback, as the camera would
        // after reading the gate.
        new ScanCallbackAdapter(scanner).barcodeResult(new BarcodeResult(new Result("G-DEMO-1", null, null, BarcodeFormat.QR_CODE), null));
    }

    private void send(String action, String key, String value) {
        // Restricting the intent to the app's package reaches only the app's own receivers.
        Intent i = new Intent(action).setPackage(activity.getPackageName());
        if (key != null) {
            i.putExtra(key, value);
        }
        activity.sendBroadcast(i);
    }

    private static void run(long ms) {
        // Waits by wall clock while Stand.ticking keeps the app's loopers and calls moving, so
        // delayed work due within ms gets a chance to run.
        long end = System.currentTimeMillis() + ms;
        Stand.ticking(() -> System.currentTimeMillis() > end);
    }

    private Fragment dialog(Class<?> type) {
        Stand.ticking(() -> {
            // The sheet and the card dialogs share the tag "FragmentHome" in HomeFragment's child
            // manager; polling stops once it holds the wanted type and its view exists.
            Fragment f = home.getChildFragmentManager().findFragmentByTag("FragmentHome");
            return type.isInstance(f) && f.getView() != null;
        });
        return home.getChildFragmentManager().findFragmentByTag("FragmentHome");
    }

    private ActionSheet sheet() {
        return (ActionSheet) dialog(ActionSheet.class);
    }

    /**
     * Reads the fragment's current view, so it must already be created.
     */
    private static String texts(Fragment f) {
        return texts(f.getView());
    }

    /** The texts of the view's TextViews, in order, joined by "|". */
    private static String texts(View v) {
        // A TextView gives its own text; a group gives its children's results joined by "|",
        // depth-first in child order, so a sheet whose first two texts are title and message reads
        // "title|message|…".
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        List<String> out = new ArrayList<>();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.add(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return String.join("|", out);
    }

    private static void click(View v, String containing) {
        // Every matching TextView is clicked, not only the first, so containing should fit one
        // row.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(containing)) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                click(((ViewGroup) v).getChildAt(i), containing);
            }
        }
    }

    /** The stand-in's answers to paths ending so arrive with status 500. */
    private static void serverError(String path) {
        Stand.intercept(chain -> {
            // The real answer is fetched first and only its status is replaced, so whatever the
            // server changed, such as a recorded visit, stays changed.
            okhttp3.Response r = chain.proceed(chain.request());
            return r.request().url().encodedPath().endsWith(path) ? r.newBuilder().code(500).build() : r;
        });
    }

    // ---- the stand-in: its state, and its seed rows changed in place (StubServer runs in this JVM)

    private static int total(String storeId) throws Exception {
        // The store's current visitor total; an unknown store id fails the test instead of
        // returning a default.
        for (JsonElement e : Stand.state().getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("storeId").getAsString().equals(storeId)) {
                return e.getAsJsonObject().get("total").getAsInt();
            }
        }
        throw new AssertionError(storeId);
    }

    private static JsonObject lastVisit() throws Exception {
        // The newest visit is the last entry; an empty list makes get throw.
        JsonArray visits = Stand.state().getAsJsonArray("visits");
        return visits.get(visits.size() - 1).getAsJsonObject();
    }

    private static JsonObject card(String id) throws Exception {
        return row("cards", "cardId", id);
    }

    private static JsonObject booking(String id) throws Exception {
        return row("bookings", "orderId", id);
    }

    /**
     * First row in the named list whose key reads as value; no match fails the test with that
     * value.
     */
    private static JsonObject row(String list, String key, String value) throws Exception {
        for (JsonElement e : Stand.state().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(value);
    }

    /**
     * Turns the checked exception into an AssertionError so it can be used inside the
     * Stand.ticking lambda.
     */
    private static JsonArray fcm() {
        try {
            return Stand.state().getAsJsonArray("fcm");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> seed(String list) throws Exception {
        // StubServer lives in the default package, so it is reached by name; its static field s
        // holds the seed lists the server serves from, and the returned list is the live one, so
        // changes here take effect on the server.
        Field f = Class.forName("StubServer").getDeclaredField("s");
        f.setAccessible(true);
        return (List<Object>) get(f.get(null), list);
    }

    private static void drop(String list, String field, String... values) throws Exception {
        // The iterator's remove is used so rows can be deleted while the live list is walked.
        for (Iterator<Object> it = seed(list).iterator(); it.hasNext(); ) {
            if (Arrays.asList(values).contains(get(it.next(), field))) {
                it.remove();
            }
        }
    }

    private static Object find(String list, String field, String value) throws Exception {
        // First seed row whose field equals value; no match fails the test.
        for (Object o : seed(list)) {
            if (value.equals(get(o, field))) {
                return o;
            }
        }
        throw new AssertionError(value);
    }

    private static Object get(Object o, String field) throws Exception {
        // getDeclaredField sees only fields declared on the row's own class, not inherited ones.
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        // The field is written in place on the live seed row, so the next request already sees the
        // new value.
        f.set(o, value);
    }
}
