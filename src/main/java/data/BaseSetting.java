// Response of BaseSettingImmediate: the company's module switches, home menu, guest banner, notices and site theme.
package data;

import com.huafu.doraemon.data.response.theme.ThemeInfoResponse;

import java.util.List;

public class BaseSetting {
    private boolean hasPasscardModule;
    private boolean hasPasscardTimeModule;
    private boolean hasPasscardCountModule;
    private boolean hasPasscardPackageModule;
    private boolean usePasscardQRPassive;
    private boolean hasCourseAccessModule;
    private boolean courseAccessPositive;
    private boolean headerIconHidden;
    private List<MenuEntry> menus;
    private String bannerType;
    private String bannerLink;
    private String bannerImage;
    private String bannerTitle;
    private List<Notice> notices;
    private ThemeInfoResponse theme;
    private int themeId;
    private String baseBackgroundColor1;
    private String baseBackgroundColor2;

    public boolean hasPasscardModule() { return hasPasscardModule; }
    public boolean hasPasscardTimeModule() { return hasPasscardTimeModule; }
    public boolean hasPasscardCountModule() { return hasPasscardCountModule; }
    public boolean hasPasscardPackageModule() { return hasPasscardPackageModule; }
    public boolean usePasscardQRPassive() { return usePasscardQRPassive; }
    public boolean hasCourseAccessModule() { return hasCourseAccessModule; }
    public boolean isCourseAccessPositive() { return courseAccessPositive; }
    public boolean isHeaderIconHidden() { return headerIconHidden; }
    public List<MenuEntry> getMenus() { return menus; }
    public String getBannerType() { return bannerType; }
    public String getBannerLink() { return bannerLink; }
    public String getBannerImage() { return bannerImage; }
    public String getBannerTitle() { return bannerTitle; }
    public List<Notice> getNotices() { return notices; }
    public ThemeInfoResponse getTheme() { return theme; }
    public int getThemeId() { return themeId; }
    public String getBaseBackgroundColor1() { return baseBackgroundColor1; }
    public String getBaseBackgroundColor2() { return baseBackgroundColor2; }

    /** One home menu item; type is a GridAdapter.GridItem.Type name. */
    public static class MenuEntry {
        private String type;
        private String title;
        private String subtitle;
        private String iconUrl;
        private String linkUrl;
        private String color;

        public String getType() { return type; }
        public String getTitle() { return title; }
        public String getSubtitle() { return subtitle; }
        public String getIconUrl() { return iconUrl; }
        public String getLinkUrl() { return linkUrl; }
        public String getColor() { return color; }
    }

    /** One home notice. */
    public static class Notice {
        private String title;
        private String content;

        public String getTitle() { return title; }
        public String getContent() { return content; }
    }
}
