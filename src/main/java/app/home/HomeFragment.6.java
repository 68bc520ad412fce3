package app.home;

import adapter.BeaconAdapter;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.passcard2.CardModels;
import banner.BannerItem;
import base.BaseFragment;
import com.bookfastpos.bookfast.R;
import com.huafu.doraemon.service.ibeacon.ScannerService;
import com.huafu.doraemon.utils.MovableFloatingActionButton;
import config.AppConfig;
import dialog.MessageDialog;
import java.util.ArrayList;
import prefs.PrefsHelper;
import settings.SettingsData;
import store.StoreInfo;

public class HomeFragment extends BaseFragment {

    public static String refreshPopulationDataAction = "newpos.starwars.actRefreshPopulationData";
    public static ArrayList<CardModels.EntryRecord> cardList2;
    public static ArrayList<BannerItem> beaconList = new ArrayList<>();
    public static int pendingCount = 0;
    private static int tapAndGoCount = 0;
    private static MovableFloatingActionButton floatingButton;
    private ImageView activeDaysIcon;
    private ScannerService scannerService;
    FrameLayout bottomFrame;
    ImageView headerImage;
    ImageView cardBackground;
    View dividerView;
    private ImageView closeIcon;
    private TextView countTotalInfoText;
    private TextView emptyText;
    private Context context;
    private RecyclerView recyclerView;
    private BeaconAdapter customButtonAdapter;
    private TextView titleText;
    private ArrayList<String> storeIds = new ArrayList<>();
    private ArrayList<String> storeNames = new ArrayList<>();
    private ArrayList<String> capacityLimitEnabled = new ArrayList<>();
    private ArrayList<String> courseStatuses = new ArrayList<>();
    private ArrayList<String> capacityLimits = new ArrayList<>();
    private ArrayList<String> courseTypes = new ArrayList<>();
    private ArrayList<String> courseIds = new ArrayList<>();
    private ArrayList<String> courseLabels = new ArrayList<>();
    FrameLayout cardContainer;

    // Returns the index of the card to preselect, or -1 when none should be.
    private int findDefaultCardIndex(ArrayList<CardModels.EntryRecord> cardList) {
        int index = -1;

        // A single card is preselected only if it is a currently valid unlimited card, a time card
        // with time left, or a course card of any state.
        if (cardList.size() == 1) {
            String cardstatustype = cardList.get(0).getStatusType().toString();
            if (cardstatustype.equals("unlimited") && cardList.get(0).isValidNow()) {
                index = 0;
            } else if ((cardstatustype.equals("time") && cardList.get(0).getRemainingTime() > 0.00) || (cardstatustype.equals("course"))) {
                index = 0;
            }
        } else if (cardList.size() == 2) {
            int unlimitedCardCount = 0;
            int unlimitedExpiredCardCount = 0;
            int courseCardCount = 0;
            int timeCardCount = 0;
            int validNowIndex = 0;
            int timeCardIndex = 0;
            int courseCardIndex = 0;

            // Each card falls into at most one bucket. A time card with no remaining time, or a
            // card of any other type, is counted nowhere. Each index variable keeps the last
            // matching position.
            for (int i = 0; i < cardList.size(); i++) {
                String cardStatusType = cardList.get(i).getStatusType().toString();
                if (cardStatusType.equals("unlimited") && cardList.get(i).isValidNow()) {
                    unlimitedCardCount += 1;
                    validNowIndex = i;
                } else if (cardStatusType.equals("unlimited") && !cardList.get(i).isValidNow()) {
                    unlimitedExpiredCardCount += 1;
                } else if (cardStatusType.equals("time") && cardList.get(i).getRemainingTime() > 0.0) {
                    timeCardCount += 1;
                    timeCardIndex = i;
                } else if (cardStatusType.equals("course")) {
                    courseCardCount += 1;
                    courseCardIndex = i;
                }
            }

            // With two valid unlimited cards there is no single choice, so nothing is preselected.
            if (unlimitedCardCount == 2) {
                index = -1;

            } else if ((unlimitedCardCount == 1 && timeCardCount == 1) || (unlimitedCardCount == 1 && courseCardCount == 0 && timeCardCount == 0 && unlimitedExpiredCardCount == 0) ||
                    (unlimitedCardCount == 1 && courseCardCount == 1 && timeCardCount == 0 && unlimitedExpiredCardCount == 0)) {
                // A valid unlimited card wins when paired with a time card that has time left, a
                // time card that has none, or a course card.
                index = validNowIndex;
            } else if (unlimitedCardCount == 1 && courseCardCount == 0 && timeCardCount == 0 && unlimitedExpiredCardCount == 1) {
                index = -1;
            } else if (unlimitedCardCount == 0 && courseCardCount == 0 && timeCardCount == 1 && unlimitedExpiredCardCount == 1) {
                index = timeCardIndex;
            } else if (unlimitedCardCount == 0 && courseCardCount == 0 && timeCardCount == 0 && unlimitedExpiredCardCount == 1) {
                index = -1;
            } else if (unlimitedCardCount == 0 && courseCardCount == 1 && timeCardCount == 0 && unlimitedExpiredCardCount == 1) {
                // A course card is chosen over an expired unlimited card only while tapAndGoCount
                // is positive.
                if (tapAndGoCount > 0) {
                    index = courseCardIndex;
                } else {
                    index = -1;
                }
            } else if (unlimitedCardCount == 0 && courseCardCount == 1 && timeCardCount == 1 && unlimitedExpiredCardCount == 0) {
                // For a course card with a timed card, tapAndGoCount decides which one is picked,
                // and the choice is also stored. The course branch stores the literal "course",
                // and the other stores the time card's id.
                if (tapAndGoCount > 0) {
                    index = courseCardIndex;
                    PrefsHelper.saveValue(q(), "tapngo_entry_cardid", "course", "string");
                } else {
                    index = timeCardIndex;
                    PrefsHelper.saveValue(q(), "tapngo_etry_cardid", cardList.get(timeCardIndex).getCardId(), "string");
                }
            } else if (unlimitedCardCount == 0 && courseCardCount == 1 && timeCardCount == 0 && unlimitedExpiredCardCount == 0) {
                // Any pair not matched above, such as two course cards or two timed cards, leaves
                // the result at -1.
                if (tapAndGoCount > 0) {
                    index = courseCardIndex;
                    PrefsHelper.saveValue(q(), "tapngo_entry_cardid", "course", "string");
                } else {
                    index = -1;
                }
            }
        } else if (cardList.size() >= 3) {
            // Three or more cards are preselected only when there is exactly one valid unlimited
            // card, exactly one course card, at most one time card with time left and no expired
            // unlimited card. Time cards with nothing left are not counted, so they never block
            // this.
            int unlimitedCardCountMulti = 0;
            int unlimitedExpiredCardCountMulti = 0;
            int courseCardCountMulti = 0;
            int timeCardCountMulti = 0;
            int validNowIndexMulti = 0;

            for (int i = 0; i < cardList.size(); i++) {
                String cardStatusType = cardList.get(i).getStatusType().toString();
                if (cardStatusType.equals("unlimited") && cardList.get(i).isValidNow()) {
                    unlimitedCardCountMulti += 1;
                    validNowIndexMulti = i;
                } else if (cardStatusType.equals("unlimited") && !cardList.get(i).isValidNow()) {
                    unlimitedExpiredCardCountMulti += 1;
                } else if (cardStatusType.equals("time") && cardList.get(i).getRemainingTime() > 0.0) {
                    timeCardCountMulti += 1;
                } else if (cardStatusType.equals("course")) {
                    courseCardCountMulti += 1;
                }
            }

            if (unlimitedCardCountMulti == 1 && unlimitedExpiredCardCountMulti == 0 && courseCardCountMulti == 1 && timeCardCountMulti == 1) {
                index = validNowIndexMulti;
            } else if (unlimitedCardCountMulti == 1 && unlimitedExpiredCardCountMulti == 0 && courseCardCountMulti == 1 && timeCardCountMulti == 0) {
                index = validNowIndexMulti;
            }
        }
        return index;
    }

    private void saveStoreList(ArrayList<StoreInfo> storeList) {
        clearCourseLists();

        // A null list leaves the previously saved preference lists as they were.
        if (storeList != null) {
            String focusStoreId = PrefsHelper.readValue(q(), "store_focusID", "string");
            for (int i = 0; i < storeList.size(); i++) {
                String storeId = storeList.get(i).getStoreId();
                String storeName = storeList.get(i).getStoreName();
                Boolean capacityLimitEnabled = storeList.get(i).getCapacityLimitEnabled();
                int capacityLimit = storeList.get(i).getCapacityLimit();
                int total = storeList.get(i).getTotal();
                int orangeThreshold = storeList.get(i).getOrangeThreshold();
                int redThreshold = storeList.get(i).getRedThreshold();

                // Every list gets exactly one entry per store, so position i refers to the same
                // store in all eight saved lists.
                storeIds.add(storeId);
                storeNames.add(storeName);
                // String.valueOf on a null Boolean stores the text "null".
                this.capacityLimitEnabled.add(String.valueOf(capacityLimitEnabled));
                this.capacityLimits.add(String.valueOf(capacityLimit));
                courseStatuses.add(String.valueOf(total));
                courseIds.add(String.valueOf(orangeThreshold));
                courseTypes.add(String.valueOf(redThreshold));

                // Only the store whose id matches the saved focus id is marked. For example,
                // stores A, B, C with focus B give listFocus ["0","1","0"].
                if (storeId.equals(focusStoreId)) {
                    courseLabels.add("1");
                } else {
                    courseLabels.add("0");
                }
            }

            // Save only after the loop so that every saved list has the same length.
            PrefsHelper.saveList(q(), "listStoreId", storeIds);
            PrefsHelper.saveList(q(), "listStoreName", storeNames);
            PrefsHelper.saveList(q(), "listCapacityLimitEnabled", this.capacityLimitEnabled);
            PrefsHelper.saveList(q(), "listCapacityLimit", this.capacityLimits);
            PrefsHelper.saveList(q(), "listTotal", courseStatuses);
            PrefsHelper.saveList(q(), "listOrangeThreshold", courseIds);
            PrefsHelper.saveList(q(), "listRedThreshold", courseTypes);
            PrefsHelper.saveList(q(), "listFocus", courseLabels);
        }
    }

    public static void hideFab() {
        floatingButton.setVisibility(View.GONE);
    }

    private void applyConfig(SettingsData settingsData) {
        // A null settings object leaves the current AppConfig values unchanged.
        if (settingsData != null) {
            AppConfig.primarySetting = settingsData.getPrimarySetting();
            AppConfig.secondarySetting = settingsData.getSecondarySetting();
        }
    }

    private void showNfcNote() {
        MessageDialog dlg = new MessageDialog();

        // This reads resources through the context field, so the field must already be set when
        // this runs.
        String title = context.getResources().getString(R.string.nfc_note_title);
        String content = context.getResources().getString(R.string.nfc_note_content);
        String note = context.getResources().getString(R.string.nfc_note_set);
        String cancel = context.getResources().getString(R.string.default_text_cancel);

        dlg.setTitleText(title);
        dlg.setMessageText(content);
        dlg.setPositiveText(note);
        dlg.setNegativeText(cancel);
        dlg.setPositiveClickListener(v -> onNfcSettingsClick(dlg, v));
        dlg.setNegativeClickListener(v -> onDismissClick(dlg, v));
        dlg.L1(p(), "FragmentHome");
    }
}
