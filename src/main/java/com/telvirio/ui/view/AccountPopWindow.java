/*
 * Shows a pop-up window with a list of the saved login history entries and reports which one the
 * user tapped. initView finds the list in the layout named by getLayoutName, fills it with
 * whatever HistoryManager.getAll returns at that moment, and sends adapter item clicks to the
 * optional AccountSelectListener.
 */
package com.telvirio.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.telvirio.adapter.BKMultiAccountAdapter;
import com.telvirio.baseui.ui.base.BasePopWindow;
import com.telvirio.plugin.manager.HistoryManager;
import com.telvirio.protocol.bean.LoginHistoryBean;

public class AccountPopWindow extends BasePopWindow {

    private ListView accountList;

    private AccountSelectListener listener;

    @Override
    protected void initData() {

    }

    public AccountPopWindow(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected void initView() {
        accountList = (ListView) findViewByName("popwin_account_list");
        BKMultiAccountAdapter adapter = new BKMultiAccountAdapter(context, HistoryManager.getInstance().getAll());
        adapter.setOnItemClickListener(new BKMultiAccountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, LoginHistoryBean bean) {
                // The field is read at click time, so setListener also works after the list is
                // built; with no listener set, taps do nothing.
                if (listener != null) {
                    // The window itself is passed along with the tapped row position and its
                    // history entry.
                    listener.onAccountSelected(AccountPopWindow.this, position, bean);
                }
            }
        });
        accountList.setAdapter(adapter);

    }

    @Override
    protected String getLayoutName() {
        return "bk_popwin_multi_account";
    }

    public void setListener(AccountSelectListener listener) {
        this.listener = listener;
    }

    public interface AccountSelectListener {
        void onAccountSelected(AccountPopWindow win, int position, LoginHistoryBean bean);
    }
}
