/*
 * Records downloaded books in the bk_download table and links them to wxbook rows, which supply
 * each book's file path. Save inserts only when no row with the same bid exists yet, so repeated
 * saves keep one row per book. GetList and GetByBid read rows joined to wxbook, and they drop any
 * download that has no wxbook match. DeleteByBid removes the row and also sets isdownload=1 on the
 * matching wxbook row, while DeleteByBid_t only removes the row. Each method opens its own
 * SqliteUtil connection and closes it.
 */
package com.lanvelor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.lanvelor.database.Imodeldb;
import com.lanvelor.database.SqliteUtil;

import java.util.ArrayList;
import java.util.List;

public class bk_download implements Imodeldb{
	private Integer __id;

	private java.lang.String _bid;

	private java.lang.String _title;

	private Integer _scount;

	private Float _ssize;

	private java.lang.String _dtime;

	private Integer _dcount;

	private java.lang.String _timeunix;
	/**
	 * Not a table column and not written by GetValues; only the join queries fill it from
	 * wxbook.epath, otherwise it stays "".
	 */
	public java.lang.String epcPath="";

	
	public Integer Get_id() { 
		return __id; 
	}

	public void Set_id(Integer newVal) { 
		__id = newVal; 
	}

	public java.lang.String Getbid() { 
		return _bid; 
	}

	public void Setbid(java.lang.String newVal) { 
		_bid = newVal; 
	}

	public java.lang.String Gettitle() { 
		return _title; 
	}

	public void Settitle(java.lang.String newVal) { 
		_title = newVal; 
	}

	public Integer Getscount() { 
		return _scount; 
	}

	public void Setscount(Integer newVal) { 
		_scount = newVal; 
	}

	public Float Getssize() { 
		return _ssize; 
	}

	public void Setssize(Float newVal) { 
		_ssize = newVal; 
	}

	public java.lang.String Getdtime() { 
		return _dtime; 
	}

	public void Setdtime(java.lang.String newVal) { 
		_dtime = newVal; 
	}

	public Integer Getdcount() { 
		return _dcount; 
	}

	public void Setdcount(Integer newVal) { 
		_dcount = newVal; 
	}

	public java.lang.String Gettimeunix() { 
		return _timeunix; 
	}

	public void Settimeunix(java.lang.String newVal) { 
		_timeunix = newVal; 
	}


	@Override
	public ContentValues GetValues() {
		ContentValues initialValues = new ContentValues();
		// _id is sent as null so the database assigns the key instead of using __id.
		initialValues.putNull("_id");
		initialValues.put("bid", _bid);
		initialValues.put("title", _title);
		initialValues.put("scount", _scount);
		initialValues.put("ssize", _ssize);
		initialValues.put("dtime", _dtime);
		initialValues.put("dcount", _dcount);
		initialValues.put("timeunix", _timeunix);
		return initialValues;
	}

	@Override
	public String GetTableName() {
		return "bk_download";
	}

	public String[] GetFields() {
		String[] FIELDS = new String[] { "_id","bid","title","scount","ssize","dtime","dcount","timeunix" };
		return FIELDS;
	}

	
	
	public boolean Save(Context context) {
		// The bid is escaped with sqlEscapeString; String.valueOf turns a null bid into the text
		// "null". The condition is passed as a fragment that starts with " and ".
		int iCount=SqliteUtil.QueryCount(context, GetTableName(), " and bid="+DatabaseUtils.sqlEscapeString(String.valueOf(this.Getbid())));
		if (iCount==0) {
			SqliteUtil mSqlite=new SqliteUtil(context);
			mSqlite.open();
			long id=mSqlite.Create(this);
			mSqlite.close();
			if (id>0) {
				return true;
			}
			else{
				return false;
			}
		}
		else{
			// An existing row counts as success, so true does not tell the caller whether a new
			// row was inserted; false only means Create returned an id of 0 or less.
			return true;
		}		
	}
	
	/**
	 * Instance method, so a caller needs a bk_download object just to list rows.
	 */
	public List<bk_download> GetList(Context context) {
		List<bk_download> listResult=new ArrayList<bk_download>();
		try {
			SqliteUtil mSqlite=new SqliteUtil(context);
			mSqlite.open();
			// The "is not NULL" check turns the left join into an inner join. Columns are read by
			// position: with a.* the bk_download columns come at 0 to 7 and epath at 8, so adding
			// a column to bk_download would shift epath. __id is not copied onto the items.
			String query="select a.*,b.epath from bk_download a left join wxbook b on a.bid=b.bookid where b.bookid is not NULL";
	        Cursor cc = mSqlite.rawQuery(query, null);// 执行SQL语句
	        if (cc.moveToFirst()) {
				do {
					bk_download item = new bk_download();
					item.Setbid(cc.getString(1));
					item.Settitle(cc.getString(2));
					item.Setscount(cc.getInt(3));
					item.Setssize(cc.getFloat(4));
					item.Setdtime(cc.getString(5));
					item.Setdcount(cc.getInt(6));
					item.Settimeunix(cc.getString(7));
					item.epcPath=cc.getString(8);
					listResult.add(item);
				} while (cc.moveToNext());
	        }
	        cc.close();
			mSqlite.close();
		} catch (Exception e) {
		}
		
		return listResult;
	}
	public void DeleteByBid(Context context,String bid){
		SqliteUtil mSqlite=new SqliteUtil(context);
		mSqlite.open();		
		mSqlite.ExecSQL("delete from "+GetTableName()+" where bid="+DatabaseUtils.sqlEscapeString(String.valueOf(bid)));
		// Besides deleting the row, this also sets isdownload=1 on the matching wxbook row, with
		// both bids escaped the same way.
		mSqlite.ExecSQL("update wxbook set isdownload=1 where bookid="+DatabaseUtils.sqlEscapeString(String.valueOf(bid)));
		mSqlite.close();
		Log.d("DELETE_UP", bid);
	}
	public void DeleteByBid_t(Context context,String bid){
		SqliteUtil mSqlite=new SqliteUtil(context);
		mSqlite.open();		
		// Only the bk_download row is removed; wxbook is left unchanged.
		mSqlite.ExecSQL("delete from "+GetTableName()+" where bid="+DatabaseUtils.sqlEscapeString(String.valueOf(bid)));
		mSqlite.close();
	}
	public bk_download GetByBid(Context context,String bid){
		SqliteUtil mSqlite=new SqliteUtil(context);
		mSqlite.open();
		bk_download item = new bk_download();
		String query="select a.*,b.ePath from bk_download a left join  wxBook b on a.bid=b.bookid where b.bookid is not null and a.bid=?";
        Cursor cc = mSqlite.rawQuery(query, new String[] { bid });// 执行SQL语句
        // If several rows match, each pass overwrites the fields, so the last row wins.
        if (cc.moveToFirst()) {
			do {
				item.Setbid(cc.getString(1));
				item.Settitle(cc.getString(2));
				item.Setscount(cc.getInt(3));
				item.Setssize(cc.getFloat(4));
				item.Setdtime(cc.getString(5));
				item.Setdcount(cc.getInt(6));
				item.Settimeunix(cc.getString(7));
				item.epcPath=cc.getString(8);
			} while (cc.moveToNext());
        }else{
			cc.close();
			mSqlite.close();
			// null, not an empty object, signals that no joined row was found; callers must check
			// for it.
			return null;
		}
        cc.close();
		mSqlite.close();
		return item;
	}

}
