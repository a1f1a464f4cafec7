/*
 * ImageView that remembers the last bitmap passed to setImageBitmap so callers can fetch or
 * recycle it. It catches exceptions thrown while drawing and applies an eye-shield tint as a color
 * filter.
 */
package com.lanvelor.libepc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ImageEpcView extends ImageView  {
	Bitmap _bmp;
	public ImageEpcView(Context context) {
		super(context);
	}
 
	public ImageEpcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
 
	public ImageEpcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Only this setter updates _bmp; images set through other ImageView setters are not
		// tracked.
		_bmp=bm;
		super.setImageBitmap(bm);
	}
	
	public Bitmap getBitmap() {
		return _bmp;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing a bitmap that was recycled while still on screen throws; the exception is logged
		// and the frame is skipped instead of crashing.
		try
		{
			super.onDraw(canvas);
		}
		catch(Exception e)
		{
			Log.d("回收", "MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
		        System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
		}
	}

	/**
	 * Clears the reference only when it recycles the bitmap; recycle() below clears it in every
	 * case.
	 */
	public void Dispose()
	{
		try
		{  
			if(_bmp!=null&&!_bmp.isRecycled()){
				_bmp.recycle();
				_bmp = null;
				Log.d("回收", "ssssssss444444sssssssss");
			} 
		}
		catch(Exception ex)
		{
			Log.d("回收", "ssssssssssssss");
		} 
	}
	
    public void recycle() {  
        if (_bmp != null&&!_bmp.isRecycled()) { 
        	_bmp.recycle();
        	Log.d("ImageViewControl", "回收");
        }  
        _bmp=null;
    }  
    
    public void setEyeTypeImage(boolean mEyeType){
    	if(mEyeType){
    		// Scales red, green and blue to 90% and subtracts 25, 38 and 56 from them, leaving
    		// alpha unchanged; this darkens the image and cuts blue the most.
    		ColorMatrix mMatrix = new ColorMatrix();
        	  mMatrix.set(new float[]{
                 	 0.9f, 0, 0, 0,-25
                     , 0, 0.9f, 0, 0,-38
                     , 0, 0, 0.9f, 0,-56
                     , 0, 0, 0, 1, 0
                 });

        		
        		setColorFilter(new ColorMatrixColorFilter(mMatrix));

    	}
    	else{
    		clearColorFilter();
    	}
    }
}
