/*
 * Pages through dates, one fragment per date string. update replaces the date list and notifies
 * the pager. getItem creates a DatePage whose only argument is its date, and each page asks its
 * parent CourseAllFragment for that date's courses when its view is built. Because getItemPosition
 * always answers POSITION_NONE, every update drops and recreates the pages, so they read fresh
 * data from the parent.
 */
package util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.home.CourseAllFragment;
import model.CourseSchedule;

// The course tab's date pages: one page per date ("yyyy-MM-dd") listing that date's loaded courses.
public class CourseDatePagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> dates = new ArrayList<>();

    public CourseDatePagerAdapter(FragmentManager fm) {
        // Only the visible page reaches the resumed state; its neighbours stay merely started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void update(List<String> dates) {
        this.dates.clear();
        // A null list empties the pager instead of throwing.
        if (dates != null) this.dates.addAll(dates);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The date goes in the arguments rather than a field, so a page the framework recreates
        // still knows its date.
        Bundle args = new Bundle();
        args.putString(DatePage.DATE, dates.get(position));
        DatePage page = new DatePage();
        page.setArguments(args);
        return page;
    }

    /** Rebuilds every page on update, so new courses show. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /** One date's courses ("HH:mm  name" rows) from the parent CourseAllFragment's cache. */
    public static class DatePage extends Fragment {
        static final String DATE = "date";

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout list = new LinearLayout(getContext());
            list.setOrientation(LinearLayout.VERTICAL);
            Fragment parent = getParentFragment();
            // Outside a CourseAllFragment, or without arguments, the page is an empty scroll view.
            if (parent instanceof CourseAllFragment && getArguments() != null) {
                // 12 dp converted to pixels; e.g. a density of 2.0 gives 24 px of padding on each
                // side.
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                for (CourseSchedule.CourseSlot slot
                        : ((CourseAllFragment) parent).getCoursesForDate(getArguments().getString(DATE))) {
                    TextView row = new TextView(getContext());
                    row.setPadding(pad, pad, pad, pad);
                    row.setText(slot.getTime() + "  " + slot.getName());
                    list.addView(row);
                }
            }
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(list);
            return scroll;
        }
    }
}
