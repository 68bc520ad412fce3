// The site theme (logo, colours, section styles, custom buttons) as stored in pref THEME_DATA.
package com.huafu.doraemon.data.response.theme;

import java.util.List;

/**
 * Has no setters, so the JSON converter fills fields by matching keys to field names. A key the
 * JSON lacks leaves its field unset, which means null for objects, 0 for ints and false for the
 * boolean.
 */
public class ThemeInfoResponse {
    private LogoBean logo;
    /**
     * Stored as text, so a caller must parse it as a colour string.
     */
    private String themeColor;
    private AdThemeBean adTheme;
    private BannerThemeBean bannerTheme;
    private BookingThemeBean bookingTheme;
    /**
     * The JSON key is customBtnTheme, while the Java type is customBtnBean.
     */
    private customBtnBean customBtnTheme;

    public LogoBean getLogo() { return logo; }
    public String getThemeColor() { return themeColor; }
    public AdThemeBean getAdTheme() { return adTheme; }
    public BannerThemeBean getBannerTheme() { return bannerTheme; }
    public BookingThemeBean getBookingTheme() { return bookingTheme; }
    public customBtnBean getCustomBtnTheme() { return customBtnTheme; }

    /**
     * Logo image address, name and colour, all kept as strings.
     */
    public static class LogoBean {
        private String logoUrl;
        private String logoName;
        private String logoColor;

        public String getLogoUrl() { return logoUrl; }
        public String getLogoName() { return logoName; }
        public String getLogoColor() { return logoColor; }
    }

    public static class AdThemeBean {
        /**
         * The key is matched as written, with the capital AD prefix, so the JSON must use the same
         * capitals.
         */
        private String ADTitle;
        private String ADFrameColor;
        /**
         * Position and frame style are int codes whose meaning lies with the code that lays out
         * the ad section.
         */
        private int ADPosition;
        private int ADFrameStyle;
        private String ADBtnBackgroundColor;
        private String ADBtnTitleColor;

        public String getADTitle() { return ADTitle; }
        public String getADFrameColor() { return ADFrameColor; }
        public int getADPosition() { return ADPosition; }
        public int getADFrameStyle() { return ADFrameStyle; }
        public String getADBtnBackgroundColor() { return ADBtnBackgroundColor; }
        public String getADBtnTitleColor() { return ADBtnTitleColor; }
    }

    /**
     * Title, position, frame colour and frame and dot styles of the banner section; the styles are
     * int codes.
     */
    public static class BannerThemeBean {
        private String bannerTitle;
        private int bannerPosition;
        private String bannerFrameColor;
        private int bannerFrameStyle;
        private int bannerDotStyle;

        public String getBannerTitle() { return bannerTitle; }
        public int getBannerPosition() { return bannerPosition; }
        public String getBannerFrameColor() { return bannerFrameColor; }
        public int getBannerFrameStyle() { return bannerFrameStyle; }
        public int getBannerDotStyle() { return bannerDotStyle; }
    }

    /**
     * Styles and shadow are int codes. isCustomColorUse is read through getIsCustomColorUse, not
     * an is- accessor.
     */
    public static class BookingThemeBean {
        private String bookingTitle;
        private int bookingStyle;
        private int bookingBoxShadow;
        private int bookingFrameStyle;
        private int bookingCoachStyle;
        private boolean isCustomColorUse;

        public String getBookingTitle() { return bookingTitle; }
        public int getBookingStyle() { return bookingStyle; }
        public int getBookingBoxShadow() { return bookingBoxShadow; }
        public int getBookingFrameStyle() { return bookingFrameStyle; }
        public int getBookingCoachStyle() { return bookingCoachStyle; }
        public boolean getIsCustomColorUse() { return isCustomColorUse; }
    }

    /** Custom-button section: its three styles and the buttons. */
    public static class customBtnBean {
        /**
         * Three int style codes for the custom-button section as a whole, separate from each
         * button's colours.
         */
        private int customBtnStyle;
        private int customBtnCtrlStyle;
        private int customBtnShadowStyle;
        private List<btnBean> customBtns;

        public int getCustomBtnStyle() { return customBtnStyle; }
        public int getCustomBtnCtrlStyle() { return customBtnCtrlStyle; }
        public int getCustomBtnShadowStyle() { return customBtnShadowStyle; }
        /**
         * The accessor name starts with a lowercase c, unlike the other getters; it returns the
         * parsed list itself, or null if the key is absent.
         */
        public List<btnBean> getcustomBtns() { return customBtns; }

        /** One custom button; btnFunc is the action, btnInfo its value. */
        public static class btnBean {
            /**
             * Unlike the other theme beans, btnBean has setters, so a button's fields can be
             * changed after parsing.
             */
            private String btnId;
            private String btnName;
            private String btnColor;
            private String backgroundColor;
            private String btnFrameColor;
            /**
             * btnFunc selects the button's action and btnInfo carries its value; both stay as
             * plain strings for the code that handles a tap.
             */
            private String btnFunc;
            private String btnInfo;

            public String getBtnId() { return btnId; }
            public void setBtnId(String btnId) { this.btnId = btnId; }
            public String getBtnName() { return btnName; }
            public void setBtnName(String btnName) { this.btnName = btnName; }
            public String getBtnColor() { return btnColor; }
            public void setBtnColor(String btnColor) { this.btnColor = btnColor; }
            public String getBackgroundColor() { return backgroundColor; }
            public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }
            public String getBtnFrameColor() { return btnFrameColor; }
            public void setBtnFrameColor(String btnFrameColor) { this.btnFrameColor = btnFrameColor; }
            public String getBtnFunc() { return btnFunc; }
            public void setBtnFunc(String btnFunc) { this.btnFunc = btnFunc; }
            public String getBtnInfo() { return btnInfo; }
            public void setBtnInfo(String btnInfo) { this.btnInfo = btnInfo; }
        }
    }
}
