package analytics;

/** Events the screens report to Analytics. */
public enum AnalyticsEvent {
    NotificationCenter_Btn,
    CourseMain_GiftBoxBtn,
    CourseMain_BannerAD,
    CourseList_Search,
    CourseList_Today,
    CourseList_DateSelector,
    CourseList_Reload
}
