// Response of HomeAfterLogin: the signed-in member's home summary and upcoming bookings.
package data;

import java.util.List;

public class HomeInfo {
    private int state;
    private String email;
    private Profile profile;
    private int activeDays;
    private List<Course> courses;

    public int getState() { return state; }
    public String getEmail() { return email; }
    public Profile getProfile() { return profile; }
    public int getActiveDays() { return activeDays; }
    public List<Course> getCourses() { return courses; }

    public static class Profile {
        private String photoUrl;

        public String getPhotoUrl() { return photoUrl; }
    }

    /** One upcoming booking. */
    public static class Course {
        private String type;
        private String orderId;
        private String coachName;
        private String startTime;
        private String courseName;
        private String color;
        private String location;

        public String getType() { return type; }
        public String getOrderId() { return orderId; }
        public String getCoachName() { return coachName; }
        public String getStartTime() { return startTime; }
        public String getCourseName() { return courseName; }
        public String getColor() { return color; }
        public String getLocation() { return location; }
    }
}
