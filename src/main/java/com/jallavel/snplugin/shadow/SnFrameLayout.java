/*
 * Keeps a FrameLayout fitted inside its parent ShadowLayout's shadow padding. After every layout
 * pass it offsets itself by the parent's left and top padding. It also sizes itself to the
 * parent's size minus all four paddings. The parent must be a ShadowLayout, or the cast fails.
 */
package com.jallavel.snplugin.shadow;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lihang.ShadowLayout;

public class SnFrameLayout extends FrameLayout {
    public SnFrameLayout(Context context) {
        super(context);
    }

    public SnFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Hold the offset and size computed by the latest fixXY call.
     */
    float lastX=0,lastY=0;
    int lastW=0,lastH=0;
    @TargetApi(21)
    public SnFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout so it reads the parent's width and height from the current
        // pass.
        fixXY();
    }

    // Places this view inside the parent's shadow padding and sizes it to the remaining area.
    private void fixXY(){
        ShadowLayout shadowLayout = (ShadowLayout) getParent();
        lastX = shadowLayout.getLeftPadding();
        lastY = shadowLayout.getTopPadding();
        // The position changes only when both paddings are positive, so a zero left padding leaves
        // the view unmoved even if the top padding is positive.
        if (lastX > 0 && lastY > 0) {
            this.setX(lastX);
            this.setY(lastY);
        }
        // For example, a width of 300 with left and right paddings of 20 each gives 260.
        lastW = shadowLayout.getWidth()-shadowLayout.getLeftPadding()-shadowLayout.getRightPadding();
        lastH = shadowLayout.getHeight()-shadowLayout.getBottomPadding()-shadowLayout.getTopPadding();
        if (lastW > 0 && lastH > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
            layoutParams.width = lastW;
            layoutParams.height = lastH;
            // Setting layout params requests a new layout pass, which runs fixXY again.
            this.setLayoutParams(layoutParams);
        }
    }
}
