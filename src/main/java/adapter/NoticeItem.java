package adapter;

import data.BaseSetting;

// One notice from the base settings, kept as given.
public class NoticeItem {

    private final BaseSetting.Notice notice;

    public NoticeItem(BaseSetting.Notice notice) {
        this.notice = notice;
    }

    public BaseSetting.Notice getNotice() {
        return notice;
    }
}
