// A course booking item (course access list, COURSE pass card, beaconList); Gson-filled from getCourseAccessList.
package app.banner;

import java.util.List;

/**
 * Gson fills the fields by matching JSON keys to field names. Renaming a field leaves it null
 * without any error.
 */
public class BannerItem {
    /**
     * Dates and times stay as the strings the server sent. Nothing here parses or checks their
     * format, so comparing or ordering them is left to callers.
     */
    private String date;
    private String startTime;
    private String endTime;
    private String checkInStartTime;
    private String checkInEndTime;
    private String courseName;
    private String courseId;
    private String bookingId;
    private String coachName;
    private String roomName;
    /**
     * address and teachers have getters but no setters, so only deserialization fills them.
     */
    private String address;
    /**
     * teachers is null, not an empty list, when the key is absent. Callers must check before
     * iterating.
     */
    private List<String> teachers;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }

    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }

    public String getCheckInStartTime() { return checkInStartTime; }
    public void setCheckInStartTime(String checkInStartTime) { this.checkInStartTime = checkInStartTime; }

    public String getCheckInEndTime() { return checkInEndTime; }
    public void setCheckInEndTime(String checkInEndTime) { this.checkInEndTime = checkInEndTime; }

    public String getCourseName() { return courseName; }
    public void setCourseName(String courseName) { this.courseName = courseName; }

    public String getCourseId() { return courseId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }

    public String getBookingId() { return bookingId; }
    public void setBookingId(String bookingId) { this.bookingId = bookingId; }

    public String getCoachName() { return coachName; }
    public void setCoachName(String coachName) { this.coachName = coachName; }

    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }

    public String getAddress() { return address; }

    public List<String> getTeachers() { return teachers; }
}
