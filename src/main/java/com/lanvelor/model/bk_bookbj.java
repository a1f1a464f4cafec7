/*
 * Stores per-book user entries in the bk_bookbj table, each tied to a book, page number and type,
 * through SqliteUtil. Save stamps flg=1 and the current Unix second, inserts the row and keeps the
 * generated id. Update and UpdateMark change the row with the given id, not this object. Delete
 * removes a row outright when its sid is 0 and otherwise marks it with flg=3; GetListNoDel then
 * hides those marked rows, while both GetList methods still return them. Update_SID runs on a
 * connection the caller already holds open.
 */
package com.lanvelor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanvelor.database.Imodeldb;
import com.lanvelor.database.SqliteUtil;

import java.util.ArrayList;
import java.util.List;

public class bk_bookbj implements Imodeldb{

	@Override
	public String GetTableName() {
	  return "bk_bookbj";
	}

	public String[] GetFields() {
	  String[] FIELDS = new String[] { "_id","bid","uid","pnum","type","content","t1","flg","sid" };
	  return FIELDS;
	}

	private long __id;
	private Integer _bid;
	private Integer _uid;
	private Integer _pnum;
	private Integer _type;
	private String  _content;
	private long _t1;
	private Integer _flg;
	/**
	 * Starts at 0, so a freshly saved row has sid 0 and Delete removes it instead of marking it.
	 */
	private Integer _sid=0;

	public long Get_id() { 
		return __id; 
	}
	public void Set_id(long newVal) { 
		__id = newVal; 
	}
	public Integer Getbid() { 
		return _bid; 
	}
	public void Setbid(Integer newVal) { 
		_bid = newVal; 
	}
	public Integer Getuid() { 
		return _uid; 
	}
	public void Setuid(Integer newVal) { 
		_uid = newVal; 
	}
	public Integer Getpnum() { 
		return _pnum; 
	}
	public void Setpnum(Integer newVal) { 
		_pnum = newVal; 
	}
	public Integer Gettype() { 
		return _type; 
	}
	public void Settype(Integer newVal) { 
		_type = newVal; 
	}
	public String  Getcontent() { 
		return _content; 
	}
	public void Setcontent(String  newVal) { 
		_content = newVal; 
	}
	public long Gett1() { 
		return _t1; 
	}
	public void Sett1(long newVal) { 
		_t1 = newVal; 
	}
	public Integer Getflg() { 
		return _flg; 
	}
	public void Setflg(Integer newVal) { 
		_flg = newVal; 
	}
	public Integer Getsid() { 
		return _sid; 
	}
	public void Setsid(Integer newVal) { 
		_sid = newVal; 
	}
	
	@Override
	public ContentValues GetValues() {
		ContentValues initialValues = new ContentValues();
		// _id is sent as null so the database assigns the key, which Save then reads back.
		initialValues.putNull("_id");
		initialValues.put("bid", _bid);
		initialValues.put("uid", _uid);
		initialValues.put("pnum", _pnum);
		initialValues.put("type", _type);
		initialValues.put("content", _content);
		initialValues.put("t1", _t1);
		initialValues.put("flg", _flg);
		initialValues.put("sid", _sid);
		return initialValues;
	}
	public void Save(Context context) {
		SqliteUtil mSqlite=new SqliteUtil(context);
		mSqlite.open();
		// Save overwrites _flg and _t1 on this object before inserting; any values set earlier are
		// lost.
		this._flg=1;
		// Whole seconds: for example, 12345678 ms becomes 12345.
		this._t1=System.currentTimeMillis()/1000;
		this.__id=mSqlite.Create(this);
		mSqlite.close();
	}
	/**
	 * Only the row with that id is changed, not this object.
	 */
	public void Update(Context context,String content,long id,int flg) {
		SqliteUtil mSqlite=new SqliteUtil(context);
		mSqlite.open();
		ContentValues initialValues = new ContentValues();
		// Only flg and content are written; the other columns of that row keep their values.
		initialValues.put("flg", flg);
		initialValues.put("content", content);
		mSqlite.Update(this, initialValues,"_id=?", new String[]{ String.valueOf(id) });
		mSqlite.close();
	}
	public void UpdateMark(Context context,long id,int flg) {
		SqliteUtil mSqlite=new SqliteUtil(context);
		mSqlite.open();
		ContentValues initialValues = new ContentValues();
		initialValues.put("flg", flg);
		// Writes flg alone and leaves content untouched.
		mSqlite.Update(this, initialValues,"_id=?", new String[]{ String.valueOf(id) });
		mSqlite.close();
		
	}
	public static void Delete(Context context, long id) {
		SqliteUtil mSqlite=new SqliteUtil(context);
		mSqlite.open();
		// Order matters: the delete runs first, so the following update only touches a row whose
		// sid was nonzero. That row stays in the table with flg=3.
		mSqlite.ExecSQL("delete from bk_bookbj where sid=0 and _id="+id);
		mSqlite.ExecSQL("update bk_bookbj set flg=3 where _id="+id);
		mSqlite.close();
	}
	public static List<bk_bookbj> GetList(Context context,String bid) {
		List<bk_bookbj> listResult = new ArrayList<bk_bookbj>();// 需要查询的结果集合
		SqliteUtil mSqlite=new SqliteUtil(context);
		mSqlite.open();
		// uid is not selected, so Getuid is null on the returned items. Rows of every flg,
		// including 3, are returned.
		String query = "select _id,bid,pnum,type,content,t1,flg,sid from bk_bookbj where bid=?";// SQL查询语句
		Cursor cc = mSqlite.rawQuery(query, new String[] { bid });// 执行SQL语句
		if (cc.moveToFirst()) {
			do {
				bk_bookbj item = new bk_bookbj();
				item.Set_id(cc.getLong(0));
				item.Setbid(cc.getInt(1));
				item.Setpnum(cc.getInt(2));
				item.Settype(cc.getInt(3));
				item.Setcontent(cc.getString(4));
				item.Sett1(cc.getLong(5));
				item.Setflg(cc.getInt(6));
				item.Setsid(cc.getInt(7));
				listResult.add(item);
			} while (cc.moveToNext());
		}
		cc.close();// 使用完记得关闭数据库
		mSqlite.close();
		return listResult;
	}
	public static List<bk_bookbj> GetList(Context context,String bid,int type) {
		List<bk_bookbj> listResult = new ArrayList<bk_bookbj>();// 需要查询的结果集合
		SqliteUtil mSqlite=new SqliteUtil(context);
		mSqlite.open();
		// type is concatenated into the SQL; bid is bound.
		String query = "select _id,bid,pnum,type,content,t1,flg,sid from bk_bookbj where bid=? and type="+type;// SQL查询语句
		Cursor cc = mSqlite.rawQuery(query, new String[] { bid });// 执行SQL语句
		if (cc.moveToFirst()) {
			do {
				bk_bookbj item = new bk_bookbj();
				item.Set_id(cc.getLong(0));
				item.Setbid(cc.getInt(1));
				item.Setpnum(cc.getInt(2));
				item.Settype(cc.getInt(3));
				item.Setcontent(cc.getString(4));
				item.Sett1(cc.getLong(5));
				item.Setflg(cc.getInt(6));
				item.Setsid(cc.getInt(7));
				listResult.add(item);
			} while (cc.moveToNext());
		}
		cc.close();// 使用完记得关闭数据库
		mSqlite.close();
		return listResult;
	}
	public static List<bk_bookbj> GetListNoDel(Context context,String bid,int type) {
		List<bk_bookbj> listResult = new ArrayList<bk_bookbj>();// 需要查询的结果集合
		SqliteUtil mSqlite=new SqliteUtil(context);
		mSqlite.open();
		
		String query = "select _id,bid,pnum,type,content,t1,flg,sid from bk_bookbj where flg!=3 and bid=? and type="+type;// SQL查询语句
		String[] args = new String[] { bid };
		// A bid of "0" means all books; args becomes null because no ? placeholder is left in that
		// query.
		if (bid.equals("0")) {
			query = "select _id,bid,pnum,type,content,t1,flg,sid from bk_bookbj where flg!=3  and type="+type;
			args = null;
		}
		
		Cursor cc = mSqlite.rawQuery(query, args);// 执行SQL语句
		if (cc.moveToFirst()) {
			do {
				bk_bookbj item = new bk_bookbj();
				item.Set_id(cc.getLong(0));
				item.Setbid(cc.getInt(1));
				item.Setpnum(cc.getInt(2));
				item.Settype(cc.getInt(3));
				item.Setcontent(cc.getString(4));
				item.Sett1(cc.getLong(5));
				item.Setflg(cc.getInt(6));
				item.Setsid(cc.getInt(7));
				listResult.add(item);
			} while (cc.moveToNext());
		}
		cc.close();// 使用完记得关闭数据库
		mSqlite.close();
		return listResult;
	}
	/**
	 * Uses the caller's open connection and neither opens nor closes it; the caller must manage
	 * its lifetime.
	 */
	public static void Update_SID(SqliteUtil mSqlite,int id,int sid) {
		mSqlite.ExecSQL("update bk_bookbj set sid="+sid+" where _id="+id);
	}

}
