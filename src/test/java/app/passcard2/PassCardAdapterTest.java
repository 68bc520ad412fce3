/*
 * Binds the scanner, QR-list and pass-card-page adapters to real RecyclerViews under Robolectric
 * and checks that all three render the same card face. Each test builds EntryRecord cards with
 * card(), wraps them in an adapter through one of the three factory helpers, attaches it with
 * show() and reads a laid-out row with item(). Courses go into the shared courses list before the
 * adapters are built, so every adapter sees them. Two tests first bind a holder to one card and
 * then rebind it to another, to check that nothing from the first binding remains.
 */
package app.passcard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.bookfast.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.banner.BannerItem;
import app.passcard2.CardModels.EntryRecord;

/** The three card adapters bound as the screens bind them: scanner (PassCardAdapter), QR list (PassCardAdapter2), pass-card page (PassCardAdapter3). */
@RunWith(RobolectricTestRunner.class)
public class PassCardAdapterTest {
    /**
     * Built fresh for each test in setUp, so every test attaches its RecyclerViews to a new
     * window.
     */
    private FragmentActivity activity;
    /**
     * Passed by reference to every adapter, so courses added at the start of a test reach all
     * three adapters.
     */
    private final List<BannerItem> courses = new ArrayList<>();

    @Before
    public void setUp() {
        // Calling setup() takes the activity through its lifecycle, so setContentView in show()
        // gives a window that lays out.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Fresco keeps global state for the whole JVM, so it is initialized only by the first test
        // that reaches this line.
        if (!Fresco.hasBeenInitialized()) {
            // Native code is disabled and the Java transcoder is chosen, so the pipeline runs on
            // the plain JVM without native libraries.
            Fresco.initialize(activity, ImagePipelineConfig.newBuilder(activity)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .experiment().setNativeCodeDisabled(true).build());
        }
    }

    /**
     * Every card gets the name "card", so tests tell faces apart by kind, style and the fields
     * they set.
     */
    private static EntryRecord card(EntryRecord.Kind kind, EntryRecord.CardStyle style) {
        EntryRecord card = new EntryRecord();
        card.setKind(kind);
        card.setCardStyle(style);
        card.setName("card");
        return card;
    }

    private PassCardAdapter scannerAdapter(EntryRecord... cards) {
        // onCardSelected is overridden with an empty body, so selection does nothing here.
        PassCardAdapter adapter = new PassCardAdapter(activity, activity.getSupportFragmentManager()) {
            @Override
            public void onCardSelected(EntryRecord item, int position) {
            }
        };
        // The scanner adapter gets its data through updateData, the same call the rebind test uses
        // later.
        adapter.updateData(Arrays.asList(cards), courses);
        return adapter;
    }

    private PassCardAdapter2 listAdapter(EntryRecord... cards) {
        return new PassCardAdapter2(activity, activity.getSupportFragmentManager(), Arrays.asList(cards), courses) {
            @Override
            public void onCardSelected(EntryRecord item, int position) {
            }
        };
    }

    private PassCardAdapter3 pageAdapter(EntryRecord... cards) {
        // Gets a resizable ArrayList rather than the fixed-size Arrays.asList view that the other
        // two adapters receive.
        return new PassCardAdapter3(activity, activity.getSupportFragmentManager(), new ArrayList<>(Arrays.asList(cards)), courses);
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // Setting it as content attaches the RecyclerView to the window, so it is measured and can
        // create holders.
        activity.setContentView(rv);
        rv.setAdapter(adapter);
        return rv;
    }

    private static View item(RecyclerView rv, int position) {
        // Holders exist only for laid-out rows, so the list scrolls first and then idles the main
        // looper to let the layout pass run.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // If the row was never laid out, findViewHolderForAdapterPosition gives null and this line
        // throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string;
     * contentEquals also matches styled (Spanned) text.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Every course runs 09:00 to 10:00 on the same day; only the name and the check-in window
     * differ.
     */
    private static BannerItem course(String name, String checkInStart, String checkInEnd) {
        BannerItem course = new BannerItem();
        course.setCourseName(name);
        course.setStartTime("2026-01-05 09:00:00");
        course.setEndTime("2026-01-05 10:00:00");
        course.setCheckInStartTime(checkInStart);
        course.setCheckInEndTime(checkInEnd);
        return course;
    }

    @Test
    public void courseWithoutEntryTimesShowsTheCourseTimes() {
        // Yoga has no check-in times at all, and Spin has only a check-in end.
        courses.add(course("Yoga", "", ""));
        courses.add(course("Spin", "", "2026-01-05 09:50:00"));
        EntryRecord courseCard = card(EntryRecord.Kind.course, EntryRecord.CardStyle.COURSE);
        // The scanner adapter's card is read at position 1, while the list and page adapters have
        // it at position 0.
        View[] faces = {
                item(show(scannerAdapter(courseCard)), 1),
                item(show(listAdapter(courseCard)), 0),
                item(show(pageAdapter(courseCard)), 0)};
        for (View face : faces) {
            assertNotNull(find(face, "09:00 Yoga"));
            // With both check-in times empty, the window falls back to the course's own
            // 09:00–10:00.
            assertNotNull(find(face, activity.getString(R.string.txt_course_entry_time, "09:00", "10:00")));
            // With only the end given, the start falls back to the course start, which gives
            // 09:00–09:50.
            assertNotNull(find(face, activity.getString(R.string.txt_course_entry_time, "09:00", "09:50")));
        }
    }

    /**
     * The mdpi qualifier fixes the density at 1, so a dp value passes into pixels unscaled.
     */
    @Test
    @Config(qualifiers = "mdpi")
    public void unlimitedCardTextHasASizeAtDensityOne() {
        EntryRecord unlimited = card(EntryRecord.Kind.unlimited, EntryRecord.CardStyle.A);
        unlimited.setUnit("Gold");
        unlimited.setUsageText("2026/12/31");
        View[] faces = {
                item(show(scannerAdapter(unlimited)), 1),
                item(show(listAdapter(unlimited)), 0),
                item(show(pageAdapter(unlimited)), 0)};
        for (View face : faces) {
            Spanned text = (Spanned) ((TextView) face.findViewById(R.id.item_content)).getText();
            // The face joins the unit and the usage text with " / ".
            assertEquals("Gold / 2026/12/31", text.toString());
            for (AbsoluteSizeSpan span : text.getSpans(0, text.length(), AbsoluteSizeSpan.class)) {
                // No size span may end up at zero pixels at this density.
                assertTrue(span.getSize() > 0);
            }
        }
    }

    @Test
    public void holderReboundFromNoticeOnlyToNoticeAndHintShowsTheHint() {
        // A negative remaining amount gives a status notice but no hint; the failed card that
        // replaces it has both.
        EntryRecord negative = card(EntryRecord.Kind.time, EntryRecord.CardStyle.C);
        negative.setRemainAmount(-15);
        EntryRecord failed = card(EntryRecord.Kind.time, EntryRecord.CardStyle.C);
        failed.setStatus("fail");
        // Inflated without a parent, only to read the layout's default text size for comparison.
        TextView fresh = LayoutInflater.from(activity).inflate(R.layout.card_ticket_body, null).findViewById(R.id.txt_pass_card_date);

        PassCardAdapter scanner = scannerAdapter(negative);
        RecyclerView scannerList = show(scanner);
        item(scannerList, 1);
        scanner.updateData(Arrays.asList(failed), courses);
        View scannerFace = item(scannerList, 1);

        PassCardAdapter2 list = listAdapter(negative);
        RecyclerView listList = show(list);
        item(listList, 0);
        // The list adapter is refreshed with setData followed by an explicit notifyDataSetChanged,
        // whereas the scanner and page adapters are expected to refresh the row through updateData
        // alone.
        list.setData(Arrays.asList(failed), courses);
        list.notifyDataSetChanged();
        View listFace = item(listList, 0);

        PassCardAdapter3 page = pageAdapter(negative);
        RecyclerView pageList = show(page);
        item(pageList, 0);
        page.updateData(new ArrayList<>(Arrays.asList(failed)), courses);
        View pageFace = item(pageList, 0);

        for (View face : new View[] {scannerFace, listFace, pageFace}) {
            TextView status = face.findViewById(R.id.txt_pass_card_status);
            TextView hint = face.findViewById(R.id.txt_pass_card_date);
            assertEquals(activity.getString(R.string.passcard_status_notice_fail), status.getText().toString());
            assertEquals(activity.getString(R.string.passcard_status_hint_fail), hint.getText().toString());
            // The hint must be visible again after the holder was first bound to a card that had
            // none.
            assertEquals(View.VISIBLE, hint.getVisibility());
            // Text sizes must match the layout defaults, so no size set by the earlier binding may
            // carry over.
            assertEquals(fresh.getTextSize(), status.getTextSize(), 0.01);
            assertEquals(fresh.getTextSize(), hint.getTextSize(), 0.01);
        }
    }

    @Test
    public void pageHolderReboundToACourseCardOpensNoProgramDialog() {
        EntryRecord waiting = card(EntryRecord.Kind.unlimited, EntryRecord.CardStyle.C);
        waiting.setStatus("waiting");
        PassCardAdapter3 page = pageAdapter(waiting);
        RecyclerView rv = show(page);
        item(rv, 0);
        // Rebinds row 0 from a waiting unlimited card to a course card before the click.
        page.updateData(new ArrayList<>(Arrays.asList(card(EntryRecord.Kind.course, EntryRecord.CardStyle.COURSE))), courses);
        item(rv, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A program dialog under this tag would mean the click acted on the earlier card's
        // binding.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ListAdapter_Ticket_Banner"));
    }
}
