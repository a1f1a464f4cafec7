/*
 * Wraps content.db, a SQLite database with per-book page rows in bk_content and a per-book pcount
 * record in bk_contextRecord. An instance must be opened before Create, the Query helpers or
 * ExecSQL, because only open() sets mDb and close() resets it to null. Each query helper moves the
 * returned cursor to its first row and leaves closing it to the caller. QueryCount works on its
 * own: it opens its own instance, counts and then closes it.
 */
package com.lanvelor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookContentDB {
	private static final String TAG = "SqliteUtil";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "content.db";
	private static final int DATABASE_VERSION = 1;

	private final Context mCtx;

	/**
	 * One row per stored page holds bid, title, page index pindex, a type and the text content.
	 * _id is the integer primary key, so an insert without it gets a new row id.
	 */
	private static final String CREATE_BOOK_CONTENT = "Create  TABLE [bk_content] ([_id] integer NOT NULL,"
			+ "[bid] varchar(100),"
			+ "[title] varchar(500),"
			+ "[pindex] int,"
			+ "[type] varchar(100),"
			+ "[content] text,"
			+ "PRIMARY KEY ([_id]));";

	private static final String CREATE_BOOK_DOWNLOADRECODE = "Create  TABLE [bk_contextRecord] ([_id] integer NOT NULL,"
			+ "[bid] varchar(100),"
			+ "[pcount] varchar(100),"
			+ "PRIMARY KEY ([_id]));";


	public BookContentDB(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * getWritableDatabase creates content.db and runs DatabaseHelper.onCreate on first use.
	 * Returning this allows chaining, e.g. new BookContentDB(ctx).open().
	 */
	public BookContentDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		if (mDb != null) {
			mDb.close();
		}
		mDbHelper = null;
		mDb = null;
	}

	/**
	 * Inserts the model's values into the table it names and returns the new row id, or -1 when
	 * SQLiteDatabase.insert fails.
	 */
	public long Create(Imodeldb dbModel) {
		return mDb.insert(dbModel.GetTableName(), null, dbModel.GetValues());
	}

	/**
	 * Runs a distinct query with no group, having, order or limit; where is raw SQL, not bound
	 * arguments.
	 */
	public Cursor Query(String tableName, String[] columns, String where) throws SQLException {
		Cursor cursor = mDb.query(true, tableName, columns, where, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor rawQuery(String sql, String[] where) throws SQLException {
		Cursor cursor = mDb.rawQuery(sql, where);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	
	public Cursor Query(String tableName, String[] columns, String where, String orderby) throws SQLException {
		Cursor cursor = mDb.query(true, tableName, columns, where, null, null, null, orderby, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor Query(String tableName, String[] columns, String where, String orderby, String limit) throws SQLException {
		Cursor cursor = mDb.query(true, tableName, columns, where, null, null, null, orderby, limit);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public void ExecSQL(String sql) {
		mDb.execSQL(sql);
	}
	
	/**
	 * conditions is appended after "where 1=1", so it is either empty or starts with "and"; e.g. "
	 * and bid='7'" counts that book's rows. A result with no row gives 0.
	 */
	public static int QueryCount(Context context,String tableName,String conditions){
		BookContentDB bookContentDB = new BookContentDB(context);
		bookContentDB.open();
		String sql = "select count(*) from " + tableName + " where 1=1 "+ conditions; 
		Cursor cursor = bookContentDB.rawQuery(sql, null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		bookContentDB.close();
		return count;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// content.db lives in the app's database folder, which the system does not clear.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_BOOK_CONTENT);
			db.execSQL("CREATE INDEX [in_fullText] On [bk_Content] ([content]);");
			db.execSQL(CREATE_BOOK_DOWNLOADRECODE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
		}
	}
}
