/*
 * Works from a static copy of the schedule items and member number, shared by every instance, so
 * setData must run before the dialog is shown. Each row shows the start time and course name. On a
 * pick, the order id and member number go into HomeFragment's static fields before the check-in
 * broadcast is sent.
 */
package pending;

// Today's bookings to check in to: a pick sets HomeFragment's orderId/memberNo and sends its check-in broadcast.

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import adapter.ScheduleAdapter;
import app.home.HomeFragment;

public class PendingOrdersDialog extends PendingDialog {

    private static List<ScheduleAdapter.ScheduleItem> items = new ArrayList<>();
    private static String memberNo = "";

    public static void setData(List<ScheduleAdapter.ScheduleItem> courseItems, String member) {
        // Copies the list so later changes by the caller cannot shift row indexes; null gives no
        // rows. The member string is kept as given, even when null.
        items = courseItems == null ? new ArrayList<>() : new ArrayList<>(courseItems);
        memberNo = member;
    }

    @Override
    protected String getTitleText() {
        return "Check in to today's booking";
    }

    @Override
    protected List<String> getRowTexts() {
        List<String> rows = new ArrayList<>();
        for (ScheduleAdapter.ScheduleItem item : items) {
            rows.add(item.getStartTime() + "  " + item.getCourseName());
        }
        return rows;
    }

    @Override
    protected void onPick(int index) {
        HomeFragment.orderId = items.get(index).getOrderId();
        HomeFragment.memberNo = memberNo;
        Context app = requireContext().getApplicationContext();
        app.sendBroadcast(new Intent(HomeFragment.checkInAction).setPackage(app.getPackageName()));
    }
}
