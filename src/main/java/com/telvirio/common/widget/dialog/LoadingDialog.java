/*
 * Builds a modal busy panel entirely in code, with no layout resource. onCreate drops the title
 * bar and stacks a spinner above a white message label in a vertical, centred panel with a rounded
 * filled background. It then sets that panel as the content of a transparent window, so only the
 * rounded panel shows. A null or empty message hides the label with GONE, so the panel shrinks to
 * the spinner alone.
 */
package com.telvirio.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvirio.common.utils.ScreenUtils;

/**
 * Busy indicator: a spinner and an optional message on a dark rounded panel, built in code.
 * Touches outside do not close it.
 */
public class LoadingDialog extends Dialog {

    /**
     * Read once in onCreate, so showing a different message needs a new dialog.
     */
    private final String message;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
        // The back key can still cancel the dialog; only outside touches are ignored.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16dp in pixels for this screen, used for all four panel sides and halved for the gap
        // above the label.
        int padding = ScreenUtils.dp2px(context, 16);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(ScreenUtils.dp2px(context, 8));
        panel.setBackground(background);

        panel.addView(new ProgressBar(context));

        TextView messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(message);
        // Half the panel padding, i.e. 8dp, separates the label from the spinner above it.
        messageView.setPadding(0, padding / 2, 0, 0);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        panel.addView(messageView);

        setContentView(panel);
        // The window's default background would otherwise show behind the panel's rounded corners.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
