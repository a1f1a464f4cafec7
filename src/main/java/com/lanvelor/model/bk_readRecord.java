/*
 * Keeps reading progress per book in bk_readRecord, one row per bid. get loads a book's row or
 * builds defaults without writing them, and both Save methods add the current page to the visited
 * list, recompute the percentage, update the row by bid, and insert a row when none matched.
 * progressindex is a comma-delimited list of visited pages with a comma on both ends, such as
 * ",1,3,", and progress is the percentage of pagecount it covers. GetValues always sends a null
 * _id, so each insert gets a fresh id.
 */
package com.lanvelor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lanvelor.database.Imodeldb;
import com.lanvelor.database.SqliteUtil;

public class bk_readRecord implements Imodeldb {
    /**
     * Never filled by get, so records it returns carry a null id.
     */
    private Integer __id;

    public Integer Get_id() {
        return __id;
    }

    public void Set_id(Integer __id) {
        this.__id = __id;
    }

    private String _bid;

    public String Getbid() {
        return _bid;

    }

    public void Setbid(String bid) {
        this._bid = bid;
    }

    private Integer _pindex;

    // 浏览的页数。
    public Integer Getpindex() {
        return _pindex;

    }

    public void Setpindex(Integer pindex) {
        this._pindex = pindex;
    }

    private String _btime;

    public String Getbtime() {
        return _btime;
    }

    public void Setbtime(String btime) {
        this._btime = btime;
    }

    /**
     * Visited pages as a comma-bounded list, for example ",1,3,"; an empty string means none.
     */
    private String _progressindex;

    public String Getprogressindex() {
        return _progressindex;
    }

    public void Setprogressindex(String progressindex) {
        this._progressindex = progressindex;
    }

    private String _progress;

    public String Getprogress() {
        return _progress;
    }

    public void Setprogress(String progress) {
        this._progress = progress;
    }

    @Override
    public ContentValues GetValues() {
        ContentValues values = new ContentValues();
        // The id is always left to the database, so Create never reuses this object's __id.
        values.putNull("_id");
        values.put("bid", _bid);
        values.put("pindex", _pindex);
        values.put("btime", _btime);
        values.put("progressindex", _progressindex);
        values.put("progress", _progress);
        return values;
    }

    public String[] GetFields() {
        return new String[]{
                "_id",
                "bid",
                "pindex",
                "btime",
                "progressindex",
                "progress"
        };
    }

    @Override
    public String GetTableName() {
        return "bk_readRecord";
    }

    /**
     * Returns a new record; when no row has this bid, it holds the bid with page 1, an empty
     * visited list and progress "0", and nothing is written.
     */
    public bk_readRecord get(Context context, String bid) {
        bk_readRecord result = new bk_readRecord();
        SqliteUtil db = new SqliteUtil(context);
        db.open();
        String bidValue = bid == null ? "null" : DatabaseUtils.sqlEscapeString(bid);
        Cursor c = db.Query(this.GetTableName(), this.GetFields(), " bid = " + bidValue);
        // Columns are read by position from GetFields: 1 bid, 2 pindex, 4 progressindex, 5
        // progress; _id and btime are not copied.
        if (c != null && c.moveToFirst()) {
            result.Setbid(c.getString(1));
            result.Setpindex(c.getInt(2));
            result.Setprogressindex(c.getString(4));
            result.Setprogress(c.getString(5));
            c.close();
        }
        else {
            result.Setbid(bid);
            result.Setprogressindex("");
            result.Setpindex(1);
            result.Setprogress("0");
            if (c != null) c.close();
        }
        db.close();

        return result;
    }

    /**
     * pagecount must not be 0, or the integer division throws ArithmeticException. Example:
     * progressIndex ",1,3," and pindex 5 become ",1,3,5,", which counts 3 pages, and with
     * pagecount 10 gives 3*100/10 = 30; a null or empty list becomes ",5," and gives 10.
     */
    public void Save(Context context, String bid, int pindex, String progressIndex, String progress, int pagecount) {
        SqliteUtil db = new SqliteUtil(context);
        db.open();
        if (progressIndex == null || "".equals(progressIndex)) {
            progressIndex = ",";
        }
        // Matching on the comma-bounded ",5," keeps page 5 from being found inside ",15,", and a
        // page already listed is not added twice.
        if (!progressIndex.contains("," + pindex + ",")) {
            progressIndex = progressIndex + pindex + ",";
        }
        // 分割结果的首项为前导逗号产生的空串，不计入已读页数
        int progressValue = (progressIndex.split(",").length - 1) * 100 / pagecount;

        ContentValues values = new ContentValues();
        values.put("pindex", pindex);
        values.put("progressindex", progressIndex);
        values.put("progress", progressValue);
        // Updates the row by bid. When none matches, a row is created from this object, which
        // now carries the given bid, page and new progress.
        this.Setbid(bid);
        this.Setpindex(pindex);
        this.Setprogressindex(progressIndex);
        this.Setprogress(String.valueOf(progressValue));
        // bid is bound as a parameter rather than joined into the SQL text; btime is not part of
        // the values, so neither Save changes it.
        int opreatcount = db.Update(this, values, "bid=?", new String[]{bid});
        // A count of 0 means no row has this bid yet.
        if (opreatcount <= 0) {
            values.putNull("_id");
            values.put("bid", _bid);
            db.Create(this);
        }
        db.close();
    }

    /**
     * Uses this object's bid and pindex, so load it with get and set the page first; a null pindex
     * throws NullPointerException when unboxed on the next lines. The visited-list and percentage
     * rules match the other Save.
     */
    public void Save(Context context, int pageCount) {
        // 保存阅读进度
        String bookId = this.Getbid();
        int pageIndex = this.Getpindex();
        String progressIndex = this.Getprogressindex();

        SqliteUtil db = new SqliteUtil(context);
        db.open();

        if (progressIndex == null || "".equals(progressIndex)) {
            progressIndex = ",";
        }
        if (!progressIndex.contains("," + pageIndex + ",")) {
            progressIndex = progressIndex + pageIndex + ",";
        }
        int progress = (progressIndex.split(",").length - 1) * 100 / pageCount;

        ContentValues values = new ContentValues();
        values.put("pindex", pageIndex);
        values.put("progressindex", progressIndex);
        values.put("progress", progress);
        // After saving, this object carries the new progressindex and progress; a new row is
        // created from them.
        this.Setprogressindex(progressIndex);
        this.Setprogress(String.valueOf(progress));
        // The row is chosen by the bid read at the start of the method.
        int opreatcount = db.Update(this, values, "bid=?", new String[]{bookId});
        if (opreatcount <= 0) {
            values.putNull("_id");
            values.put("bid", _bid);
            db.Create(this);
        }
        db.close();
    }
}
