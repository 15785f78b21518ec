package com.telvirio.baseui.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box of the SDK layouts (e.g. the agreement box).
 */
public class BKCheckBox extends CheckBox {

    public BKCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
