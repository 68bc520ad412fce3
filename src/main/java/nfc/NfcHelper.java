package nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

/** NFC state of the device: call init first, then getState. */
public class NfcHelper {

    private static NfcAdapter adapter;

    public static void init(Context context) {
        adapter = NfcAdapter.getDefaultAdapter(context);
    }

    /** 0 = no NFC hardware, -1 = NFC switched off, 1 = ready. */
    public static int getState() {
        if (adapter == null) {
            return 0;
        }
        return adapter.isEnabled() ? 1 : -1;
    }
}
