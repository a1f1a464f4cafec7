package com.lanvelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lanvelor.api.DataApi;
import com.lanvelor.database.SqliteUtil;
import com.lanvelor.epc.epcRead;
import com.lanvelor.libepc.BookServer;
import com.lanvelor.libepc.FulltextDownlaod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.uniplugin.EBModule;
import stubs.BookFileServer;

/**
 * Test fixture: a copy of the demo folder served by the book server stand-in, the addresses
 * pointed at it, EBModule started as the host would, and downloads run through BookServer as
 * Android would run the service.
 */
public class Books {
	public static final String BID = "2024001";
	public static final String KEY = "demo-key";
	public static final String CATALOG = "[{\"title\":\"封面\",\"pdfnum\":1},{\"title\":\"第一章\",\"pdfnum\":3,"
			+ "\"hasChildren\":true,\"children\":[{\"title\":\"第一节\",\"pdfnum\":4}]},{\"title\":\"第三章\",\"pdfnum\":7,\"lock\":true}]";
	public static File root;
	public static Activity host;
	public static EBModule module;
	public static List<Object> answers;
	public static String base;
	private static BookFileServer server;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Serves the demo books and opens the demo book through EBModule; answers the served folder. */
	public static File serve() throws Exception {
		if (server == null) {
			root = Files.createTempDirectory("www").toFile();
			Path from = new File("stubs/server/www").toPath();
			try (Stream<Path> files = Files.walk(from)) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Path to = root.toPath().resolve(from.relativize(p).toString());
					if (Files.isDirectory(p)) to.toFile().mkdirs();
					else Files.copy(p, to);
				}
			}
			server = new BookFileServer(root);
			base = server.url();
		}
		BookServer.book_EpcDownloadUrl = base + "/book/epc/%s/%s.epc";
		DataApi.book_InfoUrl = base + "/book/per/getbookinfo/bid_%s.html";
		BookServer.downlaodMaps.clear();
		BookServer.cancelMaps.clear();
		BookServer.deletelMaps.clear();
		// the full-text singleton keeps the database of the test that made it
		Field f = FulltextDownlaod.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		EBModule.book_ImageUrl = base + "/book/epc/%s/%s.png";
		EBModule.book_FullTextUrl = base + "/book/epc/%s/%s.json";
		open(BID, 8);
		// the app's database exists before a command runs: its first open must not race
		new SqliteUtil(app()).open().close();
		return root;
	}

	/**
	 * Plays the host: JS asks EBModule to open a book, the reader's start goes to the host
	 * activity, answers to the JS callback are kept.
	 */
	public static void open(String bid, int canPages) {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		module = new EBModule();
		module.mUniSDKInstance = new UniSDKInstance(host);
		answers = new ArrayList<>();
		module.openBook(JSON.parseObject("{\"bid\":\"" + bid + "\",\"key\":\"" + KEY + "\",\"cookie\":\"c\","
				+ "\"catalog\":{\"canPages\":" + canPages + ",\"catalogs\":" + CATALOG + "}}"), answers::add);
	}

	/** The served file of a book, e.g. its .epc */
	public static File served(String bid, String name) {
		File f = new File(root, "book/epc/" + epcRead.GetBookDirByBid_2(Long.parseLong(bid)) + "/" + name);
		f.getParentFile().mkdirs();
		return f;
	}

	/** Adds a book info like the demo book's, under another bid */
	public static void info(String bid, String pages, String canreadpages) throws IOException {
		Files.write(new File(root, "book/per/getbookinfo/bid_" + bid + ".html").toPath(),
				("{\"name\":\"书" + bid + "\",\"pages\":\"" + pages + "\",\"canreadpages\":\"" + canreadpages + "\",\"vipdate\":\"0\"}").getBytes("utf-8"));
	}

	/** Runs BookServer with the command the last start sent, as Android would. */
	public static void start() {
		Intent intent = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(BookServer.class, intent).create().startCommand(0, 1);
	}

	/** Runs the download the last start requested; answers the listener's report. */
	public static Result run(Result result) throws Exception {
		start();
		assertTrue("download did not end", result.done.await(30, TimeUnit.SECONDS));
		// BookServer drops the listener only after calling it
		await(() -> !BookServer.callBack.containsValue(result));
		return result;
	}

	/** Waits up to 30 s, running what the main looper has due meanwhile */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits for the full text of a book to be stored */
	public static void awaitFullText(String bid) throws InterruptedException {
		await(() -> FulltextDownlaod.getInstance(app()).isDownload(bid));
	}

	public static class Result implements BookServer.OnDownloadSuccessListener {
		public final CountDownLatch done = new CountDownLatch(1);
		public volatile String path, err;
		public volatile int lastProgress = -1;

		@Override
		public void success(String epcRealPath, String bid) {
			path = epcRealPath;
			done.countDown();
		}

		@Override
		public void progress(String bid, int progress) {
			lastProgress = progress;
		}

		@Override
		public void downloadErr(String bid, String e) {
			err = e;
			done.countDown();
		}
	}
}
