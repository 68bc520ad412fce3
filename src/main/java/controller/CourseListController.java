package controller;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.huafu.doraemon.view.rebound.ReboundScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.config.AppConfig;

// The course tab's date strip: a hidden "EMPTY" tab, then one tab per day from today for 7 days
// (tag "yyyy/MM/dd"), kept in step with the date pager (page i = tab i + 1). Days holding one of
// the member's own courses are marked with a dot.
public class CourseListController {

    public static final int DAYS = 7;
    private static final String MARK = "\n\u25CF";

    private final Context context;
    private final ReboundScrollView scroller;
    private final FragmentTabHost tabHost;
    private final ViewPager pager;
    private final List<String> days = new ArrayList<>();   // "yyyy/MM/dd", today first
    private final List<TextView> indicators = new ArrayList<>();  // tab i's indicator
    private boolean loginRequired;

    public CourseListController(Context context, ReboundScrollView scroller, FragmentTabHost tabHost, ViewPager pager) {
        this.context = context;
        this.scroller = scroller;
        this.tabHost = tabHost;
        this.pager = pager;
    }

    /** When true, the pages stay empty without a login token. */
    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    /** Adds the tabs (the hidden EMPTY tab stays selected, so nothing loads) and links tabs and pages. */
    public void setup() {
        days.clear();
        indicators.clear();
        Calendar day = Calendar.getInstance();
        SimpleDateFormat tag = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        SimpleDateFormat label = new SimpleDateFormat("EEE\nMM/dd", Locale.getDefault());
        addTab("EMPTY", "").setVisibility(View.GONE);
        for (int i = 0; i < DAYS; i++) {
            days.add(tag.format(day.getTime()));
            addTab(days.get(i), label.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position + 1);
            }
        });
        // When the pages arrive (or change), show the page of the selected date.
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (tabHost.getCurrentTab() > 0) pager.setCurrentItem(tabHost.getCurrentTab() - 1, false);
                }
            });
        }
    }

    private TextView addTab(String tag, String text) {
        TextView indicator = new TextView(context);
        indicator.setText(text);
        indicator.setGravity(Gravity.CENTER);
        indicator.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (64 * context.getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT));
        final int index = indicators.size();
        indicators.add(indicator);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), Fragment.class, null);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        return indicator;
    }

    private void showTab(int index) {
        if (tabHost.getCurrentTab() != index) tabHost.setCurrentTab(index);
        if (scroller != null) scroller.smoothScrollTo(indicators.get(index).getLeft(), 0);
    }

    private void select(int index) {
        showTab(index);
        pager.setCurrentItem(index - 1);
    }

    /** Selects today's tab and the first page. */
    public void selectToday() {
        select(1);
    }

    /** First day shown, "yyyy-MM-dd". */
    public String getStartDate() {
        return days.isEmpty() ? "" : days.get(0).replace("/", "-");
    }

    /** Last day shown, "yyyy-MM-dd". */
    public String getEndDate() {
        return days.isEmpty() ? "" : days.get(days.size() - 1).replace("/", "-");
    }

    /** Marks the tabs of these dates ("yyyy/MM/dd" or "yyyy-MM-dd", time part ignored); others lose the mark. */
    public void setScheduleDates(List<String> dates) {
        List<String> marked = new ArrayList<>();
        if (dates != null) {
            for (String date : dates) {
                if (date != null && date.length() >= 10) marked.add(date.substring(0, 10).replace("-", "/"));
            }
        }
        for (int i = 0; i < days.size(); i++) {
            TextView indicator = indicators.get(i + 1);
            String text = indicator.getText().toString().replace(MARK, "");
            indicator.setText(marked.contains(days.get(i)) ? text + MARK : text);
        }
    }

    /** The pager's dates, "yyyy-MM-dd" (the course cache keys); empty when a login is required but missing. */
    public List<String> getPageDates() {
        List<String> dates = new ArrayList<>();
        if (loginRequired && TextUtils.isEmpty(AppConfig.loginToken)) return dates;
        for (String day : days) dates.add(day.replace("/", "-"));
        return dates;
    }
}
