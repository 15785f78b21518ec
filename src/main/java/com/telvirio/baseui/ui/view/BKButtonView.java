package com.telvirio.baseui.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Clickable text button used in the SDK layouts; its look comes from the layout.
 */
public class BKButtonView extends TextView {

    public BKButtonView(Context context) {
        this(context, null);
    }

    public BKButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BKButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }
}
