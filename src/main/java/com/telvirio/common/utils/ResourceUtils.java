package com.telvirio.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resource lookups by name in the app's own package.
 */
public class ResourceUtils {

    /** The id of the resource of that name and type ("id", "layout", "string", ...), 0 if none. */
    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getId(context, name, "string"));
    }

    public static int getStyle(Context context, String name) {
        return getId(context, name, "style");
    }

    /** The id of the colour resource (not the colour itself). */
    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name), context.getTheme());
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }
}
