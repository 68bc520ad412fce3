/*
 * Keeps the scanner fragment given to the constructor and passes each decoded result to its static
 * forwardBarcode. PasscardScannerFragment creates one for itself when its fields are initialised.
 */
package app.passcard;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * バーコードの読み取り結果を
 * PasscardScannerFragment の handleBarcode() に橋渡しするラッパ。
 */
public final class ScanCallbackAdapter implements BarcodeCallback {
    public final PasscardScannerFragment scanner;

    public ScanCallbackAdapter(PasscardScannerFragment scanner) {
        this.scanner = scanner;
    }

    @Override public final void barcodeResult(BarcodeResult result) {
        PasscardScannerFragment.forwardBarcode(scanner, result);
    }


}
