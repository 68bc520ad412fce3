/*
 * Scans for Bluetooth LE devices for bound clients. Binding starts the scan, and setScanListener
 * names the listener and starts the scan if it is not running. The callback turns each platform
 * result into a scan.ScanResult holding address, RSSI and raw record bytes, then passes it to the
 * listener. A failure clears the running scanner, so a later bind or setScanListener can try
 * again. Unbinding stops the scan and drops the listener. The field scanner is non-null only while
 * a scan runs.
 */
package com.huafu.doraemon.service.ibeacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import scan.ScanError;
import scan.ScanResult;

// Bound service that runs a Bluetooth LE scan while bound and hands each result to its listener.
public class ScannerService extends Service {

    public interface ScanListener {
        void onDeviceFound(ScanResult result);

        void onScanFailed(ScanError error);
    }

    public class ScannerBinder extends Binder {
        public ScannerService getService() {
            return ScannerService.this;
        }
    }

    private final IBinder binder = new ScannerBinder();
    private ScanListener listener;
    /**
     * Non-null only between a successful startScan and stopScan or a failure; startScan uses it to
     * avoid starting twice.
     */
    private BluetoothLeScanner scanner;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            // Read once into a local so an unbind that nulls the field between the check and the
            // call cannot cause a null dereference.
            ScanListener l = listener;
            if (l != null) {
                // A result without a scan record is passed on with null bytes.
                byte[] bytes = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                l.onDeviceFound(new ScanResult(result.getDevice().getAddress(), result.getRssi(), bytes));
            }
        }

        @Override
        public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
            for (android.bluetooth.le.ScanResult result : results) {
                // Batch results are replayed one at a time through onScanResult; the callback type
                // 0 is ignored there.
                onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Cleared so a later setScanListener or bind can start a fresh scan.
            scanner = null;
            ScanListener l = listener;
            if (l != null) {
                l.onScanFailed(new ScanError(errorCode));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The scan starts on bind even before a listener is set; results arriving before
        // setScanListener are dropped because listener is null.
        startScan();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopScan();
        listener = null;
        // Returning false asks the system not to call onRebind for later binds.
        return false;
    }

    @Override
    public void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    /** Results go to this listener; the scan starts now if it is not running yet. */
    public void setScanListener(ScanListener listener) {
        this.listener = listener;
        startScan();
    }

    /** Needs an adapter that is switched on; otherwise nothing is scanned. */
    private void startScan() {
        // A running scan is reused, so repeated binds or setScanListener calls never start a
        // second one.
        if (scanner != null) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // With no adapter or Bluetooth switched off, it returns without telling the listener, and
        // nothing retries until the next bind or setScanListener.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            return;
        }
        try {
            leScanner.startScan(callback);
            scanner = leScanner;
        } catch (SecurityException e) {
            // A permission failure is reported through the same onScanFailed path, which clears
            // scanner and notifies the listener with the internal-error code.
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
    }

    private void stopScan() {
        BluetoothLeScanner leScanner = scanner;
        // Cleared before stopping, so the service counts as not scanning even if stopScan throws.
        scanner = null;
        if (leScanner != null) {
            try {
                leScanner.stopScan(callback);
            } catch (RuntimeException e) {
                // adapter switched off or permission withdrawn: the scan is gone anyway
            }
        }
    }
}
