/*
 * Maps one row of the wxbook shelf table to fields and back. GetValues puts all thirteen fields
 * into ContentValues for SqliteUtil writes. Save updates the row by bookid and inserts only when
 * no row changed, while UpdateDownloadSuccess writes just the isdownload flag. GetByBid reads back
 * only bookid, title, isdownload and epath, leaving the other fields at their defaults. Each
 * database method opens and closes its own SqliteUtil.
 */
package com.lanvelor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanvelor.database.Imodeldb;
import com.lanvelor.database.SqliteUtil;

/**
 * One row of the wxbook shelf table, keyed by bookid.
 */
public class wxBook implements Imodeldb {
	private long _bookid;
	private String _title;
	private int _isdownload;
	private String _dtime;
	private long _orderindex;
	private int _epctype;
	private String _epath;
	private String _state;
	/**
	 * Boxed so they can be null when never set; put then stores SQL NULL in the column.
	 */
	private Long _t1;
	private Long _t2;
	private String _P1;
	private String _p2;
	private String _stype;

	public void SetBookID(long newVal) { _bookid = newVal; }
	public String GetTitle() { return _title; }
	public void SetTitle(String newVal) { _title = newVal; }
	public int Getisdownload() { return _isdownload; }
	public void Setisdownload(int newVal) { _isdownload = newVal; }
	public void Setdtime(String newVal) { _dtime = newVal; }
	public long Getorderindex() { return _orderindex; }
	public void Setorderindex(long newVal) { _orderindex = newVal; }
	public void Setepctype(int newVal) { _epctype = newVal; }
	public String Getepath() { return _epath; }
	public void Setepath(String newVal) { _epath = newVal; }
	public String Getstate() { return _state; }
	public void Setstate(String newVal) { _state = newVal; }
	public void Sett1(long newVal) { _t1 = newVal; }
	public void Sett2(Long newVal) { _t2 = newVal; }
	public String GetP1() { return _P1; }
	public void SetP1(String newVal) { _P1 = newVal; }
	public String Getp2() { return _p2; }
	public void Setp2(String newVal) { _p2 = newVal; }
	public void Setstype(String newVal) { _stype = newVal; }

	@Override
	public ContentValues GetValues() {
		ContentValues values = new ContentValues();
		values.put("bookid", _bookid);
		values.put("title", _title);
		values.put("isdownload", _isdownload);
		values.put("dtime", _dtime);
		values.put("orderindex", _orderindex);
		values.put("epctype", _epctype);
		values.put("epath", _epath);
		values.put("state", _state);
		values.put("t1", _t1);
		values.put("t2", _t2);
		values.put("P1", _P1);
		values.put("p2", _p2);
		values.put("stype", _stype);
		return values;
	}

	@Override
	public String GetTableName() {
		return "wxbook";
	}

	/**
	 * Updates the row of this bookid, or inserts one when there is none.
	 */
	public boolean Save(Context context) {
		SqliteUtil db = new SqliteUtil(context);
		db.open();
		String[] args = new String[] { String.valueOf(_bookid) };
		// Short-circuit: Create runs only when Update reports no row changed. For example, a new
		// bookid gives 0 from Update and then an insert; the result is true if either call wrote.
		boolean ok = db.Update(this, GetValues(), "bookid=?", args) > 0 || db.Create(this) > 0;
		db.close();
		return ok;
	}

	public void UpdateDownloadSuccess(Context context) {
		SqliteUtil db = new SqliteUtil(context);
		db.open();
		ContentValues values = new ContentValues();
		values.put("isdownload", 1);
		// Only isdownload is written, and only to an existing row; nothing is inserted when the
		// bookid is missing.
		db.Update(this, values, "bookid=?", new String[] { String.valueOf(_bookid) });
		db.close();
	}

	/**
	 * The epath of the book's row, or null when the book is not on the shelf.
	 */
	public static String getPath(Context context, String bid) {
		wxBook book = GetByBid(context, bid);
		return book == null ? null : book.Getepath();
	}

	public static wxBook GetByBid(Context context, String bid) {
		SqliteUtil db = new SqliteUtil(context);
		db.open();
		// Column order 0 to 3 in the select must match the getters below.
		Cursor c = db.rawQuery("select bookid,title,isdownload,epath from wxbook where bookid=?", new String[] { bid });
		wxBook book = null;
		// No matching row leaves book null, which getPath turns into a null path.
		if (c.moveToFirst()) {
			book = new wxBook();
			book.SetBookID(c.getLong(0));
			book.SetTitle(c.getString(1));
			book.Setisdownload(c.getInt(2));
			book.Setepath(c.getString(3));
		}
		// The cursor is closed before the database it reads from.
		c.close();
		db.close();
		return book;
	}
}
