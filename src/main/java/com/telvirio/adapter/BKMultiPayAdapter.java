/*
 * Lists pay channels with a single-choice mark, keeping the chosen row in selected, which starts
 * at 0. A row tap stores its position, redraws every row through notifyDataSetChanged so only that
 * row's radio button is checked, and then tells the optional listener. Views are found by resource
 * name through ResourceUtils, and a null list is replaced by an empty one.
 */
package com.telvirio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.common.utils.ImageLoader;
import com.telvirio.protocol.bean.GetPayBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay channels of BKPayDialog: icon, channel name and a mark on the selected row (the first
 * row is selected at the start, as the dialog's default).
 */
public class BKMultiPayAdapter extends BaseAdapter {

    private final Context context;
    private final List<GetPayBean.PayList> payLists;
    private OnPayItemClickListener listener;
    /**
     * With an empty list, index 0 matches no row, so nothing is marked.
     */
    private int selected = 0;

    public BKMultiPayAdapter(Context context, List<GetPayBean.PayList> payLists) {
        this.context = context;
        this.payLists = payLists == null ? new ArrayList<GetPayBean.PayList>() : payLists;
    }

    public void setOnPayItemClickListener(OnPayItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return payLists.size();
    }

    @Override
    public GetPayBean.PayList getItem(int position) {
        return payLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getId(context, "bk_item_multi_pay", "layout"), parent, false);
        }
        ImageView iconView = convertView.findViewById(ResourceUtils.getId(context, "item_pay_icon", "id"));
        TextView nameView = convertView.findViewById(ResourceUtils.getId(context, "item_pay_name", "id"));
        RadioButton checkView = convertView.findViewById(ResourceUtils.getId(context, "item_pay_check", "id"));
        final GetPayBean.PayList payList = payLists.get(position);
        nameView.setText(payList.getPaytype());
        // A channel without an icon URL clears the image, so a recycled row does not keep the
        // previous channel's icon.
        if (!TextUtils.isEmpty(payList.getIcon())) {
            ImageLoader.loadUrl(iconView, payList.getIcon());
        } else {
            iconView.setImageDrawable(null);
        }
        // Set on every bind instead of relying on the RadioButton's own state, since a recycled
        // view still carries its old check.
        checkView.setChecked(position == selected);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping row 2 sets selected to 2, and the refresh unchecks row 0 and
                // checks row 2 before the listener runs.
                selected = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(v, position, payList);
                }
            }
        });
        return convertView;
    }


    public interface OnPayItemClickListener {
        void onItemClick(View view, int position, GetPayBean.PayList payList);
    }
}
