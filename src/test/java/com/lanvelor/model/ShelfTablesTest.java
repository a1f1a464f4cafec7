/*
 * Exercises the shelf tables through their model classes: groups, the download list joined to
 * wxBook rows, notes with soft delete, and the read record with its progress. Each test saves
 * rows, reads them back through list and lookup calls, and checks what updates and deletes leave
 * behind.
 */
package com.lanvelor.model;

import static com.lanvelor.Books.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvelor.EpcTestRunner;
import com.lanvelor.database.SqliteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.List;

@RunWith(EpcTestRunner.class)
public class ShelfTablesTest {

	@Test
	public void groupsAreSavedListedRenamedAndDeleted() {
		bk_group g = new bk_group();
		g.Settitle("小说");
		long id = g.Save(app());
		bk_group other = new bk_group();
		other.Settitle("历史");
		other.Save(app());

		assertEquals(2, new bk_group().GetList(app()).size());
		// the shelf stays when the system clears the app's cache
		for (File f : app().getCacheDir().listFiles()) f.delete();
		assertEquals(2, new bk_group().GetList(app()).size());
		// The new title holds a single quote, and the check below expects it back unchanged.
		new bk_group().Update(app(), String.valueOf(id), "it's 小说");
		assertTrue(new bk_group().GetList(app()).stream().anyMatch(x -> x.Get_id() == id && x.Gettitle().equals("it's 小说")));
		new bk_group().Delete(app(), String.valueOf(id));
		List<bk_group> groups = new bk_group().GetList(app());
		assertEquals(1, groups.size());
		assertEquals("历史", groups.get(0).Gettitle());
	}

	@Test
	public void downloadListJoinsTheShelfRow() {
		wxBook book = new wxBook();
		book.SetBookID(77);
		book.Setepath("/books/77.epc");
		book.Setisdownload(-1);
		assertTrue(book.Save(app()));
		bk_download d = new bk_download();
		d.Setbid("77");
		d.Settitle("下载中");
		assertTrue(d.Save(app()));
		// A second Save of the same row still returns true, and the list below shows it adds no
		// second row.
		assertTrue(d.Save(app()));
		bk_download orphan = new bk_download();
		orphan.Setbid("78");
		// Book 78 has no wxBook row, so the joined list leaves it out.
		orphan.Save(app());

		List<bk_download> list = new bk_download().GetList(app());
		assertEquals(1, list.size());
		assertEquals("/books/77.epc", list.get(0).epcPath);
		assertEquals("下载中", new bk_download().GetByBid(app(), "77").Gettitle());
		new bk_download().DeleteByBid(app(), "77");
		assertNull(new bk_download().GetByBid(app(), "77"));
		// Removing the download moves the book's isdownload from -1 to 1.
		assertEquals(1, wxBook.GetByBid(app(), "77").Getisdownload());
	}

	@Test
	public void notesAreListedUpdatedAndSoftDeleted() {
		bk_bookbj local = note(3, 2, "本地笔记");
		bk_bookbj synced = note(4, 2, "已同步的笔记");
		SqliteUtil db = new SqliteUtil(app()).open();
		// Sets a sync id of 9 on the second note through a handle opened and closed around the
		// call.
		bk_bookbj.Update_SID(db, (int) synced.Get_id(), 9);
		db.close();
		note(5, 1, "书签");

		// Only the two type-2 notes of book 55 count; the type-1 bookmark is left out.
		assertEquals(2, bk_bookbj.GetListNoDel(app(), "55", 2).size());
		new bk_bookbj().Update(app(), "改过的笔记", local.Get_id(), 2);
		assertEquals("改过的笔记", bk_bookbj.GetList(app(), "55", 2).get(0).Getcontent());

		bk_bookbj.Delete(app(), local.Get_id());
		bk_bookbj.Delete(app(), synced.Get_id());
		List<bk_bookbj> all = bk_bookbj.GetList(app(), "55", 2);
		// Of the two deleted notes, one row is still listed, with flg 3, and GetListNoDel skips
		// it.
		assertEquals(1, all.size());
		assertEquals(3, (int) all.get(0).Getflg());
		assertEquals(0, bk_bookbj.GetListNoDel(app(), "55", 2).size());
		assertEquals(0, bk_bookbj.GetListNoDel(app(), "0", 2).size());
	}

	private static bk_bookbj note(int pnum, int type, String content) {
		bk_bookbj bj = new bk_bookbj();
		bj.Setbid(55);
		bj.Setpnum(pnum);
		bj.Settype(type);
		bj.Setcontent(content);
		bj.Save(app());
		return bj;
	}

	@Test
	public void readRecordCountsEachReadPageOnce() {
		// A book with no record yet still reads as page 1.
		assertEquals(1, (int) new bk_readRecord().get(app(), "66").Getpindex());
		bk_readRecord rr = new bk_readRecord();
		rr.Setbid("66");
		for (int page : new int[] { 1, 5, 5 }) {
			rr.Setpindex(page);
			// Saving pages 1, 5 and 5 against 10 stores page 5 only once, so two pages are read
			// and progress reads 20.
			rr.Save(app(), 10);
		}
		bk_readRecord saved = new bk_readRecord().get(app(), "66");
		assertEquals(5, (int) saved.Getpindex());
		assertEquals(",1,5,", saved.Getprogressindex());
		assertEquals("20", saved.Getprogress());

		bk_readRecord first = new bk_readRecord();
		first.Setbid("67");
		first.Setpindex(3);
		first.Save(app(), 4);
		assertEquals("25", new bk_readRecord().get(app(), "67").Getprogress());
		// This overload takes the book id and page directly; one page of 4 again gives 25.
		new bk_readRecord().Save(app(), "68", 2, null, null, 4);
		saved = new bk_readRecord().get(app(), "68");
		assertEquals(2, (int) saved.Getpindex());
		assertEquals("25", saved.Getprogress());
	}
}
