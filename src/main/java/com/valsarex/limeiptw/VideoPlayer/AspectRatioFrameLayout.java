/*
 * Measures once as a plain FrameLayout, then shrinks or stretches one side to the requested ratio
 * and measures again with both sides exact, so the children get the final size. The ratio and
 * resize mode are set from outside, and each setter requests a new layout only when the value
 * actually changes.
 */
package com.valsarex.limeiptw.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that keeps the width to height ratio it is given. Ratio 0 means none: the layout
 * then measures as a plain FrameLayout.
 */
public class AspectRatioFrameLayout extends FrameLayout {
    /* fit inside the given size */
    private static final int RESIZE_MODE_FIT = 0;
    /* full width, height from the ratio */
    private static final int RESIZE_MODE_FIXED_WIDTH = 1;
    /* full height, width from the ratio */
    private static final int RESIZE_MODE_FIXED_HEIGHT = 2;

    private float aspectRatio;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }

        switch (resizeMode) {
            case RESIZE_MODE_FIXED_WIDTH:
                // The cast truncates, and in the two fixed modes the result can exceed the space
                // first measured.
                height = (int) (width / aspectRatio);
                break;
            case RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * aspectRatio);
                break;
            default:
                // Fit compares the wanted ratio with the available one. For ratio 16/9 ≈ 1.78 in
                // 1000x1000, 1.78 > 1.0, so the width stays 1000 and the height becomes 562. In
                // 2000x1000 (ratio 2.0), the height stays 1000 and the width becomes 1777.
                if (aspectRatio > (float) width / height) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
        }
        // The second pass with EXACTLY specs re-measures the children at the adjusted size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
