/*
 * Writes .epc containers directly with epcDownload's helpers and checks how the reading side
 * interprets them: metadata, page images, update helpers, unlock and expiry rules, and inserted
 * empty pages. container lays out the index and main JSON at fixed offsets, then adds the demo
 * page images one by one. open11 builds a version 1.1 book of 100 pages with one stored page,
 * varying only canpage, expiry and last-read page.
 */
package com.lanvelor.libepc;

import static com.lanvelor.Books.BID;
import static com.lanvelor.Books.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvelor.Books;
import com.lanvelor.EpcTestRunner;
import com.lanvelor.epc.epcModel;
import com.lanvelor.epc.epcRead;
import com.lanvelor.epc.libepc;
import com.lanvelor.model.wxBook;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(EpcTestRunner.class)
public class EpcFileTest {

	@Before
	public void setUp() throws Exception {
		Books.serve();
	}

	/** A container written with epcDownload's own helpers, holding the demo pages 1..pages */
	static String container(String name, JSONObject index, JSONObject main, int pages) throws Exception {
		// The file is first sized to bookSeek. The encrypted index goes at offset 0 and the
		// encrypted main JSON at bookIndex. sindex points just past the main block, where Write
		// appends each page encrypted with "0".
		String path = new File(app().getCacheDir(), name).getPath();
		index.put("dindex", 0).put("sindex", epcDownload.bookIndex + epcDownload.book_main_size);
		// Any earlier container with this name is deleted, because setLength alone would keep
		// stale page data.
		new File(path).delete();
		try (RandomAccessFile rf = new RandomAccessFile(path, "rw")) {
			rf.setLength(epcDownload.bookSeek);
			rf.write(epcDownload.EncIndex(index));
			rf.seek(epcDownload.bookIndex);
			rf.write(epcDownload.EncMainJson(main));
		}
		for (int p = 1; p <= pages; p++) {
			epcDownload.Write(path, index, p, epcDownload.encryptImage_Byte(BookServerTest.served(BID, p), "0"));
		}
		return path;
	}

	/**
	 * Builds the main JSON for a 100-page book with catalog pages 1 to 2. timeunix is stored as a
	 * string, like the served info does.
	 */
	static JSONObject main11(int canpage, long timeunix, int readpage) throws Exception {
		return new JSONObject().put("bid", BID).put("title", "书").put("canpage", canpage).put("author", "作者")
				.put("catalogfrom", 1).put("catalogto", 2).put("isbn", "978").put("publishing", "出版社")
				.put("totalpages", 100).put("timeunix", String.valueOf(timeunix)).put("readpage", readpage);
	}

	static epcModel open11(String index, int canpage, long timeunix, int readpage) throws Exception {
		return epcUtils.getEpcModelByPath(container("b11.epc", new JSONObject(index), main11(canpage, timeunix, readpage), 1));
	}

	@Test
	public void bookFileHelpers() throws Exception {
		JSONObject main = new JSONObject().put("bid", BID).put("title", "演示图书").put("dcount", 8).put("scount", 12)
				.put("timeunix", "0").put("wfindex", "2").put("wqindex", "15").put("canpage", 8);
		String path = container("b.epc", new JSONObject().put("version", "1.0"), main, 8);

		assertEquals("1.0", epcRead.getVersionByPath(path));
		// The demo pages give a width-to-height ratio of 0.75.
		assertEquals(0.75f, epcUtils.getWHScale(epcUtils.getEpcModelByPath(path)), 0.001f);
		// over http no page bytes are read here: no ratio, and with a crop box no bitmap
		epcModel http = open11("{\"version\":\"1.1\"}", 10, 0, 0);
		http.getHttp = true;
		// Over http, with no page bytes read, the ratio is 0. With a crop box set, the page gives
		// no bitmap.
		assertEquals(0f, epcUtils.getWHScale(http), 0f);
		http.w1 = http.h1 = 0.5f;
		assertNull(epcImage.getPageImage(http, 1));
		assertTrue(epcRead.existsEpc(path));
		assertEquals(3.5f, epcRead.GetSize(10), 0.0001f);
		assertEquals("更新成功", epcUtils.updateCanRead(path, 5));
		// The raw metadata comes back reversed. Reversing it gives the JSON, which now carries the
		// updated canpage.
		String meta = new StringBuilder(new String(libepc.getEpcMetadata(path, Books.KEY, "libkey"), "utf-8")).reverse().toString();
		assertEquals(5, new JSONObject(meta).getInt("canpage"));
		assertEquals("更新成功", epcUtils.updateLastRead(path, 3));
		assertEquals(3, epcUtils.getEpcModelByPath(path).getReadPage());

		// isReadBook stays false until a wxBook row with this file's path is saved for the bid.
		assertFalse(epcRead.isReadBook(app(), BID));
		wxBook book = new wxBook();
		book.SetBookID(Long.parseLong(BID));
		book.Setepath(path);
		book.Save(app());
		assertTrue(epcRead.isReadBook(app(), BID));
		assertEquals(BID, epcRead.getEpcModelByBid(app(), BID).getBid());

		// A 2048-byte file is too short to be a container, so opening it answers null and also
		// deletes the file.
		File small = new File(app().getCacheDir(), "small.epc");
		Files.write(small.toPath(), new byte[2048]);
		assertNull(epcUtils.getEpcModelByPath(small.getPath()));
		assertFalse(small.exists());
	}

	@Test
	public void unlockAndExpiryRules() throws Exception {
		// Seconds since the epoch, the unit in which timeunix is compared here.
		long now = System.currentTimeMillis() / 1000;
		epcModel locked = open11("{\"version\":\"1.1\"}", 10, 0, 0);
		assertEquals(10, locked.getCanpage());
		assertArrayEquals(BookServerTest.served(BID, 1), epcImage.getPageImageByte(locked, 1));
		// An expiry an hour ahead unlocks all 100 pages. A timeunix ten times now leaves canpage
		// at 10.
		assertEquals(100, open11("{\"version\":\"1.1\"}", 10, now + 3600, 0).getCanpage());
		assertEquals(10, open11("{\"version\":\"1.1\"}", 10, now * 10, 0).getCanpage());
		// Once expired, canpage falls back to the last-read page, 30, or to 20 when nothing was
		// read. Canpage 0 with no expiry also gives 20.
		epcModel expired = open11("{\"version\":\"1.1\"}", 100, now - 3600, 30);
		assertTrue(expired.isOutDate());
		assertEquals(30, expired.getCanpage());
		assertEquals(20, open11("{\"version\":\"1.1\"}", 100, now - 3600, 0).getCanpage());
		assertEquals(20, open11("{\"version\":\"1.1\"}", 0, 0, 0).getCanpage());
	}

	@Test
	public void insertedPagesRaiseTheTotal() throws Exception {
		// The insert list "|5|9" adds two empty pages, so the total and canpage go from 100 to 102
		// while image pages stay 100. Page 9 counts as empty and page 6 does not. In a trial with
		// canpage 10, inserting page 50 raises only the total.
		epcModel full = open11("{\"version\":\"1.1\",\"insert\":\"|5|9\"}", 100, 0, 0);
		assertEquals(102, full.getTotalpages());
		assertEquals(102, full.getCanpage());
		assertEquals(100, full.getImagePages());
		assertTrue(libepc.isEmpthPage(full.epcPath, 9));
		assertFalse(libepc.isEmpthPage(full.epcPath, 6));
		epcModel trial = open11("{\"version\":\"1.1\",\"insert\":\"|50\"}", 10, 0, 0);
		assertEquals(101, trial.getTotalpages());
		assertEquals(10, trial.getCanpage());
	}
}
