/*
 * Combines a continuous camera barcode reader with a card list. A scan is submitted through
 * submitCode only when the last tapped card (currentCode) equals the card the list last settled on
 * (lastSelectedId). Scroll settles update selectedId, lastSelectedId,
 * AppConfig.selectedPasscardPosition and the passcard_* prefs. Card taps set currentCode and
 * selectedIndex. The host passes the lists to the constructor, then calls setSelectedIndex and
 * setAutoScan before the view is created; updateLists swaps the lists when the fragment is reused.
 * The adapter is kept across view recreations and gets the current lists at the end of
 * onViewCreated. onResume and onPause resume and pause the camera.
 */
package app.passcard;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.bookfast.R;
import com.huafu.doraemon.MainActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.zxing.BarcodeFormat;

import app.home.HomeFragment;
import app.passcard2.CardModels;
import app.passcard2.PassCardAdapter;
import app.passcard2.PassCardAdapter2;

import app.config.AppConfig;
import app.banner.BannerItem;
import app.util.PrefsHelper;

public class PasscardScannerFragment extends ScannerBaseFragment {


    private static final String TAG = PasscardScannerFragment.class.getSimpleName();
    /**
     * Static, so the last settled position is shared by all instances and outlives each one.
     */
    private static int firstVisiblePosition = 0;
    private DecoratedBarcodeView barcodeView;
    private ViewfinderView viewfinderView;
    /**
     * Set only by card taps, or directly when there is a single card; handleBarcode compares it
     * with lastSelectedId.
     */
    private String currentCode = "";
    private int selectedIndex;
    private PassCardAdapter passcardAdapter;
    private String selectedId = "";
    /**
     * Starting at 0 lets the first scan pass the cooldown check.
     */
    private long lastScanTime = 0;
    String lastResult = null;
    private Context context;
    private boolean autoScan;
    private boolean useDefaultCode;
    private ArrayList<CardModels.EntryRecord> passcards;
    private ArrayList<BannerItem> banners;

    /**
     * Built at field initialisation with this fragment, so decoded results reach handleBarcode
     * through forwardBarcode.
     */
    private BarcodeCallback barcodeCallback = new ScanCallbackAdapter(this);


    /**
     * Static entry point for ScanCallbackAdapter, since handleBarcode is private.
     */
    public static void forwardBarcode(PasscardScannerFragment scanner, BarcodeResult result) {
        scanner.handleBarcode(result);
    }

    private void handleBarcode(BarcodeResult result) {


        Log.e("TEST", "[BarcodeCallback] " + currentCode + " | " + lastSelectedId);

        long now = System.currentTimeMillis();
        // The cooldown counts from the last scan that passed this check. With accepted scans at
        // 1000 ms, a scan at 1800 ms is dropped (800 ≤ 1000) and one at 2001 ms passes. A passing
        // scan restarts the cooldown even if the card check below then rejects it.
        if (now - lastScanTime <= 1_000) return;   // 1秒クールダウン
        lastScanTime = now;


        if (!currentCode.equals(lastSelectedId)) return;

        // Pausing stops further callbacks until resumeScan or onResume resumes the camera, so one
        // scan submits once.
        barcodeView.pause();
        // With useDefaultCode the scanned content is ignored and "2" is sent. A null or empty getText()
        // is sent as "".
        lastResult = useDefaultCode ? "2"
                : (TextUtils.isEmpty(result.getText()) ? "" : result.getText());
        submitCode(lastResult);
    }

    /**
     * Scrolls to adapter position 1, not 0.
     */
    private static void scrollToFirst(RecyclerView rv) {
        rv.smoothScrollToPosition(1);
    }

    private void scrollToNext(RecyclerView rv) {
        rv.smoothScrollToPosition(selectedIndex + 1);
    }

    /**
     * findViewHolderForAdapterPosition returns null when that position is not bound. The resulting
     * NullPointerException is caught and printed, so no click happens.
     */
    private void clickNextTicket(RecyclerView rv) {
        try {
            if (rv.findViewHolderForAdapterPosition(selectedIndex + 1).itemView
                    .findViewById(R.id.layout_ticket) != null) {
                rv.findViewHolderForAdapterPosition(selectedIndex + 1).itemView
                        .findViewById(R.id.layout_ticket).performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Targets one past HomeFragment.pendingCount.
     */
    private static void scrollToPage(RecyclerView rv) {
        rv.smoothScrollToPosition(HomeFragment.pendingCount + 1);
    }


    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        barcodeView = view.findViewById(R.id.barcode_scanner);
        // The decoder only reports QR and Code 39 barcodes; other formats are ignored.
        List<BarcodeFormat> MY_FORMATS =
                Arrays.asList(
                        BarcodeFormat.QR_CODE,
                        BarcodeFormat.CODE_39
                );

        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(MY_FORMATS));

        // Reads the camera and scan settings from the hosting activity's intent before continuous
        // decoding starts.
        barcodeView.initializeFromIntent(getActivity().getIntent());
        barcodeView.decodeContinuous(barcodeCallback);
        barcodeView.setStatusText("");


        viewfinderView = barcodeView.getViewFinder();
        viewfinderView.setVisibility(View.INVISIBLE);
        PassCardAdapter passCardAdapter = this.passcardAdapter;

        boolean adapterJustCreated = false;
        // The adapter lives in a field, so it survives the view being destroyed. On later
        // creations only its fragment manager is replaced, because getChildFragmentManager belongs
        // to the new view's lifecycle.
        if (passCardAdapter == null) {
            // 初回だけ生成
            adapterJustCreated = true;
            passCardAdapter = new PassCardAdapter(getContext(), getChildFragmentManager()) {
                @Override
                public void onCardSelected(CardModels.EntryRecord courseCard, int position) {

                    if (courseCard.getType().toString().equals("unlimited")) {
                        currentCode = courseCard.getId();
                    } else if (courseCard.getType().toString().equals("time")) {
                        currentCode = courseCard.getTimeCardId();
                    } else {
                        currentCode = "";
                    }

                    // Adapter positions run one ahead of list indices. A tap at adapter position 3
                    // gives selectedIndex 2, and scrollToNext and clickNextTicket add 1 back to
                    // aim at position 3.
                    selectedIndex = position - 1;

                }
            };
        } else {
            // 2回目以降はそのまま使う（必要にFragmentManagerを更新）
            passCardAdapter.setFragmentManager(getChildFragmentManager());
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_card_banner);
        recyclerView.setAdapter(passCardAdapter);

        this.passcardAdapter = passCardAdapter;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // Unlike the list fragment, this uses the first item that is even partly
                    // visible.
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                        // Positions past the end of the card list are skipped, so prefs and the
                        // selection stay as they were.
                        if (firstVisiblePosition >= passcards.size()) {
                            return;
                        }
                        AppConfig.selectedPasscardPosition = firstVisiblePosition;
                        if (passcards.get(firstVisiblePosition).getType().toString().equals("unlimited")) {


                            selectedId = passcards.get(firstVisiblePosition).getId();
                        } else if (passcards.get(firstVisiblePosition).getType().toString().equals("time")) {
                            selectedId = passcards.get(firstVisiblePosition).getTimeCardId();

                            // 小数点以下の桁数を指定
                            DecimalFormat formatter = new DecimalFormat("#.#");

                            double amount = passcards.get(firstVisiblePosition).getRemainAmount();
                            String formattedAmount = formatter.format(amount);
                            PrefsHelper
                                    .put(getContext(), "passcard_remainAmt", formattedAmount, "string");
                        } else {
                            // Unknown card types clear the id, so no tapped code can match them
                            // except an empty one.
                            selectedId = "";
                        }
                        PrefsHelper
                                .put(getContext(), "passcard_type", passcards.get(firstVisiblePosition).getType().toString(), "string");
                        PrefsHelper
                                .put(getContext(), "passcard_id", selectedId, "string");
                        PrefsHelper
                                .put(getContext(), "passcard_name", passcards.get(firstVisiblePosition).getName(), "string");
                        PrefsHelper
                                .put(getContext(), "passcard_startDate", passcards.get(firstVisiblePosition).getStartDate(), "string");
                        // Marks which card a scan must match; handleBarcode rejects scans until
                        // the tapped currentCode equals this.
                        lastSelectedId = selectedId;


                        // Uses the context stored in onAttach, not getContext().
                        PrefsHelper
                                .put(context, "passcard_scroll_position", String.valueOf(firstVisiblePosition), "string");

                    }

                }

            }
        });


        PrefsHelper
                .put(context, "passcard_scroll_position", String.valueOf(firstVisiblePosition), "string");

        long delaynum = 200;

        // On first creation with autoScan, a scroll to position 1 is queued 200 ms out; the
        // scrollToPage call below uses the same delay and is posted later, so it runs after it.
        if (adapterJustCreated) {
            // 初回チケット選択を自動で行う（リストを一番上にスクロール）
            if (this.autoScan) {
                recyclerView.postDelayed(() -> scrollToFirst(recyclerView), delaynum);
            }
        }


        // Without autoScan, the list scrolls to the host's chosen card at 200 ms and taps it at
        // 1000 ms, after the scroll has had time to bind it.
        if (!this.autoScan) {
            recyclerView.postDelayed(() -> scrollToNext(recyclerView), delaynum);
            recyclerView.postDelayed(() -> clickNextTicket(recyclerView), 1000);
        }


        if (this.autoScan) {
            if (HomeFragment.pendingCount >= 0) {
                recyclerView.postDelayed(() -> scrollToPage(recyclerView), delaynum);
            }
        }

        if (selectedId == null) {
            selectedId = "";
        }
        // Fills the prefs from selectedIndex when no settle has set an id yet, so a scan target
        // and saved card exist before the user scrolls.
        if (selectedId.equals("") && selectedIndex < passcards.size()) {
            if (passcards.get(selectedIndex).getType().toString().equals("unlimited")) {

                selectedId = passcards.get(selectedIndex).getId();
            } else if (passcards.get(selectedIndex).getType().toString().equals("time")) {
                selectedId = passcards.get(selectedIndex).getTimeCardId();
                // 小数点以下の桁数を指定
                DecimalFormat formatter = new DecimalFormat("#.#");

                double amount = passcards.get(selectedIndex).getRemainAmount();
                String formattedAmount = formatter.format(amount);
                PrefsHelper
                        .put(getContext(), "passcard_remainAmt", formattedAmount, "string");
            }
            PrefsHelper
                    .put(getContext(), "passcard_type", passcards.get(selectedIndex).getType().toString(), "string");
            PrefsHelper
                    .put(getContext(), "passcard_id", selectedId, "string");
            PrefsHelper
                    .put(getContext(), "passcard_name", passcards.get(selectedIndex).getName(), "string");
            PrefsHelper
                    .put(getContext(), "passcard_startDate", passcards.get(selectedIndex).getStartDate(), "string");
        }


        // With one card, currentCode is set directly so scans can match without a tap, and the
        // ticket is also clicked after 500 ms.
        if (passcards.size() == 1) {
            if (passcards.get(selectedIndex).getType().toString().equals("unlimited")) {

                currentCode = passcards.get(selectedIndex).getId();
            } else if (passcards.get(selectedIndex).getType().toString().equals("time")) {
                currentCode = passcards.get(selectedIndex).getTimeCardId();
            } else {
                currentCode = "";
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder viewHolder =
                            recyclerView.findViewHolderForAdapterPosition(0);
                    if (viewHolder != null && viewHolder instanceof PassCardAdapter2.CourseCardHolder) {
                        ((ConstraintLayout) ((PassCardAdapter2.CourseCardHolder) viewHolder).itemView
                                .findViewById(R.id.layout_ticket)).performClick();
                    }
                }
            }, 500);

            PrefsHelper
                    .put(getContext(), "passcard_type", passcards.get(selectedIndex).getType().toString(), "string");
            PrefsHelper
                    .put(getContext(), "passcard_id", selectedId, "string");
            PrefsHelper
                    .put(getContext(), "passcard_name", passcards.get(selectedIndex).getName(), "string");
            PrefsHelper
                    .put(getContext(), "passcard_startDate", passcards.get(selectedIndex).getStartDate(), "string");
        }
        // Aligns the scan gate with the initial selection; a later scroll settle replaces it.
        lastSelectedId = selectedId;
        // 既存データがどうかに関わらず、最新を流し込むのは共通
        passCardAdapter.updateData(passcards, banners);

    }

    @Override
    protected void resumeScan() {
        barcodeView.resume();
    }

    @Override
    protected void onScanCancelled() {
        // With useDefaultCode, cancelling submits "2" like a scan would, instead of leaving the
        // screen.
        if (this.useDefaultCode) {
            lastResult = "2";
            submitCode("2");
        } else {

            // Otherwise HomeFragment.handler is sent message -1 before going back.
            HomeFragment.handler.sendEmptyMessage(-1);
            getActivity().onBackPressed();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_qr_passcard, container, false);
    }

    public void setAutoScan(boolean autoScan) {
        this.autoScan = autoScan;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Also makes the activity's navigation visible again, which the host hid when it showed
        // this fragment.
        barcodeView.pause();
        ((MainActivity) getActivity()).setNavigationVisible(true);
    }

    /**
     * useDefault comes from the host's DATA_IS_PAST flag; the lists are kept as given, not copied
     * here.
     */
    public PasscardScannerFragment(Boolean useDefault, ArrayList<CardModels.EntryRecord> passcardList, ArrayList<BannerItem> cardItems) {

        this.useDefaultCode = useDefault;
        this.passcards = passcardList;
        this.banners = cardItems;
    }

    /**
     * Only replaces the fields; the adapter gets the new lists when onViewCreated next calls
     * updateData.
     */
    public void updateLists(ArrayList<CardModels.EntryRecord> passcards,
                            ArrayList<BannerItem> banners) {
        this.passcards = passcards;
        this.banners = banners;
    }

    /**
     * Read in onViewCreated, so it must be set before the view is created; the host passes
     * PASSCARD_LIST_POSITION.
     */
    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
    }
}
