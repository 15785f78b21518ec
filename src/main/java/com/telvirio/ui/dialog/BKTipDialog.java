/*
 * Shows a dialog with a title, a message and one button that dismisses it. The texts come from the
 * constructor unless a TipInfo is set; a TipInfo supplies its own texts and can also override the
 * root view's background colour, width and height.
 */
package com.telvirio.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.baseui.ui.base.BaseDialog;
import com.telvirio.baseui.ui.base.DialogStyleBuilder;

/**
 * 提示对话框
 */
public class BKTipDialog extends BaseDialog {

    private TextView contentView;
    private TextView titleView;
    private Button okButton;

    private String title = "";
    private String content = "";

    private TipInfo tipInfo;

    public BKTipDialog(@NonNull Context context, String title, String content) {
        super(context, new DialogStyleBuilder(context).getStyleId(context, "BK_Grey"));
        this.title = title;
        this.content = content;
        // With both turned off, neither the back key nor a tap outside closes the dialog, so the
        // OK button is the way to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initDialog() {
        // A transparent window background lets the layout's root view decide what is visible
        // around the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void initData() {
        // With no TipInfo, the strings passed to the constructor are shown as they are.
        if (tipInfo == null) {
            titleView.setText(title);
            contentView.setText(content);
        } else {
            // The width and height are written into the root view's existing layout params, so
            // those params must already exist.
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            // A value of -1 in any of these fields leaves that property as the layout defines it.
            if (tipInfo.backgroundColor != -1) {
                rootView.setBackgroundColor(tipInfo.backgroundColor);
            }
            if (tipInfo.width != -1) {
                params.width = tipInfo.width;
            }
            if (tipInfo.height != -1) {
                params.height = tipInfo.height;
            }
            titleView.setText(tipInfo.title);
            contentView.setText(tipInfo.content);
        }
    }

    @Override
    protected void initView() {
        contentView = findView("dia_tip_content");
        titleView = findView("dia_tip_title");
        okButton = findView("dia_tip_ok");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    protected String getLayoutName() {
        return "bk_dialog_tip";
    }

    public static class TipInfo {
        private String title;
        private String content;
        private int backgroundColor;
        private int width;
        private int height;

    }
}
