package custombutton;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.huafu.doraemon.data.response.theme.ThemeInfoResponse.customBtnBean.btnBean;

import java.util.ArrayList;
import java.util.List;

// One page (a GridView of up to 8) of custom buttons, drawn and run like CustomButtonAdapter's.
public class ButtonPageAdapter extends BaseAdapter {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final List<btnBean> items = new ArrayList<>();
    private int btnStyle, ctrlStyle, shadowStyle;

    public ButtonPageAdapter(Context context, FragmentManager fragmentManager, List<btnBean> items) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        if (items != null) this.items.addAll(items);
    }

    public void setStyle(int btnStyle, int ctrlStyle, int shadowStyle) {
        this.btnStyle = btnStyle;
        this.ctrlStyle = ctrlStyle;
        this.shadowStyle = shadowStyle;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView button = convertView instanceof TextView ? (TextView) convertView
                : CustomButtonAdapter.newButton(context);
        button.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        CustomButtonAdapter.bind(button, items.get(position), btnStyle, shadowStyle, fragmentManager);
        return button;
    }
}
