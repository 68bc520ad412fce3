// Response of CheckCoverRemind: whether to remind the member (card ending soon or overdrawn).
package cover;

public class CoverRemindResponse {
    private boolean remind;
    private String title;
    private String content;

    public boolean isRemind() { return remind; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
}
