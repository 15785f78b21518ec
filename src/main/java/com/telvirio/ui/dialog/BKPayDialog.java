/*
 * Runs one purchase. It asks PayPresenter for the pay options for the item's amount and product
 * id, then either charges the first option through GooglePayManager at once or shows the options
 * for the player to pick. The pay button sends the chosen option to GooglePayManager,
 * OneStorePayManager or, for any other type, a server order whose pay URL opens in BKPayWebDialog.
 * Failures, errors and cancels report a status to SDKManager through finishPay or cancelPay and
 * close the dialog.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.adapter.BKMultiPayAdapter;
import com.telvirio.event.tracker.EventTracker;
import com.telvirio.baseui.ui.base.BaseDialog2;
import com.telvirio.baseui.ui.base.DialogStyleBuilder;
import com.telvirio.config.GlobalConfig;
import com.telvirio.data.PayInfo;
import com.telvirio.account.presenter.PayPresenter;
import com.telvirio.account.view.CodeView;
import com.telvirio.plugin.manager.GooglePayManager;
import com.telvirio.plugin.manager.OneStorePayManager;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.protocol.bean.CenterToPayBean;
import com.telvirio.protocol.bean.GetPayBean;

public class BKPayDialog extends BaseDialog2<CodeView, PayPresenter> implements CodeView {
    private Activity activity;
    private LinearLayout rootLayout;
    private TextView backView, goodsView, totalView, confirmView;
    private ListView payModeList;
    private Button payButton;
    private BKMultiPayAdapter payAdapter;
    private PayInfo payInfo;
    /**
     * The option the pay button charges; showCodeSuccess sets it to the first entry and each item
     * tap replaces it.
     */
    private GetPayBean.PayList selectedPay;

    public BKPayDialog(@NonNull Activity context, PayInfo payInfo) {
        super(context, new DialogStyleBuilder(context).getStyleId(context,
                "BK_Transparent"));
        this.payInfo = payInfo;
        this.activity = context;
    }

    @Override
    protected String getLayoutName() {
        return "bk_activity_pay";
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initData() {
        // With no payInfo the SDK gets "payInfo empty" and the dialog closes before any request.
        if (payInfo == null) {
            finishPay("payInfo empty");
            return;
        }
        // Hidden again by showCodeSuccess or showCodeFailure; showCodeError leaves it as is.
        showLoading("");
        presenter.requestPayList(activity, payInfo.getAmount(), payInfo.getProducatId());
    }

    @Override
    protected void initView() {
        rootLayout = findView("act_pay_root");
        backView = findView("act_pay_back");
        goodsView = findView("act_pay_goods");
        totalView = findView("act_pay_total");
        confirmView = findView("act_pay_get");
        payModeList = findView("act_pay_mode");
        payButton = findView("act_pay_pay");
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts as a cancel, the same as the back view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelPay();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPay();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Google and OneStore payments are handed off and the dialog closes; any other
                // type goes through centerToPay and returns early, keeping the dialog open until
                // showCodeResult or showCodeError. Only the Google path sets isGooglePay.
                if ("google".equals(selectedPay.getPaytype())) {
                    GlobalConfig.isGooglePay = true;
                    GooglePayManager.getInstance().googlePlay(payInfo,
                            selectedPay);
                } else if ("onestore".equals(selectedPay.getPaytype())) {
                    OneStorePayManager.getInstance().oneStorePlay(activity
                            , payInfo, selectedPay);
                } else {
                    presenter.centerToPay(activity, payInfo, selectedPay);
                    return;
                }
                dismiss();
            }
        });
    }

    private void cancelPay() {
        SDKManager.getInstance().callForPay("cancel", false);
        dismiss();
    }

    /**
     * Passes status on as the purchase result and closes the dialog; used for a missing payInfo
     * and for presenter failures and errors.
     */
    public void finishPay(String status) {
        SDKManager.getInstance().callForPay(status, false);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showCodeError(int code, String message) {
        finishPay(message);
    }

    /**
     * Expects a CenterToPayBean, cast without a check. It opens the pay URL, then fills payInfo
     * with the chosen option's currency and type and the returned bill number, and stores it in
     * GlobalConfig.payOrder.
     */
    @Override
    public <T> void showCodeResult(T data) {
        CenterToPayBean toPayBean = (CenterToPayBean) data;
        new BKPayWebDialog(activity, toPayBean.getPayUrl()).show();
        payInfo.setCurrency(selectedPay.getCurrency()).setBillno
                (toPayBean.getBillno()).setPayType(selectedPay.getPaytype());
        GlobalConfig.payOrder = payInfo;
        dismiss();
    }

    @Override
    public void showCodeFailure(int code, String message) {
        hideLoading();
        finishPay(message);
    }

    /**
     * Expects a GetPayBean with at least one option. If directPay is 1, the chooser is shown with
     * the first option selected; any other value charges the first option through GooglePayManager
     * without showing it.
     */
    @Override
    public <T> void showCodeSuccess(T data) {
        hideLoading();
        GetPayBean payBean = (GetPayBean) data;
        if (payBean.getDirectPay() == 1) {
            rootLayout.setVisibility(View.VISIBLE);
            payAdapter = new BKMultiPayAdapter(activity, payBean.getPaylist());
            payAdapter.setOnPayItemClickListener(new BKMultiPayAdapter.OnPayItemClickListener() {
                @Override
                public void onItemClick(View view, int position, GetPayBean.PayList payList) {
                    // Each tap is tracked with the option's type, money, currency and goods id
                    // before it becomes selectedPay.
                    EventTracker.getInstance().trackEvent("pay", payList.getPaytype(), payList.getMoney(), payList.getCurrency(), payList.getGoodsID());
                    selectedPay = payList;
                    // Currency comes first, then money: "USD" and "4.99" give "USD 4.99".
                    totalView.setText(String.format("%s %s", payList
                            .getCurrency(), payList.getMoney()));
                }
            });
            selectedPay = payBean.getPaylist().get(0);
            totalView.setText(String.format("%s %s", selectedPay
                    .getCurrency(), selectedPay.getMoney()));
            goodsView.setText(selectedPay.getGoods_title());
            confirmView.setText(payInfo.getDescription());
            payModeList.setAdapter(payAdapter);
            payAdapter.notifyDataSetChanged();
        } else {
            GooglePayManager.getInstance().googlePlay(payInfo, payBean.getPaylist().get(0));
            dismiss();
        }
    }
}
