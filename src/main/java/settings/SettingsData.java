// Settings pair applied by HomeFragment.applyConfig (no endpoint returns it in this code).
package settings;

public class SettingsData {
    private String primarySetting;
    private String secondarySetting;

    public String getPrimarySetting() { return primarySetting; }
    public String getSecondarySetting() { return secondarySetting; }
}
