// Response of getCourseScheduleByDate_userInfo: the member's booked courses in a date range.
package model;

import java.util.List;

public class UserSchedule {
    private List<UserCourse> courses;

    public List<UserCourse> getCourses() { return courses; }

    public static class UserCourse {
        private String date;

        public String getDate() { return date; }
    }
}
