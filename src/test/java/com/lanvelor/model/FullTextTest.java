/*
 * Saves four pages through bk_Content before each test, then checks keyword hits and their
 * snippets, paging after an id, filtering by book, and single-page lookup and counting.
 */
package com.lanvelor.model;

import static com.lanvelor.Books.app;
import static org.junit.Assert.assertEquals;

import com.lanvelor.EpcTestRunner;
import com.lanvelor.database.BookContentDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(EpcTestRunner.class)
public class FullTextTest {
	static final String FILLER = "一二三四五六七八九十";

	static String repeat(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(FILLER);
		return sb.toString();
	}

	static void page(String bid, int pindex, String content) {
		bk_Content c = new bk_Content();
		c.Setbid(bid);
		c.Settitle("书" + bid);
		c.Setpindex(pindex);
		c.Setcontent(content);
		c.Save(app());
	}

	@Before
	public void setUp() {
		// FILLER is ten characters, so page 3 has the keyword at index 100 of 203 characters and
		// book 2's page has it at index 100 of 133, which tests the snippet window near both ends.
		page("1", 1, "短页，有关键词。");
		page("1", 2, "关键词" + repeat(20));
		page("1", 3, repeat(10) + "关键词" + repeat(10));
		page("2", 4, repeat(10) + "关键词" + repeat(3));
	}

	@Test
	public void snippetsFollowTheMatch() {
		List<DataSearch> hits = bk_Content.GetList(app(), "关键词");
		assertEquals(4, hits.size());
		assertEquals("短页，有关键词。", hits.get(0).GetContent());
		// A match at the very start gives the first 120 of 203 characters.
		assertEquals(("关键词" + repeat(20)).substring(0, 120), hits.get(1).GetContent());
		// Match at index 100: the expected snippet starts 10 characters before it and runs 80
		// characters, 10 plus 3 plus 67.
		assertEquals(repeat(1) + "关键词" + repeat(7).substring(0, 67), hits.get(2).GetContent());
		String tail = repeat(10) + "关键词" + repeat(3);
		// Only 30 characters follow this match, so the expected snippet runs from index 67, 33
		// before the match, to the end.
		assertEquals(tail.substring(100 - 33), hits.get(3).GetContent());
		assertEquals(3, hits.get(2).GetPnum());
		assertEquals("书1", hits.get(2).getTitle());
	}

	@Test
	public void searchPagesAfterTheLastIdAndByBook() {
		List<DataSearch> first = bk_Content.GetList(app(), "关键词", 0, 2, 0L);
		assertEquals(2, first.size());
		// Passing the id of the last hit returns the hits after it, starting here at page 3.
		List<DataSearch> next = bk_Content.GetList(app(), "关键词", 0, 2, first.get(1).id);
		assertEquals(3, next.get(0).GetPnum());
		assertEquals(2, next.size());
		assertEquals(0, bk_Content.GetList(app(), "关键词", 1, 5, "2", 0L).size());
		List<DataSearch> book2 = bk_Content.GetList(app(), "关键词", 0, 5, "2", 0L);
		assertEquals(1, book2.size());
		assertEquals("2", book2.get(0).getBid());
	}

	@Test
	public void contentOfOnePage() {
		assertEquals("短页，有关键词。", bk_Content.GetContent(app(), "1", 1).GetContent());
		// A missing page still gives an object, whose content is null.
		assertEquals(null, bk_Content.GetContent(app(), "1", 9).GetContent());
		assertEquals(3, BookContentDB.QueryCount(app(), "bk_content", " and bid='1'"));
	}
}
