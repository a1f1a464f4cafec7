/*
 * Maps one row of the bk_group table, a titled group with a sort order, and does its own database
 * work through SqliteUtil. GetValues and GetFields list the columns in the same order, and GetList
 * reads cursor columns by those positions, so the three must change together. Save inserts a
 * group, Update renames one, and Delete either removes a row or marks it. p1 and p2 hold flags
 * that these methods set and test, and rows whose p2 is 3 are left out of GetList. Each database
 * method opens and closes its own SqliteUtil.
 */
package com.lanvelor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lanvelor.database.Imodeldb;
import com.lanvelor.database.SqliteUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class bk_group implements Imodeldb, Serializable {

    /**
     * -1 means the group is not stored yet; GetValues turns any value of 0 or less into a null
     * _id, so the database assigns the id on insert.
     */
    private Integer __id = -1;

    /**
     * _id columnDescription: 自动增加字段，任何表最好都加一个_id，是Cursor对象的必要字段，名称必须这么写；
     */
    public Integer Get_id() {
        return __id;
    }

    public void Set_id(Integer __id) {
        this.__id = __id;
    }



    private String _title;

    /**
     * title columnDescription: 名称
     */
    public String Gettitle() {
        return _title;
    }

    public void Settitle(String _title) {
        this._title = _title;
    }


    private String _stype;

    // 0=全局章节，1=个人分组
    public String Getstype() {
        return _stype;
    }

    public void Setstype(String stype) {
        this._stype = stype;
    }


    private String _shelfid;

    /**
     * shelfid columnDescription: 所属书架id
     */
    public String Getshelfid() {
        return _shelfid;
    }

    public void Setshelfid(String _shelfid) {
        this._shelfid = _shelfid;
    }


    /**
     * Sort key for GetList, which orders ascending; Save replaces any value below 1000 with the
     * current time in milliseconds.
     */
    private double _orderindex = 0;

    /**
     * orderindex columnDescription: 序号
     */
    public double Getorderindex() {
        return _orderindex;
    }

    public void Setorderindex(double _orderIndex) {
        this._orderindex = _orderIndex;
    }


    private String _p1;

    public String Getp1() {
        return _p1;
    }

    public void Setp1(String _p1) {
        this._p1 = _p1;
    }

    private String _p2;

    public String Getp2() {
        return _p2;
    }

    public void Setp2(String _p2) {
        this._p2 = _p2;
    }

    private String _p3;

    public String Getp3() {
        return _p3;
    }

    public void Setp3(String _p3) {
        this._p3 = _p3;
    }

    private String _p4;

    public String Getp4() {
        return _p4;
    }

    public void Setp4(String _p4) {
        this._p4 = _p4;
    }

    private String _p5;

    public String Getp5() {
        return _p5;
    }

    public void Setp5(String _p5) {
        this._p5 = _p5;
    }

    @Override
    public String GetTableName() {
        return "bk_group";
    }

    /**
     * Books of this group, held in memory only: they are not among the columns of GetValues or
     * GetFields, and the list is created empty on the first getItems call.
     */
    private List<wxBook> _items;

    public List<wxBook> getItems() {
        if (_items == null) {
            _items = new ArrayList<wxBook>();
        }
        return this._items;
    }

    @Override
    public ContentValues GetValues() {
        ContentValues values = new ContentValues();
        // A null _id leaves the choice of id to the table's auto-increment column instead of
        // storing -1 or 0.
        if (__id<=0) {
            values.putNull("_id");
        }
        else {
            values.put("_id", __id);
        }
        values.put("title", _title);
        values.put("stype", _stype);
        values.put("shelfid", _shelfid);
        values.put("orderindex", _orderindex);
        values.put("p1", _p1);
        values.put("p2", _p2);
        values.put("p3", _p3);
        values.put("p4", _p4);
        values.put("p5", _p5);
        return values;
    }

    /**
     * The order fixes the cursor indexes GetList uses: 0 _id, 1 title, 2 stype, 4 orderindex, 7
     * p3.
     */
    public String[] GetFields() {
        return new String[] {
                "_id",
                "title",
                "stype",
                "shelfid",
                "orderindex",
                "p1",
                "p2",
                "p3",
                "p4",
                "p5",

        };
    }

    public List<bk_group> GetList(Context context) {
        List<bk_group> result = new ArrayList<bk_group>();
        try {
            SqliteUtil db = new SqliteUtil(context);
            db.open();
            // Rows that Delete marked with p2=3 are excluded; in SQL a NULL p2 also fails the !=
            // test, so such rows are left out too.
            Cursor c = db.Query(this.GetTableName(), this.GetFields(), "p2!='3'", "orderIndex asc");
            if (c.moveToFirst()) {
                do {
                    bk_group model = new bk_group();
                    // Only _id, title, stype, orderindex and p3 are copied, so shelfid, p1, p2, p4
                    // and p5 stay null in the returned models.
                    model.Set_id(c.getInt(0));
                    model.Settitle(c.getString(1));
                    model.Setstype(c.getString(2));
                    model.Setorderindex(c.getDouble(4));
                    model.Setp3(c.getString(7));
                    result.add(model);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        } catch (Exception ex) {

        }
        // Any exception, including one from opening the database, is dropped and the list built up
        // to that point is returned, which may be empty.
        return result;
    }


    /**
     * 添加个人书架下的个人分组
     */
    public long Save(Context context) {
        SqliteUtil db = new SqliteUtil(context);
        db.open();
        // A default orderindex of 0 becomes the current time, for example a 13-digit millisecond
        // count, so a newly added group sorts after groups with smaller keys; values of 1000 or
        // more are kept as given.
        if(Getorderindex()<1000){
            Setorderindex(System.currentTimeMillis());
        }
        // p1 "0" marks the row as created here: Delete removes such rows outright, and Update's
        // p2=2 change skips them, so they keep p2 "1".
        Setp1("0");
        Setp2("1");
        long result = db.Create(this);
        db.close();
        return result;
    }

    public void Delete(Context context, String id) {
        SqliteUtil db = new SqliteUtil(context);
        db.open();
        // The id is sent as a quoted, escaped SQL literal; a null id becomes SQL null, and
        // "_id=null" matches no row, so nothing changes.
        String idValue = id == null ? "null" : DatabaseUtils.sqlEscapeString(id);
        // The delete runs first: a row with p1 0 is removed and the following update finds
        // nothing, while any other row stays and gets p2=3, which hides it from GetList.
        db.ExecSQL("delete from bk_group where p1=0 and  _id=" + idValue);
        db.ExecSQL("update bk_group set p2=3 where _id=" + idValue);
        db.close();
    }

    public void Update(Context context, String id, String title) {
        SqliteUtil db = new SqliteUtil(context);
        db.open();
        // 转义单引号，避免标题破坏SQL语句; a null title becomes SQL null
        String safeTitle = title == null ? "null" : DatabaseUtils.sqlEscapeString(title);
        String idValue = id == null ? "null" : DatabaseUtils.sqlEscapeString(id);
        // The title is changed whatever p1 holds; escaping lets a title with a single quote pass
        // as one literal.
        db.ExecSQL("update bk_group set title=" + safeTitle + " where _id=" + idValue);
        // Only rows whose p1 is not '0' get p2=2, so groups added by Save keep p2 "1"; a NULL p1
        // also fails the != test.
        db.ExecSQL("update bk_group set p2=2 where p1!='0' and _id=" + idValue);
        db.close();
    }

}
