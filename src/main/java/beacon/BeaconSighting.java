/*
 * Holds one seen beacon's identity and readings as strings. Identity, tx power and address are
 * fixed at construction, while setRssi and setUpdateTime let a repeat sighting overwrite the
 * reading in place. getAddress is the only read accessor, so a caller can match a new sighting to
 * a stored one by address.
 */
package beacon;

// A beacon HomeFragment has seen, kept (as text) so repeats only refresh its time and RSSI.
public class BeaconSighting {
    private final String uuid;
    private final String major;
    private final String minor;
    private String rssi;
    private final String txPower;
    private final String address;
    /**
     * Overwritten by each repeat sighting through setUpdateTime; the constructor sets its first
     * value.
     */
    private long updateTime;

    public BeaconSighting(String uuid, String major, String minor, String rssi, String txPower,
                          String address, long updateTime) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.txPower = txPower;
        this.address = address;
        this.updateTime = updateTime;
    }

    public String getAddress() {
        return address;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }
}
