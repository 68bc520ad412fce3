/*
 * The title comes from a static mode string shared by all instances, so set it before the view is
 * built. Rows and picks both index HomeFragment.cardList. If that list changes between showing the
 * dialog and a tap, the index can point at a different card.
 */
package pending;

// The member's pass cards to pick from: a pick stores passcard_id and sends HomeFragment's entryBarcodeAction.

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.home.HomeFragment;
import app.passcard2.CardModels;
import app.util.PrefsHelper;

public class PendingCardDialog extends PendingDialog {

    private static String nfcMode = "";

    /** Only picks the title ("exit_nfc" = exit, else entry). */
    public static void setNfcMode(String mode) {
        nfcMode = mode == null ? "" : mode;
    }

    @Override
    protected String getTitleText() {
        return "exit_nfc".equals(nfcMode) ? "Pick a pass card to exit" : "Pick a pass card to enter";
    }

    @Override
    protected List<String> getRowTexts() {
        List<String> rows = new ArrayList<>();
        for (CardModels.EntryRecord card : HomeFragment.cardList) {
            rows.add(card.getName());
        }
        return rows;
    }

    @Override
    protected void onPick(int index) {
        CardModels.EntryRecord card = HomeFragment.cardList.get(index);
        // Time cards are stored by their time-card id and every other kind by getId. The id is
        // saved under "passcard_id" before the broadcast goes out.
        String id = card.getType() == CardModels.EntryRecord.Kind.time ? card.getTimeCardId() : card.getId();
        Context app = requireContext().getApplicationContext();
        PrefsHelper.put(app, "passcard_id", id, "string");
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent(HomeFragment.entryBarcodeAction).setPackage(app.getPackageName()));
    }
}
