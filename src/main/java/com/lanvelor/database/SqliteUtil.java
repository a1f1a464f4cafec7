/*
 * Wraps one SQLite file for the app's book data. The nested helper builds all twelve tables on a
 * fresh install and walks older files up to version 16 one step at a time. The outer class offers
 * insert, query, update and raw SQL over one open connection. Callers build it with a Context,
 * call open() before any instance method, read the returned cursors and then call close(). The two
 * static helpers open and close their own instance on each call, so they need no prior open(). The
 * table schemas live in the SQL string constants, which both creation and upgrade share.
 */
package com.lanvelor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteUtil {

	/**
	 * File name handed to the helper; changing it makes the helper create a separate, empty
	 * database instead of upgrading the existing one.
	 */
	private static final String DATABASE_NAME = "lanvelor.db";

	/**
	 * Raising this makes the helper call onUpgrade with the stored version, so a new schema change
	 * needs a matching step guarded by oldVersion <= 16.
	 */
	private static final int DATABASE_VERSION = 16;

	private static final String TAG = "SqliteUtil";

	// 表的创建SQL
	// wxbook 表 主键 { id } 索引 { }
	// wxbook的更改 Start
	// id,openid,bookid,t1(新 画线时间),t2(旧 画线时间),mark(书签),from(用户来源),uid(用户ID),title(标题),pindex(当前页码),ptime(阅读时间),p1(图片路径),p2(图标路径)
	// p3(阅读进度Json),p4(暂时不用),dtime（书本或者pdf下载时间），stype （0 书籍，1 pdf/word），publishing(出版社)
	private static final String CREATE_WXBOOK_TABLE_New = "Create  TABLE [%s] ([id] integer NOT NULL,[openid] varchar(32),[bookid] float,[t1] varchar(100),[t2] varchar(100),"
			+ "[mark] varchar(100),[FromSource] int,[uid] int,[title] varchar(500),[pindex] varchar(100),[ptime] varchar(100),[P1] varchar(100),[p2] varchar(100),"
			+ "[p3] varchar(100),[p4] varchar(100),[dtime] varchar(100),[stype] varchar(100),[publishing] varchar(100),[state] varchar(100),[orderindex] double  DEFAULT 0,[sgroup] varchar(100),[isdownload] int,[author] varchar(100),[epctype] int DEFAULT 0,[epath] varchar(500),[ipath] varchar(500),PRIMARY KEY ([id]));";

	// 升级时使用的wxbook临时表（旧版本结构）
	private static final String UpdateWXBOOK_2 = "Create  TABLE [Temp_wxbook20150925170511] ([id] integer NOT NULL,[openid] varchar(32),[bookid] float,[t1] varchar(100),[t2] varchar(100),"
			+ "[mark] varchar(100),[fromSource] int,[uid] int,[title] varchar(500),[pindex] varchar(100),[ptime] varchar(100),[P1] varchar(100),[p2] varchar(100),"
			+ "[p3] varchar(100),[p4] varchar(100),PRIMARY KEY ([id]));";

	/**
	 * Used only by upgrade step 4. Here orderindex is an int, while later rebuilds through
	 * CREATE_WXBOOK_TABLE_New turn it into a double.
	 */
	private static final String UpdateWXBOOK_3 = "Create  TABLE [Temp_wxbook20150925170512] ([id] integer NOT NULL,[openid] varchar(32),[bookid] float,[t1] varchar(100),[t2] varchar(100),"
			+ "[mark] varchar(100),[FromSource] int,[uid] int,[title] varchar(500),[pindex] varchar(100),[ptime] varchar(100),[P1] varchar(100),[p2] varchar(100),"
			+ "[p3] varchar(100),[p4] varchar(100),[dtime] varchar(100),[stype] varchar(100),[publishing] varchar(100),[state] varchar(100),[orderindex] int DEFAULT 0,[sgroup] varchar(100),[isdownload] int,[author] varchar(100),PRIMARY KEY ([id]));";
	
	// wxbook 的更改 end
	
	//bk_scaler
	private static final String Create_BK_SCALER = "Create  TABLE [bk_scaler] ([_id] integer NOT NULL,[bid] varchar(100),[cutjson] varchar(100),"
			+"[stype] int,[pindex] int,[scale] float(100),PRIMARY KEY ([_id]));";
	
	// bd01 表
	// 主键 { _id }
	private static final String CREATE_BD01 = "Create  TABLE [bd01] ([_id] integer NOT NULL,[ba01] bigint,[bd03] blob,"
			+ "[bd04] bigint,PRIMARY KEY ([_id]),CONSTRAINT [UK_BID_2]  UNIQUE([ba01],[bd04]));";
	
	//ba03
	private static final String CREATE_BA03 = "Create  TABLE [ba03] ([_id] integer NOT NULL,[ba002] bigint,[ba003] bigint,[ba004] varchar(1000),"
			+ "[ba005] int,[ba006] varchar(1000),[ba007] bigint,[ba008] varchar(500),[ba998] varchar(100),PRIMARY KEY ([_id]),CONSTRAINT [UK_BID_1]  UNIQUE([ba002],[ba007]));";
	//bd02
	private static final String CREATE_BD02 = "Create  TABLE [bd02] ([_id] integer NOT NULL,[bd02002] bigint,[bd02003] bigint,"
			+ "[bd02004] int,[bd02005] text,[bd02006] bigint,[bd02007] int,[bd02008] text,[bd02009] integer,PRIMARY KEY ([_id]));";
	// bk_download 表 主键 { _id } 索引 { }
	private static final String CREATE_DOWNLOAD = "Create  TABLE [bk_download] ([_id] integer NOT NULL,[bid] varchar(100),"
			+ "[title] varchar(500),[scount] int,[ssize] float,[dtime] varchar(100),[dcount] int,[timeunix] varchar(100),PRIMARY KEY ([_id]));";
	

	// bk_nodes 表 主键 { _id }
	// bookid（书），nodes(节点坐标)，pageindex（对应页码）,createtime(创建时间)
	private static final String Create_bk_nodes = "Create  TABLE [bk_nodes] ([_id] integer NOT NULL,[bookid] varchar(100) NOT NULL"
			+ ",[nodes] varchar(2000) NOT NULL,[pageindex] int,[createtime] varchar(100),PRIMARY KEY ([_id]));";
	
	// bk_bookupdate 表 主键 { _id }
	// 书籍更新列表，用于当书籍还在更新中的状态。
	private static final String CREATE_BOOKUPDATE = "Create  TABLE [bk_bookupdate] ([_id] integer NOT NULL,[bid] varchar(50),[endtime] varchar(100),[state] varchar(100),[canreadpages] varchar(100),[p1] varchar(100),[p2] varchar(100),[p3] varchar(100),[p4] varchar(100),[p5] varchar(100),PRIMARY KEY ([_id]));";
	
	
	// 书籍分组表，表名由%s指定
	private static final String CREATE_GROUP = "Create  TABLE [%s] ([_id] integer NOT NULL,[title] varchar(100),[stype] varchar(100),[shelfid] varchar(100),[orderindex] double ,[p1] varchar(100),[p2] varchar(100),[p3] varchar(100),[p4] varchar(100),[p5] varchar(100),PRIMARY KEY ([_id]));";

	// 阅读进度表
	private static final String CREATE_READRECORD = "Create  TABLE [%s] ([_id] integer NOT NULL,[bid] varchar(50),[pindex] int,[btime] varchar(100),[progressindex] varchar(3000),[progress] varchar(100),PRIMARY KEY ([_id]));";
	
	// 过期用户存储
	private static final String CREATE_LIB_epcdownload = "Create  TABLE [lib_epcdownload] ([_id] integer NOT NULL,[bid] varchar(100),[key] varchar(1000),[DownloadTime] integer,[Vipdate] integer,PRIMARY KEY ([_id]));";
	
	// 画线表
	private static final String CREATE_TABLE_BJSQ = "Create  TABLE [bk_bookbj] ([_id] integer PRIMARY KEY AUTOINCREMENT NOT NULL,[bid] bigint NOT NULL,[uid] bigint,[pnum] int NOT NULL,[type] int NOT NULL,[content] text,[t1] bigint,[flg] int DEFAULT 1,[sid] bigint);";

	/**
	 * Needed only to build the helper in open().
	 */
	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	/**
	 * Set by open() and cleared by close(); every instance method reads it, so calling one before
	 * open() throws a NullPointerException.
	 */
	private SQLiteDatabase mDb;

	/**
	 * SQLiteOpenHelper calls onCreate when the file is absent and onUpgrade when the stored
	 * version is lower, inside a transaction, so an exception that escapes rolls the whole change
	 * back.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// 数据库所在的路径: the app's database folder, which the system does not clear
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// A fresh install gets the version 16 schema straight from here, and onUpgrade never
			// runs, so any schema change must be made both here and in a new upgrade step.
			db.execSQL(String.format(CREATE_WXBOOK_TABLE_New, "wxbook"));
			db.execSQL(Create_bk_nodes);
			db.execSQL(Create_BK_SCALER);
			db.execSQL(CREATE_DOWNLOAD);
			db.execSQL(CREATE_BOOKUPDATE);
			db.execSQL(String.format(CREATE_GROUP, "bk_group"));
			db.execSQL(CREATE_BD01);
			db.execSQL(CREATE_BA03);
			db.execSQL(CREATE_BD02);
			db.execSQL(String.format(CREATE_READRECORD, "bk_readRecord"));
			db.execSQL(CREATE_LIB_epcdownload);
			db.execSQL(CREATE_TABLE_BJSQ);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion );

			// Each step below runs for every database older than its number, in order, so a
			// version 1 database passes through all fifteen steps. Steps 1 to 4 and 7 swallow their
			// exceptions. The others are not wrapped, so a failure there leaves onUpgrade and the
			// open fails.
			if (oldVersion == 1)
				try {
					// Runs only when the old version is exactly 1, unlike the later steps.
					db.execSQL(Create_bk_nodes);
					db.execSQL(Create_BK_SCALER);
					// Rebuild pattern used throughout: create a temp table, copy the rows, drop
					// wxbook, rename the temp table to wxbook.
					db.execSQL(UpdateWXBOOK_2);
					// Only these nine columns are copied, so pindex, ptime and P1 to p4 start as
					// NULL. If any statement fails, the catch skips the drop and rename and leaves
					// the old wxbook in place.
					db.execSQL("Insert Into " + "[Temp_wxbook20150925170511] ([id],[openid],[bookid],[t1],[t2],[mark],[fromSource],[uid],[title]) "
									+ "Select[id],[openid],[bookid],[t1],[t2],[mark],[fromSource],[uid],[title] "
									+ " from [wxbook];");
					db.execSQL("Drop Table [wxbook];");
					db.execSQL("Alter Table [Temp_wxbook20150925170511] Rename To [wxbook];");
				} catch (Exception e) {
				}

			if (oldVersion <= 2) {
				try {
					db.execSQL(CREATE_DOWNLOAD);
				} catch (Exception e) {

				}
			}
			if (oldVersion <= 3) {
				try {
					// Empties every download row; step 4 empties the table again after its
					// rebuild.
					db.execSQL("delete from bk_download;");
				} catch (Exception e) {
				}
			}

			if (oldVersion <= 4) {
				try {
					db.execSQL(UpdateWXBOOK_3);
					// dtime is filled with 0 for every copied row. P1 to p4 are not copied and
					// become NULL.
					db.execSQL("Insert Into " + "[Temp_wxbook20150925170512] ([id],[openid],[bookid],[t1],[t2],[mark],[fromSource],[uid],[title],[pindex],[ptime],[dtime]) "
									+ "Select[id],[openid],[bookid],[t1],[t2],[mark],[fromSource],[uid],[title],[pindex],[ptime],0 "
									+ " from [wxbook];");
					db.execSQL("Drop Table [wxbook];");
					db.execSQL("Alter Table [Temp_wxbook20150925170512] Rename To [wxbook];");
					Log.d("sqlListHepler", "SSS");
					db.execSQL("delete from bk_download;");
				} catch (Exception e) {
					Log.d("sqlListHepler", e.getMessage());				
				}
			}

			if (oldVersion <= 5) {
				db.execSQL(CREATE_BOOKUPDATE);
				// Depends on the orderindex column that step 4 added; a row with id 7 gets
				// orderindex 7.
				db.execSQL("update wxbook set orderindex=id;");
			}
			if (oldVersion <= 6) {
				db.execSQL(String.format(CREATE_GROUP, "bk_group"));// groupTb创建				
			}
			if (oldVersion <= 7) {
				try {
					// Copies into the full current schema and sets epctype to 0 for every row;
					// epath and ipath stay NULL.
					db.execSQL(String.format(CREATE_WXBOOK_TABLE_New,"Temp_wxbook20151127175609"));
					db.execSQL("Insert Into " + "[Temp_wxbook20151127175609] ([id],[openid],[bookid],[t1],[t2],[mark],[fromSource],[uid],[title],[pindex],[ptime],[P1],[p2],[p3],[p4],[dtime],[stype],[publishing],[state],[orderindex],[sgroup],[isdownload],[author],[epctype]) "
									+ "Select[id],[openid],[bookid],[t1],[t2],[mark],[fromSource],[uid],[title],[pindex],[ptime],[P1],[p2],[p3],[p4],[dtime],[stype],[publishing],[state],[orderindex],[sgroup],[isdownload],[author],0 "
									+ " from [wxbook];");
					db.execSQL("Drop Table [wxbook];");
					db.execSQL("Alter Table [Temp_wxbook20151127175609] Rename To [wxbook];");
					Log.d("sqlListHepler", "update databse  ok");
				} catch (Exception e) {
					Log.d("sqlListHepler", e.getMessage());				
				}
			}
			if (oldVersion <= 8) {
				db.execSQL(CREATE_BD01);
				db.execSQL(CREATE_BA03);
				
				// Not wrapped, so a failure here aborts the upgrade. The temp name is used again
				// in step 11, which works because the rename frees it.
				db.execSQL(String.format(CREATE_WXBOOK_TABLE_New,"Temp_wxbook201511271749"));
				db.execSQL("Insert Into " + "[Temp_wxbook201511271749] ([id],[openid],[bookid],[t1],[t2],[mark],[fromSource],[uid],[title],[pindex],[ptime],[P1],[p2],[p3],[p4],[dtime],[stype],[publishing],[state],[orderindex],[sgroup],[isdownload],[author],[epctype]) "
								+ "Select[id],[openid],[bookid],[t1],[t2],[mark],[fromSource],[uid],[title],[pindex],[ptime],[P1],[p2],[p3],[p4],[dtime],[stype],[publishing],[state],[orderindex],[sgroup],[isdownload],[author],[epctype] "
								+ " from [wxbook];");
				db.execSQL("Drop Table [wxbook];");
				db.execSQL("Alter Table [Temp_wxbook201511271749] Rename To [wxbook];");
				Log.d("sqlListHepler", "update databse  ok");
				
				
				// Rebuilds bk_group through the same CREATE_GROUP template so its columns match a
				// freshly created table.
				db.execSQL(String.format(CREATE_GROUP, "Temp_bk_group20151216130519"));
				db.execSQL("Insert Into " + "[Temp_bk_group20151216130519] ([_id],[title],[stype],[shelfid],[orderindex],[p1],[p2],[p3],[p4],[p5]) "
								+ "Select[_id],[title],[stype],[shelfid],[orderindex],[p1],[p2],[p3],[p4],[p5] "
								+ " from [bk_group];");
				db.execSQL("Drop Table [bk_group];");
				db.execSQL("Alter Table [Temp_bk_group20151216130519] Rename To [bk_group];");
				
				// SQLite converts the text t1 to a number, and text that does not look numeric
				// counts as 0. For t1 '5' and id 2 the result is 5*1000 + 2*1000 = 7000. Rows with
				// a NULL state fail the <> test and keep their old value.
				db.execSQL("update wxbook set orderIndex=t1*1000+id*1000 where state<>'3'");
				// Every state '3' row gets the same fixed value, far above figures like the 7000
				// in the example above.
				db.execSQL("update wxbook set orderIndex=9999999999999.0 where state='3'");
				// A group with _id 3 gets 300000000000.
				db.execSQL("update bk_group set orderIndex=_id*100000000000");
			}
			if (oldVersion <= 9) {
				// Both tables come back empty, so every row they held is discarded.
				db.execSQL("Drop Table [bd01];");
				db.execSQL("Drop Table [ba03];");
				db.execSQL(CREATE_BD01);
				db.execSQL(CREATE_BA03);
			}
			
			if (oldVersion <= 10) {
				db.execSQL(CREATE_BD02);
			}
			if (oldVersion <= 11) {
				// Copies the same column list as step 8, so epath and ipath come out NULL for
				// every existing book.
				db.execSQL(String.format(CREATE_WXBOOK_TABLE_New,"Temp_wxbook201511271749"));
				db.execSQL("Insert Into "
								+ "[Temp_wxbook201511271749] ([id],[openid],[bookid],[t1],[t2],[mark],[fromSource],[uid],[title],[pindex],[ptime],[P1],[p2],[p3],[p4],[dtime],[stype],[publishing],[state],[orderindex],[sgroup],[isdownload],[author],[epctype]) "
								+ "Select [id],[openid],[bookid],[t1],[t2],[mark],[fromSource],[uid],[title],[pindex],[ptime],[P1],[p2],[p3],[p4],[dtime],[stype],[publishing],[state],[orderindex],[sgroup],[isdownload],[author],[epctype] "
								+ "from [wxbook];");
				db.execSQL("Drop Table [wxbook];");
				db.execSQL("Alter Table [Temp_wxbook201511271749] Rename To [wxbook];");
				Log.d("sqlListHepler", "update databse  ok");
			}
			if (oldVersion <= 12) {
				db.execSQL(String.format(CREATE_READRECORD, "bk_readRecord"));
			}
			if (oldVersion <= 13) {
				// Recreating the table discards all saved scale rows. Because this step is not
				// wrapped, the drop throws if the table is missing.
				db.execSQL("drop table bk_scaler");
				db.execSQL(Create_BK_SCALER);
			}
			if (oldVersion <= 14) {
				db.execSQL(CREATE_LIB_epcdownload);
			}
			if(oldVersion <= 15)
			{
				db.execSQL(CREATE_TABLE_BJSQ);
			    // Resets p1 and p2 on every group row, with no filter.
			    db.execSQL("update bk_group set p1=0,p2=1");
			}
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public SqliteUtil(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new instance of the database. If it cannot be created, throw an exception to signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public SqliteUtil open() throws SQLException {
		// Each call builds a new helper. getWritableDatabase runs onCreate or onUpgrade on first
		// use and throws if the file cannot be opened.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		// Both references are nulled below, so instance methods fail after close() until open() is
		// called again.
		if (mDb != null) {
			mDb.close();
		}

		mDbHelper = null;
		mDb = null;
	}

	/**
	 * 插入一条记录
	 *  
	 * @param m 接口
	 * @return 插入记录ID
	 */
	public long Create(Imodeldb m) {
		// The Imodeldb supplies both the table name and the column values. The result is the new
		// row id, or -1 when the insert fails.
		return mDb.insert(m.GetTableName(), null, m.GetValues());
	}

	/**
	 * 查询,还包含了orderBy为null情况
	 * 
	 * @param tableName
	 * @param projection
	 * @param where
	 * @return
	 * @throws SQLException
	 */
	public Cursor Query(String tableName, String[] projection, String where) throws SQLException {
		// Passes true for distinct, so identical rows are merged. The where text goes in as is,
		// with no bound arguments. With no matching rows the cursor is still returned and
		// moveToFirst() simply reports false, so callers must check the count and must close the
		// cursor.
		Cursor c = mDb.query(true, tableName, projection, where, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor rawQuery(String sql,String[] selectionArgs)throws SQLException{
		// selectionArgs fill the ? placeholders in order; pass null when the SQL has none.
		Cursor c = mDb.rawQuery(sql,selectionArgs);
		if(c!=null){
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * 查询方法
	 * 
	 * @param tableName
	 * @param projection
	 * @param where
	 * @param orderBy
	 * @return
	 * @throws SQLException
	 */
	public Cursor Query(String tableName, String[] projection, String where, String orderBy) throws SQLException {
		// orderBy is the ORDER BY text without the keywords, for example orderindex desc. A null
		// value leaves the order to SQLite.
		Cursor c = mDb.query(true, tableName, projection, where, null, null, null, orderBy, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Limit 0,30;
	 * 
	 * @param tableName
	 * @param projection
	 * @param where
	 * @param orderBy
	 * @param limit
	 * @return
	 * @throws SQLException
	 */
	public Cursor Query(String tableName, String[] projection, String where, String orderBy, String limit) throws SQLException {
		// A null limit means no limit; any other value becomes the LIMIT clause as written.
		Cursor c = mDb.query(true, tableName, projection, where, null, null, null, orderBy, limit);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * 获取记录的数量
	 * 
	 * @param context
	 * @param tableName
	 * @param where
	 * @return int
	 */
	public static int QueryCount(Context context, String tableName, String where) {
		int count = 0;
		SqliteUtil db = new SqliteUtil(context);
		db.open();
		// The where text is appended after "where 1=1 ", so it must be empty or start with and.
		// For example, and state='3' gives select count(*) from wxbook where 1=1 and state='3'.
		// Passing null appends the word null and the statement fails.
		String sql = "select count(*) from " + tableName + " where 1=1 " + where;
		Cursor cursor = db.mDb.rawQuery(sql, null);
		// count(*) returns one row even for an empty table, so this reads 0 there.
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * 
	 * @param context
	 * @param fieldName
	 * @param tableName
	 * @param where
	 * @return
	 */
	public static String Query(Context context, String fieldName, String tableName, String where) {
		String value = null;
		SqliteUtil db = new SqliteUtil(context);
		db.open();
		// Same where rule as QueryCount. The result is the first column of the first row, read as
		// a string.
		String sql = "select " + fieldName + " from " + tableName + " where 1=1 " + where;
		Cursor cursor = db.mDb.rawQuery(sql, null);
		// Stays null when no row matches.
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return value;
	}

	public void ExecSQL(String sql) {
		// For statements that return no rows; a failing statement throws SQLException.
		mDb.execSQL(sql);
	}

	/**
	 * 修改多条记录，通过sql过滤
	 * 
	 * @param modeldb
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 */
	public int Update(Imodeldb modeldb, final ContentValues values, String whereClause, final String[] whereArgs) {
		// modeldb supplies only the table name. The rows changed are picked by whereClause, with
		// whereArgs filling its ? placeholders.
		String tableName = modeldb.GetTableName();
		// Returns the number of rows changed.
		return mDb.update(tableName, values, whereClause, whereArgs);
	}
}
