package com.telvirio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * Image view whose measured width is the width given by the parent's spec and whose height
 * follows the 721:481 ratio against it.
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
        int targetWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Multiplies before dividing: a 1000 px spec gives 1000*481/721 = 667.
        setMeasuredDimension(targetWidth, targetWidth * aspectHeight / aspectWidth);
    }
}
