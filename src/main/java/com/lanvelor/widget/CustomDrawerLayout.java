/*
 * A DrawerLayout that decides for itself when to take touches for the left drawer. While the
 * drawer is closed, a down press within 50 pixels of the left edge is intercepted unless the
 * OnCanOpenListenter refuses. While it is open, a move is taken only once it passes the touch slop
 * and is clearly horizontal. Any IllegalArgumentException from the base touch handling becomes
 * false.
 */
package com.lanvelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * 自定义DrawerLayout：可以限制左滑边缘的范围，改为默认50f,
 */
public class CustomDrawerLayout extends DrawerLayout {
    private OnCanOpenListenter mOnCanOpenListenter;

    public CustomDrawerLayout(@NonNull Context context) {
        this(context, null);
    }

    public CustomDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    View openLeft;
    public void setOpenLeft(View v){
        openLeft = v;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (!isDrawerOpen(Gravity.LEFT) && event.getAction() == MotionEvent.ACTION_DOWN){
                // When openLeft is set and its x is not exactly minus its width, so it is not
                // fully offscreen to the left, the press closes the drawer and is let through.
                if(openLeft!=null && openLeft.getX() != openLeft.getWidth() * -1) {
                    closeDrawer(Gravity.LEFT);
                    return false;
                }
            }
            if (isDrawerOpen(Gravity.LEFT)){
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionX = x;
                        mLastMotionY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) Math.abs(x - mLastMotionX);
                        int dy = (int) Math.abs(y - mLastMotionY);
                        // Squared distances avoid a square root. For example, dx 20 and dy 4 pass
                        // a slop of 8 and intercept because 20 > 16, while dy 6 gives 20 > 24,
                        // which is false.
                        if (dx * dx + dy * dy > mTouchSlop * mTouchSlop) {
                            // 横向
                            return dx > dy * 4;
                        }
                        break;
                }
            }else{
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if (mOnCanOpenListenter!=null && !mOnCanOpenListenter.canOpen()){
                        return false;
                    }
                    // Coordinates are raw pixels relative to this layout, so the edge band does
                    // not scale with screen density.
                    if (event.getX()<50f){
                        return true;
                    }
                }
            }
            return super.onInterceptTouchEvent(event);
        }catch(IllegalArgumentException iae){
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try{
            return super.onTouchEvent(ev);
        }catch(IllegalArgumentException iae){
            return false;
        }
    }

    private float mLastMotionX, mLastMotionY;
    /**
     * Initialised after the super constructor returns, so getContext() is already available here.
     */
    private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    public void setOnCanOpenListenter(OnCanOpenListenter onCanOpenListenter){
        this.mOnCanOpenListenter = onCanOpenListenter;
    }

    public interface OnCanOpenListenter{
        boolean canOpen();
    }
}
