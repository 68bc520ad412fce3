// Response of getPasscardUsing: the member's open visits (cards in use, with their entry time).
package passcard;

import java.util.List;

public class PasscardUsingResponse {
    private List<TimeCard> cards;

    public List<TimeCard> getCards() { return cards; }

    /** One open visit; entryTime "yyyy/MM/dd HH:mm:ss". */
    public static class TimeCard {
        private String cardId;
        private String type;
        private String storeId;
        private String entryTime;

        public String getEntryTime() { return entryTime; }
    }
}
