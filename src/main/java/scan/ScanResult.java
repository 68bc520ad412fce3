package scan;

// One Bluetooth LE advertisement as ScannerService hands it on: device address, signal strength, raw scan record.
public class ScanResult {
    private final String address;
    private final int rssi;
    private final byte[] scanRecord;

    public ScanResult(String address, int rssi, byte[] scanRecord) {
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord == null ? new byte[0] : scanRecord;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
