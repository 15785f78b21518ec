/*
 * Removes a view from its window, either at once or after a one-second animation that lowers its y
 * value and fades it out. The close click handler cancels the pending countdown, notifies the
 * dismiss listener and then removes the view without animation. dismiss catches any exception
 * thrown during removal.
 */
package com.telvirio.ui.view;

import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BKTopLoginView extends FrameLayout {
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;

    private TextView button;
    CountDownTimer timer;

    public interface DismissListener {
        void onDismiss();
    }

    DismissListener listener;

    static class CloseClickListener implements View.OnClickListener {
        /**
         * Must be set before a click arrives, because onClick reads it without a null check.
         */
        BKTopLoginView topLoginView;

        @Override
        public void onClick(View v) {
            if (topLoginView.timer != null) {
                topLoginView.timer.cancel();
            }
            if (topLoginView.listener != null) {
                topLoginView.listener.onDismiss();
            }
            topLoginView.dismiss(false);
        }
    }

    private void fadeOutAndRemove() {
        // Disabling the button keeps its clicks from starting a second removal while the fade
        // runs.
        button.setEnabled(false);
        new CountDownTimer(1000, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
                // y is multiplied by the remaining fraction on each 20 ms tick, so the shrink
                // compounds: y = 200 becomes 196 at 980 ms left, then 188 at 960 ms.
                params.y = (int) (params.y * (millisUntilFinished * 1.0f / 1000.f));
                // Alpha follows the remaining time in a straight line, from 1 down toward 0.
                params.alpha = (millisUntilFinished * 1.0f / 1000.f);
                windowManager.updateViewLayout(BKTopLoginView.this, params);
            }

            @Override
            public void onFinish() {
                // The view leaves the window only when the countdown finishes.
                windowManager.removeView(BKTopLoginView.this);
            }
        }.start();
    }

    public void dismiss(boolean anim) {
        try {
            if (anim) {
                fadeOutAndRemove();
            } else {
                windowManager.removeView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected BKTopLoginView() {
        super(null);
    }
}
