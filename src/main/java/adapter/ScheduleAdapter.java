/*
 * Has no adapter behaviour. It only holds the nested ScheduleItem, a plain holder for a booking's
 * order id, course, coach and start time.
 */
package adapter;

// Holds ScheduleItem, one of today's bookings (PendingOrdersDialog lists them).
public class ScheduleAdapter {

    /** One of today's bookings. */
    public static class ScheduleItem {
        /**
         * All fields start null and are filled only through the setters.
         */
        private String orderId, courseName, coachName, startTime;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setCoachName(String coachName) {
            this.coachName = coachName;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }
}
