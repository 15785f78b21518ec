/*
 * Backs an adapter view with login-history entries, inflating the layout and finding views by
 * resource name through ResourceUtils instead of R ids. Each row shows the account name and, when
 * the login time is positive, that time as yyyy-MM-dd HH:mm; a tap on the row goes to the optional
 * OnItemClickListener with its position and entry. A null list is replaced by an empty one, so the
 * adapter shows no rows instead of failing.
 */
package com.telvirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.protocol.bean.LoginHistoryBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the login-history drop-down (AccountPopWindow): account name and last login time.
 */
public class BKMultiAccountAdapter extends BaseAdapter {

    private final Context context;
    private final List<LoginHistoryBean> accounts;
    private OnItemClickListener listener;

    public BKMultiAccountAdapter(Context context, List<LoginHistoryBean> accounts) {
        this.context = context;
        // A non-null list is kept by reference, so later changes to it show after
        // notifyDataSetChanged.
        this.accounts = accounts == null ? new ArrayList<LoginHistoryBean>() : accounts;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public LoginHistoryBean getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getId(context, "bk_item_multi_account", "layout"), parent, false);
        }
        TextView nameView = convertView.findViewById(ResourceUtils.getId(context, "item_account_name", "id"));
        TextView timeView = convertView.findViewById(ResourceUtils.getId(context, "item_account_time", "id"));
        final LoginHistoryBean bean = accounts.get(position);
        nameView.setText(bean.getUserName());
        // A login time of zero or less leaves the label empty instead of showing the epoch start.
        timeView.setText(bean.getLoginTime() > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.getLoginTime())) : "");
        // The listener is set again on every bind so a recycled row reports its current position
        // and entry, not those of the row it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position, bean);
                }
            }
        });
        return convertView;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position, LoginHistoryBean bean);
    }
}
