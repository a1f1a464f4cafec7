/*
 * A single-column GridView that acts as a vertical pager and adds pinch zoom, horizontal panning
 * while zoomed, and single and double tap detection. onTouchEvent passes every event to the list
 * first, then scales the whole view from the spread of two fingers and pans it while the scale is
 * above 1. It tells taps apart through a Handler and two Runnables that share the _isClick flag.
 * Scroll callbacks keep itemIndex at the first visible item, and when scrolling stops the
 * page-change listener is told and, inside the same null check, the stop listener. A pinch can
 * only start while the list is idle.
 */
package com.lanvelor.widget.epcview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

public class GridViewPager extends GridView implements EpcPagerView,
		AbsListView.OnScrollListener {
	/**
	 * Scale last applied with setScaleX and setScaleY; a pinch keeps it between 0.5 and 2, but
	 * setScale does not clamp it.
	 */
	float currentScale = 1f;// 当前缩放倍数
	/**
	 * Scale at the moment of the press; the pinch formula scales from it.
	 */
	float downScale = 1f;
	/**
	 * Finger distance when the second finger went down, multiplied by the scale at that moment.
	 */
	float dist = 1f;
	/**
	 * Called when scrolling stops, with the first visible position and the number of visible
	 * items.
	 */
	public interface ScrollStateChangedListerent {
		void OnStop(int ItemIndex, int Visible);
	}
	/**
	 * Raw screen position of the press, compared with the touch slop to decide whether a gesture
	 * is still a tap.
	 */
	private int _downX, _downY;
	/**
	 * First visible position, updated by onScroll and by setCurrentItem.
	 */
	int itemIndex = 0;
	int visibleItemCount = 0;
	/**
	 * Latest scroll state; ACTION_POINTER_DOWN starts a pinch only while this is idle.
	 */
	int mscrollState = OnScrollListener.SCROLL_STATE_IDLE;
	OnDoubleClickListener mOnDoubleClickListener;
	OnTouchScaleListener mOnTouchScaleListener;
	ViewPager.OnPageChangeListener mOnPageChangeListener;
	ScrollStateChangedListerent mScrollStateChangedListerent;

	/**
	 * With one column each item spans the full width like a page, and registering itself as scroll
	 * listener keeps itemIndex current.
	 */
	public GridViewPager(Context context) {
		super(context);
		this.setNumColumns(1);
		this.setBackgroundColor(Color.parseColor("#FFFFFF"));
		this.setFadingEdgeLength(0);
		this.setVerticalSpacing(5);
		setOnScrollListener(this);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If measuring throws, the error is logged and the measure is retried with both specs set
		// to -1.
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
			Log.d("onMeasure", "onMeasure");
			super.onMeasure(-1, -1);
		}

	}

	@Override
	public int getCurrentItem() {
		return itemIndex;
	}

	@Override
	public void setCurrentItem(int position) {
		setSelection(position);
		itemIndex = position;
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	public ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return mOnPageChangeListener;
	}

	/**
	 * Becomes ZOOM only when a second finger lands more than 10px from the first, and goes back to
	 * NONE on the next up or on a new press.
	 */
	int mode = NONE;
	static final int NONE = 0;
	static final int DOWN = 0;
	static final int ZOOM = 2;
	PointF prev = new PointF();
	/**
	 * X of the previous pan step, so each move pans only by its own distance.
	 */
	float lastX = 0;
	PointF mid = new PointF();
	/**
	 * True from the press until the finger leaves the touch slop or a second finger lands.
	 */
	boolean _isPress = false;

	/**
	 * Time of the press; a move that stays within the slop more than 450 ms after it returns
	 * early.
	 */
	long downTime = 0;
	/**
	 * Moves since the last up; an up after 10 or more moves is not counted as a tap.
	 */
	int moveCount = 0;
	float mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The list handles the event first so normal scrolling keeps working; every path below
		// then returns true, so the event is always consumed.
		super.onTouchEvent(event);
		// Masking drops the pointer index, so second-finger events match ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			mode = NONE;
			_isPress = true;
			_downX = (int) event.getRawX();
			_downY = (int) event.getRawY();
			this.downScale = currentScale;
			// A new press cancels pending tap callbacks but keeps _isClick. A tap that lands
			// within 300 ms of the last one is then read as the second half of a double tap; a
			// press that moves away reports the earlier tap as a single click.
			mHandler.removeCallbacks(mDoubClickRunnable);
			mHandler.removeCallbacks(mClickRunnable);
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (mscrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				dist = spacing(event);
				_isPress = false;
				// The 10px minimum keeps the later division by dist away from a near-zero
				// distance.
				if (dist > 10f) {
					midPoint(mid, event);
					mode = ZOOM;
					dist *= currentScale;
					Log.d("GR_DD", "ACTION_POINTER_DOWN:" + dist);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mode == ZOOM) {
				float newDist = spacing(event);

				if (newDist > 10f) {
					// Example: at scale 1 with fingers 200px apart, dist is 200, and a move to
					// 300px gives 1.5. The scale follows the fingers from the scale at the press,
					// so another move at 300px stays at 1.5.
					currentScale = downScale * newDist / dist * downScale;
					Log.d("currentScale", "currentScale:" + currentScale
							+ ",newDist:" + newDist + ",dist:" + dist);

					// Clamp to the range 0.5 to 2.
					if (currentScale > 2)
						currentScale = 2;
					if (currentScale < 0.5f)
						currentScale = 0.5f;
					if (getScaleX() != currentScale) {
						setScaleX(currentScale);
						setScaleY(currentScale);
					}
					Log.d("GR_DD", "ZOOM:" + currentScale);
				}
				return true;
			} else {
				moveCount++;// 移动事件计数，用于区分点击和拖动
				// Panning runs only while zoomed in and not pinching, and it is skipped when the
				// scale is exactly 1.3 or 1.1.
				if (currentScale > 1 && mode == NONE) {

					if (currentScale != 1.3f && currentScale != 1.1f) {

					// W is the horizontal overhang on each side in unscaled units; for a width of
					// 1000 at scale 2 it is 1000 * 1 / 2 / 2 = 250, so scrollX stays within -250
					// to 250.
					float W = this.getWidth()
							* (currentScale - 1)
							/ currentScale
							/ 2;
					int sx = (int) (event.getX() - lastX);// 实际滑动距离

					// Dragging right (sx > 0) scrolls left by sx but stops at -W; the else branch
					// mirrors this and stops at +W.
					if (sx > 0) {
						if (this.getScrollX() - sx > W * -1) {
							this.scrollBy(sx * -1, 0);
						} else {
							this.scrollBy(-(int) (W + this.getScrollX()), 0);
						}
					} else {
						if (this.getScrollX() - sx < W) {
							this.scrollBy(sx * -1, 0);

						} else {
							this.scrollBy((int) (W - this.getScrollX()), 0);
						}
					}

					// Resetting lastX makes the next move use only the distance since this event.
					lastX = event.getX();
					}
				}

				int moveX = (int) event.getRawX();
				int moveY = (int) event.getRawY();
				
				// Leaving the touch slop means the gesture can no longer count as a press. A tap
				// that still waits for its second half is reported as a single click now.
				if ((Math.abs(moveY - _downY) > mTouchSlop)
						|| Math.abs(moveX - _downX) > mTouchSlop) {
					_isPress = false;
					mClickRunnable.run();
				} else {
					if (_isPress && downTime > 0) {
						if (System.currentTimeMillis() - downTime > 450) {
							return true;
						}
					}
				}
			}
			break;
		}

		case MotionEvent.ACTION_UP:

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either the last finger or one of two fingers ends a pinch.
			if (mode == ZOOM) {
				// 缩放结束
				mode = NONE;
				// A pinch that ends below 1 and started at 1 reports state 0 and keeps the smaller
				// scale; one that started elsewhere snaps back to 1 and scrolls back to 0, so
				// starting at 1.5 and ending at 0.8 gives 1.
				if (currentScale < 1) {
					if (downScale == 1) {
						if (mOnTouchScaleListener != null) {
							mOnTouchScaleListener.onTouchScale(0, this);
						}
					} else {
						currentScale = 1;
						setScaleX(1);
						setScaleY(1);
						this.scrollBy(this.getScrollX() * -1, 0);
					}
				}
				moveCount = 0;
				return true;
			} else if (mode == NONE) {
				int moveX = (int) event.getRawX();
				int moveY = (int) event.getRawY();
				// A tap needs fewer than 10 moves and an up within the slop. The first tap
				// schedules a single click in 300 ms, and a second tap before then cancels it and
				// posts a double click; taps 200 ms apart give a double click, taps 400 ms apart
				// give two single clicks.
				if (moveCount < 10
						&& (Math.abs(moveY - _downY) > mTouchSlop || Math
								.abs(moveX - _downX) > mTouchSlop) == false) {
					if (_isClick) {
						_isClick = false;
						mHandler.removeCallbacks(mClickRunnable);
						mHandler.postDelayed(mDoubClickRunnable, 1);
					} else {
						_isClick = true;
						mHandler.postDelayed(mClickRunnable, 300);
					}
				}
			}
			moveCount = 0;
			return true;
		}
		return true;
	}

	/**
	 * Distance between the first two pointers; the event must carry at least two.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Stores in point the midpoint of the first two pointers.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Replaces the grid's item click listener. A first click starts a thread that sleeps 350 ms
	 * and, if no second click cleared the wait, sends a single click through a Handler created on
	 * the thread that calls this method. A second click within that time calls OnDoubleClick
	 * directly and resets the flag, so the sleeping thread sends nothing.
	 */
	public static void registerDoubleClickListener(final GridView gridView,
			final OnDoubleClickListener listener) {
		if (listener == null)
			return;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 双击事件时间消耗为350毫秒
			private static final int DOUBLE_CLICK_TIME = 350;
			private boolean waitDouble = true;
			private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					listener.OnSingleClick((View) msg.obj);
				}
			};

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View clickedView, int position, long id) {
				if (waitDouble) {
					waitDouble = false;
					// 等待双击的过程
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(DOUBLE_CLICK_TIME);// 用Sleep的方式比较笨,不过是个简单可行的办法
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// 过了双击事件的时间后,如果waitDouble仍然为false,那么就是单击
							if (waitDouble == false) {
								waitDouble = true;
								Message msg = handler.obtainMessage();
								msg.obj = clickedView;
								handler.sendMessage(msg);
							}
						}
					}.start();
				} else {
					// 双击事件
					waitDouble = true;
					listener.OnDoubleClick(clickedView);
				}
			}
		});
	}

	// 双击监听
	boolean _isClick = false;

	@Override
	public void onScroll(AbsListView view, int first, int visibleItemCount, int totalItemCount) {
		itemIndex = first;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mscrollState = scrollState;

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageSelected(itemIndex);
				if (mScrollStateChangedListerent != null) {
					mScrollStateChangedListerent.OnStop(itemIndex, visibleItemCount);
				}
			}
		}

	}

	/**
	 * Runs the tap Runnables on the thread that built the view.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Runs from the Handler after 300 ms, or directly when a move leaves the slop; it acts only
	 * while _isClick is set, so each pending tap is reported at most once.
	 */
	private Runnable mClickRunnable = new Runnable() {

		@Override
		public void run() {
			if (_isClick) {
				mHandler.removeCallbacks(mDoubClickRunnable);
				_isClick = false;
				if (mOnDoubleClickListener != null)
					mOnDoubleClickListener.OnSingleClick(GridViewPager.this);
			}

		}
	};
	/**
	 * Clears the pending single click so a double tap never also reports a single click.
	 */
	private Runnable mDoubClickRunnable = new Runnable() {
		@Override
		public void run() {

			_isClick = false;
			mHandler.removeCallbacks(mClickRunnable);
			if (mOnDoubleClickListener != null)
				mOnDoubleClickListener.OnDoubleClick(GridViewPager.this);

		}
	};

	@Override
	public float getScale() {
		return currentScale;
	}

	@Override
	public void setScale(float scale) {
		currentScale = scale;
		setScaleX(currentScale);
		setScaleY(currentScale);
	}

	@Override
	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		mOnDoubleClickListener = listener;
	}

	@Override
	public void setOnTouchScaleListener(OnTouchScaleListener listener) {
		mOnTouchScaleListener = listener;
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	@Override
	public View getCurrentView() {
		return null;
	}

	@Override
	public void setEyeType(boolean type) {
	}

	@Override
	public void removeAllViews() {

	}

	public void setScrollStateChangedListerent(ScrollStateChangedListerent l) {
		mScrollStateChangedListerent = l;
	}

}
