// Holder of the Retrofit client for the push (FCM) send; here it reaches the stand-in at <api base>/fcm/.
package network;

import android.util.Log;

import retrofit2.Retrofit;

public class FcmApiClient {
    private static final String TAG = "FcmApiClient";

    public static Retrofit retrofit;

    public static synchronized void init() {
        String baseUrl = ApiClient.baseUrl() + "fcm/";
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = ApiClient.build(baseUrl, false);
        }
    }

    public static void logRequest(String screen, String api) {
        Log.d(TAG, "[" + screen + "] Request " + api);
    }

    public static void logResponse(String screen, String kind, String api, String url, String httpCode, String body) {
        Log.d(TAG, "[" + screen + "] " + kind + " " + api + " " + url + " " + httpCode + " " + body);
    }
}
