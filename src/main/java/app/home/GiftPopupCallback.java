// Callback of GiftPopup: shows the first unread gift in a popup, then marks the gifts read through HomeFragment.readGiftPopup().
package app.home;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import dialog.MessageDialog;
import network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiftPopupCallback implements Callback<Object> {
    private final HomeFragment fragment;
    private final String api;

    public GiftPopupCallback(HomeFragment f, String api) {
        this.fragment = f;
        this.api = api;
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        // The text is built only for the log: a successful body is re-serialized as JSON, an error
        // body is read as raw text, and an IOException while reading leaves it "".
        String text = "";
        try {
            text = response.isSuccessful() ? new Gson().toJson(response.body())
                    : (response.errorBody() != null ? response.errorBody().string() : "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        ApiClient.logResponse("FragmentHome", "Response", api, response.raw().request().url().toString(),
                String.valueOf(response.code()), text);

        // Gson parses an untyped JSON array into a List and a JSON object into a Map, so a body
        // that is not an array ends here without a popup.
        if (!response.isSuccessful() || !(response.body() instanceof List)) {
            return;
        }
        List<?> gifts = (List<?>) response.body();
        if (gifts.isEmpty()) {
            return;
        }
        // The dialog is shown only while the fragment is attached and its state is not yet saved,
        // since showing it after state save would throw; only the first gift is shown.
        if (fragment.isAdded() && !fragment.getChildFragmentManager().isStateSaved()) {
            final MessageDialog dialog = new MessageDialog();
            dialog.setTitleText(field(gifts.get(0), "title"));
            dialog.setMessageText(field(gifts.get(0), "content"));
            dialog.setPositiveText(fragment.getString(android.R.string.ok));
            dialog.setPositiveClickListener(v -> dialog.dismiss());
            dialog.show(fragment.getChildFragmentManager(), "GiftPopup");
        }
        // The gifts are marked read even when the dialog was skipped.
        fragment.readGiftPopup();
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        ApiClient.logResponse("FragmentHome", "Response", api, "", "", t.getMessage());
    }

    /** A text member of one gift object, "" when absent. */
    private static String field(Object gift, String key) {
        // Gift entries that are not JSON objects give "".
        if (gift instanceof Map) {
            Object value = ((Map<?, ?>) gift).get(key);
            return value == null ? "" : String.valueOf(value);
        }
        return "";
    }
}
