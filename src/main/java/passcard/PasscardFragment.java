/*
 * Shows the pass cards in a RecyclerView whose adapter is built from HomeFragment's static card
 * and beacon lists. The static field shown points at the instance whose view exists, so the
 * main-thread handler can reach it from anywhere. A message with what -1 hands the current lists
 * to the adapter again. onDestroyView clears the reference only if it still points at this
 * instance, so an older view cannot unset a newer one.
 */
package passcard;

// The pass-card page: the member's cards (HomeFragment.cardList) in PassCardAdapter3; the static handler's -1 reloads it.

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.HomeFragment;
import app.passcard2.PassCardAdapter3;

public class PasscardFragment extends Fragment {

    private static PasscardFragment shown;
    private PassCardAdapter3 adapter;

    /** Never null; -1 reloads the page when it is shown. */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1 && shown != null) {
                shown.reload();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recycler = new RecyclerView(requireContext());
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new PassCardAdapter3(requireActivity(), getChildFragmentManager(),
                HomeFragment.cardList, HomeFragment.beaconList);
        recycler.setAdapter(adapter);
        shown = this;
        return recycler;
    }

    @Override
    public void onDestroyView() {
        if (shown == this) {
            shown = null;
        }
        adapter = null;
        super.onDestroyView();
    }

    private void reload() {
        if (adapter != null) {
            // The static lists are read at call time, so it picks up the lists HomeFragment holds
            // now.
            adapter.updateData(HomeFragment.cardList, HomeFragment.beaconList);
        }
    }
}
