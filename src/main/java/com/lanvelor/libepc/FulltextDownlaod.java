/*
 * Downloads the full text of books in the background and stores it page by page in a local
 * database. getInstance builds one shared instance that opens the database once. putTask marks the
 * book id as pending in the static map and pushes it onto a stack, which a single loader thread,
 * started with the first task, drains. The loader skips books that already have a record row,
 * fetches the text through BookServer's callback listener, writes one content row per document and
 * then one record row, and finally clears the pending mark. isDownload and delete read and clear
 * the same two tables.
 */
package com.lanvelor.libepc;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.lanvelor.database.BookContentDB;
import com.lanvelor.model.bk_Content;

import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulltextDownlaod {
    private FulltextLoader fulltextLoader = new FulltextLoader();
    /**
     * Book ids waiting or being fetched, each mapped to "0"; an id is removed once its fetch ends
     * or is skipped, so membership shows pending work.
     */
    public static HashMap<String,String> downloadEpcFullMaps = new HashMap();
    private Context _context;
    BookContentDB dbUtil = null;
    private static FulltextDownlaod mInstance;
    /**
     * The context and database from the first call are kept for the life of the instance, and
     * later calls ignore their argument.
     */
    public static FulltextDownlaod getInstance(Context context)
    {
        if(mInstance==null)
        {
            mInstance = new FulltextDownlaod();
            mInstance._context = context;
            mInstance.dbUtil = new BookContentDB(context);
            mInstance.dbUtil.open();

        }
        return mInstance;
    }
    /**
     * A book counts as downloaded once its id has a row in the record table, which the loader
     * writes only after all of the book's content rows.
     */
    public Boolean isDownload(String bid){
        String sql ="select count(*) from bk_contextRecord  where bid=?";
        Cursor cursor=dbUtil.rawQuery(sql, new String[]{bid});
        int counts=0;
        if (cursor.moveToFirst()) {
            counts = cursor.getInt(0);
        }
        cursor.close();
        return counts > 0;
    }
    /**
     * Removing both the content rows and the record row makes isDownload return false, so a later
     * putTask fetches the book again.
     */
    public void delete(String bid){
        dbUtil.ExecSQL("delete from bk_content where bid=" + DatabaseUtils.sqlEscapeString(bid));
        dbUtil.ExecSQL("delete from bk_contextRecord where bid=" + DatabaseUtils.sqlEscapeString(bid));
    }
    /**
     * Being a stack, the book queued most recently is fetched first; the stack is also the lock
     * and the wait/notify monitor shared with the loader.
     */
    private Stack<FulltextModel> fulltextQueue = new Stack();

    public void putTask(String bid,String title){
        FulltextModel task = new FulltextModel(bid,title);
        synchronized (fulltextQueue) {
            // a book already waiting in the queue is not queued twice
            for (FulltextModel queued : fulltextQueue) {
                if (queued.bid.equals(bid)) {
                    return;
                }
            }
            downloadEpcFullMaps.put(bid, "0");
            fulltextQueue.push(task);
            fulltextQueue.notifyAll();
        }


        // The loader is started once; a thread that has ended is not started again because its
        // state is no longer NEW.
        if (fulltextLoader.getState() == Thread.State.NEW) {
            fulltextLoader.start();
        }



    }
    class FulltextLoader extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    synchronized (fulltextQueue) {
                        // Waits only while the stack is empty, and notifyAll in putTask wakes it.
                        if (fulltextQueue.size() == 0) {
                            fulltextQueue.wait();
                        }
                    }
                    // The size is checked again because wait can return without a new task.
                    if (fulltextQueue.size() != 0){
                        FulltextModel task;
                        synchronized (fulltextQueue) {
                            task = fulltextQueue.pop();
                        }

                        if (isDownload(task.bid)){
                            downloadEpcFullMaps.remove(task.bid);
                            continue;
                        }

                        JSONObject json = BookServer.getOnInitCallbackListeren().getEPCFullText(task.bid);
                        if (json!=null) {
                            try {
                                JSONArray docs = json.getJSONArray("docs");
                                for (int i = 0; i < docs.length(); i++) {
                                    JSONObject subJson = docs.getJSONObject(i);
                                    bk_Content content = new bk_Content();
                                    content.Setbid(task.bid);
                                    // The text is trimmed, then Windows line breaks are replaced
                                    // before single ones so each becomes one tag; for example
                                    // "a\r\nb\n" trims to "a\r\nb" and becomes "a<br/>b".
                                    content.Setcontent(subJson.getString("bd01003").trim().replace("\r\n", "<br/>").replace("\n", "<br/>"));
                                    content.Settitle(task.title);
                                    content.Setpindex(subJson.getInt("pnum"));
                                    dbUtil.Create(content);
                                }
                                // The record row stores the number of docs as the page count;
                                // because it comes last, a parse failure partway through leaves
                                // the book unmarked as downloaded.
                                dbUtil.ExecSQL("insert into bk_contextRecord(bid,pcount) values(" + DatabaseUtils.sqlEscapeString(task.bid) + "," + docs.length() + ");");

                                Log.d("下载全文", "完成");
                            } catch (JSONException e) {
                            }

                        }
                        // Runs whether the fetch returned null, failed to parse or succeeded.
                        downloadEpcFullMaps.remove(task.bid);

                    }
                    // Checks and clears the interrupt flag after each pass; an interrupt during
                    // wait ends the loop through the catch instead.
                    if (Thread.interrupted())
                        break;
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    private class FulltextModel {
        public String bid;
        public String title;
        public FulltextModel(String bid,String title) {
            this.bid = bid;
            this.title = title;
        }
    }
}
