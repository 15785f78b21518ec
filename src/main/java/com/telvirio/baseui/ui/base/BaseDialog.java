package com.telvirio.baseui.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.common.utils.ScreenUtils;

/**
 * Base of the SDK dialogs. On first show it inflates the layout named by {@link #getLayoutName()}
 * (resources are looked up by name), then runs initDialog, initWindow, initView and initData in
 * that order. Views and ids are looked up by name as well.
 */
public abstract class BaseDialog extends Dialog {

    /** The root view of the inflated layout. */
    protected View rootView;

    private DialogConfig config;

    public BaseDialog(Context context, int styleId) {
        super(context, styleId);
    }

    /**
     * The dialog uses the config's theme and, once shown, the config's fractions of the screen size.
     */
    public BaseDialog(Context context, DialogConfig config) {
        super(context, config != null ? config.getStyle() : 0);
        this.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView(id) keeps the size the layout declares.
        setContentView(ResourceUtils.getId(getContext(), getLayoutName(), "layout"));
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (config != null) {
            getWindow().setLayout((int) (ScreenUtils.getScreenWidth(getContext()) * config.getWidthRatio()),
                    (int) (ScreenUtils.getScreenHeight(getContext()) * config.getHeightRatio()));
        }
        initDialog();
        initWindow();
        initView();
        afterInitView();
        initData();
    }

    /** Name of the layout resource of this dialog. */
    protected abstract String getLayoutName();

    /** Looks up the views; runs before {@link #initData()}. */
    protected abstract void initView();

    protected abstract void initData();

    protected void initDialog() {
    }

    protected void initWindow() {
    }

    /** Hook for the bases in this package, between initView and initData. */
    void afterInitView() {
    }

    /** The view with the id of that name, cast to what the caller assigns it to. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(String name) {
        return (T) findViewById(getViewId(name));
    }

    /** The id resource of that name. */
    protected int getViewId(String name) {
        return ResourceUtils.getId(getContext(), name, "id");
    }

    /** The string resource of that name. */
    protected String getStringRes(String name) {
        return ResourceUtils.getString(getContext(), name);
    }
}
