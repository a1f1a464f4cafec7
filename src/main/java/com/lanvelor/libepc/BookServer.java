/*
 * Android service that runs book downloads and adds books to the shelf. The static download
 * overloads work out the local path and the remote address, pack the task as JSON and send it with
 * startService. onStartCommand either writes a shelf row (ADD_SHELF) or, on a new thread, asks the
 * registered OnInitCallbackListeren for book info, writes the shelf row and starts an epcDownload,
 * whose progress, cancel checks and result come back through the IDownloadMessage methods here.
 * Static maps keyed by bid share progress, cancel and delete flags, and the per-book listeners
 * between callers and the service. setOnInitCallbackListeren must be called before any download,
 * and progress and shelf changes are sent out as broadcasts.
 */
package com.lanvelor.libepc;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lanvelor.epub.DeviceUtil;
import com.lanvelor.epub.epubasc;
import com.lanvelor.model.CatalogTreeNode;
import com.lanvelor.model.bk_download;
import com.lanvelor.model.wxBook;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookServer extends Service implements epcDownload.IDownloadMessage {

    /**
     * The format takes the directory path built in getDownload_Url, then the bid.
     */
    public static String book_EpcDownloadUrl = "https://data.example/book/epc/%s/%s.epc";
    public static String book_EpubDownloadUrl = "https://data.example/book/epc/%s/%s.epub";
    /**
     * Static and set through setOnInitCallbackListeren. Each download overload throws while it is
     * null.
     */
    private static OnInitCallbackListeren mOnInitCallbackListeren;

    public interface OnDownloadSuccessListener {
        public void success(String epcRealPath, String bid);

        public void progress(String bid, int progress);

        public void downloadErr(String bid, String err);
    }

    /**
     * For bid 12345678: thousands=12345, mainId=12, subId=345, giving
     * ".../book/epc/12/345/12345678/12345678.epc". Type 2 always returns the epub.html address,
     * whatever the server.
     */
    private static String getDownload_Url(long bid, int type, String serverIP) {

        String url = book_EpcDownloadUrl;
        if (type == 2) {
            url = book_EpubDownloadUrl;
        }

        // A server value longer than two characters replaces the default host with plain http to
        // that server, always with the epc pattern.
        if (serverIP != null && serverIP.length() > 2) {
            if (type == 2) {
                return "https://data.example/book/epub.html?aparams={\"action\":\"downloadepub\",\"params\":{\"bid\":" + bid + "}}";
            }
            url = "http://" + serverIP + "/book/epc/%s/%s.epc";
        }

        // Integer division splits the bid into the two directory levels shown in the Javadoc.
        long thousands = bid / 1000;
        long mainId = thousands / 1000;
        long subId = thousands % 1000;
        url = String.format(url, String.format("%s/%s/%s", mainId, subId, bid), bid);
        if (type == 2) {
            url = "https://data.example/book/epub.html?aparams={\"action\":\"downloadepub\",\"params\":{\"bid\":" + bid + "}}";
        }
        return url;
    }

    /**
     * Maps bid to the last reported progress as a string. download returns early for a bid that is
     * present. Entries are written by DownloadProgress and removed on success, error or cancel.
     */
    public static HashMap<String, String> downlaodMaps = new HashMap<String, String>();
    /**
     * Only the presence of a bid is read, in CancelDownload. The values are not.
     */
    public static HashMap<String, String> cancelMaps = new HashMap<String, String>();//true取消了么
    /**
     * Also makes CancelDownload true, and in addition setCancelDownload deletes the partly written
     * file.
     */
    public static HashMap<String, String> deletelMaps = new HashMap<String, String>();//true是删除处理。否则为切换。
    public static String TASK_TYPE = "taskType";
    public static String BookShelfReceive = "com.lanvelor.BookShelf";
    public static String BookDownloadReceive = "com.lanvelor.downloadProgress";

    //new开始下载DOWNLOAD_BOOK
    public static int DOWNLOAD_BOOK = 4;
    //正在下载UPDATE_PROGRESS
    public static int UPDATE_PROGRESS = 5;
    //下载成功DOWNLOAD_SUCCESS
    public static int DOWNLOAD_SUCCESS = 7;
    //添加到书架ADD_SHELF
    public static int ADD_SHELF = 3;

    /**
     * Listener per bid. Each one is removed after success, error or cancel.
     */
    public static HashMap<String, OnDownloadSuccessListener> callBack = new HashMap<String, OnDownloadSuccessListener>();

    /**
     * Created when the service is constructed. DownloadErr uses it so the toast is shown on that
     * thread rather than on the download thread.
     */
    Handler mhandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Uses neither a preset local path nor a server, so both the default path and the default
     * address are used.
     */
    public static void download(Context context, String bid, String title, int type) throws Exception {
        if (mOnInitCallbackListeren == null) {
            throw new Exception("OnInitCallbackListeren is null");
        }
        if (downlaodMaps.containsKey(bid)) {
            return;
        }
        download(context, bid, title, type, null, null);
    }

    /**
     * Sends an ADD_SHELF task. The book info travels as a separate extra, and a JSON error drops
     * the request without notice.
     */
    public static void addShelf(Context context, String bid, String title, int type, String serverIP, JSONObject bookinfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("bid", bid);
            json.put("name", title);
            json.put("epctype", type);
            json.put("serverIP", serverIP);
            json.put(TASK_TYPE, ADD_SHELF);
            Intent intent = new Intent(context, BookServer.class);
            intent.putExtra("json", json.toString());
            if (bookinfo != null) {
                intent.putExtra("bookinfo", bookinfo.toString());
            }
            context.startService(intent);
        } catch (JSONException e) {

        }
    }

    /**
     * The listener is stored even when the inner call returned early because the bid is already
     * downloading. It then replaces any earlier listener for that bid.
     */
    public static void download(Context context, String bid, String title, int type, String epc, String serverIP, OnDownloadSuccessListener call) throws Exception {
        download(context, bid, title, type, epc, serverIP);
        callBack.put(bid, call);
    }

    /**
     * An empty path is filled by the listener. Type 2 swaps the extension to .epub. A non-numeric
     * bid makes Long.parseLong throw to the caller.
     */
    public static void download(Context context, String bid, String title, int type, String epc, String serverIP) throws Exception {
        if (mOnInitCallbackListeren == null) {
            throw new Exception("OnInitCallbackListeren is null");
        }
        if (downlaodMaps.containsKey(bid)) {
            return;
        }
        if (epc == null || epc.length() < 1) {
            epc = mOnInitCallbackListeren.GetDownloadEpcFile(bid);
        }
        if (type == 2) {
            epc = epc.replace(".epc", ".epub");
        }

        String httpepc = getDownload_Url(Long.parseLong(bid), type, serverIP);
        download(context, bid, title, type, httpepc, epc, serverIP);

    }

    /**
     * Unlike the other overloads, this one does not check downlaodMaps.
     */
    public static void download(Context context, String bid, String title, int type, String httpEpc, String epcPath, String serverIP) throws Exception {

        if (mOnInitCallbackListeren == null) {
            throw new Exception("OnInitCallbackListeren is null");
        }
        Log.e("download", httpEpc);
        try {
            JSONObject json = new JSONObject();
            json.put("bid", bid);
            json.put("name", title);
            json.put("epctype", type);
            json.put("epcPath", epcPath);
            json.put("serverIP", serverIP);
            json.put("httpepc", httpEpc);
            json.put(TASK_TYPE, DOWNLOAD_BOOK);
            Intent intent = new Intent(context, BookServer.class);
            intent.putExtra("json", json.toString());
            context.startService(intent);
        } catch (JSONException e) {
            Log.e("server", e.toString());
        }

    }

    NotificationManager notificationManager = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Runs on every start request, before the intent is checked.
            DeviceUtil.init(getBaseContext(), "epubparaa");
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            // A null intent or one without JSON gets the default start result and does nothing. A
            // missing bid or epctype throws JSONException, which is swallowed below.
            if (intent == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            String jsonstr = intent.getStringExtra("json");
            if (jsonstr == null || jsonstr.equals("")) {
                return super.onStartCommand(intent, flags, startId);
            }
            JSONObject json = new JSONObject(jsonstr);
            String bid = json.getString("bid");
            String name = json.optString("name", "");
            int epctype = json.getInt("epctype");
            String epcPath = json.optString("epcPath", "");
            String serverIP = json.optString("serverIP", null);
            String httpepc = json.optString("httpepc");
            // optInt gives 0 when the task type is absent, so any request that is not ADD_SHELF,
            // including one without a type, is treated as a download.
            if (json.optInt(TASK_TYPE) == ADD_SHELF) {

                String bookinfoString = intent.getStringExtra("bookinfo");
                JSONObject bookinfo_j = null;
                if (bookinfoString != null) {
                    bookinfo_j = new JSONObject(bookinfoString);
                }
                Update_Sqlite(bid, name, epctype, epcPath, serverIP, bookinfo_j);
            } else {
                final epcDownload dbook = new epcDownload();
                dbook.setOnDownloadMessage(this);
                // Book info lookup, the shelf row and the download run on a new thread. If the
                // info is missing or not valid JSON, none of them happen and the download ends in
                // an error, yet the bk_download record below is still saved.
                new Thread(new Runnable() {
                    public void run() {

                        String bookinfo = mOnInitCallbackListeren.getBookInfo(bid, epctype);
                        try {
                            JSONObject bookinfo_j = new JSONObject(bookinfo);
                            Update_Sqlite(bid, name, epctype, epcPath, serverIP, bookinfo_j);
                            dbook.start(BookServer.this, bid, bookinfo_j.optString("name"), epctype, epcPath, httpepc, serverIP, bookinfo_j);
                        } catch (Exception e) {
                            // No book info came, or it is not JSON: the download ends in an error.
                            DownloadErr(bid, "<" + name + ">图书下载失败," + e.getMessage());
                        }
                    }
                }).start();
                // Saved on the calling thread right away, so it may be written before the download
                // thread has done anything.
                bk_download bd = new bk_download();
                bd.Setbid(bid);
                bd.Settitle(name);
                bd.Save(BookServer.this);
            }
        } catch (JSONException e) {
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Builds and saves a wxBook row, then broadcasts it. The state is "2", or "1" for epctype 1,
     * or "1" when canpage equals pages: canpage "120" with pages "120" gives "1". A missing or
     * non-numeric timeunix makes parseLong throw NumberFormatException, which this method does not
     * catch. In the download thread that exception ends in DownloadErr.
     */
    boolean Update_Sqlite(String bid, String name, int epctype, String epcPath, String serverIP, JSONObject bookinfo_j) {
        try {
            wxBook bEpc = new wxBook();

            bEpc.SetBookID(Long.parseLong(bid));
            bEpc.SetTitle(name);
            bEpc.Setisdownload(0);
            bEpc.Setdtime("0");//最后下载时间
            bEpc.Setorderindex(System.currentTimeMillis());
            bEpc.Setepctype(epctype);
            bEpc.Setepath(epcPath);
            bEpc.Setstate("2");//未下载
            if (epctype == 1) {
                bEpc.Setstate("1");
            }
            bEpc.Sett2(-1L);
            bEpc.Setisdownload(-1);
            bEpc.Sett1(System.currentTimeMillis() / 1000L);
            bEpc.SetP1(null);
            if (bookinfo_j != null) {
                bEpc.SetP1(bookinfo_j.optString("canpage", null));
                bEpc.Setp2(bookinfo_j.optString("pages", null));
                bEpc.Sett2(Long.parseLong(bookinfo_j.optString("timeunix")));
                bEpc.Setstype(bookinfo_j.optString("category"));
                if (bEpc.GetP1() != null && bEpc.GetP1().equals(bEpc.Getp2())) {
                    bEpc.Setstate("1");
                }
                if (bEpc.GetP1() == null) {
                    bEpc.SetP1(String.valueOf(bookinfo_j.optString("dcount")));
                    bEpc.SetP1(String.valueOf(bookinfo_j.optString("scount")));
                }
            }
            // The shelf broadcast goes out only when the row was saved. Its dcount and scount come
            // from P1 and p2.
            boolean saved = bEpc.Save(this);
            if (saved) {
                JSONObject shelf_json = new JSONObject();
                shelf_json.put("bid", bid);
                shelf_json.put("name", name);
                shelf_json.put("epctype", epctype);
                shelf_json.put("dcount", bEpc.GetP1());
                shelf_json.put("scount", bEpc.Getp2());
                shelf_json.put("state", bEpc.Getstate());
                shelf_json.put("orderindex", bEpc.Getorderindex());
                //通知数据变更
                sendBookShelfReceive(ADD_SHELF, shelf_json.toString());
            }
            return saved;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Both this and getCookie forward to the registered listener.
     */
    @Override
    public String getKey() {
        return mOnInitCallbackListeren.getKey();
    }

    @Override
    public String getCookie() {
        return mOnInitCallbackListeren.getCookie();
    }

    @Override
    public void DownlaodSuccess(final String bid, int epctype, String epath, String serverIP) {
        if (epctype == 0) {
            epcUtils.update(epath, bid, serverIP);
        }
        if (epctype == 0) {
            FulltextDownlaod.getInstance(getApplicationContext()).putTask(bid, bid);
        } else if (epctype == 2) {
            epubasc.en(epath);
        }

        wxBook bEpc = new wxBook();
        bEpc.SetBookID(Long.parseLong(bid));
        bEpc.UpdateDownloadSuccess(getApplicationContext());

        DownloadProgress(bid, 100);
        downlaodMaps.remove(bid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
        cancelMaps.remove(bid);
        deletelMaps.remove(bid);
        OnDownloadSuccessListener cback = callBack.get(bid);
        if (cback != null) {
            cback.success(epath, bid);
        }
        callBack.remove(bid);
    }

    @Override
    public void DownloadProgress(String bid, int progress) {
        OnDownloadSuccessListener cback = callBack.get(bid);
        if (cback != null) {
            cback.progress(bid, progress);
        }
        downlaodMaps.put(bid, String.valueOf(progress));
        sendDownloadProgress(bid, progress);
        if (progress == 100) {
            downlaodMaps.remove(bid);
            wxBook bEpc = new wxBook();
            bEpc.SetBookID(Long.parseLong(bid));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }

    @Override
    public boolean CancelDownload(String bid) {
        boolean b = false;
        if (deletelMaps.containsKey(bid)) b = true;
        if (cancelMaps.containsKey(bid)) b = true;
        return b;
    }

    @Override
    public void setCancelDownload(String bid, String filepath) {
        if (deletelMaps.containsKey(bid)) {
            File f = new File(filepath);
            if (f.exists()) {
                f.delete();
            }
            sendDownloadProgress(bid, 0);
        }
        bk_download bd = new bk_download();
        bd.DeleteByBid_t(this, bid);
        downlaodMaps.remove(bid);
        cancelMaps.remove(bid);
        deletelMaps.remove(bid);
        callBack.remove(bid);
    }

    @Override
    public void DownloadErr(String bid, final String err) {
        downlaodMaps.remove(bid);
        cancelMaps.remove(bid);
        deletelMaps.remove(bid);
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }

        });

        OnDownloadSuccessListener cback = callBack.get(bid);
        if (cback != null) {
            cback.downloadErr(bid, err);
        }
        callBack.remove(bid);
    }

    /**
     * Receivers get the bid, the progress and UPDATE_PROGRESS as the task type.
     */
    private void sendDownloadProgress(String bid, int progress) {
        Intent intent = new Intent(BookDownloadReceive);
        intent.putExtra("bid", bid);
        intent.putExtra("progress", progress);
        intent.putExtra(TASK_TYPE, UPDATE_PROGRESS);
        sendBroadcast(intent);
    }


    private void sendBookShelfReceive(int task, String json) {
        Intent intent = new Intent(BookShelfReceive);
        intent.putExtra("json", json);
        intent.putExtra(TASK_TYPE, task);
        sendBroadcast(intent);
    }

    public static void setOnInitCallbackListeren(OnInitCallbackListeren callback) {
        mOnInitCallbackListeren = callback;
    }

    public static OnInitCallbackListeren getOnInitCallbackListeren() {
        return mOnInitCallbackListeren;
    }

    public interface OnInitCallbackListeren {
        boolean isCanelAllDownload();

        String GetDownloadEpcFile(String bookkey);

        byte[] getBookImage(String bid, int index);

        List<CatalogTreeNode> getCatalogTree();

        String getKey();

        JSONObject getEPCFullText(String bookkey);

        String getBookInfo(String bid, int epctype);

        String getCookie();
    }


    /**
     * Uses the default epc address (type 0, no server). Identity encoding keeps Content-Length at
     * the raw file size. The method returns 0 on a 404, on any exception, and when the length is
     * 2048 or less or unknown (-1): a reported length of 1500 gives 0.
     */
    static public int getServerEpcSize(String bid) {

        String bookurl = getDownload_Url(Long.parseLong(bid), 0, null);
        try {


            URL url = new URL(bookurl);


            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Encoding", "identity");


            connection.connect();
            if (connection.getResponseCode() == 404) {
                connection.disconnect();
                return 0;
            }
            int contentLength = connection.getContentLength();
            connection.disconnect();
            if (contentLength > 2048) {
                return contentLength;
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
