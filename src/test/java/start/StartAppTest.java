/*
 * Starts the local stub server through Stand, stores the demo member's session and launches
 * MainActivity against the server. It waits until the bookings, banner and promote lists reach
 * their seeded counts, then draws the whole window into target/start/home.png and writes its
 * visible texts to home.txt. Finally it checks the seeded texts and the total count. Stand.reset
 * must run before the activity starts, so the server is up and the static settings are restored
 * first.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.bookfast.R;
import com.huafu.doraemon.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.util.PrefsHelper;
import testsupport.Stand;

/**
 * The start command (README "Start"): runs the backend stand-in and MainActivity against it, with the seed's demo
 * member signed in, waits until the home tab is filled, and leaves target/start/home.png and home.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startShowsTheHomeTabFilledFromTheSeed() throws Exception {
        Stand.reset();
        // the demo member's stored session (AppConfig's defaults are that member's ids)
        PrefsHelper.put(org.robolectric.RuntimeEnvironment.getApplication(), "sessionId", AppConfig.accessToken, "string");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the looper clock forward, so posts delayed by up to 500 ms run before the wait
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the -1 reload's second half
        RecyclerView bookings = activity.findViewById(R.id.recycler_recent);
        RecyclerView banners = activity.findViewById(R.id.recycler_banner);
        RecyclerView promotes = activity.findViewById(R.id.recycler_promote_info);
        // Polls the main looper for up to 10 s until exactly 3 bookings, 2 banners and 4 promotes
        // are present.
        Stand.await(() -> count(bookings) == 3 && count(banners) == 2 && count(promotes) == 4);
        // Runs the looper for 1.5 s more, so the answers to other pending calls land before the
        // capture.
        Stand.settle();

        View root = activity.getWindow().getDecorView();
        // Measures exactly at the window's size, which at w411dp and xhdpi is 822 px wide, so the
        // drawing matches the final layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        // Paths are relative to the working directory, and mkdirs returns false without error when
        // the folder already exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // Writes one collected text per line in UTF-8, replacing any earlier file.
        Files.write(new File(dir, "home.txt").toPath(), texts, StandardCharsets.UTF_8);

        // filled from the seed: bookings, the demo store's population, menus, promotes
        assertTrue(texts.toString(), texts.containsAll(List.of("自由重訓", "飛輪有氧", "Demo 總店", "課程介紹", "LINE 好友", "晨間瑜珈", "Amy")));
        assertEquals("5", ((TextView) activity.findViewById(R.id.txtCountTotal)).getText().toString());
    }

    private static int count(RecyclerView view) {
        // Gives 0 while no adapter is set, so await can poll before the home tab has built its
        // lists.
        return view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    /** The texts of the visible TextViews, in screen order. */
    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are read.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
