package com.telvirio.baseui.ui.base;

import android.content.Context;

import com.telvirio.common.utils.ResourceUtils;

/**
 * Window size of a dialog as fractions of the screen width and height, plus the dialog theme
 * (0 means the platform's default dialog theme).
 */
public class DialogConfig {

    private final float widthRatio;
    private final float heightRatio;
    private int style;

    public DialogConfig(Context context, float widthRatio, float heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    /**
     * @param styleName name of a style resource, resolved by name
     */
    public DialogConfig(Context context, float widthRatio, float heightRatio, String styleName) {
        this(context, widthRatio, heightRatio);
        this.style = ResourceUtils.getStyle(context, styleName);
    }

    public DialogConfig setStyle(int styleResId) {
        this.style = styleResId;
        return this;
    }

    public int getStyle() {
        return style;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public float getHeightRatio() {
        return heightRatio;
    }
}
