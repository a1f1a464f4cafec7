/*
 * Runs the EPC reader activity the way the host starts it for EBModule, then drives it through
 * views, touches, popups and results. Each test serves the demo book. open downloads it through
 * BookServer, takes the intent EBModule sent to the host activity, builds BookReadEpcActivity from
 * that intent and waits until the fragment has a pager. Pages are told apart by the colour at
 * pixel (30, 40), matched against COLOURS. Because posted work runs only when the main looper is
 * idled, clicks and taps are followed by idling.
 */
package com.lanvelor.libepc.view;

import static com.lanvelor.Books.BID;
import static com.lanvelor.Books.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvelor.Books;
import com.lanvelor.EpcTestRunner;
import com.lanvelor.libepc.BookReadEpcLoader;
import com.lanvelor.libepc.BookServer;
import com.lanvelor.libepc.adapter.TurnAdapter;
import com.lanvelor.libepc.fragment.EpcFragment;
import com.lanvelor.model.bk_bookbj;
import com.lanvelor.model.bk_readRecord;
import com.lanvelor.model.wxBook;
import com.lanvelor.qhlibrary.wxapi.WXEntryActivity;
import com.lanvelor.qhlibrary.wxapi.WXPayEntryActivity;
import com.lanvelor.uniplugin_pdf.R;
import com.lanvelor.widget.AlertPopupDialog;
import com.lanvelor.widget.epcview.GridViewPager;
import com.lanvelor.widget.epcview.OnDoubleClickListener;
import com.lanvelor.widget.epcview.ViewPagerEpc;
import com.lanvelor.widget.turn.TurnViewPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;

import io.dcloud.uniplugin.EBModule;

@RunWith(EpcTestRunner.class)
public class ReaderTest {
	/**
	 * The colour at (30, 40) of demo pages 1 to 5, in order.
	 */
	static final int[] COLOURS = { 0xFFDC322F, 0xFF268BD2, 0xFF859900, 0xFFB58900, 0xFF6C71C4 };
	ActivityController<BookReadEpcActivity> controller;
	BookReadEpcActivity reader;
	EpcFragment fragment;

	@Before
	public void setUp() throws Exception {
		Books.serve();
	}

	/** The reader as the host starts it for EBModule, the book downloaded, once its pages show */
	void open() throws Exception {
		// The book is downloaded before the reader starts, so it is found on the device. The wait
		// ends once the fragment has built its pager.
		Books.Result r = new Books.Result();
		BookServer.download(app(), BID, "演示图书", 0, null, null, r);
		Books.run(r);
		start();
		Books.await(() -> fragment.getEpcPagerView() != null);
	}

	void start() {
		// Takes the intent openBook sent to the host. setup runs the activity through create and
		// resume, so the fragment exists afterwards.
		Intent intent = shadowOf(Books.host).getNextStartedActivityForResult().intent;
		controller = Robolectric.buildActivity(BookReadEpcActivity.class, intent).setup();
		reader = controller.get();
		fragment = (EpcFragment) reader.getFragmentManager().findFragmentById(R.id.fragment_readepc);
	}

	@Test
	public void theReaderDownloadsABookNotOnTheDevice() throws Exception {
		// The reader starts with no book file, so its download command is only run by Books.start,
		// after two orientation changes.
		start();
		// turning the device before the book has loaded
		Configuration turned = new Configuration(reader.getResources().getConfiguration());
		for (int orientation : new int[] { Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT }) {
			turned.orientation = orientation;
			controller.configurationChange(turned);
		}
		Books.start();
		Books.await(() -> fragment.getEpcPagerView() != null && image() != null && image().getBitmap() != null);
		assertEquals(COLOURS[0], colour(image()));
		assertEquals("演示图书", fragment.getEpcModel().getTitle());
		Books.await(() -> wxBook.GetByBid(app(), BID).Getisdownload() == 1);
		// pages that arrived after the first load show once the download has ended
		fragment.setCurrentItem(7);
		Books.await(() -> image().getBitmap() != null);
	}

	View pager() {
		return (View) fragment.getEpcPagerView();
	}

	ImageEpcView image() {
		// The current item's view, which must be an ImageEpcView.
		return (ImageEpcView) fragment.getEpcPagerView().getCurrentView();
	}

	static int colour(ImageEpcView image) {
		// Every demo page has its own colour at pixel (30, 40).
		return image.getBitmap().getPixel(30, 40);
	}

	void click(int id) {
		// The main looper is idled after the click so that posted work has run before the test
		// checks anything.
		reader.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(View view, long downAt) {
		// Down and up 50 ms apart at the same spot make one tap for the view's tap handling.
		view.dispatchTouchEvent(MotionEvent.obtain(downAt, downAt, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(downAt, downAt + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	View popup() {
		// The content of the popup that Robolectric saw shown most recently.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		return popup.getContentView();
	}

	@Test
	public void opensTheBookAtTheLastReadPage() throws Exception {
		// A record with pindex 3 opens the book at item 2, so pindex counts from 1 and items count
		// from 0.
		bk_readRecord rr = new bk_readRecord();
		rr.Setbid(BID);
		rr.Setpindex(3);
		rr.Save(app(), 12);
		open();

		assertEquals("演示图书", ((TextView) reader.findViewById(R.id.bv_booktitle)).getText().toString());
		assertTrue(pager() instanceof ViewPagerEpc);
		assertEquals(2, fragment.getCurrentItem());
		assertEquals(COLOURS[2], colour(image()));
	}

	@Test
	public void pageChangeSavesTheReadRecord() throws Exception {
		open();
		assertEquals(COLOURS[0], colour(image()));
		fragment.setCurrentItem(4);
		// The record is saved off the main thread, so the test polls for it.
		Books.await(() -> new bk_readRecord().get(app(), BID).Getpindex() == 5);
		assertEquals(COLOURS[4], colour(image()));
		fragment.setCurrentItem(3);
		Books.await(() -> new bk_readRecord().get(app(), BID).Getpindex() == 4);
		// progressindex keeps the visited pages comma-delimited, here 5 and then 4.
		assertTrue(new bk_readRecord().get(app(), BID).Getprogressindex().contains(",5,4,"));
		// closing the reader ends its saving thread
		controller.pause().stop().destroy();
		// mExecutor is private, so reflection is used to check that destroy shut the pool down.
		Field pool = EpcFragment.class.getDeclaredField("mExecutor");
		pool.setAccessible(true);
		assertTrue(((ExecutorService) pool.get(fragment)).isShutdown());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void withoutALimitEveryPageIsAnItem() throws Exception {
		// canPages -1 sends the book to the reader with no readable limit. No try-end overlay is
		// shown, and every page gets an item in each view type.
		Books.open(BID, -1);
		open();
		TurnViewPage spreads = (TurnViewPage) pager();
		spreads.setCurrentItem(5);
		assertEquals(View.GONE, spreads.findViewById(R.id.item_right_try_end).getVisibility());
		int pages = fragment.getEpcModel().getTotalpages();
		fragment.setEpcViewType(EpcFragment.EPC_VIEW_VIEWPAGE_H);
		assertEquals(pages, ((ViewPagerEpc) pager()).getAdapter().getCount());
		fragment.setEpcViewType(EpcFragment.EPC_VIEW_GRIDVIEW);
		assertEquals(pages, ((GridViewPager) pager()).getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void spreadsGridAndPagerFromTheSettings() throws Exception {
		// On an xlarge landscape screen the reader shows spreads, and the right page of spread 0
		// is page 2.
		open();
		TurnViewPage spreads = (TurnViewPage) pager();
		ImageEpcView left = spreads.findViewById(R.id.item_layout_leftImage);
		ImageEpcView right = spreads.findViewById(R.id.item_layout_rightImage);
		Books.await(() -> left.getBitmap() != null && right.getBitmap() != null);
		assertEquals(COLOURS[1], colour(right));
		// to the buy spread and back: spread 0 shows page 2 again, not the buy page
		spreads.setCurrentItem(4);
		spreads.setCurrentItem(0);
		ImageEpcView back = spreads.findViewById(R.id.item_layout_rightImage);
		Books.await(() -> back.getBitmap() != null);
		assertEquals(COLOURS[1], colour(back));
		assertTrue(spreads.findViewById(R.id.item_right_try_end).getVisibility() != View.VISIBLE);
		// a view of the buy spread reused for spread 0 drops its overlay
		TurnAdapter turns = new TurnAdapter(reader, fragment.getEpcModel());
		turns.setEpcLoader(new BookReadEpcLoader(reader, null));
		// getView(4) makes the view of the buy spread, and getView(0) gets that view back as its
		// view to reuse.
		View reused = turns.getView(0, turns.getView(4, null, spreads), spreads);
		assertEquals(View.GONE, reused.findViewById(R.id.item_right_try_end).getVisibility());

		// In the scroll-type segments, 2 picks the grid, 0 the pager and 3 the spreads. The choice
		// is kept as scrollType in readSetting.
		click(R.id.bv_setting);
		ViewGroup segments = popup().findViewById(R.id.s_scrolltype);
		select(segments, 2);
		GridViewPager grid = (GridViewPager) pager();
		Books.await(() -> grid.getChildCount() > 0 && ((ImageEpcView) grid.getChildAt(0).findViewById(R.id.img_item)).getBitmap() != null);
		select(segments, 0);
		assertTrue(pager() instanceof ViewPagerEpc);
		assertEquals(COLOURS[0], colour(image()));
		select(segments, 3);
		assertTrue(pager() instanceof TurnViewPage);
		assertEquals(BookReadEpcActivity.VIEW_TYPE_TURN, reader.getSharedPreferences("readSetting", 0).getInt("scrollType", 0));

		// a pinch in the grid switches to spreads
		select(segments, 2);
		View list = pager();
		// One finger goes down, a second joins at x 500 and moves to 300, then lifts. The fingers
		// close from 400 to 200 apart.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500));
		list.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 300));
		list.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300));
		assertTrue(pager() instanceof TurnViewPage);
		// a pinch out follows the fingers: a second move at the same spread keeps the scale
		select(segments, 2);
		View zoomed = pager();
		t = SystemClock.uptimeMillis();
		// The fingers open from 200 to 300 apart, giving scale 300/200 = 1.5. A repeated move at
		// the same spread keeps that scale.
		zoomed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		zoomed.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300));
		zoomed.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 400));
		zoomed.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 400));
		assertEquals(1.5f, zoomed.getScaleX(), 0.001f);
	}

	static void select(ViewGroup segments, int index) {
		segments.getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a two-pointer event 10 ms after t. Pointer 0 stays at (100, 300) and pointer 1 is at
	 * (x2, 300).
	 */
	static MotionEvent pinch(long t, int action, float x2) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 100;
		coords[0].y = coords[1].y = 300;
		coords[1].x = x2;
		return MotionEvent.obtain(t, t + 10, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void tapTogglesTheBarsAndZoomCycles() throws Exception {
		open();
		View top = reader.findViewById(R.id.bookread_top);
		// The top bar starts hidden. Idling 400 ms after a single tap lets the delayed tap
		// handling run, and the bar shows.
		assertEquals(View.GONE, top.getVisibility());
		tap(pager(), SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.VISIBLE, top.getVisibility());

		// bv_light sets the page scale to 1.1. A double tap then goes to 1.3, and the next one
		// goes back to 1, without hiding the bar.
		click(R.id.bv_light);
		assertEquals(1.1f, image().getScaleX(), 0.001f);
		long t = SystemClock.uptimeMillis();
		// Taps 100 ms apart form a double tap. The second pair starts 1000 ms later, so it is not
		// joined to the first pair.
		tap(pager(), t);
		tap(pager(), t + 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1.3f, image().getScaleX(), 0.001f);
		tap(pager(), t + 1000);
		tap(pager(), t + 1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1f, image().getScaleX(), 0.001f);
		assertEquals(View.VISIBLE, top.getVisibility());

		// a pager made from a layout passes taps on as well
		int[] taps = { 0, 0 };
		OnDoubleClickListener counting = new OnDoubleClickListener() {
			public void OnSingleClick(View v) {
				taps[0]++;
			}

			public void OnDoubleClick(View v) {
				taps[1]++;
			}
		};
		// Built with a null AttributeSet, as a layout would build it, and given the reader pager's
		// adapter.
		ViewPagerEpc inflated = new ViewPagerEpc(reader, null);
		inflated.setAdapter(((ViewPagerEpc) pager()).getAdapter());
		inflated.setOnDoubleClickListener(counting);
		tap(inflated, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1, taps[0]);

		// in the grid a tap and then a scroll: the tap is single, and so is a later tap
		fragment.setEpcViewType(EpcFragment.EPC_VIEW_GRIDVIEW);
		GridViewPager grid = (GridViewPager) pager();
		Books.await(() -> grid.getChildCount() > 0);
		grid.setOnDoubleClickListener(counting);
		t = SystemClock.uptimeMillis();
		// A tap, then a press that moves 300 px. The press is a scroll, so the first tap counts as
		// single. A later tap is single too, and no double tap is seen.
		tap(grid, t);
		grid.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_MOVE, 100, 400, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(2, taps[0]);
		tap(grid, t + 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(3, taps[0]);
		assertEquals(0, taps[1]);
	}

	@Test
	public void pastTheTrialBuyAndBackReachTheJsCallback() throws Exception {
		// peek leaves the intent in place for open(). EBModule passes the bid and pindex 8.
		Intent start = shadowOf(Books.host).peekNextStartedActivityForResult().intent;
		assertEquals(BID, start.getStringExtra("bid"));
		assertEquals(8, start.getIntExtra("pindex", 0));
		open();
		// Item 8 lies past the 8 readable pages and holds the buy button.
		fragment.setCurrentItem(8);
		shadowOf(Looper.getMainLooper()).idle();
		View buy = pager().findViewById(R.id.btn_buy);

		reader.findViewById(R.id.bv_back).performClick();
		// Each result the reader sets is handed to the module as the host activity would. The
		// answers keep BACK and then BUY, in order.
		Books.module.onActivityResult(EBModule.REQUEST_CODE, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		buy.performClick();
		Books.module.onActivityResult(EBModule.REQUEST_CODE, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		assertEquals(EBModule.REQUEST_CODE, shadowOf(reader).getResultCode());
		assertTrue(reader.isFinishing());
		assertEquals(EBModule.BACK, ((JSONObject) Books.answers.get(0)).getString(EBModule.RESPOND));
		assertEquals(EBModule.BUY, ((JSONObject) Books.answers.get(1)).getString(EBModule.RESPOND));
	}

	@Test
	public void bookmarkIsAddedAndRemoved() throws Exception {
		open();
		// One click marks page 1 and swaps the icon. A second click removes the mark and restores
		// the icon.
		TextView mark = reader.findViewById(R.id.bv_bookmarm1);
		click(R.id.bv_bookmarm1);
		assertEquals(reader.getString(R.string.epc_ico_bookmark2), mark.getText().toString());
		assertEquals(1, (int) bk_bookbj.GetListNoDel(app(), BID, 1).get(0).Getpnum());
		click(R.id.bv_bookmarm1);
		assertEquals(reader.getString(R.string.epc_ico_bookmark1), mark.getText().toString());
		assertEquals(0, bk_bookbj.GetListNoDel(app(), BID, 1).size());
	}

	@Test
	public void catalogNodeJumpsToItsPageUnlessLocked() throws Exception {
		open();
		click(R.id.bv_catalogue);
		View decor = reader.getWindow().getDecorView();
		// Drawing the decor while idling lets the drawer's opening run until the drawer is open.
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			decor.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertTrue(reader.mDrawerLayout.isDrawerOpen(reader.findViewById(R.id.menu_left)));
		// 第一章 has pdfnum 3 and jumps to item 2. 第三章 has lock set in CATALOG, so the item stays 2.
		node("第一章").performClick();
		assertEquals(2, fragment.getCurrentItem());
		node("第三章").performClick();
		assertEquals(2, fragment.getCurrentItem());
	}

	View node(String title) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		reader.findViewById(R.id.catalog_tree).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void settingsBrightnessEyeModeAndOrientation() throws Exception {
		open();
		click(R.id.bv_setting);
		// Turning system brightness off sets the window brightness to 100/255.
		popup().findViewById(R.id.s_syslingth).performClick();
		assertEquals(false, reader.getSharedPreferences("readSetting", 0).getBoolean("isSystemLinght", true));
		assertEquals(100 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		SeekBar level = popup().findViewById(R.id.seekbar1);
		Books.await(() -> level.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		// A touch at the middle of the seek bar saves a level between 100 and 155.
		level.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, level.getWidth() / 2f, 5, 0));
		level.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, level.getWidth() / 2f, 5, 0));
		int saved = reader.getSharedPreferences("readSetting", 0).getInt("linghtValue", 0);
		assertTrue(saved > 100 && saved < 155);

		// The eye shield switch puts a colour filter on the page, and a second click removes it.
		popup().findViewById(R.id.swt_eyeshield).performClick();
		assertNotNull(image().getColorFilter());
		popup().findViewById(R.id.swt_eyeshield).performClick();
		assertNull(image().getColorFilter());

		// bv_change makes the reader ask for landscape.
		click(R.id.bv_change);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
	}

	@Test
	public void alertAndTextInputPopups() throws Exception {
		open();
		View anchor = reader.getWindow().getDecorView();
		// radio2 runs the listener given to the second button, and radio1 dismisses the popup.
		AlertPopupDialog alert = new AlertPopupDialog(reader, 400, 300);
		boolean[] ok = { false };
		alert.setButtom2("好", v -> ok[0] = true);
		alert.showAtLocation(anchor, android.view.Gravity.CENTER, 0, 0);
		alert.getContentView().findViewById(R.id.radio2).performClick();
		assertTrue(ok[0]);
		alert.getContentView().findViewById(R.id.radio1).performClick();
		assertTrue(!alert.isShowing());

		// The input form shows the given title, and GetEditText answers what was typed.
		AlertPopupDialog input = new AlertPopupDialog(reader, 400, 300, true, "书名");
		input.showAtLocation(anchor, android.view.Gravity.TOP, 0, 0);
		assertEquals("书名", ((TextView) input.getContentView().findViewById(R.id.alert_title)).getText().toString());
		((EditText) input.getContentView().findViewById(R.id.editText)).setText("新书");
		assertEquals("新书", input.GetEditText());
	}

	@Test
	public void weChatCallbackActivitiesAreDeclaredAndStart() throws Exception {
		// Both WeChat callback activities must be exported and must start.
		for (Class<? extends Activity> c : java.util.Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
			assertTrue(app().getPackageManager().getActivityInfo(new ComponentName(app(), c), 0).exported);
			assertNotNull(Robolectric.buildActivity(c).setup().get());
		}
	}
}
