/*
 * Drives BookServer downloads end to end against the served demo folder. Each test starts a
 * download or shelf command, lets Books run the service as Android would, and then checks the
 * stored book file, database rows and broadcasts. Books.serve resets the server addresses and the
 * BookServer maps before each test, so every test starts with only the demo book served. Progress
 * and shelf results are read back from the broadcasts that Robolectric recorded. Page images are
 * compared byte for byte with the served PNGs.
 */
package com.lanvelor.libepc;

import static com.lanvelor.Books.BID;
import static com.lanvelor.Books.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanvelor.Books;
import com.lanvelor.EpcTestRunner;
import com.lanvelor.api.DataApi;
import com.lanvelor.epc.epcModel;
import com.lanvelor.epc.epcRead;
import com.lanvelor.epub.epubasc;
import com.lanvelor.model.bk_Content;
import com.lanvelor.model.bk_download;
import com.lanvelor.model.wxBook;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(EpcTestRunner.class)
public class BookServerTest {

	@Before
	public void setUp() throws Exception {
		Books.serve();
	}

	/**
	 * Downloads the demo book with type 0, no url or path, and a plain listener, then answers the
	 * local path the listener got. Any error report from the listener fails the test.
	 */
	static String downloadDemo() throws Exception {
		Books.Result r = new Books.Result();
		BookServer.download(app(), BID, "演示图书", 0, null, null, r);
		Books.run(r);
		assertNull(r.err);
		return r.path;
	}

	static byte[] served(String bid, int page) throws Exception {
		return Files.readAllBytes(Books.served(bid, page + ".png").toPath());
	}

	/**
	 * Collects the progress extra of every download broadcast for one bid, in the order they were
	 * sent. A broadcast without a progress extra shows as -1.
	 */
	static List<Integer> progress(String bid) {
		return shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> BookServer.BookDownloadReceive.equals(i.getAction()) && bid.equals(i.getStringExtra("bid")))
				.map(i -> i.getIntExtra("progress", -1)).collect(Collectors.toList());
	}

	@Test
	public void serverWithoutEpcGivesPageByPageFileWithFullText() throws Exception {
		String path = downloadDemo();

		// The demo server has no .epc for this bid, so the file is built page by page. It holds
		// the 8 readable pages out of 12.
		epcModel model = epcUtils.getEpcModelByPath(path);
		assertEquals("1.0", model.getVerison());
		assertEquals("演示图书", model.getTitle());
		assertEquals(8, model.getCanpage());
		assertEquals(12, model.getTotalpages());
		for (int p = 1; p <= 8; p++) {
			// Each stored page must come back equal to the served PNG after it has gone through
			// the container's encoding.
			assertArrayEquals("page " + p, served(BID, p), epcImage.getPageImageByte(model, p));
		}
		assertEquals(1, wxBook.GetByBid(app(), BID).Getisdownload());
		// At least one broadcast for the bid must report 100.
		assertTrue(progress(BID).contains(100));

		// The full text is stored after the download ends, so the test waits for it before reading
		// page 5's content.
		Books.awaitFullText(BID);
		assertEquals("第二章 下载。图书可以整本下载，也可以逐页下载。", bk_Content.GetContent(app(), BID, 5).GetContent());
	}

	@Test
	public void wholeEpcIsDownloadedAndResumedWithRange() throws Exception {
		// The page-by-page demo file is served as the whole .epc of a second bid. Its book info
		// says 12 pages with 8 readable.
		File epc = Books.served("2024002", "2024002.epc");
		Files.copy(new File(downloadDemo()).toPath(), epc.toPath());
		Books.info("2024002", "12", "8");
		String local = epcRead.GetDownloadEpcFile(app(), "2024002");

		// The first pass downloads from nothing. The second pass resumes from the first 3000 bytes
		// left as a part file. Both must end with exactly the served bytes.
		for (int partial : new int[] { 0, 3000 }) {
			new File(local).delete();
			if (partial > 0) Files.write(new File(local).toPath(), Arrays.copyOf(Files.readAllBytes(epc.toPath()), partial));
			Books.Result r = Books.run(download("2024002"));
			assertArrayEquals(Files.readAllBytes(epc.toPath()), Files.readAllBytes(new File(r.path).toPath()));
		}
		assertArrayEquals(served(BID, 8), epcImage.getPageImageByte(epcUtils.getEpcModelByPath(local), 8));
		// getServerEpcSize gives the served length when the server has an .epc for the bid, and 0
		// for the demo bid, which has none.
		assertEquals(epc.length(), BookServer.getServerEpcSize("2024002"));
		assertEquals(0, BookServer.getServerEpcSize(BID));
	}

	/** Downloads the demo book and sets the book's flag in stops (cancel or delete) at its first progress */
	static void stopAtFirstProgress(Map<String, String> stops) throws Exception {
		// The flag is set from inside the first progress call, so the service meets it during the
		// running download. The wait ends once progress has arrived and BookServer has dropped the
		// listener.
		Books.Result r = new Books.Result() {
			@Override
			public void progress(String bid, int progress) {
				stops.put(bid, "true");
				super.progress(bid, progress);
			}
		};
		BookServer.download(app(), BID, "演示图书", 0, null, null, r);
		Books.start();
		Books.await(() -> r.lastProgress >= 0 && !BookServer.callBack.containsValue(r));
	}

	@Test
	public void cancelKeepsThePartFileAndResumesDeleteRemovesIt() throws Exception {
		stopAtFirstProgress(BookServer.cancelMaps);
		String path = epcRead.GetDownloadEpcFile(app(), BID);
		// A cancelled download leaves its part file with fewer than 8 pages and no bk_download
		// row.
		int done = epcUtils.getEpcModelByPath(path).getImageList().length;
		assertTrue(done < 8);
		assertNull(new bk_download().GetByBid(app(), BID));

		// Downloading again fills the same file up to all 8 pages.
		String resumed = downloadDemo();
		assertEquals(8, epcUtils.getEpcModelByPath(resumed).getImageList().length);
		assertArrayEquals(served(BID, 8), epcImage.getPageImageByte(epcUtils.getEpcModelByPath(resumed), 8));

		// The test starts from no file. A download stopped through deletelMaps must remove what it
		// wrote, mark the book -1 and send 0 as its last progress.
		new File(path).delete();
		stopAtFirstProgress(BookServer.deletelMaps);
		// stopAtFirstProgress does not wait for the file to be removed, so the test pauses briefly
		// before checking.
		Thread.sleep(300);
		assertFalse(new File(path).exists());
		assertEquals(-1, wxBook.GetByBid(app(), BID).Getisdownload());
		assertEquals(0, (int) progress(BID).get(progress(BID).size() - 1));
	}

	@Test
	public void addShelfSavesTheRowAndTellsTheShelf() throws Exception {
		// The shelf command stores a wxBook row and broadcasts the book as JSON. Here canpage is 3
		// of 9 pages, which gives state "2" and makes dcount equal canpage.
		BookServer.addShelf(app(), "2024003", "书架上的书", 0, null,
				new JSONObject("{\"canpage\":\"3\",\"pages\":\"9\",\"timeunix\":\"0\",\"category\":\"demo\"}"));
		Books.start();

		assertEquals("书架上的书", wxBook.GetByBid(app(), "2024003").GetTitle());
		JSONObject json = shelf("2024003");
		assertEquals("2", json.getString("state"));
		assertEquals("3", json.getString("dcount"));
		// info without canpage and pages: not marked wholly readable
		BookServer.addShelf(app(), "2024005", "书", 0, null, new JSONObject("{\"dcount\":\"4\",\"scount\":\"10\",\"timeunix\":\"0\"}"));
		Books.start();
		assertEquals("2", shelf("2024005").getString("state"));
	}

	/**
	 * Answers the JSON of the first recorded shelf broadcast for the bid, or null when none was
	 * sent.
	 */
	static JSONObject shelf(String bid) throws Exception {
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (BookServer.BookShelfReceive.equals(i.getAction()) && new JSONObject(i.getStringExtra("json")).getString("bid").equals(bid))
				return new JSONObject(i.getStringExtra("json"));
		}
		return null;
	}

	@Test
	public void downloadsThatGoWrongRestartOrEndInAnError() throws Exception {
		// no book info, or a page the server does not have
		assertNotNull(Books.run(download("2024007")).err);
		Books.info("2024006", "12", "8");
		assertNotNull(Books.run(download("2024006")).err);

		byte[] whole = Files.readAllBytes(new File(downloadDemo()).toPath());
		Books.info("2024002", "12", "8");
		// This plain server ignores Range and always sends the whole file. With chunked set it
		// passes length 0, which HttpServer turns into a chunked body without Content-Length.
		boolean[] chunked = { false };
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", x -> {
			x.sendResponseHeaders(200, chunked[0] ? 0 : whole.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(whole);
			}
		});
		plain.start();
		// Only the .epc url moves to the plain server; the book info still comes from the demo
		// server.
		BookServer.book_EpcDownloadUrl = "http://127.0.0.1:" + plain.getAddress().getPort() + "/%s/%s.epc";
		String local = epcRead.GetDownloadEpcFile(app(), "2024002");
		try {
			// a part file, and the server answers the range with the whole file
			Files.write(new File(local).toPath(), Arrays.copyOf(whole, 500));
			Books.Result r = Books.run(download("2024002"));
			assertNull(r.err);
			// The whole answer replaces the 500-byte part file instead of being appended to it.
			assertArrayEquals(whole, Files.readAllBytes(new File(local).toPath()));
			// no length: the download ends in an error
			chunked[0] = true;
			new File(local).delete();
			assertNotNull(Books.run(download("2024002")).err);
		} finally {
			plain.stop(0);
		}
	}

	/**
	 * Only queues the download. Callers hand the listener to Books.run, which runs the service and
	 * waits.
	 */
	static Books.Result download(String bid) throws Exception {
		Books.Result r = new Books.Result();
		BookServer.download(app(), bid, "书", 0, null, null, r);
		return r;
	}

	@Test
	public void epubIsEncryptedWithTheDeviceIdAndDecryptedToTheCache() throws Exception {
		// The epub content can be any bytes, because the test only compares them.
		byte[] plain = new byte[4096];
		for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 7);
		File plainFile = new File(Books.root, "plain.epub");
		Files.write(plainFile.toPath(), plain);
		File served = Books.served("2024004", "2024004.epub");
		AESUtils.encryptFile("", plainFile.getPath(), served.getPath());
		Books.info("2024004", "1", "1");
		String path = epcRead.GetDownloadEpcFile(app(), "2024004").replace(".epc", ".epub");

		Books.Result r = new Books.Result();
		// This overload takes no listener, only a String that is cast to pick it. The listener is
		// therefore put into callBack by hand under the bid before the call.
		BookServer.callBack.put("2024004", r);
		BookServer.download(app(), "2024004", "epub", 2, Books.base + "/book/epc/2/24/2024004/2024004.epub", path, (String) null);
		Books.run(r);

		// The stored file differs from the served one. epubasc.getdeFile then writes a decrypted
		// copy under the app's cache dir, and that copy holds the original bytes.
		assertNotEquals(Arrays.toString(Files.readAllBytes(served.toPath())), Arrays.toString(Files.readAllBytes(new File(path).toPath())));
		String clear = epubasc.getdeFile(app(), path);
		assertTrue(clear.startsWith(app().getCacheDir().getPath()));
		assertArrayEquals(plain, Files.readAllBytes(new File(clear).toPath()));
	}

	@Test
	public void bookInfoComesFromTheServer() throws Exception {
		// The info is fetched from DataApi.book_InfoUrl. For the demo book, canpage and dcount are
		// both "8" and scount is "12". An unknown bid gives null.
		JSONObject info = new JSONObject(DataApi.api_getDownloadBook(BID));
		assertEquals("8", info.getString("canpage"));
		assertEquals("8", info.getString("dcount"));
		assertEquals("12", info.getString("scount"));
		assertEquals("0", info.getString("timeunix"));
		assertNull(DataApi.api_getDownloadBook("999"));
	}
}
