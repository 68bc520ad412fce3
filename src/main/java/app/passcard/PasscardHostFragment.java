/*
 * Hosts the passcard screen: it inflates a title bar with a cancel button and puts one child
 * fragment into layout_frame, chosen from the argument bundle. Callers must call setPasscards and
 * setBanners before the view is created, because createContentFragment hands those lists to the
 * child it builds. The cancel button calls the child's onScanCancelled when the child is a
 * ScannerBaseFragment, and otherwise goes back. The list and scanner children are kept in fields
 * and reused on later view creation, while a camera child is built anew each time.
 */
package app.passcard;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bookfastpos.bookfast.R;
import com.huafu.doraemon.MainActivity;

import java.util.ArrayList;

import app.passcard2.CardModels;

import app.config.AppConfig;
import app.banner.BannerItem;
import app.util.ViewUtils;

public class PasscardHostFragment extends Fragment {

    private ConstraintLayout titleLayout;
    private TextView titleView;
    private Boolean isHomePasscard;
    /**
     * Static, so a setBanners call on any instance replaces what every instance and getBanners
     * see.
     */
    private static ArrayList<BannerItem> sharedBanners;
    private PasscardScannerFragment scannerFragment;
    private ArrayList<CardModels.EntryRecord> passcards;
    private PasscardListFragment listFragment;
    private Boolean isFromHome;

    public static ArrayList<BannerItem> getBanners() {
        return sharedBanners;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qr_control, container, false);
        titleLayout = root.findViewById(R.id.titleLayout);
        titleView = root.findViewById(com.youth.banner.R.id.title);

        ImageView cancelView = root.findViewById(R.id.img_cancel);
        cancelView.setOnClickListener(v -> {
            Fragment content = getChildFragmentManager().findFragmentById(R.id.layout_frame);
            // Delegating lets a scanner child decide what cancelling means, for example submitting
            // a default code instead of leaving.
            if (content instanceof ScannerBaseFragment) ((ScannerBaseFragment) content).onScanCancelled();
            else getActivity().onBackPressed();
        });
        ViewUtils.tintImage(cancelView, Color.parseColor(AppConfig.themeColor));

        Bundle b = getArguments();
        if (b != null) {
            Fragment firstFragment = createContentFragment(b);
            showFragment(firstFragment);
        } else {
            // With no arguments no child has been added, so the posted click finds no fragment in
            // layout_frame and takes the onBackPressed branch. Posting it waits until the view is
            // attached.
            cancelView.post(cancelView::performClick);
        }
        return root;
    }

    private Fragment createContentFragment(Bundle b) {

        Fragment fragment;
        // getBoolean returns false for a missing key, so both fields are set to non-null values
        // here; the unboxing of isHomePasscard below relies on that.
        isHomePasscard = b.getBoolean("HOME_PAGE_PASSCARD");
        isFromHome = b.getBoolean("IS_FROM_HOME");

        // Three outcomes: QRControlFragment true gives the list; otherwise HOME_PAGE_PASSCARD true
        // gives the scanner, and false gives a camera fragment. DATA_TYPE only picks the title
        // style on the non-list path.
        if (b.getBoolean("QRControlFragment")) {
            titleView.setText(getString(R.string.fragment_camera_title_entry_exit));
            if (listFragment == null) {
                listFragment = new PasscardListFragment(passcards, sharedBanners);
                listFragment.setInitialPosition(0);
            }
            ((MainActivity) getActivity()).setNavigationVisible(false);
            // Overrides the 0 set at creation. A missing PASSCARD_LIST_POSITION key also yields 0.
            listFragment.setInitialPosition(b.getInt("PASSCARD_LIST_POSITION"));
            listFragment.setFromHome(isFromHome);
            fragment = listFragment;
        } else {
            if (b.getInt("DATA_TYPE") == 0) {
                titleView.setText(getString(R.string.txt_course_checkin_title));
                titleView.setVisibility(View.VISIBLE);
                titleLayout.setBackgroundColor(getContext().getResources().getColor(R.color.color_layout_background));

            } else {
                titleView.setText(getString(R.string.fragment_camera_title_entry_exit));
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                // The 25 dp top margin goes through dpToPx, so it scales with screen density.
                int topMarginPx = dpToPx(25);
                params.setMargins(0, topMarginPx, 0, 0);
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                titleLayout.setLayoutParams(params);
            }

            if (isHomePasscard) {
                ((MainActivity) getActivity()).setNavigationVisible(false);

                if (scannerFragment == null) {
                    // DATA_IS_PAST becomes the scanner's useDefault flag, which makes scans and
                    // cancels submit a default code.
                    scannerFragment = new PasscardScannerFragment(
                            b.getBoolean("DATA_IS_PAST"),
                            passcards,
                            sharedBanners
                    );
                } else {
                    // 同じ Activity 内で再利用する場合は、リストだけ差し替え
                    scannerFragment.updateLists(passcards, sharedBanners);
                }

                scannerFragment.setSelectedIndex(b.getInt("PASSCARD_LIST_POSITION"));
                scannerFragment.setAutoScan(isFromHome);
                fragment = scannerFragment;

            } else {
                // Any DATA_TYPE other than 0 passes true as the first flag.
                fragment = new PasscardCameraFragment(
                        b.getInt("DATA_TYPE") != 0,
                        b.getBoolean("DATA_IS_PAST")
                );
            }
        }

        // Every child gets the same bundle, so it can read the same keys itself, as the list
        // fragment does in onAttach.
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates: 25 dp at density
     * 1.5 is 37.5, which becomes 37 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );

    }

    private void showFragment(Fragment f) {
        // replace removes whatever child is already in layout_frame before adding the new one.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_frame, f)
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setBanners(ArrayList<BannerItem> cardItems) {
        this.sharedBanners = cardItems;
    }

    public void setPasscards(ArrayList<CardModels.EntryRecord> cardList) {
        this.passcards = cardList;
    }
}
