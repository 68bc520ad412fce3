// Holder of the app's Retrofit client for the backend API (base URL from a setting, loopback by default).
package network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Executor;

import app.config.AppConfig;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final String TAG = "ApiClient";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    public static Retrofit retrofit;

    /** Builds the client once per base URL; called before every create, so repeated calls are cheap. */
    public static synchronized void init() {
        String baseUrl = baseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = build(baseUrl, true);
        }
    }

    /** System property api.base.url, else env API_BASE_URL, else the loopback default; always ends in "/". */
    public static String baseUrl() {
        String url = System.getProperty("api.base.url");
        if (TextUtils.isEmpty(url)) {
            url = System.getenv("API_BASE_URL");
        }
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    static Retrofit build(String baseUrl, boolean withToken) {
        OkHttpClient.Builder http = new OkHttpClient.Builder();
        if (withToken) {
            http.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String token = AppConfig.accessToken;
                    if (request.header("Authorization") == null && !TextUtils.isEmpty(token)) {
                        request = request.newBuilder().header("Authorization", token).build();
                    }
                    return chain.proceed(request);
                }
            });
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(http.build())
                .callbackExecutor(new MainThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static void logRequest(String screen, String api) {
        Log.d(TAG, "[" + screen + "] Request " + api);
    }

    public static void logResponse(String screen, String kind, String api, String url, String httpCode, String body) {
        Log.d(TAG, "[" + screen + "] " + kind + " " + api + " " + url + " " + httpCode + " " + body);
    }

    /** Delivers callbacks on the main looper, as Retrofit does on a device. */
    static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    }
}
