package app.passcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;

import app.home.HomeFragment;

// Camera-only scanner (no cards): each decoded QR / Code 39 result goes to submitCode.
public class PasscardCameraFragment extends ScannerBaseFragment {

    private final boolean entryExit;
    private final boolean useDefaultCode;
    private DecoratedBarcodeView barcodeView;
    private long lastScanTime = 0;

    /** entryExit repeats DATA_TYPE != 0; with useDefaultCode "2" is sent instead of the scanned text. */
    public PasscardCameraFragment(boolean entryExit, boolean useDefaultCode) {
        this.entryExit = entryExit;
        this.useDefaultCode = useDefaultCode;
    }

    public static void forwardBarcode(PasscardCameraFragment fragment, BarcodeResult result) {
        fragment.handleBarcode(result);
    }

    /** Results within 1 s of the last one are dropped; an accepted one pauses the camera. */
    private void handleBarcode(BarcodeResult result) {
        long now = System.currentTimeMillis();
        if (now - lastScanTime <= 1_000) return;
        lastScanTime = now;
        barcodeView.pause();
        submitCode(useDefaultCode ? "2" : (TextUtils.isEmpty(result.getText()) ? "" : result.getText()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        barcodeView = new DecoratedBarcodeView(requireContext());
        barcodeView.getBarcodeView().setDecoderFactory(
                new DefaultDecoderFactory(Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39)));
        barcodeView.initializeFromIntent(requireActivity().getIntent());
        barcodeView.decodeContinuous(new ListScanCallbackAdapter(this));
        barcodeView.setStatusText("");
        return barcodeView;
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    protected void resumeScan() {
        barcodeView.resume();
    }

    /** As the scanner's: with useDefaultCode cancelling submits "2", else HomeFragment is told -1 and the screen closes. */
    @Override
    protected void onScanCancelled() {
        if (useDefaultCode) {
            submitCode("2");
        } else {
            HomeFragment.handler.sendEmptyMessage(-1);
            requireActivity().onBackPressed();
        }
    }
}
