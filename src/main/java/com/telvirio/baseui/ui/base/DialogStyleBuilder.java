package com.telvirio.baseui.ui.base;

import android.content.Context;

import com.telvirio.common.utils.ResourceUtils;

/**
 * Resolves a dialog style by its resource name, for the (Context, int styleId) dialog constructors.
 */
public class DialogStyleBuilder {

    public DialogStyleBuilder(Context context) {
    }

    /**
     * @return the style resource id, or 0 when no style of that name exists
     */
    public int getStyleId(Context context, String styleName) {
        return ResourceUtils.getStyle(context, styleName);
    }
}
