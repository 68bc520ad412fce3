// Response of PassCardInfo_v3: the member's status, the card style and the member's pass cards.
package model;

import java.util.List;

/**
 * There are no setters or constructor, so the fields are filled only by reflection, such as the
 * Gson converter the API client registers. Keys missing from the body leave null, false or 0.0.
 */
public class PassCardResponse {
    private MemberStatus memberStatus;
    private Style style;
    /**
     * The getter returns this same list, not a copy, and it is null when the body has no cards
     * key.
     */
    private List<Card> cards;

    public MemberStatus getMemberStatus() { return memberStatus; }
    public Style getStyle() { return style; }
    public List<Card> getCards() { return cards; }

    /**
     * Two independent flags that can both be true; nothing here ranks them.
     */
    public static class MemberStatus {
        private boolean suspended;
        private boolean onLeave;

        public boolean getSuspended() { return suspended; }
        public boolean getOnLeave() { return onLeave; }
    }

    /** Card face style; cardStyle is "" or a CardModels.EntryRecord.CardStyle name, colours "#RRGGBB". */
    public static class Style {
        private String cardStyle;
        /**
         * Null when the body has no backgroundImage object, so check it before reading its url.
         */
        private Image backgroundImage;
        private String titleColor;
        private String subtitleColor;
        private String contentColor;
        private String backgroundColor;
        private String labelColor;
        private String borderColor;

        public String getCardStyle() { return cardStyle; }
        public Image getBackgroundImage() { return backgroundImage; }
        public String getTitleColor() { return titleColor; }
        public String getSubtitleColor() { return subtitleColor; }
        public String getContentColor() { return contentColor; }
        public String getBackgroundColor() { return backgroundColor; }
        public String getLabelColor() { return labelColor; }
        public String getBorderColor() { return borderColor; }
    }

    public static class Image {
        private String url;

        public String getUrl() { return url; }
    }

    /** One pass card; type is unlimited, count or time; dates "yyyy-MM-dd HH:mm:ss". */
    public static class Card {
        /**
         * A plain string: the kinds named above are not enforced, and any value sent is kept.
         */
        private String type;
        private String name;
        private String cardId;
        private String description;
        private String expireDate;
        private String startDate;
        private String endDate;
        /**
         * These ids are separate keys from cardId, and nothing here ties either one to type.
         */
        private String countCardId;
        private String timeCardId;
        private String unit;
        private String status;
        private String purchaseDate;
        private List<String> courseNames;
        /**
         * Each amount is read on its own. Nothing checks that remainAmount equals totalAmount
         * minus usedAmount; values of 10, 3 and 6 would be kept as sent.
         */
        private double totalAmount;
        private double usedAmount;
        private double remainAmount;

        public String getType() { return type; }
        public String getName() { return name; }
        public String getCardId() { return cardId; }
        public String getDescription() { return description; }
        public String getExpireDate() { return expireDate; }
        public String getStartDate() { return startDate; }
        public String getEndDate() { return endDate; }
        public String getCountCardId() { return countCardId; }
        public String getTimeCardId() { return timeCardId; }
        public String getUnit() { return unit; }
        public String getStatus() { return status; }
        public String getPurchaseDate() { return purchaseDate; }
        public List<String> getCourseNames() { return courseNames; }
        public double getTotalAmount() { return totalAmount; }
        public double getUsedAmount() { return usedAmount; }
        public double getRemainAmount() { return remainAmount; }
    }
}
