package com.telvirio.baseui.ui.base;

import android.content.Context;
import android.widget.Toast;

import com.telvirio.core.InputValidator;
import com.telvirio.common.widget.dialog.LoadingDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Dialog with a presenter. V is the view interface the dialog implements, P its presenter. The
 * presenter is created here from the subclass's type argument P (public no-arg constructor) and
 * given this dialog as its view, so it is ready before initData runs.
 */
public abstract class BaseDialog2<V, P extends BasePresenter<V>> extends BaseDialog {

    protected P presenter;

    private LoadingDialog loadingDialog;

    public BaseDialog2(Context context, int styleId) {
        super(context, styleId);
        attachPresenter();
    }

    public BaseDialog2(Context context, DialogConfig config) {
        super(context, config);
        attachPresenter();
    }

    @SuppressWarnings("unchecked")
    private void attachPresenter() {
        presenter = createPresenter();
        presenter.view = new WeakReference<>((V) this);
    }

    /** Instantiates the class given as P where a subclass extends BaseDialog2. */
    @SuppressWarnings("unchecked")
    private P createPresenter() {
        Class<?> cls = getClass();
        while (cls != null && cls.getSuperclass() != BaseDialog2.class) {
            cls = cls.getSuperclass();
        }
        Type type = cls != null ? cls.getGenericSuperclass() : null;
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException(getClass().getName() + " does not name its presenter type");
        }
        Type presenterType = ((ParameterizedType) type).getActualTypeArguments()[1];
        try {
            return ((Class<P>) presenterType).getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create presenter " + presenterType, e);
        }
    }

    @Override
    void afterInitView() {
        initListener();
    }

    /** Runs after initView and before initData. */
    protected void initListener() {
    }

    /** Shows a short toast. */
    protected void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the message in a tip dialog with the default title. */
    protected void showTip(String msg) {
        InputValidator.showTip(getContext(), msg);
    }

    /** Shows the busy indicator with the message; hidden by {@link #hideLoading()}. */
    protected void showLoading(String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(getContext(), msg);
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
