package com.telvirio.ui.view;

import android.view.View;

class BKTopLoginView$1 implements View.OnClickListener {
    BKTopLoginView topLoginView;

    @Override
    public void onClick(View v) {
        // Cancels the countdown first so it cannot fire after the view is removed, then notifies
        // and removes without animation.
        if (topLoginView.timer != null) {
            topLoginView.timer.cancel();
        }
        if (topLoginView.listener != null) {
            topLoginView.listener.onDismiss();
        }
        topLoginView.dismiss(false);
    }
}
