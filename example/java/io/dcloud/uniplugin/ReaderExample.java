package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lanvelor.Books;
import com.lanvelor.EpcTestRunner;
import com.lanvelor.api.DataApi;
import com.lanvelor.libepc.BookServer;
import com.lanvelor.libepc.fragment.EpcFragment;
import com.lanvelor.libepc.view.BookReadEpcActivity;
import com.lanvelor.uniplugin_pdf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import io.dcloud.feature.uniapp.UniSDKInstance;
import stubs.BookFileServer;

/**
 * Plays the uni-app host (Robolectric plays Android): starts the book server stand-in, points the
 * plug-in's addresses at it, calls EBModule.openBook for the demo book as a trial reader would,
 * lets the reader download and open it, writes screenshots of the reader, the spread view and the
 * buy page to target/, presses Buy and prints what reached the JS callback.
 * Run with: mvn -q test -Pexample
 */
@RunWith(EpcTestRunner.class)
@Config(qualifiers = "xlarge-port")
public class ReaderExample {
	static final String BID = "2024001";

	@Test
	public void readTheDemoBook() throws Exception {
		BookFileServer server = new BookFileServer(new File("stubs/server/www"));
		DataApi.book_InfoUrl = server.url() + "/book/per/getbookinfo/bid_%s.html";
		BookServer.book_EpcDownloadUrl = server.url() + "/book/epc/%s/%s.epc";
		EBModule.book_ImageUrl = server.url() + "/book/epc/%s/%s.png";
		EBModule.book_FullTextUrl = server.url() + "/book/epc/%s/%s.json";
		System.out.println("book server stand-in on " + server.url());

		// the host's page calls the module
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		EBModule module = new EBModule();
		module.mUniSDKInstance = new UniSDKInstance(page);
		module.openBook(JSON.parseObject("{\"bid\":\"" + BID + "\",\"key\":\"demo-key\",\"cookie\":\"\",\"catalog\":{\"canPages\":8,"
				+ "\"catalogs\":[{\"title\":\"封面\",\"pdfnum\":1},{\"title\":\"第一章\",\"pdfnum\":3},{\"title\":\"第五章\",\"pdfnum\":11,\"lock\":true}]}}"),
				data -> System.out.println("JS callback got " + data));

		// Android starts the reader, and the download service the reader asks for
		Intent start = shadowOf(page).getNextStartedActivityForResult().intent;
		ActivityController<BookReadEpcActivity> controller = Robolectric.buildActivity(BookReadEpcActivity.class, start).setup();
		BookReadEpcActivity reader = controller.get();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(BookServer.class, service).create().startCommand(0, 1);
		EpcFragment fragment = (EpcFragment) reader.getFragmentManager().findFragmentById(R.id.fragment_readepc);
		Books.await(() -> fragment.getEpcPagerView() != null && fragment.getEpcPagerView().getCurrentView() != null);
		System.out.println("downloaded and opened: " + fragment.getEpcModel().getTitle());
		// a tap shows the tool bars
		View pager = (View) fragment.getEpcPagerView();
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 400, 0));
		screenshot(reader, "reader-portrait.png");

		reader.findViewById(R.id.bv_change).performClick();
		RuntimeEnvironment.setQualifiers("xlarge-land");
		controller.configurationChange();
		Books.await(() -> fragment.getEpcPagerView().getCurrentView() != null);
		screenshot(reader, "reader-spreads.png");

		reader.findViewById(R.id.bv_change).performClick();
		RuntimeEnvironment.setQualifiers("xlarge-port");
		controller.configurationChange();
		fragment.setCurrentItem(8);
		Books.await(() -> reader.findViewById(R.id.btn_buy) != null);
		screenshot(reader, "reader-buy.png");

		reader.findViewById(R.id.btn_buy).performClick();
		// the host hands the reader's result to the module
		module.onActivityResult(EBModule.REQUEST_CODE, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		server.stop();
	}

	static void screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/" + name);
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
