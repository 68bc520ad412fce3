package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.home.HomeFragment;
import network.ApiClient;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/** Test helper: runs the backend stand-in (stubs/) in this JVM, resets it, and waits for the app's answers. */
public final class Stand {
    private static String base;
    private static final Map<Field, Object> CONFIG = new HashMap<>();

    private Stand() {
    }

    /** Starts the stand-in once, points the app at it, and resets its state and the app's static settings (AppConfig, HomeFragment). */
    public static synchronized void reset() throws Exception {
        if (base == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("stub.seed", "stubs/seed.json");
            Class.forName("StubServer").getMethod("main", String[].class)
                    .invoke(null, (Object) new String[] {String.valueOf(port)});
            base = "http://127.0.0.1:" + port + "/";
            System.setProperty("api.base.url", base);
            for (Class<?> c : new Class<?>[] {AppConfig.class, HomeFragment.class}) {
                for (Field f : c.getDeclaredFields()) {
                    Class<?> t = f.getType();
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && (t.isPrimitive() || t == String.class || t == ArrayList.class)) {
                        f.setAccessible(true);
                        CONFIG.put(f, f.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : CONFIG.entrySet()) {
            Object first = e.getValue();
            e.getKey().set(null, first instanceof ArrayList ? new ArrayList<>() : first);
        }
        call("POST", "stub/reset");
    }

    /** Puts the interceptor before the app's calls; they keep it until ApiClient.retrofit is set to null. */
    public static void intercept(Interceptor interceptor) {
        ApiClient.init();
        ApiClient.retrofit = ApiClient.retrofit.newBuilder().client(((OkHttpClient) ApiClient.retrofit.callFactory())
                .newBuilder().addInterceptor(interceptor).build()).build();
    }

    /** Sets the home layout the stand-in's company theme serves (themeId), as a site on another layout would have. */
    public static void themeId(int id) {
        try {
            Field seed = Class.forName("StubServer").getDeclaredField("s");
            seed.setAccessible(true);
            Object s = seed.get(null);
            Field company = s.getClass().getDeclaredField("company");
            company.setAccessible(true);
            Object c = company.get(s);
            Field themeId = c.getClass().getDeclaredField("themeId");
            themeId.setAccessible(true);
            themeId.setInt(c, id);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pins the stand-in's clock ("yyyy-MM-dd HH:mm"), or unpins it with null. */
    public static void clock(String now) throws Exception {
        call("POST", "stub/clock" + (now == null ? "" : "?now=" + now.replace(" ", "%20")));
    }

    public static JsonObject state() throws Exception {
        return JsonParser.parseString(call("GET", "stub/state")).getAsJsonObject();
    }

    public static String call(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (!"GET".equals(method)) {
            c.setDoOutput(true);
            c.getOutputStream().close();
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive on it), at most 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like await, with the main looper's clock moving 50 ms a pass, so delayed posts come due. */
    public static void ticking(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Lets the app's pending HTTP calls finish: the main looper is run for a while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
