/*
 * Holds process-wide settings as public static fields with starting values. Any class may read or
 * assign them, with no locking, persistence or change notice. Code sees a new value only if it
 * reads the field after the write, and a process restart returns every field to the value given
 * here.
 */
package app.config;

/** App-wide settings: built-in defaults, some overwritten at run time from the API. */
public class AppConfig {

    // Colours, "#RRGGBB" (read through Color.parseColor)
    public static String themeColor = "#1E88E5";
    /**
     * mainColor and primaryColor start with themeColor's value but are separate fields. Changing
     * one does not change the others.
     */
    public static String mainColor = "#1E88E5";
    public static String primaryColor = "#1E88E5";
    public static String functionColor = "#FB8C00";
    public static String baseColor = "#F5F5F5";
    public static String contentTextColor = "#333333";
    public static String themeSubColor = "#757575";
    public static String themeAccentColor = "#E53935";

    // Ids and tokens sent to the backend
    public static String appKey = "demo";
    /**
     * Each id and token is independent. memberId and userId, for example, start equal but are not
     * linked.
     */
    public static String companyCode = "demo";
    public static String branchCode = "demo";
    public static String companyId = "demo";
    public static String storeId = "demo";
    public static String storeName = "";
    public static String userId = "demo-user";
    public static String memberId = "demo-user";
    public static String memberToken = "demo-token";
    public static String accessToken = "demo-token";
    public static String loginToken = "demo-token";
    public static String accountCheckSetting = "";

    // Texts
    public static String bannerText = "";
    public static String contactPrefix = "0800";
    public static String contactSuffix = "";
    public static String contactBase = "0800000000";
    public static String prefix = "";
    public static String suffix = "";
    public static String defaultText = "";
    public static String alternateText = "";

    // Links
    public static String urlPrefix = "http://127.0.0.1:8080/";
    /**
     * urlPrefix and webBaseUrl end with "/", defaultUrlPrefix does not, and urlSuffix starts with
     * "/". defaultUrlPrefix + urlSuffix joins with one slash, while urlPrefix + urlSuffix would
     * give two.
     */
    public static String urlSuffix = "/shop";
    public static String defaultUrlPrefix = "http://127.0.0.1:8080";
    public static String webBaseUrl = "http://127.0.0.1:8080/";
    public static String shopPath = "shop";

    // Flags
    public static boolean nfcEnabled = false;
    /**
     * Every flag starts false, so each feature stays off until something sets it.
     */
    public static boolean isNfcClosed = false;
    public static boolean bookingFlag = false;
    public static boolean hasPasscardModule = false;
    public static boolean hasPasscardTimeModule = false;
    public static boolean hasPasscardCountModule = false;
    public static boolean hasPasscardPackageModule = false;
    public static boolean usePasscardQRPassive = false;
    public static boolean hasCourseAccessModule = false;
    public static boolean isCourseAccessPositive = false;
    public static boolean accountInfoDialogShown = false;
    public static boolean forceSetAccountInfo = false;
    public static boolean hideTimeCardButton = false;
    public static boolean isEntryMode = false;
    public static boolean showFunctionButtons = false;
    public static boolean extendedModesEnabled = false;
    public static boolean bannerEnabled = false;
    public static boolean balanceOwingEnabled = false;
    public static boolean appendStoreId = false;
    public static boolean mobileCarrierEnabled = false;
    public static boolean multiStore = false;
    public static boolean loginRequired = false;
    public static boolean isSelfService = false;
    public static boolean hasPrefix = false;
    public static boolean optionMenuEnabled = false;
    public static boolean useCustomHost = false;
    public static boolean showShopButton = false;

    // Layout modes (0-3)
    public static int siteType = 0;
    /**
     * All modes start at 0.
     */
    public static int homeStyle = 0;
    public static int colorBlockMode = 0;
    public static int frontDeskType = 0;
    public static int layoutType = 0;
    public static int footerMode = 0;
    public static int homePageType = 0;
    public static int themeType = 0;

    // Heights in px
    public static int tabSpaceHeight = 0;
    /**
     * All heights start at 0 px until set.
     */
    public static int footerHeight = 0;
    public static int homePageHeight = 0;

    /**
     * A zero-based list index, so the first pass card is selected at start.
     */
    public static int selectedPasscardPosition = 0;
    /** Delay in ms before the time card is refreshed. */
    public static long loadDelay = 1000L;

    /** Non-null when the time card feature is configured (callers only test != null). */
    public static String timeCardSetting = "default";
    /** Set from SettingsData.getPrimarySetting()/getSecondarySetting(). */
    public static String primarySetting;
    /**
     * primarySetting and secondarySetting both start null. Code that reads them before the
     * settings arrive must handle null.
     */
    public static String secondarySetting;
    /** Set from HomeInfo.getState(). */
    public static int afterLoginState = 0;
}
