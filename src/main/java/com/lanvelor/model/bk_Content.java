/*
 * Maps rows of the bk_Content table, each holding one page's text for a book, and provides
 * full-text search over them. Save inserts the current field values through BookContentDB. The
 * static GetList variants run a LIKE query and turn each row into a DataSearch with a short
 * snippet cut around the first match. The paged variants hand their cursor to get, which holds the
 * shared snippet logic. Every method opens its own BookContentDB and closes it before returning,
 * so no connection is shared between calls.
 */
package com.lanvelor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanvelor.database.BookContentDB;
import com.lanvelor.database.Imodeldb;

import java.util.ArrayList;
import java.util.List;

public class bk_Content implements Imodeldb{
	private Integer __id;

	private java.lang.String _bid;

	private java.lang.String _title;

	private Integer _pindex;

	private java.lang.String _type;

	private java.lang.String  _content;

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

	public Integer Getpindex() { 
		return _pindex; 
	}

	public void Setpindex(Integer newVal) { 
		_pindex = newVal; 
	}

	public java.lang.String Gettype() { 
		return _type; 
	}

	public void Settype(java.lang.String newVal) { 
		_type = newVal; 
	}

	public java.lang.String  Getcontent() { 
		return _content; 
	}

	public void Setcontent(java.lang.String  newVal) { 
		_content = newVal; 
	}

	@Override
	public ContentValues GetValues() {
		ContentValues initialValues = new ContentValues();
		// _id is written as null so the insert does not carry __id; the key for the new row comes
		// from the database, not from this object.
		initialValues.putNull("_id");
		initialValues.put("bid", _bid);
		initialValues.put("title", _title);
		initialValues.put("pindex", _pindex);
		initialValues.put("type", _type);
		initialValues.put("content", _content);
		return initialValues;
	}

	@Override
	public String GetTableName() {
		return "bk_Content";
	}

	public String[] GetFields() {
		// Same column order as GetValues, with _id first.
		String[] FIELDS = new String[] { "_id","bid","title","pindex","type","content" };
		return FIELDS;
	}
	
	// 保存方法
	public void Save(Context context) {
		BookContentDB mSqlite = new BookContentDB(context);
		mSqlite.open();
		// The id returned by Create is ignored, so __id on this object stays as it was after
		// saving.
		mSqlite.Create(this);
		mSqlite.close();
	}

	

	/**
	 * 全文搜索
	 * 
	 * @param context
	 * @param filter
	 * @return
	 */
	public static List<DataSearch> GetList(Context context,String filter) {
		List<DataSearch> listResult = new ArrayList<DataSearch>();// 需要查询的结果集合
		BookContentDB mSqlite = new BookContentDB(context);
		mSqlite.open();
		String query = "select bid,title,pindex,content from bk_content where content like ?";// SQL查询语句
		// The filter is bound as a parameter and wrapped in % so it matches anywhere in the text;
		// any % or _ inside the filter still acts as a LIKE wildcard.
		Cursor cc = mSqlite.rawQuery(query, new String[] { "%"+filter+"%" });// 执行SQL语句
		if (cc.moveToFirst()) {
			do {
				DataSearch item = new DataSearch();
				item.setBid(cc.getString(0));
				item.setTitle(cc.getString(1));
				item.SetPnum(cc.getInt(2));
				String content = cc.getString(3);
			    
			    // Snippet rules: text under 121 chars is kept whole; otherwise the cut depends on
			    // where indexOf finds the filter.
			    if (content.length()<121) {
			    	item.SetContent(content);
				}
				else{
					// indexOf is case-sensitive, so a row found by LIKE can give -1 here; -1 is
					// below 80 and falls into the leading-snippet branch.
					int indexCur=content.indexOf(filter);
			    	// Example: a match at index 50 in 300 chars gives the first 120 chars.
			    	if (indexCur<80) {
			    		item.SetContent(content.substring(0, 120));		
					}
			    	else {
					  try {
						  // Example: a match at 200 in 300 chars leaves 100 chars after it, which
						  // is more than 80, so substring(190, 270) returns 80 chars starting 10
						  // before the match.
						  if (content.length()-indexCur>80) {
							if (indexCur>10) {
								item.SetContent(content.substring(indexCur-10,indexCur+80-10));
							}
							else{
								item.SetContent(content.substring(indexCur,indexCur+80));
							}
						}
						  else {
							  // Example: a match at 250 in 300 chars leaves 50 after it, so the
							  // cut starts at 250 - 50 = 200 and runs to the end, giving 100
							  // chars.
							  item.SetContent(content.substring(indexCur-(content.length()-indexCur)));			  
						} 
					} catch (Exception e) {
						item.SetContent(e.getMessage());
					}
					}				
				}
			    
				listResult.add(item);
			} while (cc.moveToNext());
		}
		// The cursor is closed before the database connection it came from.
		cc.close();// 使用完记得关闭数据库
		mSqlite.close();
		return listResult;
	}
	/**
	 * Expects cursor columns in the order bid, title, pindex, content, _id, and copies _id into
	 * item.id so callers can page on it. Its leading snippet is 80 chars rather than 120; the
	 * other cuts match GetList. The caller owns the cursor and closes it.
	 */
	static List<DataSearch> get(Cursor cc,String filter) {
		List<DataSearch> listResult = new ArrayList<DataSearch>();// 需要查询的结果集合
		
		if (cc.moveToFirst()) {
			do {
				DataSearch item = new DataSearch();
				item.setBid(cc.getString(0));
				item.setTitle(cc.getString(1));
				item.SetPnum(cc.getInt(2));
				item.id=cc.getLong(4);
				String content = cc.getString(3);
				if (content.length()<121) {
			    	item.SetContent(content);
				}
				else{
					int indexCur=content.indexOf(filter);
					if (indexCur<80) {
			    		item.SetContent(content.substring(0, 80));		
					}
					else {
						try {
							if (content.length()-indexCur>80) {
								if (indexCur>10) {
									item.SetContent(content.substring(indexCur-10,indexCur+80-10));
								}
								else{
									item.SetContent(content.substring(indexCur,indexCur+80));
								}
							}
							else {
								item.SetContent(content.substring(indexCur-(content.length()-indexCur)));			  
							} 
						} catch (Exception e) {
							item.SetContent(e.getMessage());
						}
					}				
				}
				listResult.add(item);
			} while (cc.moveToNext());
		}
		return listResult;
	}
	public static List<DataSearch> GetList(Context context,String filter,int from,int size,Long id) {
		List<DataSearch> listResult = new ArrayList<DataSearch>();// 需要查询的结果集合
		BookContentDB mSqlite = new BookContentDB(context);
		mSqlite.open();
		// Keyset paging: only rows with _id above id, in ascending _id order, then LIMIT
		// offset,count. Example: id=0, from=20, size=10 returns the 21st to 30th matching rows.
		// id, from and size are concatenated into the SQL; only the filter is bound.
		String query = "select bid,title,pindex,content,_id from bk_content where _id>"+id+" and  content like ? ORDER by _id asc limit "+from+","+size;// SQL查询语句
		Cursor cc = mSqlite.rawQuery(query, new String[] { "%"+filter+"%" });// 执行SQL语句
		listResult=get(cc, filter);
		
		cc.close();// 使用完记得关闭数据库
		mSqlite.close();
		return listResult;
	}
	public static List<DataSearch> GetList(Context context,String filter,int from,int size,String bid,Long id) {
		List<DataSearch> listResult = new ArrayList<DataSearch>();// 需要查询的结果集合
		BookContentDB mSqlite = new BookContentDB(context);
		mSqlite.open();
		// Same paging as above, limited to one book through the bound bid.
		String query = "select bid,title,pindex,content,_id from bk_content where _id>"+id+" and bid=? and content like ? ORDER by _id asc limit "+from+","+size;// SQL查询语句
		Cursor cc = mSqlite.rawQuery(query, new String[] { bid, "%"+filter+"%" });// 执行SQL语句
		listResult=get(cc, filter);
		cc.close();// 使用完记得关闭数据库
		mSqlite.close();
		return listResult;
	}
	
	 /**
	  * Returns an empty DataSearch rather than null when no row matches. If several rows share bid
	  * and pindex, only the first is read.
	  */
	 public static DataSearch GetContent(Context context,String bid,int pindex){
		 DataSearch item = new DataSearch();
				BookContentDB mSqlite = new BookContentDB(context);
				mSqlite.open();
				String sql = "select bid,title,pindex,content,_id from bk_content where bid=? and pindex="+pindex;// SQL查询语句
				Cursor cc = mSqlite.rawQuery(sql, new String[] { bid });// 执行SQL语句
				if (cc.moveToFirst()) {
					item.setBid(cc.getString(0));
					item.setTitle(cc.getString(1));
					item.SetPnum(cc.getInt(2));
					item.id=cc.getLong(4);
					item.SetContent(cc.getString(3));
				}
				cc.close();// 使用完记得关闭数据库
				mSqlite.close();
				return item;
	}

}
