package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bookfastpos.bookfast.R;
import com.huafu.doraemon.MainActivity;
import com.huafu.doraemon.utils.MovableFloatingActionButton;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import app.passcard2.CardModels;
import app.passcard2.CardModels.EntryRecord;
import app.passcard2.PassCardAdapter;
import app.passcard2.PassCardAdapter2;

import adapter.BeaconAdapter;
import base.BaseFragment;
import config.AppConfig;
import model.BannerItem;
import model.PassCardResponse;
import util.AppLog;
import util.DateFormatUtils;
import util.PrefsHelper;
import util.TimeUtils;

/**
 * Home screen fragment. It listens for in-app broadcasts, such as NFC gate taps, check-in and
 * refresh requests. It merges today's bookings and the member's pass cards into one card list for
 * MainActivity.
 */
public class HomeFragment extends BaseFragment {
    private Context context;
    /**
     * Shared static list of cards last built by applyPassCardData. After that call it is the same
     * list object as cardList2.
     */
    public static ArrayList<EntryRecord> cardList = new ArrayList<>();
    public static ArrayList<BannerItem> beaconList = new ArrayList<>();

    private LinearLayout courseLayout;

    private TextView titleText;
    private TextView countTotalInfoText;
    private TextView entryInfoText;

    private BeaconAdapter customButtonAdapter;

    private static MovableFloatingActionButton floatingButton;

    /**
     * Set by an NFC or scan broadcast before a reload. While true, applyPassCardData picks a card
     * and calls scanCheckIn instead of showing the card list, then clears the flag.
     */
    public static boolean isBusy = false;
    /**
     * nfcMode is one of "entry_nfc", "exit_nfc", "entry_checkin_nfc" or "checkin", or empty when
     * no scan is pending.
     */
    public static String nfcMode = "", memberNo = "", orderId = "";
    public static String defaultUuid = "0549E9F7-6548-4185-A3FA-C3CAC0399265";
    /**
     * The gate-related NFC broadcasts overwrite this with the received gateID before any entry or
     * exit request uses it.
     */
    public static String expectedCodeParts = "dObRplRKm1";
    private static int tapAndGoCount = 0;

    private LinearLayout layoutL0;
    private RecyclerView recyclerView;

    private ImageView activeDaysIcon;
    private ImageView bookingIcon;
    private BroadcastReceiver receiver = null;

    private ArrayList<String> courseLabels = new ArrayList<>();

    private TextView remainText;
    private TextView welcomeText;
    private TextView memberNameText;



    /**
     * A null list does nothing, and the pass cards are not reloaded. Any non-null list, even an
     * empty one, resets cardList2 and then loads pass cards, which are appended after the course
     * entry built here.
     */
    private void handleBookingList(ArrayList<BannerItem> list) {
        if (list != null) {
            cardList2 = new ArrayList<>();
            if (list.size() != 0) {
                // The counter is only reset when there are bookings, so an empty list keeps the
                // previous count.
                tapAndGoCount = 0;
                ArrayList<BannerItem> tapAndGoList = new ArrayList<>();
                ArrayList<BannerItem> cannotTapAndGoList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Only bookings dated today are kept. The time fields must look like "<date>
                    // HH:mm..." because split(" ")[1] throws ArrayIndexOutOfBoundsException when
                    // there is no space.
                    if (TimeUtils.isToday(q(), list.get(i).getDate())) {
                        String checkFirstTime = list.get(i).getStartTime().split(" ")[1].split(":")[0];
                        String second = list.get(i).getStartTime().split(" ")[1].split(":")[1];
                        String checkSecondTime = list.get(i).getEndTime().split(" ")[1].split(":")[0];
                        String last = list.get(i).getEndTime().split(" ")[1].split(":")[1];

                        String checkT1 = list.get(i).getCheckInStartTime().split(" ")[1].split(":")[0] + ":" + list.get(i).getCheckInStartTime().split(" ")[1].split(":")[1];
                        String checkT2 = list.get(i).getCheckInEndTime().split(" ")[1].split(":")[0] + ":" + list.get(i).getCheckInEndTime().split(" ")[1].split(":")[1];
                        String startTime, endTime;
                        if (TextUtils.isEmpty(checkT1) && TextUtils.isEmpty(checkT2)) {
                            startTime = list.get(i).getStartTime();
                            endTime = list.get(i).getEndTime();
                        } else if (!TextUtils.isEmpty(checkT1) && TextUtils.isEmpty(checkT2)) {
                            startTime = list.get(i).getCheckInStartTime();
                            endTime = list.get(i).getEndTime();
                        } else if (TextUtils.isEmpty(checkT1) && !TextUtils.isEmpty(checkT2)) {
                            startTime = list.get(i).getStartTime();
                            endTime = list.get(i).getCheckInEndTime();
                        } else {
                            startTime = list.get(i).getCheckInStartTime();
                            endTime = list.get(i).getCheckInEndTime();
                        }

                        // Bookings inside their window right now go into the tap-and-go group.
                        boolean canTapAndGo = TimeUtils.isInTimeRange(q(), startTime, endTime);
                        // Copies only the fields the card views read, not the source item itself.
                        BannerItem obj = new BannerItem();
                        obj.setDate(list.get(i).getDate());
                        obj.setCourseName(list.get(i).getCourseName());
                        obj.setCourseId(list.get(i).getCourseId());
                        obj.setCheckInStartTime(list.get(i).getCheckInStartTime());
                        obj.setCheckInEndTime(list.get(i).getCheckInEndTime());
                        obj.setStartTime(list.get(i).getStartTime());
                        obj.setEndTime(list.get(i).getEndTime());
                        obj.setBookingId(list.get(i).getBookingId());
                        obj.setCoachName(list.get(i).getCoachName());
                        obj.setRoomName(list.get(i).getRoomName());
                        if (canTapAndGo) {
                            tapAndGoList.add(obj);
                            tapAndGoCount++;
                        } else {
                            cannotTapAndGoList.add(obj);
                        }
                    }
                }

                // Bookings that can be tapped now come first, and order within each group is kept.
                // Index 0 is therefore an open booking whenever one exists.
                for (int j = 0; j < cannotTapAndGoList.size(); j++) {
                    tapAndGoList.add(cannotTapAndGoList.get(j));
                }

                // All of today's bookings share one COURSE entry, named after the first booking.
                // beaconList is only replaced when there is at least one booking today, so
                // otherwise it keeps its earlier contents.
                if (tapAndGoList.size() > 0) {
                    EntryRecord obj = new EntryRecord();
                    obj.setKind(EntryRecord.Kind.course);
                    obj.setCardStyle(EntryRecord.CardStyle.COURSE);
                    obj.setName(tapAndGoList.get(0).getCourseName());
                    cardList2.add(obj);
                    beaconList = tapAndGoList;
                }
            }
            loadPassCardInfo();
        }
    }
    public static String exitByNfcAction = "newpos.starwars.actExitByNFC";
    public static String searchUserInfoByNfcAction = "newpos.starwars.actSearchUserInfoByNFC";
    public static String checkInByNfcAction = "newpos.starwars.actCheckInByNFC";
    public static String checkInAction = "newpos.starwars.actCheckIn";
    public static String entryCheckInByNfcAction = "newpos.starwars.actEntryCheckInByNFC";
    public static String closeNfcAction = "newpos.starwars.actCloseNFC";
    public static String checkAccountStatusAction = "newpos.starwars.actCheckAccountStatus";


    FrameLayout cardContainer;
    FrameLayout bannerContainer;
    ImageView giftIcon;
    public static ArrayList<EntryRecord> cardList2;

    public static String passCardInfosAction = "newpos.starwars.actPassCardInfos";
    public static String refreshPopulationDataAction = "newpos.starwars.actRefreshPopulationData";
    public static String refreshMainPagePopulationDataAction = "newpos.starwars.actRefreshMainPagePopulationData";
    public static String updatePageHeightAction = "newpos.starwars.actUpdatePageHeight_Home";
    public static String changePageToCourseInfoAction = "newpos.starwars.actChangePageToCourseInfo";
    public static String entryCourseInfoAction = "newpos.starwars.actEntryCourseInfo";
    public static String entryBarcodeAction = "newpos.starwars.actEntryBarcode";
    public static String setTimeCardInfoAction = "newpos.starwars.actSetTimeCardInfo";
    public static String entryByNfcAction = "newpos.starwars.actEntryByNFC";
    /**
     * Formats a duration as hours:minutes, with each part padded to two digits. Hours do not wrap
     * at 24. For example, 5,400,000 ms gives "01:30" and 360,000,000 ms gives "100:00". Zero or
     * negative parts print as "00".
     */
    private static String formatHourMinute(long millis) {
        long hour = millis / (60 * 60 * 1000);
        long minute = millis % (60 * 60 * 1000) / (60 * 1000);
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            if (hour >= 10) {
                sb.append(hour);
            } else {
                sb.append("0" + hour);
            }
        } else {
            sb.append("00");
        }
        sb.append(":");
        if (minute > 0) {
            if (minute >= 10) {
                sb.append(minute);
            } else {
                sb.append("0" + minute);
            }
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    /**
     * Appends one record per pass card to cardList2, which handleBookingList must have created
     * first. It then either runs a pending NFC action or shows the cards. A null response does
     * nothing.
     */
    private void applyPassCardData(PassCardResponse response) {
        if (response != null) {
            // The suspended and on-leave flags are pushed into three static holders, so all card
            // views read the same member status.
            CardModels.setSuspended(response.getMemberStatus().getSuspended());
            CardModels.setOnLeave(response.getMemberStatus().getOnLeave());

            PassCardAdapter.setSuspended(response.getMemberStatus().getSuspended());
            PassCardAdapter.setOnLeave(response.getMemberStatus().getOnLeave());
            PassCardAdapter2.setSuspended(response.getMemberStatus().getSuspended());
            PassCardAdapter2.setOnLeave(response.getMemberStatus().getOnLeave());

            for (PassCardResponse.Card item : response.getCards()) {
                EntryRecord obj = new EntryRecord();
                // Any type other than these three leaves the kind unset.
                switch (item.getType()) {
                    case "unlimited":
                        obj.setKind(EntryRecord.Kind.unlimited);
                        break;
                    case "count":
                        obj.setKind(EntryRecord.Kind.count);
                        break;
                    case "time":
                        obj.setKind(EntryRecord.Kind.time);
                        break;
                }

                obj.setName(item.getName());
                obj.setCardId(item.getCardId());
                obj.setDescription(item.getDescription());

                // Unlimited cards only show usage text when an expiry date exists. Other cards
                // list their course names joined by "、", so ["A","B"] becomes "A、B" inside the
                // format string.
                if (item.getType().equals("unlimited")) {
                    if (!TextUtils.isEmpty(item.getExpireDate())) {
                        String expiryDate = context.getString(R.string.timecount_card_unlimited);
                        expiryDate = String.format(expiryDate, toDotDate(item.getExpireDate()));
                        obj.setUsageText(expiryDate);
                    }
                } else {
                    if (item.getCourseNames().size() > 0) {
                        String text = "";
                        for (int j = 0; j < item.getCourseNames().size(); j++) {
                            text += item.getCourseNames().get(j).toString();
                            if (j != item.getCourseNames().size() - 1) {
                                text = text + "、";
                            }
                        }
                        String format = q().getString(R.string.timecount_card_timecard);
                        text = String.format(format, text);
                        obj.setUsageText(text);
                    }
                }

                obj.setTotalAmount(item.getTotalAmount());
                obj.setUsedAmount(item.getUsedAmount());
                obj.setRemainAmount(item.getRemainAmount());
                obj.setStartDate(item.getStartDate());
                obj.setEndDate(item.getEndDate());
                obj.setCountCardId(item.getCountCardId());
                obj.setTimeCardId(item.getTimeCardId());
                obj.setUnit(item.getUnit());
                obj.setStatus(item.getStatus());
                obj.setPurchaseDate(item.getPurchaseDate());

                if (!TextUtils.isEmpty(item.getStartDate())) {
                    // The start date is parsed as date-time. The short form is month + "." + day,
                    // built from separate formats.
                    Date date = DateFormatUtils.parse(item.getStartDate(), DateFormatUtils.PATTERN_DATE_TIME);
                    String entryTime = DateFormatUtils.format(date, DateFormatUtils.PATTERN_DATE);
                    String exitTime = DateFormatUtils.format(date, DateFormatUtils.PATTERN_MONTH) + "." + DateFormatUtils.format(date, DateFormatUtils.PATTERN_DAY);
                    obj.setStartDateText(entryTime);
                    obj.setStartMonthDay(exitTime);
                } else {
                    obj.setStartDateText("");
                    obj.setStartMonthDay("");
                }

                // The server's style name must exactly match a CardStyle constant, or valueOf
                // throws IllegalArgumentException. An empty name falls back to C.
                obj.setCardStyle(!TextUtils.isEmpty(response.getStyle().getCardStyle()) ? EntryRecord.CardStyle.valueOf(response.getStyle().getCardStyle()) : (EntryRecord.CardStyle.C));
                obj.setBackgroundImage(response.getStyle().getBackgroundImage() != null ? response.getStyle().getBackgroundImage().getUrl() : null);

                // All six colors must be strings Color.parseColor accepts, such as "#RRGGBB" or
                // "#AARRGGBB". Otherwise it throws, and cardList is never updated.
                obj.setTitleColor(Color.parseColor(response.getStyle().getTitleColor()));
                obj.setSubtitleColor(Color.parseColor(response.getStyle().getSubtitleColor()));
                obj.setContentColor(Color.parseColor(response.getStyle().getContentColor()));
                obj.setBackgroundColor(Color.parseColor(response.getStyle().getBackgroundColor()));
                obj.setLabelColor(Color.parseColor(response.getStyle().getLabelColor()));
                obj.setBorderColor(Color.parseColor(response.getStyle().getBorderColor()));
                cardList2.add(obj);
            }

            cardList = cardList2;

            // Scan-triggered path. The flag is cleared first so that a later plain reload shows
            // the card list again.
            if (isBusy) {
                isBusy = false;

                // With no cards at all, only a toast is shown and nfcMode is left unchanged.
                if (cardList.size() == 0) {
                    Toast.makeText(q(), K(R.string.txt_no_passcard), Toast.LENGTH_SHORT).show();
                    return;
                }

                int selectCardPos = -1;

                // Card id saved at entry, so that exit uses the same card. "course" stands for the
                // first course entry. The saved id is cleared after one exit, whether or not a
                // match was found.
                String entry_cardid  = PrefsHelper.getValue(q(), "tapngo_entry_cardid", "string");
                // Only "entry_nfc" and "exit_nfc" choose a card here. Other modes leave the
                // position at -1 and go to showPendingCard.
                if(!TextUtils.isEmpty(nfcMode)){
                    switch (nfcMode){
                        case "entry_nfc":
                            selectCardPos = findDefaultCardIndex(cardList);
                            break;
                        case "exit_nfc":
                            if (!TextUtils.isEmpty(entry_cardid)) {
                                if (entry_cardid.equals("course")) {
                                    for(int i = 0; i < cardList.size(); i++) {
                                        if(cardList.get(i).getKind().name().equals("course")){
                                            selectCardPos = i;
                                            break;
                                        }
                                    }
                                } else {
                                    for(int i = 0; i < cardList.size(); i++) {
                                        if(cardList.get(i).getCardId().equals(entry_cardid)){
                                            selectCardPos = i;
                                            break;
                                        }
                                    }
                                }

                                PrefsHelper.setValue(q(), "tapngo_entry_cardid", "", "string");
                            } else {
                                selectCardPos = findDefaultCardIndex(cardList);
                            }
                            break;
                    }
                }

                // No card chosen, so the member picks from the pending card view instead.
                if (selectCardPos == -1) {
                    showPendingCard();
                    return;
                }

                String cardId = "";
                String kind = "";

                // Unlimited cards send cardId and time cards send timeCardId. Every other kind is
                // sent as "course" with an empty id.
                if (!TextUtils.isEmpty(nfcMode)) {
                    if (cardList.get(selectCardPos).getKind().toString().equals("unlimited")) {
                        cardId = cardList.get(selectCardPos).getCardId();
                        kind = "unlimited";
                    } else if (cardList.get(selectCardPos).getKind().toString().equals("time")) {
                        cardId = cardList.get(selectCardPos).getTimeCardId();
                        kind = "time";
                        //計次卡取剩餘分鐘並存儲
                        DecimalFormat decimalFormat = new DecimalFormat("#.#");
                        double remainTimes = cardList.get(selectCardPos).getRemainAmount();
                        PrefsHelper.setValue(q(), "passcard_remainAmt", String.valueOf(decimalFormat.format(remainTimes)), "string");
                    } else {
                        cardId = "";
                        kind = "course";
                    }

                    PrefsHelper.setValue(q(), "passcard_name", cardList.get(selectCardPos).getName(), "string");


                    // Request codes: 1 is entry, 2 is exit and 11 is entry with check-in.
                    // expectedCodeParts holds the gate id from the broadcast.
                    if (nfcMode.equals("entry_nfc")) {
                        scanCheckIn(1, expectedCodeParts, cardId, kind);
                    } else if (nfcMode.equals("exit_nfc")) {
                        scanCheckIn(2, expectedCodeParts, cardId, kind);
                    } else if (nfcMode.equals("entry_checkin_nfc")) {
                        scanCheckIn(11, expectedCodeParts, cardId, kind);
                    }
                }
                return;
            }

            // Normal refresh. With neither cards nor bookings, the empty state is shown.
            if (cardList.isEmpty() && beaconList.isEmpty()) {
                ((MainActivity) j()).showNoPassCard();
            } else {
                ((MainActivity) j()).showPassCards("", 1, cardList, beaconList, true);
            }
        }
    }


    /**
     * Registers at most once while receiver is non-null. RECEIVER_NOT_EXPORTED limits delivery to
     * broadcasts from this app.
     */
    private void registerActionReceiver() {
        if (this.receiver == null) {
            AppLog.d("FragmentHome", "registerBroadcastReceiver()");

            this.receiver = new BroadcastReceiver() {
                @Override // android.content.BroadcastReceiver
                public void onReceive(Context arg0, Intent arg1) {
                    AppLog.d("FragmentHome", "[Receive MSG] : " + arg1.getAction());

                    if (arg1.getAction().equals(HomeFragment.passCardInfosAction)) {
                        // The reload runs 600 ms after the broadcast, on the main thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadCourseAccessList();
                            }
                        }, 600);
                    } else if (arg1.getAction().equals((HomeFragment.refreshMainPagePopulationDataAction))) {
                        // Update listFocus focus
                        courseLabels = PrefsHelper.getList(q(), "listFocus");
                        refreshPopulation();
                    } else if (arg1.getAction().equals(HomeFragment.updatePageHeightAction)) {
                        // Height is only applied for home page types 1 to 3. Other types keep
                        // their current layout.
                        if (AppConfig.homePageType == 1 || AppConfig.homePageType == 2 || AppConfig.homePageType == 3) {
                            int height = (int)(AppConfig.homePageHeight/1);
                            RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                            layoutL0.setLayoutParams(rr);
                        }
                    } else if (arg1.getAction().equals(HomeFragment.changePageToCourseInfoAction)) {
                        ((MainActivity) j()).showCourseInfo();
                    } else if (arg1.getAction().equals((HomeFragment.entryCourseInfoAction))) {
                        AppConfig.bookingFlag = false;
                        String bookingOrderId = PrefsHelper.getValue(q(), "mBookingOrderID", "string");
                        ((MainActivity) j()).showBookingInfo(bookingOrderId);
                    } else if (arg1.getAction().equals((HomeFragment.entryBarcodeAction))) {
                        selectCurrentCard();
                        HomeFragment.this.onEntryTapped();
                    } else if (arg1.getAction().equals(HomeFragment.setTimeCardInfoAction)) {
                        fetchPasscardUsing();
                    } else if (arg1.getAction().equals(HomeFragment.entryByNfcAction)) {
                        // A missing gateID ignores the tap. Busy flag, mode and gate must be set
                        // before the reload, because applyPassCardData reads them when the
                        // response arrives.
                        String gateId = arg1.getStringExtra("gateID");
                        if (TextUtils.isEmpty(gateId)) {
                            return;
                        }
                        isBusy = true;
                        nfcMode = "entry_nfc";
                        expectedCodeParts = gateId;
                        loadCourseAccessList();
                    } else if (arg1.getAction().equals(HomeFragment.exitByNfcAction)) {
                        String gateId = arg1.getStringExtra("gateID");
                        if (TextUtils.isEmpty(gateId)) {
                            return;
                        }
                        isBusy = true;
                        nfcMode = "exit_nfc";
                        expectedCodeParts = gateId;
                        loadCourseAccessList();
                    } else if (arg1.getAction().equals(HomeFragment.checkInByNfcAction)) {
                        // A missing storeID ignores the tap. With an order already chosen,
                        // check-in goes straight out. Otherwise a booking today is required first.
                        String memberNumber = arg1.getStringExtra("storeID");
                        if (TextUtils.isEmpty(memberNumber)) {
                            return;
                        }
                        if (!TextUtils.isEmpty(orderId)) {
                            isBusy = true;
                            nfcMode = "checkin";
                            memberNo = memberNumber;
                            scanCheckIn(0, memberNo, "", "");
                        } else {
                            boolean hasOrder = filterCourseItems();
                            if (!hasOrder) {
                                Toast.makeText(q(), K(R.string.today_no_booking), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            isBusy = true;
                            nfcMode = "checkin";
                            memberNo = memberNumber;

                            String tokenId = PrefsHelper.getValue(q(), "sessionId", "string");
                            // Without a stored session id, no request is sent.
                            if(tokenId == null) {
                                return;
                            }

                            // No order chosen yet, so the member picks one from the pending
                            // orders.
                            if (TextUtils.isEmpty(orderId)) {
                                showPendingOrders();
                            } else {
                                scanCheckIn(0, memberNo, "", "");
                            }
                        }
                    } else if (arg1.getAction().equals(HomeFragment.checkInAction)) {
                        scanCheckIn(0, memberNo, "", "");
                    } else if (arg1.getAction().equals(HomeFragment.searchUserInfoByNfcAction)) {
                        // The toast appears before storeID is checked, so it also shows for an
                        // empty id.
                        Toast.makeText(q(), K(R.string.request_find_user), Toast.LENGTH_SHORT).show();
                        String memberNumber = arg1.getStringExtra("storeID");
                        if (TextUtils.isEmpty(memberNumber)) {
                            return;
                        }
                        HomeFragment.memberNo = memberNumber;
                        fetchFcmToken();
                    } else if (arg1.getAction().equals(HomeFragment.entryCheckInByNfcAction)) {
                        // Only gateID is required. memberNo is stored as received, even when
                        // storeID is missing.
                        String gateId = arg1.getStringExtra("gateID");
                        String memberNumber = arg1.getStringExtra("storeID");
                        if (TextUtils.isEmpty(gateId)) {
                            return;
                        }
                        isBusy = true;
                        nfcMode = "entry_checkin_nfc";
                        expectedCodeParts = gateId;
                        memberNo = memberNumber;
                        loadCourseAccessList();
                    } else if (arg1.getAction().equals(HomeFragment.closeNfcAction)) {
                        AppConfig.isNfcClosed = true;
                    } else if (arg1.getAction().equals(HomeFragment.checkAccountStatusAction)) {
                        // Needs both a member token and a stored account; otherwise nothing is
                        // checked.
                        if (TextUtils.isEmpty(AppConfig.memberToken)) {
                            return;
                        }

                        String phone = PrefsHelper.getValue(q(), "member_account", "string");
                        if (!TextUtils.isEmpty(phone)) {
                            checkAccountStatus(AppConfig.companyId, phone);
                        }
                    }
                }
            };

            // Every action handled in onReceive must also be added here, or it is never delivered.
            IntentFilter filter = new IntentFilter();
            filter.addAction(passCardInfosAction);
            filter.addAction(HomeFragment.refreshMainPagePopulationDataAction);
            filter.addAction(HomeFragment.updatePageHeightAction);
            filter.addAction(HomeFragment.changePageToCourseInfoAction);
            filter.addAction(HomeFragment.entryCourseInfoAction);
            filter.addAction(HomeFragment.entryBarcodeAction);
            filter.addAction(HomeFragment.setTimeCardInfoAction);
            filter.addAction(HomeFragment.entryByNfcAction);
            filter.addAction(HomeFragment.exitByNfcAction);
            filter.addAction(HomeFragment.checkInByNfcAction);
            filter.addAction(HomeFragment.checkInAction);
            filter.addAction(HomeFragment.searchUserInfoByNfcAction);
            filter.addAction(HomeFragment.entryCheckInByNfcAction);
            filter.addAction(HomeFragment.closeNfcAction);
            filter.addAction(HomeFragment.checkAccountStatusAction);
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }


    private void hideAllSections() {

        contentLayout2.setVisibility(View.GONE);

        checkAllItem.setVisibility(View.GONE);
        introTeacher1Item.setVisibility(View.GONE);

        bookingLayout.setVisibility(View.GONE);

        actionBarLayout.setVisibility(View.GONE);
        courseLayout.setVisibility(View.GONE);

        bottomLayout.setVisibility(View.GONE);

    }
    private void hideCourseSections() {

        contentLayout2.setVisibility(View.GONE);

        entryInfoText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        countTotalInfoText.setVisibility(View.GONE);
        memberTypeText.setVisibility(View.GONE);
        memberTypeText2.setVisibility(View.GONE);
        introTeacher2Text.setVisibility(View.GONE);
    }

    private LinearLayout contentLayout2;
    private LinearLayout checkAllItem;
    private LinearLayout introTeacher1Item;

    private LinearLayout bookingLayout;

    private LinearLayout actionBarLayout;

    private LinearLayout bottomLayout;

    private TextView introTeacher2Text;

    private TextView memberTypeText;
    private TextView memberTypeText2;

}
