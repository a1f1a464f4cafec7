/*
 * Builds a focusable popup with a title, up to two radio-button actions, an optional image and, in
 * one layout, a text field, and can dim the host activity window while shown. Each constructor
 * sets the content view and then calls init, which caches the views the setters use.
 * showAtLocation starts the dimming and picks an enter style from the gravity, and dismiss
 * animates the window back to full opacity. Dimming happens only after setAplpha(true).
 */
package com.lanvelor.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvelor.uniplugin_pdf.R;

public class AlertPopupDialog extends PopupWindow {
	Activity _actity;
	boolean _fadeBackground = false;
	/**
	 * Window alpha while shown; backgroundAlpha compares its argument with this value to pick the
	 * animation direction.
	 */
	private float _aplpha = 0.4f;
	View _button1;
	View _button2;
	TextView _title;
	EditText _editText;
	ImageView _img;

	public AlertPopupDialog(Activity activity, View contentView, int width, int height) {
		super(contentView, width, height);
		_actity = activity;
		init();
	}

	/**
	 * init must run before the cast because it fills _button1; the first button then gets a fixed
	 * label and dismisses the popup.
	 */
	public AlertPopupDialog(Activity
			activity, int width, int height) {
		super(width, height);
		_actity = activity;
		// 绑定布局
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_alert, null);
		setContentView(contentView);
		init();
		((RadioButton)_button1).setText("取消");
		_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public AlertPopupDialog(Activity activity, int width, int height,boolean isTextInput,String title) {
		super(width, height);
		_actity = activity;
		// 绑定布局
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_textinput, null);
		setContentView(contentView);
		init();
		// Only this constructor sets _editText, so GetEditText needs a dialog built here.
		_editText = getContentView().findViewById(R.id.editText);
		((RadioButton)_button1).setText("取消");
		_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setAlertTitle(title);
	}

	/**
	 * Turns on or off whether backgroundAlpha fades the activity window. The default is off.
	 */
	public void setAplpha(boolean fadeBackground) {
		this._fadeBackground = fadeBackground;
	}

	public void setTitleVisible(){
		TextView title = getContentView().findViewById(R.id.alert_title);
		title.setVisibility(View.VISIBLE);
	}
	/**
	 * Skips silently when the layout lacks alert_title, unlike setTitle, which writes to the
	 * _title view cached by init.
	 */
	public void setAlertTitle(String text){
		TextView title = getContentView().findViewById(R.id.alert_title);
		if (title!=null){
			title.setText(text);
		}
	}

	public String GetEditText(){
		return _editText.getText().toString();
	}

	void init() {
		setFocusable(true);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A non-null background is what PopupWindow needs on older platforms to dismiss on outside
		// touches.
		setBackgroundDrawable(new BitmapDrawable());

		_button1 = getContentView().findViewById(R.id.radio1);
		_button2 = getContentView().findViewById(R.id.radio2);
		_title = getContentView().findViewById(R.id.title);
		if(getContentView().findViewById(R.id.img)!=null)
			_img = getContentView().findViewById(R.id.img);
	}
	public void setImage(Bitmap img) {
		_img.setVisibility(ImageView.VISIBLE);
		_img.setImageBitmap(img);
	}
	/**
	 * Sets dimAmount 1 and FLAG_DIM_BEHIND along with the new alpha; the early return skips
	 * setAttributes when a frame repeats the current value.
	 */
	void setAlpha(float f){
		WindowManager.LayoutParams lp = _actity.getWindow().getAttributes();
		lp.dimAmount = 1;
		if(lp.alpha == f)
			return;
		lp.alpha = f;
		_actity.getWindow().setAttributes(lp);
		_actity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}
	public void backgroundAlpha(float bgAlpha, boolean needChange) {
		if (!_fadeBackground)
			return;

		// An argument equal to _aplpha, as passed by showAtLocation, fades from 1.0 down to 0.4;
		// any other value, such as the 1f from dismiss, animates from 0.4 up to 1.0, both over
		// 1200 ms.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(_aplpha, 1.0f);
		if (bgAlpha == _aplpha)
			valueAnimator = ValueAnimator.ofFloat(1.0f,_aplpha);

		valueAnimator.setDuration(1200);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float alpha = (Float) animation.getAnimatedValue();
				setAlpha(alpha);
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		valueAnimator.start();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		backgroundAlpha(_aplpha, false);
		// Only exact values match: CENTER keeps the current style, TOP uses the top style, and
		// anything else, even TOP|LEFT, gets the bottom style.
		switch (gravity) {
		case Gravity.CENTER:
			break;
		case Gravity.TOP :   
			setAnimationStyle(R.style.popwindow_top_anim_style);
			break;
		default:
			setAnimationStyle(R.style.popwindow_bottom_anim_style);
			break;
		}
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Replaces the listener the constructors set, so a custom handler must call dismiss itself to
	 * close the popup.
	 */
	public void setButtom1(String s, View.OnClickListener onClickListener) {
			((RadioButton)_button1).setText(s) ;
			_button1.setOnClickListener(onClickListener);
	}

	public void setButtom2(String s, View.OnClickListener onClickListener) {
		((RadioButton)_button2).setText(s) ;
		_button2.setOnClickListener(onClickListener);
	}

	public void setTitle(Spanned string) {
		_title.setText(string);
	}

	public void setTitle(String string) {
		_title.setText(string);
	}
	public void setTitle(String txt,int align) {
		_title.setText(txt);
		_title.setGravity(align);
	}
	
	@Override
	public void dismiss() {
		// The fade starts before closing and keeps running after the popup is gone.
		backgroundAlpha(1f,true);
		super.dismiss();
	}

	private class DownViewListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

	}

}
