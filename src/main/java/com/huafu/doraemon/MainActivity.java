/*
 * Runs as one activity hosting a stack of fragment pages. onCreate publishes static handles
 * (appContext, AppHolder.value, current), initializes Fresco once per process, and builds the view
 * tree before super.onCreate. It then adds HomeFragment under tag "home" only on a fresh start.
 * Pages open through showPage, which replaces the container and pushes a back-stack entry.
 * showHomeTab and onBackPressed pop those entries. Methods with no page of their own only retitle
 * through setSection. showLoading/hideLoading toggle an overlay that blocks touches to the page
 * beneath.
 */
package com.huafu.doraemon;

// The start activity: a title bar, one page container, a loading overlay and the navigation row (Home, Courses),
// built in code; HomeFragment is the first page.

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bookfastpos.bookfast.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.util.ArrayList;

import app.banner.BannerItem;
import app.config.AppConfig;
import app.core.AppHolder;
import app.home.CourseAllFragment;
import app.home.HomeFragment;
import app.passcard.PasscardHostFragment;
import app.passcard2.CardModels;
import app.util.PrefsHelper;
import dialog.MessageDialog;
import passcard.PasscardFragment;
import population.PopulationFragment;

public class MainActivity extends FragmentActivity {

    /** The sections of pages this code does not hold; they are only named in the title. */
    public enum Section { MY, INTRODUCTION }

    /** Application context, set first in onCreate (prefs Context for static callers). */
    public static Context appContext;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * destroyed older activity cannot erase a newer one.
     */
    private static MainActivity current;

    public TextView titleView;
    public TextView titleButton;
    public TextView actionButton;
    private LinearLayout titleBar;
    private LinearLayout navigationBar;
    private FrameLayout loadingView;
    /**
     * Generated in buildViews and used by every fragment transaction, so buildViews must run
     * before any page is added or replaced.
     */
    private int containerId;
    /**
     * Mirrors the title text; only setSection changes it after buildViews has shown its first
     * value.
     */
    private String currentSection = "Home";

    /** The live MainActivity, or null (ErrorDialog uses it when given the app context). */
    public static MainActivity getCurrent() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        AppHolder.value = appContext;
        current = this;
        // Fresco is set up once per process; a recreated activity skips this. The config uses
        // buffer memory and the Java transcoder with native code off, so no native image code is
        // loaded.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(appContext, ImagePipelineConfig.newBuilder(appContext)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .experiment().setNativeCodeDisabled(true)
                    .build());
        }
        View root = buildViews(); // before super.onCreate: restored fragments reach titleView in onAttach
        super.onCreate(savedInstanceState);
        setContentView(root);
        // On recreation the fragment manager restores the "home" fragment itself, and adding
        // another would stack a duplicate. showAdmissionNotice looks this fragment up by the same
        // tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(containerId, new HomeFragment(), "home")
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private View buildViews() {
        // Converts 12 dp to pixels; for example, density 2.0 gives 24 px of padding around the
        // bars and controls.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(pad, pad, pad, pad);
        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setText(currentSection);
        titleView.setOnClickListener(v -> onTitleClick());
        titleButton = new TextView(this);
        titleButton.setText("\u2630");
        titleButton.setPadding(pad, 0, pad, 0);
        titleButton.setOnClickListener(v -> onTitleButtonClick());
        actionButton = new TextView(this); // not shown: PasscardListFragment only clears its listener
        // Width 0 with weight 1 gives the title all leftover width, which pushes the menu button
        // to the right edge.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(titleButton);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        // A runtime-generated id, so fragment transactions can target the container without a
        // layout resource.
        containerId = View.generateViewId();
        container.setId(containerId);
        body.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new FrameLayout(this);
        loadingView.setBackgroundColor(Color.argb(64, 0, 0, 0));
        // Alpha 64 of 255 is a black tint of about 25 percent. Being clickable, the overlay
        // consumes taps while visible, so the page under it cannot be used during loading.
        loadingView.setClickable(true);
        loadingView.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView.setVisibility(View.GONE);
        body.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 makes the page area fill all space between the title bar and the
        // navigation row.
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        navigationBar = new LinearLayout(this);
        navigationBar.addView(navigationControl(R.string.nav_home, pad, v -> showHomeTab(false)));
        navigationBar.addView(navigationControl(R.string.nav_courses, pad, v -> {
            // A new CourseAllFragment is pushed only when none tagged "course" is currently added,
            // so repeated taps on Courses do not stack copies.
            Fragment course = getSupportFragmentManager().findFragmentByTag("course");
            if (course == null || !course.isAdded()) {
                showCourseInfo();
            }
        }));
        root.addView(navigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView navigationControl(int textId, int pad, View.OnClickListener listener) {
        TextView control = new TextView(this);
        control.setText(textId);
        control.setGravity(Gravity.CENTER);
        control.setPadding(pad, pad, pad, pad);
        control.setOnClickListener(listener);
        control.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return control;
    }

    /**
     * The single place that changes the title. It logs the name and keeps currentSection in step
     * with the shown text.
     */
    private void setSection(String name) {
        Log.i("MainActivity", "section " + name);
        currentSection = name;
        titleView.setText(name);
    }

    /**
     * Each page replaces the current one and is recorded on the back stack under its tag. Back or
     * showHomeTab later returns to what was shown before.
     */
    private void showPage(Fragment page, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, page, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** MY: 0 member, 1 bookings; INTRODUCTION: 0 teachers, 1 classes, 2 store. */
    public void switchTab(Section section, int index) {
        String[] names = section == Section.MY
                ? new String[]{"Member", "My bookings"}
                : new String[]{"Teachers", "Classes", "Store"};
        // An index outside the list falls back to the enum name. For example, (MY, 1) gives "My
        // bookings", and (INTRODUCTION, 5) gives "INTRODUCTION 5".
        setSection(index >= 0 && index < names.length ? names[index] : section.name() + " " + index);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void setNavigationVisible(boolean visible) {
        // Both bars hide or show together; showHomeTab turns them back on after a page has hidden
        // them.
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        navigationBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void openPassCardPage() {
        showPage(new PasscardFragment(), "passcard");
    }

    public void showPassCards(String dataId, int dataType, ArrayList<CardModels.EntryRecord> cards,
                              ArrayList<BannerItem> banners, boolean fromHome) {
        // With null or no cards, only a toast is shown and no page is pushed.
        if (cards == null || cards.isEmpty()) {
            showNoPassCard();
            return;
        }
        PasscardHostFragment f = new PasscardHostFragment();
        f.setPasscards(cards);
        f.setBanners(banners);
        Bundle b = new Bundle();
        b.putString("DATA_ID", dataId);
        b.putInt("DATA_TYPE", dataType);
        b.putBoolean("HOME_PAGE_PASSCARD", true);
        b.putBoolean("IS_FROM_HOME", fromHome);
        b.putBoolean("DATA_IS_PAST", false);
        // Clamps HomeFragment.pendingCount into 0..size-1. For example, pendingCount 5 with 3
        // cards gives 2, and -1 gives 0.
        b.putInt("PASSCARD_LIST_POSITION", Math.max(0, Math.min(HomeFragment.pendingCount, cards.size() - 1)));
        b.putBoolean("QRControlFragment", AppConfig.usePasscardQRPassive);
        f.setArguments(b);
        showPage(f, "passcards");
    }

    public void showNoPassCard() {
        Toast.makeText(this, R.string.txt_no_passcard, Toast.LENGTH_SHORT).show();
    }

    public void showCourseInfo() {
        showPage(new CourseAllFragment(), "course");
    }

    public void showBookingInfo(String bookingId) {
        setSection("Booking " + (bookingId == null ? "" : bookingId));
    }

    /** The stored store notice; confirm stores this minute's key and goes on with the entry. */
    public void showAdmissionNotice() {
        final MessageDialog d = new MessageDialog();
        // Both texts come from prefs read as type "string"; the dialog shows whatever is stored
        // under these keys.
        d.setTitleText(PrefsHelper.getValue(this, "storeNotice_Title", "string"));
        d.setMessageText(PrefsHelper.getValue(this, "storeNotice_Content", "string"));
        d.setPositiveText(getString(R.string.default_text_confirm));
        d.setNegativeText(getString(R.string.default_text_cancel));
        d.setPositiveClickListener(v -> {
            PrefsHelper.put(this, "EntryNoticeConfirmDate", HomeFragment.getMonthDayMinute(), "string");
            d.dismiss();
            // Found by the tag given in onCreate. If no HomeFragment is attached under "home", the
            // key is still stored and the dialog closes, but nothing else happens.
            Fragment home = getSupportFragmentManager().findFragmentByTag("home");
            if (home instanceof HomeFragment) {
                ((HomeFragment) home).onEntryTapped();
            }
        });
        d.setNegativeClickListener(v -> d.dismiss());
        d.show(getSupportFragmentManager(), "AdmissionNotice");
    }

    /** Back closes the page above home; home stays (the result dialogs call this after a scan). */
    @Override
    public void onBackPressed() {
        // super only runs while a page sits above home. With an empty back stack the press is
        // swallowed, so the activity is not finished from the home page.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        }
    }

    /** Back to the home page; refresh also reloads it. */
    public void showHomeTab(boolean refresh) {
        // Popping with a null name and the inclusive flag clears every back-stack entry and leaves
        // only the fragment added in onCreate.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setNavigationVisible(true);
        setSection("Home");
        // HomeFragment.handler is static and may be null before a HomeFragment has set it; the
        // reload message goes out only when it exists.
        if (refresh && HomeFragment.handler != null) {
            HomeFragment.handler.sendEmptyMessage(-1);
        }
    }

    public void openLink(String url) {
        // Null or empty links are ignored. A link no installed app can open is only logged, not
        // thrown.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w("MainActivity", "no app for " + url);
        }
    }

    public void openSearch() {
        setSection("Search");
        // The message reaches the course page only when its static handler has been set; otherwise
        // only the title changes.
        if (CourseAllFragment.handler != null) {
            CourseAllFragment.handler.sendEmptyMessage(911002);
        }
    }

    public void openEntryInfo() {
        // Pushed onto the back stack like the other pages, so back returns to the previous page.
        showPage(new PopulationFragment(), "population");
    }

    public void openMessageCenter() {
        setSection("Messages");
    }

    public void openGiftBox() {
        setSection("Gift box");
    }

    public void onTitleClick() {
        setSection("Home");
    }

    public void onTitleButtonClick() {
        setSection("Menu");
    }
}
