package app.passcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.home.HomeFragment;

// Base of the camera screens: hands a scanned code to HomeFragment's check-in flow through its own broadcasts.
public abstract class ScannerBaseFragment extends Fragment {

    /** Id of the card settled by scrolling; "" matches a course card's "" code. */
    protected String lastSelectedId = "";

    /** Called after a scan was not submitted: the camera was paused and must run again. */
    protected abstract void resumeScan();

    /** The Host's cancel icon. */
    protected abstract void onScanCancelled();

    /**
     * Leaves the scanner, then sends the code as HomeFragment's broadcast: DATA_TYPE 0 is a course
     * check-in (storeID), 2 an exit, anything else an entry (gateID). Leaving first matters:
     * HomeFragment registers its receiver in onResume. An empty code only resumes scanning.
     */
    protected void submitCode(String code) {
        if (TextUtils.isEmpty(code)) {
            resumeScan();
            return;
        }
        Bundle b = getArguments();
        int type = b == null ? 1 : b.getInt("DATA_TYPE");
        Intent intent = type == 0
                ? new Intent(HomeFragment.checkInByNfcAction).putExtra("storeID", code)
                : new Intent(type == 2 ? HomeFragment.exitByNfcAction : HomeFragment.entryByNfcAction).putExtra("gateID", code);
        Context app = requireContext().getApplicationContext();
        intent.setPackage(app.getPackageName());
        // The scanner with the card list enters or exits with the card it stored; the camera-only
        // screen shows no card and keeps the automatic pick.
        intent.putExtra("fromPasscardScreens", this instanceof PasscardScannerFragment);
        requireActivity().onBackPressed();
        app.sendBroadcast(intent);
    }
}
