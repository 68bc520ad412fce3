/*
 * Holds the pass-card data that card lists bind, plus two member-status flags kept as statics. The
 * flags are set through setSuspended and setOnLeave and shared by every record. EntryRecord is a
 * mutable bean filled through its setters; most text fields start as "" so their getters return
 * text even when never set. isActivated and isValidNow turn startDate and endDate into Date values
 * through parse, which accepts a few fixed patterns and returns null for anything else; each check
 * treats a null bound as open.
 */
package app.passcard2;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// The pass-card record the card adapters show (filled by HomeFragment.applyPassCardData) and the member-status flags.
public class CardModels {

    /** Member status pushed by HomeFragment; PassCardAdapter3 reads them while binding. */
    static boolean suspended;
    /**
     * Static, so one value covers every EntryRecord at once rather than each card.
     */
    static boolean onLeave;

    public static void setSuspended(boolean b) {
        suspended = b;
    }

    public static void setOnLeave(boolean b) {
        onLeave = b;
    }

    /**
     * kind and backgroundImage start as null; every other String field starts as "", and cardStyle
     * starts as C.
     */
    public static class EntryRecord {

        /** Lower case: name() is compared with "unlimited"/"time"/"course" and stored as passcard_type. */
        public enum Kind { unlimited, count, time, course }

        /** valueOf(the server's style name). */
        public enum CardStyle { A, B, C, COURSE }

        private Kind kind;
        /**
         * C is what getCardStyle returns until setCardStyle is called.
         */
        private CardStyle cardStyle = CardStyle.C;
        private String cardId = "";
        private String timeCardId = "";
        private String countCardId = "";
        private String name = "";
        private String description = "";
        private double totalAmount;
        private double usedAmount;
        private double remainAmount;
        private String startDate = "";
        private String endDate = "";
        private String purchaseDate = "";
        private String startDateText = "";
        private String startMonthDay = "";
        private String status = "";
        private String unit = "";
        private String usageText = "";
        /**
         * No default, so getImageUrl returns null until setBackgroundImage is called, unlike the
         * other text getters.
         */
        private String backgroundImage;
        private int titleColor;
        private int subtitleColor;
        private int contentColor;
        private int backgroundColor;
        private int labelColor;
        private int borderColor;
        // Nothing sets these (the API does not send them): they keep these defaults.
        private int tagBackgroundColor;
        private String deduction = "";
        private int deductionColor;
        private double inactiveAmount;
        private String statusText = "";
        private String statusHtml = "";
        private boolean paymentBuffer;
        private String activationType = "";
        private String activationDate = "";
        private int failedPayments;

        public void setKind(Kind kind) { this.kind = kind; }
        public void setCardStyle(CardStyle cardStyle) { this.cardStyle = cardStyle; }
        public void setCardId(String cardId) { this.cardId = cardId; }
        public void setTimeCardId(String timeCardId) { this.timeCardId = timeCardId; }
        public void setCountCardId(String countCardId) { this.countCardId = countCardId; }
        public void setName(String name) { this.name = name; }
        public void setDescription(String description) { this.description = description; }
        public void setTotalAmount(double totalAmount) { this.totalAmount = totalAmount; }
        public void setUsedAmount(double usedAmount) { this.usedAmount = usedAmount; }
        public void setRemainAmount(double remainAmount) { this.remainAmount = remainAmount; }
        public void setStartDate(String startDate) { this.startDate = startDate; }
        public void setEndDate(String endDate) { this.endDate = endDate; }
        public void setPurchaseDate(String purchaseDate) { this.purchaseDate = purchaseDate; }
        public void setStartDateText(String startDateText) { this.startDateText = startDateText; }
        public void setStartMonthDay(String startMonthDay) { this.startMonthDay = startMonthDay; }
        public void setUnit(String unit) { this.unit = unit; }
        public void setUsageText(String usageText) { this.usageText = usageText; }
        public void setBackgroundImage(String backgroundImage) { this.backgroundImage = backgroundImage; }
        public void setTitleColor(int titleColor) { this.titleColor = titleColor; }
        public void setSubtitleColor(int subtitleColor) { this.subtitleColor = subtitleColor; }
        public void setContentColor(int contentColor) { this.contentColor = contentColor; }
        public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
        public void setLabelColor(int labelColor) { this.labelColor = labelColor; }
        public void setBorderColor(int borderColor) { this.borderColor = borderColor; }

        /** A null status keeps the previous value, so the adapters' equals calls never run on null. */
        public void setStatus(String status) {
            if (status != null) {
                this.status = status;
            }
        }

        /**
         * Returns null until setKind has been called.
         */
        public Kind getType() { return kind; }
        public CardStyle getCardStyle() { return cardStyle; }
        public String getId() { return cardId; }
        public String getTimeCardId() { return timeCardId; }
        public String getName() { return name; }
        public double getRemainAmount() { return remainAmount; }
        public String getStartDate() { return startDate; }
        public String getStatus() { return status; }
        public int getTitleColor() { return titleColor; }
        public int getContentColor() { return contentColor; }
        public int getBackgroundColor() { return backgroundColor; }
        /** The card style's background image. */
        public String getImageUrl() { return backgroundImage; }
        /** The big text of an unlimited card (the card's unit). */
        public String getUnlimitedText() { return unit; }
        /** The small text: expiry date or the course names. */
        public String getSubTitle() { return usageText; }
        public int getTagTextColor() { return labelColor; }
        public int getTagBackgroundColor() { return tagBackgroundColor; }
        public String getDeduction() { return deduction; }
        public int getDeductionColor() { return deductionColor; }
        public double getInactiveAmount() { return inactiveAmount; }
        public String getStatusText() { return statusText; }
        public String getStatusHtml() { return statusHtml; }
        public boolean hasPaymentBuffer() { return paymentBuffer; }
        public String getActivationType() { return activationType; }
        public String getActivationDate() { return activationDate; }
        public int getFailedPayments() { return failedPayments; }
        /**
         * Returns true whatever the record holds.
         */
        public boolean isTicketEnabled() { return true; }

        /** Started: the start date is set and not after now. */
        public boolean isActivated() {
            // Because the test is !after, a start equal to the current instant counts as started;
            // an empty or unreadable startDate gives false.
            Date start = parse(startDate);
            return start != null && !start.after(new Date());
        }

        /** Now lies within [startDate, endDate]; an empty or unreadable bound is open. */
        public boolean isValidNow() {
            Date now = new Date();
            Date start = parse(startDate);
            Date end = parse(endDate);
            // A trimmed date-only text is exactly 10 characters, in either the '-' or the '/'
            // form, so only it gets extended; any text with a time is longer and keeps its own
            // time. Adding a day minus 1 ms moves a date-only end from 00:00:00.000 to
            // 23:59:59.999 of that day.
            if (end != null && endDate.trim().length() <= 10) {
                end = new Date(end.getTime() + 24L * 60 * 60 * 1000 - 1); // a bare date lasts the whole day
            }
            // Both bounds are inclusive. A null start or end passes its side, so a record with
            // neither date is valid at any time.
            return (start == null || !start.after(now)) && (end == null || !end.before(now));
        }

        /** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or the same with '/'; anything else is null. */
        private static Date parse(String s) {
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            // Mapping '/' to '-' lets the one pattern list cover both separators.
            String text = s.trim().replace('/', '-');
            // The order matters. SimpleDateFormat.parse(String) need not consume the whole text,
            // so "yyyy-MM-dd" tried first would accept a text with a time and drop that time. A
            // text without seconds fails the first pattern and is caught by the second.
            String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
            for (String pattern : patterns) {
                try {
                    // A new formatter on each attempt means no instance is shared;
                    // SimpleDateFormat is not thread-safe.
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                    // With leniency off, out-of-range fields such as month 13 fail instead of
                    // rolling over into the next year.
                    format.setLenient(false);
                    return format.parse(text);
                } catch (ParseException e) {
                    // next pattern
                }
            }
            // Reached when no pattern matched. isValidNow treats the result as an open bound, and
            // isActivated treats it as not started.
            return null;
        }
    }
}
