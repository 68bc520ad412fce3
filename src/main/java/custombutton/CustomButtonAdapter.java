package custombutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huafu.doraemon.data.response.theme.ThemeInfoResponse.customBtnBean.btnBean;

import java.util.ArrayList;
import java.util.List;

import adapter.Rows;
import dialog.ConfirmDialog;
import phone.PhoneCaller;
import util.PollingHelper;

// The theme's custom buttons (name in its colours); a tap runs the button's function with its info
// as the value: web page dialog, phone call, e-mail, Facebook, Instagram, LINE or YouTube.
public class CustomButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final List<btnBean> items = new ArrayList<>();
    private int btnStyle, ctrlStyle, shadowStyle;

    public CustomButtonAdapter(Context context, FragmentManager fragmentManager, List<btnBean> items) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        if (items != null) this.items.addAll(items);
    }

    /** Button style (1 = round ends), pager control style (kept), shadow style (non-zero = shadow). */
    public void setStyle(int btnStyle, int ctrlStyle, int shadowStyle) {
        this.btnStyle = btnStyle;
        this.ctrlStyle = ctrlStyle;
        this.shadowStyle = shadowStyle;
    }

    public void setItems(List<btnBean> items) {
        this.items.clear();
        if (items != null) this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return Rows.holder(newButton(context));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind((TextView) holder.itemView, items.get(position), btnStyle, shadowStyle, fragmentManager);
    }

    static TextView newButton(Context context) {
        TextView button = Rows.text(context, 14);
        int pad = Rows.dp(context, 10);
        button.setPadding(pad, pad, pad, pad);
        button.setGravity(Gravity.CENTER);
        ViewGroup.MarginLayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
        button.setLayoutParams(lp);
        return button;
    }

    static void bind(TextView button, final btnBean bean, int btnStyle, int shadowStyle, final FragmentManager fm) {
        final Context context = button.getContext();
        button.setText(bean.getBtnName());
        button.setTextColor(Rows.color(bean.getBtnColor(), 0xFF333333));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Rows.color(bean.getBackgroundColor(), 0xFFFFFFFF));
        shape.setCornerRadius(Rows.dp(context, btnStyle == 1 ? 24 : 8));
        shape.setStroke(Rows.dp(context, 1), Rows.color(bean.getBtnFrameColor(), 0x00000000));
        button.setBackground(shape);
        button.setElevation(shadowStyle != 0 ? Rows.dp(context, 4) : 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                perform(context, fm, bean);
            }
        });
    }

    /** Runs a button: btnFunc is the action, btnInfo its value. */
    public static void perform(Context context, FragmentManager fm, btnBean bean) {
        String value = bean.getBtnInfo();
        String func = bean.getBtnFunc() == null ? "" : bean.getBtnFunc();
        PollingHelper polling = new PollingHelper(context);
        switch (func) {
            case "web":
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(bean.getBtnName());
                dialog.setUrl(value);
                dialog.show(fm, "CustomButton");
                break;
            case "phone":
                PhoneCaller.getInstance().call(fm, value);
                break;
            case "email":
                polling.openEmail(value);
                break;
            case "fb":
                polling.openFacebook(value);
                break;
            case "ig":
                polling.openInstagram(value);
                break;
            case "line":
                polling.openLine(value);
                break;
            case "yt":
                polling.openYoutube(value);
                break;
        }
    }
}
