/*
 * Passes each decoded barcode from the scanner library to PasscardCameraFragment.forwardBarcode,
 * along with the fragment given to the constructor, so the fragment's handling code runs.
 */
package app.passcard;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

public final class ListScanCallbackAdapter implements BarcodeCallback {
    public final PasscardCameraFragment list;

    public ListScanCallbackAdapter(PasscardCameraFragment scanner) {
        this.list = scanner;
    }

    @Override public final void barcodeResult(BarcodeResult result) {
        PasscardCameraFragment.forwardBarcode(list, result);
    }


}
