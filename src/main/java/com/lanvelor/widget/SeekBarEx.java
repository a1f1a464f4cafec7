/*
 * A horizontal seek bar drawn straight onto a canvas, with a track, a secondary progress bar, a
 * primary progress bar and a thumb. All geometry is scaled from the view size that onSizeChanged
 * stores, and drawing, hit-testing and touch mapping each recompute the thumb position from
 * mProgress and mMaxValue. A touch-down records whether it landed near the thumb. Moves drag only
 * in that case, while lifting the finger always sets progress from the touch position. An optional
 * listener hears start, change and stop of tracking.
 */
package com.lanvelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanvelor.uniplugin_pdf.R;

public class SeekBarEx extends View {
    final String TAG="CustonDraw";

    public SeekBarEx(Context context) {
        super(context);
        init();
    }

    public SeekBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Colors come in as strings parsed by Color.parseColor, and a missing string or one of
        // length 0 or 1 keeps the default. Only this constructor reads these attributes; the
        // three-argument one keeps the defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarEx);
        String ps=a.getString(R.styleable.SeekBarEx_colorProgress);
        if(ps!=null&&ps.length()>1){
            mColorProgress=Color.parseColor(ps);
        }

        ps=a.getString(R.styleable.SeekBarEx_colorBackground);
        if(ps!=null&&ps.length()>1){
            mColorBackground=Color.parseColor(ps);
        }
        a.recycle();
    }

    public SeekBarEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private Paint mPaint;
    /**
     * Zero until the first onSizeChanged, so geometry computed before layout collapses to zero.
     */
    private int mViewWidth;
    private int mViewHeight;
    int mColorBackground =Color.parseColor("#7A7A7A");
    int mColorProgress =Color.parseColor("#ffffff");
    int mColorSecondProgress =Color.parseColor("#8FC1FD");
    /**
     * Field initializers run before the constructor body, so init() replaces this 0 with 100.
     */
    int mMaxValue=0;
    int mProgress=0;
    int mSecondProgress=0;
    Drawable mThumb;
    void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
        mMaxValue=100;
    }
    public  void setMax(int max){
        mMaxValue=max;
    }
    public int getMax(){
        return mMaxValue;
    }
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBarEx seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch(SeekBarEx seekBar);
        void onStopTrackingTouch(SeekBarEx seekBar);
    }
    OnSeekBarChangeListener mOnSeekBarChangeListener;

    /**
     * Values above the maximum are clamped, but values below zero are stored as given.
     * updateProgress also ends here, so touch-driven changes reach the listener with fromUser
     * false.
     */
    public void setProgress(int progress){
        mProgress=progress;
        if(progress>mMaxValue){
            mProgress=mMaxValue;
        }
        invalidate();
        if(mOnSeekBarChangeListener!=null){
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), false);
        }
    }
    /**
     * Stored as given, without clamping or a listener call.
     */
    public void setSecondaryProgress(int progress){
        mSecondProgress=progress;
        invalidate();
    }
    public int getProgress(){
        return mProgress;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only this method sets the size fields that the radius, margin and width helpers read.
        mViewWidth = w;
        mViewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            DrawSeekBr(canvas);
        }
        catch (Exception ex){
            Log.d(TAG,"ex");
        }
    }
    int mColorCircle=Color.WHITE;
    public void setCircleColor(int highlightColor) {
        mColorCircle=highlightColor;
    }
    public void setThumb(Drawable drawable){
        this.mThumb=drawable;
    }
    public Drawable getThumb(){
        return mThumb;
    }
    /**
     * The margin equals the thumb radius, so a thumb at either end stays inside the view.
     */
    int getMargin(){
        return (int)getRadius();
    }
    /**
     * For example, a width of 600 and a height of 60 give a radius of 10 and a usable width of
     * 580.
     */
    int  getMaxWidth(){
        return mViewWidth-getMargin()*2;
    }
    float getRadius(){
        // Integer division happens before the float conversion, so a height of 65 still gives 10.
        return mViewHeight/6;
    }
    /**
     * Later draws cover earlier ones: the background track, then the secondary bar, then the
     * primary bar, then the thumb. The track is height/10 thick and centred vertically. For
     * example, a height of 60 gives a track from y 27 to 33, and progress 50 of 100 in a width of
     * 600 puts x at 290 + 10 = 300.
     */
    void DrawSeekBr(Canvas canvas){
        float r= 1.0f*mProgress/mMaxValue*1.0f;
        int x=(int)( getMaxWidth()*r)+getMargin();
        // The shadow layer set for the thumb stays on mPaint, so resetting here keeps the previous
        // frame's shadow and alpha off the bars.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColorBackground);
        int h=mViewHeight/10;
        canvas.drawRect(getMargin(),mViewHeight/2-h/2,mViewWidth-getMargin(),mViewHeight/2+h/2,mPaint);
        canvas.save();

        r=1.0f*mSecondProgress/mMaxValue*1.0f;
        int secondaryX=(int)( getMaxWidth()*r)+getMargin();
        mPaint.setColor(mColorSecondProgress);
        canvas.drawRect(getMargin(),mViewHeight/2-h/2,secondaryX,mViewHeight/2+h/2,mPaint);
        canvas.save();

        mPaint.setColor(mColorProgress);
        canvas.drawRect(getMargin(),mViewHeight/2-h/2,x,mViewHeight/2+h/2,mPaint);
        canvas.save();

        mPaint.setColor(mColorCircle);
        mPaint.setShadowLayer(mViewHeight/5, 0f, 0f, mColorCircle);
        // Alpha is set after setColor, because setColor would replace it.
        mPaint.setAlpha(200);
        if(mThumb==null){
            canvas.drawCircle(x,mViewHeight/2,getRadius(),mPaint);
        }else {
            // A drawable thumb gets a square of side about one radius centred on x, half the size
            // of the drawn circle. With a radius of 10 this gives x-5 to x+5.
            mThumb.setBounds(x-(int)getRadius()/2,mViewHeight/2-(int)getRadius()/2,
                    x+(int)getRadius()/2,mViewHeight/2+(int)getRadius()/2);
            mThumb.draw(canvas);
        }
    }
    /**
     * The hit area is the full view height and reaches two radii on each side of the thumb centre.
     * With x at 300 and a radius of 10 it spans 280 to 320.
     */
    RectF getCircle(){
        float r= 1.0f*mProgress/mMaxValue*1.0f;
        int x=(int)( getMaxWidth()*r)+getMargin();
        RectF rect=new RectF();
        rect.left=x-getRadius()*2;
        rect.top=0;
        rect.right=x+getRadius()*2;
        rect.bottom=mViewHeight;
        return rect;
    }
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l){
        mOnSeekBarChangeListener=l;
    }
    boolean CircleContains(float x,float y){
        try {
            RectF rect=getCircle();
            // x is clamped to between getMargin() and getMaxWidth() before the test, so a touch
            // past either bound is measured at that bound.
            if(x<getMargin()){
                x=getMargin();
            }
            if(x>getMaxWidth()){
                x=getMaxWidth();
            }
            return rect.contains(x, y);
        }
        catch (Exception ex){
            return false;
        }

    }
    float mDownx=0;
    boolean mMoveSeek=false;
    boolean updateProgress(MotionEvent event){
        try {
            // dx is clamped to the range 0 to the usable width, so touches outside the track map
            // to 0 or the maximum.
            float max=getMaxWidth();
            float dx=event.getX()-getMargin();
            if(event.getX()<getMargin()){
                dx=0;
            }
            if(dx>max){
                dx=max;
            }
            // For example, in a view 600 by 60 a touch at x 300 gives dx 290 of 580, so progress
            // is 50.
            int progress=(int)( mMaxValue*dx/max);
            Log.d(TAG,"P="+progress);
            setProgress(progress);
            return  true;
        }
        catch (Exception ex){
            return false;
        }
    }
    @Override
    public boolean callOnClick() {
        return super.callOnClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {
            // The mask strips the pointer index, so secondary-pointer actions match their cases
            // instead of falling through.
            switch (event.getAction()& MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if(mOnSeekBarChangeListener!=null){
                        mOnSeekBarChangeListener.onStartTrackingTouch(this);
                    }
                    mDownx=event.getX();
                    // This flag alone decides whether later MOVE events drag the thumb, and it
                    // holds until the next DOWN.
                    mMoveSeek=CircleContains(event.getX(),event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(mMoveSeek){
                        updateProgress(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // This runs whether or not the drag started on the thumb, so a tap anywhere
                    // jumps progress to the lift position.
                    updateProgress(event);
                    if(mOnSeekBarChangeListener!=null){
                        mOnSeekBarChangeListener.onStopTrackingTouch(this);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A parent took the gesture: tracking ends without a new position.
                    if(mOnSeekBarChangeListener!=null){
                        mOnSeekBarChangeListener.onStopTrackingTouch(this);
                    }
                    break;
            }
            // Returning true for every action, and in the catch, keeps this view receiving the
            // rest of the gesture.
            return true;
        }
        catch (Exception ex){
            return true;
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        try {
            // An exception from the default handling is swallowed and reported as handled.
            return super.onGenericMotionEvent(event);
        }
        catch (Exception ex){
            return true;
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        try {
            // An exception from the default handling is swallowed and reported as handled.
            return  super.onHoverEvent(event);
        }
        catch (Exception ex){
            return true;
        }
    }

    protected void c4(Canvas canvas) {
        {
            mPaint.setColor(Color.RED);
            canvas.drawRect(200, 200, 400, 400, mPaint);

            int sc1 = canvas.save();
            canvas.clipRect(240, 350, 350, 390);
            canvas.drawColor(Color.GREEN);

            canvas.save();
            canvas.rotate(5.0f);
            mPaint.setColor(Color.BLUE);
            canvas.drawRect(240, 350, 350, 390, mPaint);

            canvas.restoreToCount(sc1);

            mPaint.setColor(Color.YELLOW);
            canvas.drawRect(200, 200, 300, 300, mPaint);
        }
    }
    void c3(Canvas canvas){
        mPaint.setColor(Color.RED);
        canvas.drawRect(mViewWidth / 2f - 200, mViewHeight / 2f - 200, mViewWidth / 2f + 200, mViewHeight / 2f + 200, mPaint);
        canvas.saveLayer(0, 0, 100, 100, null,
                Canvas.ALL_SAVE_FLAG);
        mPaint.setColor(Color.BLUE);
        canvas.drawRect(mViewWidth / 2f - 100, mViewHeight / 2f - 100, mViewWidth / 2f + 100, mViewHeight / 2f + 100, mPaint);
        canvas.restore();
    }
    void c1(Canvas canvas){
        mPaint.setColor(Color.RED);
        canvas.drawRect(mViewWidth / 2f - 200, mViewHeight / 2f - 200, mViewWidth / 2f + 200, mViewHeight / 2f + 200, mPaint);
        canvas.save();
        mPaint.setColor(Color.BLUE);
        canvas.drawRect(mViewWidth / 2f - 100, mViewHeight / 2f - 100, mViewWidth / 2f + 100, mViewHeight / 2f + 100, mPaint);

        canvas.restore();
        Log.d(TAG, String.format("OnDraw..mViewHeight:%d.....mViewWidth:%d.....", mViewHeight, mViewWidth));
    }
    void c2(Canvas canvas){
        mPaint.setColor(Color.RED);
        canvas.drawRect(mViewWidth / 2f - 200, mViewHeight / 2f - 200, mViewWidth / 2f + 200, mViewHeight / 2f + 200, mPaint);
        canvas.saveLayer(0, 0, mViewWidth, mViewHeight, null, Canvas.ALL_SAVE_FLAG);
        mPaint.setColor(Color.BLUE);
        canvas.rotate(30);
        canvas.drawRect(mViewWidth / 2f - 100, mViewHeight / 2f - 100, mViewWidth / 2f + 100, mViewHeight / 2f + 100, mPaint);
        canvas.restore();
    }
}
