package com.telvirio.baseui.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Clickable text button used in the SDK layouts; its look comes from the layout.
 */
public class BKButtonView extends TextView {

    public BKButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
