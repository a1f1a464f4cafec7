/*
 * Opens a downloaded book by its id, hosts an EpcFragment that renders its pages, and places a top
 * and bottom toolbar and a settings popup over it. onCreate sets the window flags, loads the saved
 * reading settings (which applies brightness at once), wires the fragment's tap, page and load
 * callbacks, then hides the toolbars. A single tap toggles both bars through ShowTools, which also
 * refreshes the bookmark icon and switches the window between fullscreen and a forced-visible
 * status bar. Settings changes go straight to the window or the fragment and are written to the
 * "readSetting" preferences, and mScale is shared by the double tap and the bv_light button.
 */
package com.lanvelor.libepc.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanvelor.epc.epcModel;
import com.lanvelor.libepc.BookServer;
import com.lanvelor.libepc.epcUtils;
import com.lanvelor.libepc.fragment.EpcFragment;
import com.lanvelor.model.ReadSetting;
import com.lanvelor.uniplugin_pdf.R;
import com.lanvelor.util.Util;
import com.lanvelor.widget.AlertPopupDialog;
import com.lanvelor.widget.SeekBarEx;
import com.lanvelor.widget.SegmentView;
import com.lanvelor.widget.epcview.OnDoubleClickListener;
import com.qiao.commonview.SwitchButton;

import io.dcloud.uniplugin.EBModule;

/**
 * Reader screen for one book: hosts the EpcFragment, shows or hides the top and bottom toolbars on
 * a single tap, and opens a settings popup for brightness, eye mode and scroll type.
 */
public class BookReadEpcActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Drawer that holds the catalogue; the catalogue button opens it from the left.
	 */
	public DrawerLayout mDrawerLayout;
	public Integer canPages;
	public epcModel epcm;
	public String bid;
	/**
	 * Eye-shield state; it starts off each time the activity is created because it is never read
	 * from or written to preferences.
	 */
	private boolean mEyeType = false;
	/**
	 * In-memory copy of the saved settings; each popup handler changes it and writes its own
	 * change to preferences.
	 */
	ReadSetting _ReadSetting;
	EpcFragment mEpcFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bid = this.getIntent().getStringExtra("bid");
		// The readable page count comes in the "pindex" extra and defaults to 0 without it.
		canPages = getIntent().getIntExtra("pindex", 0);
		// Resolves the book's downloaded file through the BookServer callback listener and parses
		// it; init_ui sets the title only when the result is non-null.
		epcm = epcUtils.getEpcModelByPath(BookServer.getOnInitCallbackListeren()
				.GetDownloadEpcFile(bid));
		// setStatusBarColor exists only from API 21, so older devices keep the default bar color.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.setStatusBarColor(Color.parseColor("#81ABBB"));
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Window features must be requested before setContentView, so this call and the flags
		// around it have to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 有关闭状态栏这一说法，就控制 WindowManager.LayoutParams.FLAG_FULLSCREEN 这个标志位来实现，必须在setContentView之前执行这一操作
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 开启硬件加速
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		this.setContentView(R.layout.activity_book_read_epc);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Reading the settings here applies the stored brightness to the window before any toolbar
		// is shown.
		_ReadSetting = getSetting();
		// init_ui fetches mEpcFragment, which init_event and ShowTools both dereference, so it
		// must run first.
		init_ui();
		init_event();
		// Starts with both bars hidden; ShowTools returns at once if the layout already has the
		// top bar gone.
		ShowTools(View.GONE);

	}

	void init_ui() {

		findViewById(R.id.menu_left);
		((TextView) findViewById(R.id.bv_light)).setText(R.string.fd_font);

		((TextView) findViewById(R.id.bv_light)).setText(R.string.sx_font);
		// Looked up by its id after setContentView; every later call on mEpcFragment depends on
		// this lookup.
		mEpcFragment = (EpcFragment) getFragmentManager().findFragmentById(
				R.id.fragment_readepc);
		// Each toolbar button below renders its text with this asset font.
		Typeface mTypeFace = Typeface.createFromAsset(getAssets(),
				"iconfont.ttf");
		((TextView) findViewById(R.id.bv_back)).setTypeface(mTypeFace);
		((TextView) findViewById(R.id.bv_search)).setTypeface(mTypeFace);
		((TextView) findViewById(R.id.bv_share)).setTypeface(mTypeFace);
		((TextView) findViewById(R.id.bv_bookmarm1)).setTypeface(mTypeFace);
		((TextView) findViewById(R.id.bv_catalogue)).setTypeface(mTypeFace);
		((TextView) findViewById(R.id.bv_change)).setTypeface(mTypeFace);
		((TextView) findViewById(R.id.bv_light)).setTypeface(mTypeFace);
		((TextView) findViewById(R.id.bv_setting)).setTypeface(mTypeFace);
		((TextView) findViewById(R.id.bv_add)).setTypeface(mTypeFace);

		if (this.epcm != null) {
			((TextView) findViewById(R.id.bv_booktitle)).setText(this.epcm
					.getTitle());
		}
		this.mEpcFragment.setOnDoubleClickListener(new OnDoubleClickListener() {

			@Override
			public void OnSingleClick(View view) {
				// The top bar's visibility is the toggle state: gone shows both bars, anything
				// else hides them.
				ShowTools(findViewById(R.id.bookread_top).getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
			}

			@Override
			public void OnDoubleClick(View view) {
				// Shares mScale with the bv_light button, so both advance the same cycle 1 → 1.1 →
				// 1.3 → 1, and any other value falls back to 1.
				if (mScale == 1) {
					mScale = 1.1f;
				} else if (mScale == 1.1f) {
					mScale = 1.3f;
				} else {
					mScale = 1f;
				}
				mEpcFragment.setScale(mScale);
			}
		});
		mEpcFragment.setOnPageChangeListener(this);
		// When the fragment finishes loading a book, it binds the bottom seek bar and its label to
		// that model.
		mEpcFragment.setOnLoadEpcFinishListener(new EpcFragment.OnLoadEpcFinishListener() {
			@Override
			public void LoadEpc(epcModel model) {
				mEpcFragment.init_SeekBar(model,
						((SeekBarEx) findViewById(R.id.SeekBar_epc)),
						((TextView) findViewById(R.id.seek_cTxt)));
			}
		});

	}

	void init_event() {
		findViewById(R.id.bv_bookmarm1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Bookmarks use one-based page numbers, so item index 0 is passed as page
						// 1.
						int pageNumber = mEpcFragment.getCurrentItem() + 1;
						TextView bmTextView = ((TextView) findViewById(R.id.bv_bookmarm1));
						// A return of 1 shows the filled bookmark icon; any other result shows the
						// empty one.
						if (mEpcFragment.AddDelMark(pageNumber, "", 1) == 1)
						{
							bmTextView.setText(R.string.epc_ico_bookmark2);
						} else {
							bmTextView.setText(R.string.epc_ico_bookmark1);
						}
					}
				});
		findViewById(R.id.bv_change).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Flips between portrait and landscape based on the current configuration;
						// the view type for the new orientation is then chosen in
						// onConfigurationChanged when that callback runs.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						ShowTools(View.GONE);
					}
				});
		findViewById(R.id.bv_catalogue).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ShowTools(View.GONE);
						// The bars are hidden first so they are not left showing behind the open
						// drawer.
						mDrawerLayout
								.openDrawer(Gravity.LEFT);
					}
				});
		findViewById(R.id.bv_setting)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						show_setting();
					}
				});
		findViewById(R.id.bv_light).setOnClickListener(this);
		findViewById(R.id.bv_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 设置结果信息
						Intent intent = new Intent();
						// The caller receives EBModule.BACK under the RESPOND key, with
						// EBModule.REQUEST_CODE as the result code, before the default back
						// handling closes the activity.
						intent.putExtra(EBModule.RESPOND, EBModule.BACK);
						setResult(EBModule.REQUEST_CODE, intent);
						onBackPressed();

					}
				});
	}

	/**
	 * Both arguments are ignored; the call only hides the add button.
	 */
	public void ChangeViewPage(int type, int p) {
		findViewById(R.id.bv_add).setVisibility(View.GONE);
	}

	public boolean getEyeType() {
		return mEyeType;
	}

	/**
	 * Builds the settings from the "readSetting" preferences, with defaults of system brightness
	 * on, level 100 and scroll type VIEW_TYPE_HVIEWPAGE, and applies the brightness as a side
	 * effect.
	 */
	ReadSetting getSetting() {
		SharedPreferences shared = getSharedPreferences("readSetting",
				Activity.MODE_PRIVATE);
		shared.getString("userid", "");
		ReadSetting setting = new ReadSetting();
		setting.setSystemLinght(shared.getBoolean("isSystemLinght", true));
		setting.setLinghtValue(shared.getInt("linghtValue", 100));
		setting.setScrollType(shared.getInt("scrollType",
				BookReadEpcActivity.VIEW_TYPE_HVIEWPAGE));
		if (setting.isSystemLinght()) {
			setScreenBritness(-1);
		} else {
			setScreenBritness(setting.getLinghtValue());
		}
		return setting;
	}

	void show_setting() {
		ShowTools(View.GONE);
		// The popup content is inflated fresh on each call, so its controls are set again from
		// mEyeType and _ReadSetting every time it opens.
		View content = LayoutInflater.from(this).inflate(
				R.layout.bookread_setting, null);

		SwitchButton mSdbtn = (SwitchButton) content
				.findViewById(R.id.swt_eyeshield);
		AlertPopupDialog _apd;
		// Clearing the listener before setting the initial state means that setup cannot run the
		// handler below, which is attached only afterwards.
		mSdbtn.setOnToggleChanged(null);
		if (mEyeType)
			mSdbtn.setToggleOn(false);
		else
			mSdbtn.setToggleOff(false);
		mSdbtn.setOnToggleChanged(new SwitchButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				mEyeType = on;
				mEpcFragment.setEyeType(mEyeType);
			}
		});
		// The popup is full width and 200 dp high, converted to pixels.
		_apd = new AlertPopupDialog(this, content, ViewGroup.LayoutParams.MATCH_PARENT,
				Util.dip2px(getBaseContext(), 200f));
		_apd.setAplpha(true);
		View bottomBar = findViewById(R.id.bookread_bottom);
		final TextView _tv = (TextView) content.findViewById(R.id.s_syslingth);
		// Orange marks system brightness as active and grey marks it as off; both handlers below
		// keep this color in step with the flag.
		if (_ReadSetting.isSystemLinght()) {
			_tv.setTextColor(Color.parseColor("#FF9900"));
		} else {
			_tv.setTextColor(Color.parseColor("#CCCCCC"));
		}
		_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Switching to system brightness hands control back to the system with -1;
				// switching it off reapplies the last level held in memory.
				_ReadSetting
						.setSystemLinght(!_ReadSetting.isSystemLinght());
				if (_ReadSetting.isSystemLinght()) {
					setScreenBritness(-1);
					_tv.setTextColor(Color.parseColor("#FF9900"));
				} else {
					setScreenBritness(_ReadSetting
							.getLinghtValue());
					_tv.setTextColor(Color.parseColor("#CCCCCC"));
				}
				// Only the flag is persisted here; the level itself is saved by the seek bar.
				SharedPreferences mShared = getSharedPreferences("readSetting",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mShared.edit();
				editor.putBoolean("isSystemLinght",
						_ReadSetting
								.isSystemLinght());
				editor.commit();
			}
		});
		SeekBar seekbar = (SeekBar) content.findViewById(R.id.seekbar1);
		// The progress is set before the listener is attached, so opening the popup does not
		// reapply brightness.
		seekbar.setProgress(_ReadSetting.getLinghtValue());
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SharedPreferences mShared = getSharedPreferences("readSetting",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mShared.edit();
				editor.putInt("linghtValue", seekBar.getProgress());
				editor.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging the bar means a manual level, so system brightness is switched off and
				// saved first.
				if (_ReadSetting.isSystemLinght()) {
					_ReadSetting.setSystemLinght(false);
					_tv.setTextColor(Color.parseColor("#CCCCCC"));
					SharedPreferences mShared = getSharedPreferences(
							"readSetting", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mShared.edit();
					editor.putBoolean("isSystemLinght", false);
					editor.commit();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Brightness follows the finger live and the level is kept in memory; it reaches
				// preferences only in onStopTrackingTouch.
				setScreenBritness(progress);
				_ReadSetting.setLinghtValue(progress);

			}
		});
		SegmentView segmentView = (SegmentView) content
				.findViewById(R.id.s_scrolltype);
		// Stored scroll types carry a VIEW_TYPE_HVIEWPAGE offset: 1003 → index 0, 1006 → index 3.
		segmentView.setIndex(_ReadSetting.getScrollType() - VIEW_TYPE_HVIEWPAGE);
		// The chosen index is saved as a scroll type and applied to the fragment at once; for
		// example, index 2 saves 1005 and sets EPC_VIEW_GRIDVIEW. Indexes must stay within the
		// four EPC_VIEW_TYPES entries.
		segmentView.setOnIndexChangedListener(new SegmentView.OnIndexChangedListener() {
			@Override
			public void onChanged(SegmentView view, int index) {
				_ReadSetting.setScrollType(index + VIEW_TYPE_HVIEWPAGE);
				SharedPreferences mShared = getSharedPreferences("readSetting",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mShared.edit();
				editor.putInt("scrollType", index + VIEW_TYPE_HVIEWPAGE);
				_ReadSetting.setScrollType(index + VIEW_TYPE_HVIEWPAGE);
				editor.commit();
				// The fragment receives its own view type for the scroll type.
				mEpcFragment.setEpcViewType(EPC_VIEW_TYPES[index]);
			}
		});

		// Anchored to the bottom bar's window with Gravity.BOTTOM, the popup appears at the bottom
		// of the screen.
		_apd.showAtLocation(bottomBar, Gravity.BOTTOM, 0, 0);
		_apd.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Maps a 0–255 level onto the window's 0–1 brightness, where -1 means follow the system.
	 * Values below 2 become 1, so 0 gives 1/255 ≈ 0.004 instead of 0, 100 gives about 0.39 and 255
	 * gives 1.0.
	 */
	private void setScreenBritness(int value) {
		if (value < 2 && value != -1) {
			value = 1;
		} // 调节屏幕亮度，这样不是许Android系统权限

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (value == -1) {
			lp.screenBrightness = -1f;
		} else {
			lp.screenBrightness = value / 255f;
		}
		getWindow().setAttributes(lp);
	}

	/**
	 * Returns at once if the top bar already has the requested visibility, so repeated hide calls
	 * from page changes or rotation do not replay the animation.
	 */
	void ShowTools(int visibility) {
		RelativeLayout.LayoutParams lp;
		View view_top = findViewById(R.id.bookread_top);
		View view_bottom = findViewById(R.id.bookread_bottom);
		if (view_top.getVisibility() == visibility)
			return;
		lp = (RelativeLayout.LayoutParams) view_top.getLayoutParams();
		// The status bar height is added only once. On the first call the padding is 0, so a bar
		// of height h becomes h + 25 with 25 px of top padding; later calls see padding 25 and
		// skip this step.
		if (view_top.getPaddingTop() != statusBarHeight) {
			lp.height += statusBarHeight;
			view_top.setPadding(0, statusBarHeight, 0, 0); // 填充内容，高度未变(内容不遮挡状态栏)
			view_top.setLayoutParams(lp); // 重设填充内容后要同步更新布局参数
		}

		// The bookmark icon is refreshed on every call so it matches the current page after paging
		// while the bars were hidden.
		if (mEpcFragment.HasMark(mEpcFragment.getCurrentItem() + 1) > 0) {
			((TextView) findViewById(R.id.bv_bookmarm1))
					.setText(R.string.epc_ico_bookmark2);
		} else {
			((TextView) findViewById(R.id.bv_bookmarm1))
					.setText(R.string.epc_ico_bookmark1);
		}

		if (visibility == View.VISIBLE) {
			// Showing the bars forces the status bar visible, which is why the top bar was padded
			// by statusBarHeight.
			full(false);
			// The top bar slides down from one of its own heights above over 200 ms, and the
			// bottom bar slides up from one height below over 100 ms; hiding plays the reverse.
			TranslateAnimation tranTop = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f);
			tranTop.setDuration(200);
			view_top.startAnimation(tranTop);
			TranslateAnimation tranBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0f);
			tranBottom.setDuration(100);
			view_bottom.startAnimation(tranBottom);
			view_top.setVisibility(View.VISIBLE);
			view_bottom.setVisibility(View.VISIBLE);

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				((TextView) findViewById(R.id.bv_change))
						.setText(R.string.epc_ico_change_1);
			} else {
				((TextView) findViewById(R.id.bv_change))
						.setText(R.string.epc_ico_change);
			}
		} else {
			// Clearing the force flag lets the FLAG_FULLSCREEN set in onCreate hide the status bar
			// again.
			full(true);
			TranslateAnimation tranTop = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, -1f);
			tranTop.setDuration(200);
			view_top.startAnimation(tranTop);
			TranslateAnimation tranBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f);
			tranBottom.setDuration(100);
			view_bottom.startAnimation(tranBottom);
			view_top.setVisibility(View.GONE);
			view_bottom.setVisibility(View.GONE);
		}
	}

	private void full(boolean enable) {
		if (enable) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// These view types replace the scroll type picked in settings on every rotation.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mEpcFragment.setEpcViewType(EpcFragment.EPC_VIEW_VIEWPAGE_H);
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses page turning on tablets and the grid on other devices.
			if (EpcFragment.isTablet(getBaseContext())) {
				mEpcFragment
						.setEpcViewType(EpcFragment.EPC_VIEW_TURN);
			} else {
				mEpcFragment
						.setEpcViewType(EpcFragment.EPC_VIEW_GRIDVIEW);

			}
		}
		// The bars are hidden after rotation so that the next tap shows them with the icon for the
		// new orientation.
		ShowTools(View.GONE);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Any page change hides the toolbars.
		ShowTools(View.GONE);
	}

	public static int VIEW_TYPE_DEFAULT = -1;
	/**
	 * The stored scroll types run consecutively from 1003, so subtracting VIEW_TYPE_HVIEWPAGE
	 * yields the SegmentView index 0–3.
	 */
	public static final int VIEW_TYPE_HVIEWPAGE = 1003;
	public static final int VIEW_TYPE_VVIEWPAGE = 1004;
	public static final int VIEW_TYPE_GRIDVIEW = 1005;
	public static final int VIEW_TYPE_TURN = 1006;
	/** EpcFragment's view type for each SegmentView index */
	static final int[] EPC_VIEW_TYPES = { EpcFragment.EPC_VIEW_VIEWPAGE_H, EpcFragment.EPC_VIEW_VIEWPAGE_V,
			EpcFragment.EPC_VIEW_GRIDVIEW, EpcFragment.EPC_VIEW_TURN };
	/**
	 * Fixed status bar height in pixels, used to pad the top bar; it is not measured from the
	 * device.
	 */
	static int statusBarHeight = 25;
	/**
	 * Current zoom, shared by the double-tap handler and the bv_light button.
	 */
	float mScale = 1f;

	@Override
	public void onClick(View view) {
		// Same zoom cycle as the double tap: 1 → 1.1 → 1.3 → 1.
		if (view.getId() == R.id.bv_light) {
			if (mScale == 1) {
				mScale = 1.1f;
			} else if (mScale == 1.1f) {
				mScale = 1.3f;
			} else {
				mScale = 1f;
			}
			mEpcFragment.setScale(mScale);

		}
	}
}
