/*
 * Drives HomeFragment's beacon chain from the platform scanner inward under Robolectric. setUp
 * clears HomeFragment's static beacon flags, stores a session id, turns the shadow Bluetooth
 * adapter on and lets bindService create the real ScannerService before MainActivity is started.
 * Each test feeds iBeacon scan results through see(), which builds the advertisement bytes, calls
 * the single ScanCallback registered on the shadow scanner and idles the main looper. Assertions
 * then read the pending-card dialog among HomeFragment's child fragments, the application's
 * unbound service connections, the scanner's remaining callbacks and HomeFragment's static flags.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.huafu.doraemon.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.util.PrefsHelper;
import pending.PendingCardDialog;
import testsupport.Stand;

/** iBeacon results handed to the platform scanner's callback reach HomeFragment's beacon chain. */
@RunWith(RobolectricTestRunner.class)
public class BeaconScanTest {
    /**
     * The UUID the matching cases send; otherBeaconKeepsScanningUntilStop pairs the right major
     * and minor with a different UUID to show that the UUID must match too.
     */
    private static final String APP_UUID = "0549E9F7-6548-4185-A3FA-C3CAC0399265";

    private Application app;
    private ActivityController<MainActivity> controller;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        Stand.reset();
        // These flags are static, so they outlive each test's activity; they are cleared before
        // MainActivity is built, or a beaconBound or active left true by an earlier test would
        // change how the next one reacts to a sighting.
        HomeFragment.beaconBound = false;
        HomeFragment.active = false;
        HomeFragment.initialized = false;
        app = RuntimeEnvironment.getApplication();
        // With a session id the member counts as signed in; signedOutMatchOnlyStopsScan removes it
        // to cover a match without one.
        PrefsHelper.put(app, "sessionId", "demo-token", "string");
        // Bluetooth has to be on before setup, since otherBeaconKeepsScanningUntilStop shows that
        // with it off nothing is bound when the activity resumes.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // bindService then creates the manifest's ScannerService (onBind/onUnbind run for real)
        System.setProperty("robolectric.bindRealServices", "true");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Stand.settle();
        // HomeFragment is looked up by the "home" tag after startup has settled, so the helpers
        // below can read its child fragments.
        home = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("home");
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so it is cleared after each test.
        System.clearProperty("robolectric.bindRealServices");
    }

    private BluetoothLeScanner scanner() {
        return BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    /** Hands one iBeacon advertisement from address to the callback ScannerService registered. */
    private void see(String address, String uuid, int major, int minor) {
        // Thirty bytes: nine fixed header bytes, the 16 UUID bytes at 9 to 24, major at 25 and 26
        // and minor at 27 and 28, each high byte first, and one signed byte at 29. Major 8069
        // gives b[25] = 8069 >> 8 = 31 and b[26] = (byte) 8069 = -123, because 8069 - 31 * 256 =
        // 133 and 133 wraps to -123 in a byte.
        byte[] b = new byte[30];
        byte[] head = {2, 0x01, 0x06, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, b, 0, head.length);
        // The dashes are stripped so the 32 hex digits can be read in pairs, for example "11"
        // becoming 17. A UUID with fewer digits would make substring throw.
        String hex = uuid.replace("-", "");
        for (int k = 0; k < 16; k++) {
            b[9 + k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        }
        b[25] = (byte) (major >> 8);
        b[26] = (byte) major;
        b[27] = (byte) (minor >> 8);
        b[28] = (byte) minor;
        b[29] = (byte) -59;
        // Takes the first registered callback; test one checks there is exactly one. Once the scan
        // has stopped the set is empty and next() throws, so see() can only run while
        // ScannerService is still scanning.
        ScanCallback callback = shadowOf(scanner()).getScanCallbacks().iterator().next();
        callback.onScanResult(1, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(b), -60, 0));
        // The callback's effects are posted to the main thread; idling runs them before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The pending-card dialog is added to HomeFragment's child fragment manager, so only those
     * fragments are searched.
     */
    private boolean pendingCardShown() {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof PendingCardDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void matchingBeaconStopsScanAndOpensPendingCards() {
        // One callback means binding ScannerService started exactly one scan.
        assertEquals(1, shadowOf(scanner()).getScanCallbacks().size());
        see("AA:BB:CC:DD:EE:01", APP_UUID, 8069, 6831);
        // right after start no card is loaded: the dialog lists the member's cards once they arrive
        Stand.await(this::pendingCardShown);
        // findViewsWithText appends to rows on each call, so three rows means each of the member's
        // three card names was found once in the view of the dialog tagged "FragmentHome".
        ArrayList<View> rows = new ArrayList<>();
        for (String name : new String[] {"無限暢遊月卡", "十堂課程卡", "計時卡 120 分鐘"}) {
            home.getChildFragmentManager().findFragmentByTag("FragmentHome").requireView()
                    .findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(3, rows.size());
        // After the match, the service connection was unbound once, beaconBound is cleared and the
        // scan has no callbacks left.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(HomeFragment.beaconBound);
        assertTrue(shadowOf(scanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void otherBeaconKeepsScanningUntilStop() {
        // The first sighting has the right UUID but minor 6832; the second has the matching major
        // and minor under another UUID. Neither matches, so no dialog, no unbinding and active
        // stays false.
        see("AA:BB:CC:DD:EE:02", APP_UUID, 8069, 6832);
        see("AA:BB:CC:DD:EE:03", "11111111-2222-3333-4444-555555555555", 8069, 6831);
        assertFalse(pendingCardShown());
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        assertFalse(HomeFragment.active);
        // Pausing and stopping the activity unbinds the service, which also ends the scan.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(scanner()).getScanCallbacks().isEmpty());
        // back on the home tab with Bluetooth switched off: nothing is bound
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off, restart and resume leave no connection bound.
        controller.restart().resume();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void signedOutMatchOnlyStopsScan() {
        // Without a session id a match still stops the scan, but no pending-card dialog appears.
        PrefsHelper.remove(app, "sessionId");
        see("AA:BB:CC:DD:EE:06", APP_UUID, 8069, 6831);
        Stand.settle(); // the cards it loads
        assertFalse(pendingCardShown());
        assertTrue(shadowOf(scanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void repeatOnlyRefreshesUnlessNotInitialized() {
        // a known address is not checked again, whatever it now sends
        see("AA:BB:CC:DD:EE:04", APP_UUID, 1, 1);
        // The 1/1 sighting does not match and records the address; the matching sighting from the
        // same address is then skipped, so active stays false.
        see("AA:BB:CC:DD:EE:04", APP_UUID, 8069, 6831);
        assertFalse(pendingCardShown());
        assertFalse(HomeFragment.active);
        // before initialized every result clears the old sightings first, so the address counts
        // as new: the match only sets active, without stopping or opening anything
        HomeFragment.initialized = false;
        see("AA:BB:CC:DD:EE:04", APP_UUID, 8069, 6831);
        // The match with initialized false sets active but unbinds nothing and opens no dialog.
        assertTrue(HomeFragment.active);
        assertFalse(pendingCardShown());
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        // once active, a later match is ignored even after initialization
        HomeFragment.initialized = true;
        see("AA:BB:CC:DD:EE:05", APP_UUID, 8069, 6831);
        assertFalse(pendingCardShown());
    }
}
