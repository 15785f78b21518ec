package com.telvirio.baseui.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvirio.common.utils.ResourceUtils;

/**
 * Base of the SDK popups. The constructor inflates the layout named by {@link #getLayoutName()}
 * (looked up by name), then calls initView and initData. A touch outside closes the popup.
 */
public abstract class BasePopWindow extends PopupWindow {

    protected Context context;

    /**
     * @param height a height of 0 (what the callers pass) means as tall as the content
     */
    public BasePopWindow(Context context, int width, int height) {
        super(context);
        this.context = context;
        setWidth(width);
        setHeight(height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(LayoutInflater.from(context).inflate(ResourceUtils.getId(context, getLayoutName(), "layout"), null));
        initView();
        initData();
    }

    protected abstract String getLayoutName();

    protected abstract void initView();

    protected abstract void initData();

    /** The view with the id of that name in the popup's layout. */
    protected View findViewByName(String name) {
        return getContentView().findViewById(ResourceUtils.getId(context, name, "id"));
    }
}
