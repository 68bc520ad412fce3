package app.home;

import static org.junit.Assert.assertNotNull;

import com.huafu.doraemon.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before
    public void setUp() throws Exception {
        Stand.reset();
    }

    @Test
    public void starts() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("home"));
        System.out.println(Stand.call("GET", "stub/state").substring(0, 300));
    }
}
