/*
 * Drives the pass-card screens under Robolectric against Stand, whose JSON state (visits,
 * qrTokens) the tests read to confirm entries, exits and issued tokens. Before each test, setUp
 * resets Stand, empties HomeFragment's static lists and counter, and marks the entry notice as
 * confirmed today. A test then calls start() to build MainActivity and find the home fragment, and
 * opens the pass-card host either through tapEntry() or by committing a PasscardHostFragment with
 * arguments. The helpers advance the paused main looper's clock, search view trees for text,
 * decode drawn QR bitmaps with ZXing and count a member's open visits. Which card is selected is
 * checked through PrefsHelper keys, and the member is switched through static AppConfig tokens.
 */
package app.passcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.bookfast.R;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huafu.doraemon.MainActivity;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;

import app.config.AppConfig;
import app.home.HomeFragment;
import app.util.PrefsHelper;
import dialog.ConfirmDialog;
import dialog.ProgramPassCardDialog;
import passcard.PasscardFragment;
import testsupport.Stand;

/** The pass-card screens (scanner, QR list, camera, pass-card page) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasscardScreensTest {
    /**
     * Set by start(); tests use both only after that call.
     */
    private MainActivity activity;
    private HomeFragment home;

    /**
     * Static state in HomeFragment and Stand lives on across tests in one JVM, so it is reset
     * here; storing today's getMonthDayMinute() means only the first test, which removes this key,
     * sees the admission notice.
     */
    @Before
    public void setUp() throws Exception {
        Stand.reset();
        HomeFragment.cardList = new ArrayList<>();
        HomeFragment.beaconList = new ArrayList<>();
        HomeFragment.pendingCount = 0;
        // the store notice was confirmed today
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "EntryNoticeConfirmDate", HomeFragment.getMonthDayMinute(), "string");
    }

    /**
     * Builds MainActivity through its whole lifecycle, lets Stand settle its pending answers, then
     * looks up the home fragment by its "home" tag.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.settle();
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due, so
     * delayed posts, debounces and scroll animations fire.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper with its clock moving until the entry's success dialog shows (500 ms after the answer). */
    private DialogFragment successDialog() {
        // The dialog is a child of the home fragment, not of the activity, so it is looked up in
        // the home fragment's child manager.
        Stand.ticking(() -> home.getChildFragmentManager().findFragmentByTag("FragmentHome") != null);
        return (DialogFragment) home.getChildFragmentManager().findFragmentByTag("FragmentHome");
    }

    /**
     * Returns whatever the host found by tag shows in its layout_frame container, or null while no
     * such host exists, which lets await predicates poll it before the host is added.
     */
    private Fragment content(String tag) {
        Fragment host = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return host == null ? null : host.getChildFragmentManager().findFragmentById(R.id.layout_frame);
    }

    private String title() {
        Fragment host = activity.getSupportFragmentManager().findFragmentByTag("passcards");
        // The title view's id comes from another package's R class, not the app's own.
        return ((TextView) host.getView().findViewById(com.youth.banner.R.id.title)).getText().toString();
    }

    /** The entry button's tap; the pass cards come from the stand-in. */
    private Fragment tapEntry() {
        home.onEntryTapped();
        // Polls until the cards have loaded and the scanner or QR list sits in the host's frame.
        Stand.await(() -> content("passcards") != null);
        idle(1000); // the screen's own first scroll
        return content("passcards");
    }

    /**
     * Scrolling and idling make sure the position's view holder is bound; for an unbound position
     * findViewHolderForAdapterPosition gives null and the next line throws.
     */
    private static View item(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scan(PasscardScannerFragment scanner, String text) {
        // Feeds a decoded QR result straight into the scanner's callback adapter, so no camera
        // frames are needed; text is the gate code, such as "G-DEMO-1".
        new ScanCallbackAdapter(scanner).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /**
     * Depth-first search for the first TextView whose characters equal text exactly; returns null
     * when no view in the tree matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Counts visits in Stand's state for memberId whose exit is JSON null, that is, entries not
     * yet closed; an entry raises the count to 1 and an exit brings it back to 0.
     */
    private static int openVisits(String memberId) throws Exception {
        int n = 0;
        for (JsonElement v : Stand.state().getAsJsonArray("visits")) {
            if (v.getAsJsonObject().get("memberId").getAsString().equals(memberId) && v.getAsJsonObject().get("exit").isJsonNull()) {
                n++;
            }
        }
        return n;
    }

    /** The text of the QR code drawn on the card at position, or "" when none can be read. */
    private static String qrText(RecyclerView rv, int position) {
        try {
            Bitmap b = ((BitmapDrawable) ((ImageView) item(rv, position).findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
            // Copies the bitmap as ARGB ints, which RGBLuminanceSource turns into luminance for
            // the binarizer and the multi-format decode.
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (Exception e) {
            // Any failure, such as no drawable, a non-bitmap drawable or no code found, gives ""
            // so await predicates simply keep polling.
            return "";
        }
    }

    private static String token() {
        try {
            JsonElement t = Stand.state().getAsJsonObject("qrTokens").get("demo-user");
            // Returns "-" while no token has been issued to demo-user.
            return t == null ? "-" : t.getAsJsonObject().get("token").getAsString();
        } catch (Exception e) {
            // Wrapped in an AssertionError so callers inside await lambdas need no
            // checked-exception handling.
            throw new AssertionError(e);
        }
    }

    private void asMember(String token) {
        // Both tokens get the same value so Stand answers as that member, for example "tok-m002"
        // for M002's cards.
        AppConfig.memberToken = token;
        AppConfig.accessToken = token;
    }

    @Test
    public void entryShowsNoticeThenScannerWhoseMatchingScanEnters() throws Exception {
        // Without today's confirm date, the entry shows the admission notice before the scanner.
        PrefsHelper.remove(RuntimeEnvironment.getApplication(), "EntryNoticeConfirmDate");
        start();
        HomeFragment.handler.sendEmptyMessage(-1); // the login reload fetches the store notice 500 ms later
        idle(600);
        // Waits until the notice flag saved from Stand's answer reads true, so the card tap below
        // brings up the notice.
        Stand.await(() -> "true".equals(PrefsHelper.getValue(activity, "storeNotice_isAdmissionNoticeEnabled", "boolean")));
        item(home.getView().<RecyclerView>findViewById(R.id.recycler_shortcut), 0).performClick(); // BARCODE card
        idle(100);
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AdmissionNotice");
        View noticeView = notice.getDialog().getWindow().getDecorView();
        assertNotNull(find(noticeView, "入場須知"));
        Stand.settle(); // the confirm comes after the entry button's 1 s debounce
        find(noticeView, activity.getString(R.string.default_text_confirm)).performClick();
        // Confirming stores today's getMonthDayMinute(), the same value setUp stores for the other
        // tests.
        assertEquals(HomeFragment.getMonthDayMinute(), PrefsHelper.getValue(activity, "EntryNoticeConfirmDate", "string"));
        Stand.await(() -> content("passcards") != null);
        idle(1000);
        PasscardScannerFragment scanner = (PasscardScannerFragment) content("passcards");
        assertEquals(activity.getString(R.string.fragment_camera_title_entry_exit), title());

        // mask pages around the course card and U-DEMO, C-DEMO, T-DEMO; the course card lists today's bookings
        RecyclerView rv = scanner.getView().findViewById(R.id.recycler_card_banner);
        // 6 pages: the course card plus U-DEMO, C-DEMO and T-DEMO make 4, and one mask page at
        // each end makes 6.
        assertEquals(6, rv.getAdapter().getItemCount());
        ViewGroup courses = item(rv, 1).findViewById(R.id.layout_course_list);
        assertNotNull(find(courses, "00:00 自由重訓"));
        assertNotNull(find(courses, "19:00 飛輪有氧"));
        LocalTime now = LocalTime.now();
        // A 19:00 course takes entries from 18:30 to 19:10 inclusive; for example, at 12:00
        // spinOpen is false and the not-available text must be present, while at 18:45 it must be
        // absent.
        boolean spinOpen = !now.isBefore(LocalTime.of(18, 30)) && !now.isAfter(LocalTime.of(19, 10));
        assertEquals(!spinOpen, find(courses, activity.getString(R.string.txt_course_entry_not_available_now)) != null);

        // scrolling settles on C-DEMO (adapter position 3), then on U-DEMO: each saved to prefs
        rv.smoothScrollToPosition(3);
        idle(3000);
        assertEquals("count", PrefsHelper.getValue(activity, "passcard_type", "string"));
        // Adapter position 3 is saved as "2" because the saved position leaves out the leading
        // mask page.
        assertEquals("2", PrefsHelper.getValue(activity, "passcard_scroll_position", "string"));
        rv.smoothScrollToPosition(2);
        idle(3000);
        assertEquals("U-DEMO", PrefsHelper.getValue(activity, "passcard_id", "string"));
        assertEquals("unlimited", PrefsHelper.getValue(activity, "passcard_type", "string"));
        // C-DEMO tapped while U-DEMO is settled: dropped; U-DEMO tapped within 1 s of that scan: dropped too
        item(rv, 3).findViewById(R.id.layout_ticket).performClick();
        scan(scanner, "G-DEMO-1");
        item(rv, 2).findViewById(R.id.layout_ticket).performClick();
        scan(scanner, "G-DEMO-1");
        idle(100);
        // Still resumed means neither scan was submitted, since a submitted entry removes the
        // host.
        assertTrue(scanner.isResumed());
        // Lets the 1 s window after the last scan pass, so the next scan with U-DEMO selected goes
        // through.
        Stand.settle();
        scan(scanner, "G-DEMO-1");
        Stand.await(() -> {
            try {
                return openVisits("demo-user") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A successful entry removes the whole passcards host.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("passcards"));
        // the success dialog's button goes back to the home tab, which stays
        DialogFragment success = successDialog();
        find(success.getDialog().getWindow().getDecorView(), activity.getString(R.string.default_text_determine)).performClick();
        idle(100);
        // Dismissing the success dialog must leave the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scannerMasksFollowTheMemberStatusAndTheCards() throws Exception {
        start();
        // Each row holds a member token, the adapter position of the card to check and the string
        // resource name expected in its status text.
        String[][] cases = {
                {"tok-m003", "1", "passcard_status_notice_suspend"},
                {"tok-m004", "1", "passcard_status_notice_onleave"},
        };
        for (String[] c : cases) {
            asMember(c[0]);
            RecyclerView rv = tapEntry().getView().findViewById(R.id.recycler_card_banner);
            View card = item(rv, Integer.parseInt(c[1]));
            assertEquals(View.VISIBLE, card.findViewById(R.id.item_mask).getVisibility());
            // Resolves the resource name at run time, so the table can hold names rather than ids.
            String expected = activity.getString(activity.getResources().getIdentifier(c[2], "string", activity.getPackageName()));
            assertEquals(expected, ((TextView) card.findViewById(R.id.txt_pass_card_status)).getText().toString());
            // Back, then 1.1 s and settle, close the host and outlast the entry button's 1 s
            // debounce before the next tapEntry.
            activity.onBackPressed();
            idle(1100);
            Stand.settle();
        }
        // M002: a course card, T-M002 15 min below zero, U-M002 fine, C-M002 used up, X-M002 expired, W-M002 not started
        asMember("tok-m002");
        RecyclerView rv = tapEntry().getView().findViewById(R.id.recycler_card_banner);
        View negative = item(rv, 2);
        assertEquals(activity.getString(R.string.passcard_status_notice_remainAmt, "15"),
                ((TextView) negative.findViewById(R.id.txt_pass_card_status)).getText().toString());
        // U-M002 and C-M002 at positions 3 and 4 show no mask.
        assertEquals(View.GONE, item(rv, 3).findViewById(R.id.item_mask).getVisibility());
        assertEquals(View.GONE, item(rv, 4).findViewById(R.id.item_mask).getVisibility());
        // W-M002, not yet started, is masked with the isActive notice.
        View waiting = item(rv, 6);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.item_mask).getVisibility());
        assertEquals(activity.getString(R.string.passcard_status_notice_isActive),
                ((TextView) waiting.findViewById(R.id.txt_pass_card_status)).getText().toString());
    }

    @Test
    public void qrListDrawsTokenCodesDimsThemAndReloads() throws Exception {
        // A system brightness of 100 is what the window must go back to after the QR list closes.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        start();
        idle(500); // the -1 reload's second half asks for the member info, whose account the codes carry
        // With this flag the entry opens the QR list instead of the scanner.
        AppConfig.usePasscardQRPassive = true;
        Fragment list = tapEntry();
        assertTrue(list instanceof PasscardListFragment);
        assertEquals(activity.getString(R.string.fragment_camera_title_entry_exit), title());
        // The QR list forces full window brightness while it is shown.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001);

        RecyclerView rv = list.getView().findViewById(R.id.recycler_card_banner);
        // Each row: adapter position, the card id expected in prefs once scrolling settles there,
        // and its type.
        String[][] cards = {{"1", "U-DEMO", "unlimited"}, {"3", "T-DEMO", "time"}};
        for (String[] c : cards) {
            int position = Integer.parseInt(c[0]);
            rv.smoothScrollToPosition(position);
            idle(3000);
            assertEquals(c[1], PrefsHelper.getValue(activity, "passcard_id", "string"));
            assertEquals(c[2], PrefsHelper.getValue(activity, "passcard_type", "string"));
            item(rv, position).findViewById(R.id.layout_ticket).performClick();
            // A code starting with the current token and "_" shows that the token fetch started by
            // the tap has reached this card.
            Stand.await(() -> qrText(rv, position).startsWith(token() + "_"));
            // Code layout is token_cardId_demo_886912345678_type, with the fixed account part
            // taken from the member info loaded after start.
            assertEquals(token() + "_" + c[1] + "_demo_886912345678_" + c[2], qrText(rv, position));
        }
        // after 15 s the code is dimmed with a reload button; reload draws a new token's code
        idle(15_100);
        View card = item(rv, 3);
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_reload).getVisibility());
        // Alpha 0.1 marks the dimmed code; after reload it must be back at 1.
        assertEquals(0.1f, card.findViewById(R.id.img_qrcode).getAlpha(), 0.001);
        String dimmed = qrText(rv, 3);
        card.findViewById(R.id.img_reload).performClick();
        Stand.await(() -> !qrText(rv, 3).equals(dimmed));
        String reloaded = qrText(rv, 3);
        assertTrue(reloaded.endsWith("_T-DEMO_demo_886912345678_time"));
        // Only the token before "_T-DEMO" must change; the rest of the code stays the same.
        assertNotEquals(dimmed.split("_T-DEMO")[0], reloaded.split("_T-DEMO")[0]);
        assertEquals(1f, item(rv, 3).findViewById(R.id.img_qrcode).getAlpha(), 0.001);

        activity.onBackPressed();
        idle(500);
        // Leaving restores the system value, 100 of 255, which is about 0.392.
        assertEquals(100 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
    }

    @Test
    public void styleBCardShowsItsFaceAndScans() throws Exception {
        asMember("tok-m005"); // M005's cards are in style B: U-M005, T-M005
        start();
        PasscardScannerFragment scanner = (PasscardScannerFragment) tapEntry();
        RecyclerView rv = scanner.getView().findViewById(R.id.recycler_card_banner);
        // Style B cards are bound with the item_pass_card_with_mask_v2 layout, whose id also
        // serves as the view type.
        assertEquals(R.layout.item_pass_card_with_mask_v2, rv.getAdapter().getItemViewType(2));
        rv.smoothScrollToPosition(2);
        idle(3000);
        View card = item(rv, 2);
        assertEquals("計時卡 90 分鐘", ((TextView) card.findViewById(R.id.item_title)).getText().toString());
        assertEquals("90", ((TextView) card.findViewById(R.id.item_content)).getText().toString());
        card.findViewById(R.id.layout_ticket).performClick();
        // Lets the tap's 1 s window pass so the scan is not dropped.
        Stand.settle();
        scan(scanner, "G-DEMO-1");
        Stand.await(() -> {
            try {
                return openVisits("M005") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Waiting for the success dialog makes sure the entry's answer is fully handled before the
        // test ends.
        successDialog();
    }

    @Test
    public void passCardPageShowsTodaysCourseRow() throws Exception {
        start();
        RecyclerView rv = tapEntry().getView().findViewById(R.id.recycler_card_banner);
        // The detail button opens the pass-card page under the "passcard" tag; its root view is a
        // RecyclerView whose row 0 holds today's course.
        item(rv, 2).findViewById(R.id.item_passcard_detail).performClick();
        idle(100);
        View course = item((RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("passcard").getView(), 0);
        assertTrue(find(course, "00:00 自由重訓").isShown());
        assertTrue(find(course, "重訓區").isShown());
        // txt_course_entry_time is filled with the course's entry window, 00:00 to 23:59.
        assertTrue(find(course, activity.getString(R.string.txt_course_entry_time, "00:00", "23:59")).isShown());
    }

    /**
     * Puts the host in place of home under the same "passcards" tag and back-stack name that
     * tapEntry's host gets, so content(), title() and back navigation find it; args decide which
     * screen it shows.
     */
    private PasscardHostFragment openHost(Bundle args) {
        PasscardHostFragment host = new PasscardHostFragment();
        host.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(home.getId(), host, "passcards").addToBackStack("passcards").commit();
        idle(100);
        return host;
    }

    /**
     * DATA_TYPE picks the camera mode (0 course check-in, 1 entry/exit, 2 exit, as the camera test
     * uses them), and DATA_IS_PAST carries the useDefaultCode flag.
     */
    private static Bundle cameraArgs(int type, boolean useDefaultCode) {
        Bundle b = new Bundle();
        b.putInt("DATA_TYPE", type);
        b.putBoolean("DATA_IS_PAST", useDefaultCode);
        return b;
    }

    @Test
    public void cameraScreensByTheirArgumentsSubmitToTheEntryFlow() throws Exception {
        start();
        // course check-in camera: its title; cancel goes back
        openHost(cameraArgs(0, false));
        assertTrue(content("passcards") instanceof PasscardCameraFragment);
        assertTrue(content("passcards").getView() instanceof DecoratedBarcodeView);
        assertEquals(activity.getString(R.string.txt_course_checkin_title), title());
        activity.getSupportFragmentManager().findFragmentByTag("passcards").getView().findViewById(R.id.img_cancel).performClick();
        idle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("passcards"));

        // entry/exit camera: a scanned gate code becomes an entry at the stand-in
        openHost(cameraArgs(1, false));
        assertEquals(activity.getString(R.string.fragment_camera_title_entry_exit), title());
        // A CODE_39 gate code passed through ListScanCallbackAdapter into the camera fragment must
        // create an entry, just as a QR scan does.
        new ListScanCallbackAdapter((PasscardCameraFragment) content("passcards"))
                .barcodeResult(new BarcodeResult(new Result("G-DEMO-2", null, null, BarcodeFormat.CODE_39), null));
        Stand.await(() -> {
            try {
                return openVisits("demo-user") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("passcards"));
        find(successDialog().getDialog().getWindow().getDecorView(), activity.getString(R.string.default_text_determine)).performClick();
        idle(100);

        // exit camera with useDefaultCode: cancel submits "2" (a gate of store demo), the visit is closed
        openHost(cameraArgs(2, true));
        activity.getSupportFragmentManager().findFragmentByTag("passcards").getView().findViewById(R.id.img_cancel).performClick();
        Stand.await(() -> {
            try {
                return openVisits("demo-user") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The exit also ends with a success dialog, which is awaited before the next host opens.
        successDialog();

        // no arguments: the host closes at once
        openHost(null);
        // The host without arguments has removed itself within openHost's 100 ms idle.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("passcards"));
    }

    @Test
    public void passCardPageShowsEmptyStateThenReloadsAndOffersActivation() throws Exception {
        AppConfig.showShopButton = true;
        start();
        // an NFC entry loads the member's cards; the page opened before any load is empty
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(HomeFragment.entryByNfcAction)
                .putExtra("gateID", "G-DEMO-1").setPackage(activity.getPackageName()));
        Stand.await(() -> {
            try {
                return openVisits("demo-user") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        successDialog(); // the entry's answer handled before the cards are emptied
        // Keeps the list the entry filled so it can be put back; the empty list put in its place
        // makes the page open in its empty state.
        ArrayList<app.passcard2.CardModels.EntryRecord> loaded = HomeFragment.cardList;
        HomeFragment.cardList = new ArrayList<>();
        activity.openPassCardPage();
        idle(100);
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("passcard");
        assertTrue(page instanceof PasscardFragment);
        assertNotNull(find(page.getView(), activity.getString(R.string.fragment_passcard_info_no_available_ticket)));
        find(page.getView(), activity.getString(R.string.fragment_passcard_info_goto)).performClick();
        idle(100);
        // The go button's confirm dialog is a child of the page, under the adapter's tag.
        assertTrue(page.getChildFragmentManager().findFragmentByTag("ListAdapter_Ticket_Banner") instanceof ConfirmDialog);

        // with the cards loaded, the base-setting reload's -1 (sent while a session exists) lists them
        HomeFragment.cardList = loaded;
        PrefsHelper.put(activity, "sessionId", "s-1", "string");
        HomeFragment.handler.sendEmptyMessage(-1);
        RecyclerView list = (RecyclerView) page.getView();
        Stand.await(() -> list.getAdapter().getItemCount() == 4);
        assertNotNull(find(item(list, 1), "無限暢遊月卡"));

        // M002's cards through the scanner card's detail button; the waiting unlimited card W-M002 offers activation
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        asMember("tok-m002");
        Stand.settle();
        RecyclerView rv = tapEntry().getView().findViewById(R.id.recycler_card_banner);
        item(rv, 2).findViewById(R.id.item_passcard_detail).performClick();
        idle(100);
        page = activity.getSupportFragmentManager().findFragmentByTag("passcard");
        RecyclerView cards = (RecyclerView) page.getView();
        // 6 rows for M002's cards; row 5 is the waiting W-M002, whose tap opens the activation
        // dialog.
        assertEquals(6, cards.getAdapter().getItemCount());
        item(cards, 5).performClick();
        idle(100);
        assertTrue(page.getChildFragmentManager().findFragmentByTag("ListAdapter_Ticket_Banner") instanceof ProgramPassCardDialog);
    }

    /**
     * Opens the host directly with empty card and banner lists, so no cards are loaded;
     * QRControlFragment true gives the QR list and false the scanner, and the 1 s idle covers the
     * screen's first scroll.
     */
    private Fragment openWithoutCards(boolean qrList) {
        Bundle b = cameraArgs(1, false);
        b.putBoolean("HOME_PAGE_PASSCARD", true);
        b.putBoolean("QRControlFragment", qrList);
        PasscardHostFragment host = new PasscardHostFragment();
        host.setPasscards(new ArrayList<>());
        host.setBanners(new ArrayList<>());
        host.setArguments(b);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(home.getId(), host, "passcards").addToBackStack("passcards").commit();
        idle(1000);
        return content("passcards");
    }

    @Test
    public void listAndScannerOpenWithNoCardsAndStoreNoCard() throws Exception {
        start();
        assertTrue(openWithoutCards(true) instanceof PasscardListFragment);
        assertTrue(content("passcards").isResumed());
        activity.onBackPressed();
        idle(100);
        assertTrue(openWithoutCards(false) instanceof PasscardScannerFragment);
        assertTrue(content("passcards").isResumed());
        // With no cards, no card id is saved.
        assertNull(PrefsHelper.getValue(activity, "passcard_id", "string"));
    }

    @Test
    public void oneCardScannerOpensAfterAnEarlierScrollPastItsEnd() throws Exception {
        start();
        RecyclerView rv = tapEntry().getView().findViewById(R.id.recycler_card_banner);
        rv.smoothScrollToPosition(4);
        idle(3000);
        // Position 4 is T-DEMO and is saved as "3"; the next member has only one card, so this
        // saved position lies past the end of its list.
        assertEquals("3", PrefsHelper.getValue(activity, "passcard_scroll_position", "string"));
        activity.onBackPressed();
        idle(1100);
        Stand.settle();
        asMember("tok-m003"); // one card
        // The one-card scanner must still open and reach the resumed state despite that saved
        // position.
        assertTrue(tapEntry().isResumed());
    }
}
