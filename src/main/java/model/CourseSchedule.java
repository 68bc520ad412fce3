// One day of getCourseScheduleByDate: the date and its course slots.
package model;

import java.util.List;

public class CourseSchedule {
    private String date;
    private List<CourseSlot> slots;

    public String getDate() { return date; }
    public List<CourseSlot> getSlots() { return slots; }

    /** One session: time "HH:mm" and course name. */
    public static class CourseSlot {
        private String time;
        private String name;

        public String getTime() { return time; }
        public String getName() { return name; }
    }
}
