// One store of CheckCurrentPopulation: its capacity limit and current headcount.
package store;

/**
 * A read-only holder: no constructor or setter sets these fields, so they are filled from outside.
 */
public class StoreInfo {
    private String storeId;
    private String storeName;
    /**
     * A boxed Boolean that can be null when it is absent; callers must check for null before
     * unboxing it.
     */
    private Boolean capacityLimitEnabled;
    private int capacityLimit;
    private int total;
    private int orangeThreshold;
    private int redThreshold;

    public String getStoreId() { return storeId; }
    public String getStoreName() { return storeName; }
    public Boolean getCapacityLimitEnabled() { return capacityLimitEnabled; }
    public int getCapacityLimit() { return capacityLimit; }
    public int getTotal() { return total; }
    public int getOrangeThreshold() { return orangeThreshold; }
    public int getRedThreshold() { return redThreshold; }
}
