package beacon;

import java.util.Locale;

import scan.ScanResult;

// One received iBeacon advertisement, read from a scan result's record.
public class BeaconRecord {
    public String uuid = "";
    public String address;
    public int major;
    public int minor;
    public int rssi;
    public int txPower;
    public long updateTime;

    /**
     * Copies address and RSSI and reads the iBeacon frame (manufacturer data 0x4C 0x00 0x02 0x15,
     * 16-byte UUID, major, minor, tx power). A record without one keeps uuid "".
     */
    public static BeaconRecord fromScanResult(ScanResult result) {
        BeaconRecord record = new BeaconRecord();
        record.address = result.getAddress();
        record.rssi = result.getRssi();
        byte[] b = result.getScanRecord();
        int i = 0;
        // The record is a run of AD structures: length, type, data (length counts type + data).
        while (i + 1 < b.length) {
            int len = b[i] & 0xFF;
            if (len == 0) {
                break;
            }
            int p = i + 2;
            if ((b[i + 1] & 0xFF) == 0xFF && len >= 26 && p + 25 <= b.length
                    && (b[p] & 0xFF) == 0x4C && b[p + 1] == 0x00 && b[p + 2] == 0x02 && b[p + 3] == 0x15) {
                p += 4;
                StringBuilder hex = new StringBuilder();
                for (int k = 0; k < 16; k++) {
                    if (k == 4 || k == 6 || k == 8 || k == 10) {
                        hex.append('-');
                    }
                    hex.append(String.format(Locale.US, "%02x", b[p + k] & 0xFF));
                }
                record.uuid = hex.toString();
                record.major = ((b[p + 16] & 0xFF) << 8) | (b[p + 17] & 0xFF);
                record.minor = ((b[p + 18] & 0xFF) << 8) | (b[p + 19] & 0xFF);
                record.txPower = b[p + 20];
                break;
            }
            i += len + 1;
        }
        return record;
    }
}
