// Response of CheckStoreNotice: the main store's admission notice.
package notice;

public class StoreNotice {
    private boolean admissionNoticeEnabled;
    private String title;
    private String content;

    public boolean isAdmissionNoticeEnabled() { return admissionNoticeEnabled; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
}
