// Response of getUserInfo: the member's profile.
package user;

public class UserInfoResponse {
    private String mobileCarrier;
    private String name;
    private String birthday;
    /**
     * A nested object that stays null unless it is filled, so check getPhoto() before calling
     * getUrl().
     */
    private Photo photo;

    public String getMobileCarrier() { return mobileCarrier; }
    public String getName() { return name; }
    public String getBirthday() { return birthday; }
    public Photo getPhoto() { return photo; }

    public static class Photo {
        private String url;

        public String getUrl() { return url; }
    }
}
