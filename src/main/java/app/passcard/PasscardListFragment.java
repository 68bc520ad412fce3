/*
 * Shows the passcards in a RecyclerView through PassCardAdapter2 and copies the chosen card into
 * prefs. The host passes the lists to the constructor and the start index through
 * setInitialPosition before the view is created. onAttach fills selectedId from the argument
 * bundle and records the screen brightness. onResume forces full brightness and onPause restores
 * the recorded value. onViewCreated adds the scroll-settle listener, scrolls to the start index,
 * writes that card's prefs when onAttach found no id, and taps the ticket automatically when there
 * is exactly one card. The settled index is also published through
 * AppConfig.selectedPasscardPosition.
 */
package app.passcard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.bookfast.R;
import com.huafu.doraemon.MainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.passcard2.CardModels;
import app.passcard2.PassCardAdapter2;

import app.config.AppConfig;
import app.banner.BannerItem;
import app.util.PrefsHelper;
import app.util.ScreenUtils;

/**
 * Shows the passcards in a list. Whichever card is fully visible when a scroll settles becomes the
 * selection. It is saved to prefs under passcard_type, passcard_id and, for time cards,
 * passcard_remainAmt.
 */
public class PasscardListFragment extends Fragment {

    /**
     * Starts at 0, so if the first settle lands on index 0 it counts as no change, and no prefs
     * are written for it.
     */
    private int lastPosition;
    private int savedBrightness;
    private ArrayList<CardModels.EntryRecord> passcards;
    private String selectedId;
    private int pos = 0;
    private ArrayList<BannerItem> cardItems;
    private boolean fromHome;


    public PasscardListFragment(ArrayList<CardModels.EntryRecord> courseCardList, ArrayList<BannerItem> cardItems) {
        this.passcards = courseCardList;
        this.cardItems = cardItems;


    }

    /**
     * Scrolls to the index from setInitialPosition, not necessarily index 0.
     */
    private void scrollToFirst(RecyclerView rv) {
        rv.smoothScrollToPosition(pos);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPause reapplies the value read in onAttach, undoing this 255.
        ScreenUtils.apply(getActivity(), 255);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qr_bitmap, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty onCardSelected means tapping a card changes nothing here; only scroll settles
        // change the selection.
        PassCardAdapter2 passCardAdapter = new PassCardAdapter2(getContext(),getChildFragmentManager(), this.passcards, this.cardItems) {
            @Override
            public void onCardSelected(CardModels.EntryRecord courseCard, int position) {

            }

        };

        RecyclerView recyclerView = view.findViewById(R.id.recycler_card_banner);
        recyclerView.setAdapter(passCardAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // The card fully in view (the snapped one); its neighbours only peek in.
                    int lastVisible = layoutManager.findFirstCompletelyVisibleItemPosition();

                    // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully
                    // visible. That value passes the size check, so AppConfig gets -1, and the
                    // inner check then skips the prefs writes.
                    if (lastPosition != lastVisible && lastVisible < passcards.size()) {
                        AppConfig.selectedPasscardPosition = lastVisible;
                        if (lastVisible != -1) {
                            // For a type other than unlimited or time, selectedId keeps its
                            // previous value but is still written under passcard_id along with the
                            // new type.
                            if (passcards.get(lastVisible).getType().toString().equals("unlimited")) {

                                selectedId = passcards.get(lastVisible).getId();
                            } else if (passcards.get(lastVisible).getType().toString().equals("time")) {
                                selectedId = passcards.get(lastVisible).getTimeCardId();
                                // 小数点以下の桁数を指定
                                DecimalFormat formatter = new DecimalFormat("#.#");

                                double amount = passcards.get(lastVisible).getRemainAmount();
                                String formattedAmount = formatter.format(amount);
                                PrefsHelper
                                        .put(getContext(), "passcard_remainAmt", formattedAmount, "string");
                            }
                            PrefsHelper
                                    .put(getContext(), "passcard_type", passcards.get(lastVisible).getType().toString(), "string");
                            PrefsHelper
                                    .put(getContext(), "passcard_id", selectedId, "string");
                        }
                    }
                    // Updated on every settle, even when unchanged or -1, so the saved scroll
                    // position always matches the last settle.
                    lastPosition = lastVisible;
                    PrefsHelper
                            .put(getContext(), "passcard_scroll_position", String.valueOf(lastPosition), "string");
                }

            }
        });

        // Records the position when the view is created (0 on first creation); the listener
        // overwrites it after each settle.
        PrefsHelper
                .put(getContext(), "passcard_scroll_position", String.valueOf(lastPosition), "string");


        if (!passcards.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);

            // The 500 ms delay gives the adapter time to lay out items before the smooth scroll
            // starts; an empty list stays hidden and never scrolls.
            recyclerView.postDelayed(() -> scrollToFirst(recyclerView), 500);

        }

        if (selectedId == null) {
            selectedId = "";
        }
        // Only runs when onAttach found no id (a missing key gives null, which becomes ""), so an
        // id from the bundle takes priority over the start index.
        if (selectedId.equals("") && pos < passcards.size()) {
            if (passcards.get(pos).getType().toString().equals("unlimited")) {

                selectedId = passcards.get(pos).getId();
            } else if (passcards.get(pos).getType().toString().equals("time")) {
                selectedId = passcards.get(pos).getTimeCardId();
                // 小数点以下の桁数を指定
                DecimalFormat formatter = new DecimalFormat("#.#");

                double amount = passcards.get(pos).getRemainAmount();
                String formattedAmount = formatter.format(amount);
                PrefsHelper
                        .put(getContext(), "passcard_remainAmt", formattedAmount, "string");
            }

            PrefsHelper
                    .put(getContext(), "passcard_type", passcards.get(pos).getType().toString(), "string");
            PrefsHelper
                    .put(getContext(), "passcard_id", selectedId, "string");
        }

        // With a single card, its ticket view is clicked after 500 ms so the adapter's own tap
        // handling runs, and its type and id are written again.
        if (passcards.size() == 1) {
            RecyclerView finalRecyclerView = recyclerView;
            // 1件のみの場合は先頭のチケットを自動で選択する
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder viewHolder =
                            finalRecyclerView.findViewHolderForAdapterPosition(0);
                    // If the holder is not bound yet after 500 ms, nothing is clicked and no retry
                    // follows.
                    if (viewHolder != null && viewHolder instanceof PassCardAdapter2.CourseCardHolder) {
                        ((ConstraintLayout) ((PassCardAdapter2.CourseCardHolder) viewHolder).itemView
                                .findViewById(R.id.layout_ticket)).performClick();
                    }
                }
            }, 500);

            PrefsHelper
                    .put(getContext(), "passcard_type", passcards.get(pos).getType().toString(), "string");
            PrefsHelper
                    .put(getContext(), "passcard_id", selectedId, "string");
        }

    }

    public void setFromHome(boolean b) {
        fromHome = b;
    }

    public void setInitialPosition(int position) {
        this.pos = position;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle b;

        // With an empty list the DATA_ID key is read. Otherwise the first
        // card's id is used as the bundle key, and a missing key yields null.
        if ((b = getArguments()) != null) {
            b.getStringArray("QRBitmapFragment");
            // Only the first card's type decides which id becomes the bundle key; the start index
            // from setInitialPosition plays no part here.
            if (passcards.isEmpty() || passcards.get(0).getType().toString().equals("unlimited")) {

                selectedId = b.getString(passcards.isEmpty() ? "DATA_ID" :
                        passcards.get(0)
                                .getId());
            } else if (passcards.get(0).getType().toString().equals("time")) {
                selectedId = b.getString(passcards.isEmpty() ? "DATA_ID" :
                        passcards.get(0)
                                .getTimeCardId());
            }

        }

        // Saved here and restored in onPause.
        savedBrightness = ScreenUtils.read(getContext());
        ((MainActivity) getContext()).actionButton.setOnClickListener(w -> {
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Brings back the brightness read in onAttach, undoing the 255 from onResume each time the
        // fragment leaves the foreground.
        ScreenUtils.apply(getActivity(), savedBrightness);
    }

}
