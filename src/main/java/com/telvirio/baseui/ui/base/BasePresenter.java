package com.telvirio.baseui.ui.base;

import java.lang.ref.WeakReference;

/**
 * Base of the dialog presenters. The dialog that owns the presenter sets {@link #view} to itself
 * (see BaseDialog2) before its initData runs.
 */
public abstract class BasePresenter<V> {

    protected WeakReference<V> view;
}
