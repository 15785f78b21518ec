package com.telvirio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * Image view whose measured width is always 721 px and whose height follows the 721:481 ratio
 * against the width given by the parent's spec.
 */
public class BKExitImageView extends ImageView {

    private int aspectWidth = 721;
    private int aspectHeight = 481;

    public BKExitImageView(Context context) {
        super(context);
    }

    public BKExitImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BKExitImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int targetwidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The division truncates before multiplying. A 1442 px spec gives 1442/721*481 = 962, and
        // a 1000 px spec gives 1*481 = 481.
        setMeasuredDimension(aspectWidth, targetwidth / aspectWidth * aspectHeight);
    }
}
