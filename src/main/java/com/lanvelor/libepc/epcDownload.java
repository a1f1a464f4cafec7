/*
 * Downloads a book into an epc file at a given path and reports progress, errors, cancellation and
 * success to an IDownloadMessage listener, which must be set before a download starts. The first
 * path fetches the whole file over HTTP and resumes a partial file with a Range request. When the
 * server lacks the file, or the local file is in version "1.0" format, it falls back to building
 * the file page by page. That builder writes an index at offset 0, a main block at bookIndex and
 * an entry list after it, then appends each page image fetched through BookServer's listener past
 * a reserved header. It rewrites the index after each page so an interrupted download resumes at
 * the next page.
 */
package com.lanvelor.libepc;

import android.content.Context;
import android.util.Log;

import com.lanvelor.epc.epcModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class epcDownload {


    /**
     * Runs the download on a new thread without book info, so if it falls back to the page-by-page
     * builder that builder returns at once.
     */
    public void startThread(final Context context,final String bid,final String name,final int epctype, final String epcPath, final String httpepc, final String serverIP){

        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                download(context,bid,name,epctype,epcPath,httpepc,serverIP,null);
            }
        });
        thread.start();
    }

    /**
     * Runs on the caller's thread; bookInfo supplies the page counts and time value that the
     * page-by-page builder needs.
     */
    public void start(Context context,String bid,String name,int epctype, String epcPath, String httpepc, String serverIP, JSONObject bookInfo){

        download(context,bid,name,epctype,epcPath,httpepc,serverIP,bookInfo);


    }

    private void download(Context context,String bid,String name,int epctype, String epcPath, String httpepc, String serverIP, JSONObject bookInfo) {

        epcModel model=null;
        try {
            // Only type 0 parses the existing local file into a model; for other types the model
            // stays null.
            if (epctype==0)
                model= epcUtils.getEpcModelByPath(epcPath);

            int lastPercent = -1;
            long totalLength = 0;
            long localLength = 0;
            boolean cancel =false;
            File epcFile = new File(epcPath);
            // A local file already in page-by-page format resumes that way instead of over HTTP.
            if (model!=null && model.getVerison().equals("1.0")){
                download_1_0(context,bid,name,epcPath,model,bookInfo);
                return;
            }



            HttpURLConnection con;
            InputStream in;
            FileOutputStream fos = null;
            try {

                if (!epcFile.exists()) {
                    epcFile.createNewFile();
                } else {
                    localLength = epcFile.length();
                }
                URL url = new URL(httpepc);
                Log.e("download:",httpepc);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept-Encoding", "identity");
                // Asks only for the bytes after those on disk; with 5000 bytes local the header is
                // "bytes=5000-".
                if (localLength>0) {
                    con.setRequestProperty("Range", "bytes=" + localLength + "-");
                }


                con.connect();

                // A file the server does not have switches to the page-by-page builder.
                if (con.getResponseCode()==404){
                    download_1_0(context,bid,name,epcPath,model,bookInfo);
                    return;
                }
                // A server that ignores the range sends the whole file, which replaces the part.
                if (localLength > 0 && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    localLength = 0;
                }
                // With 5000 bytes local and a 15000-byte partial response the total is 20000, so
                // the first progress report below is -25, the negative sign marking a resumed
                // start.
                totalLength = (con.getContentLength() + localLength);

                // The raw content length is checked, so an unknown length (-1) ends the download
                // with an error.
                if (con.getContentLength()==-1) {
                    con.disconnect();
                    _downloadMessage.DownloadErr(bid, "下载失败：获取文件长度有问题");
                    return;
                } else {
                    Log.e("download-length", httpepc + " >  " + totalLength);
                    // Equal only when the response body is empty, meaning the local file is
                    // already whole.
                    if (totalLength == localLength) {

                        downloadSuccess(epcPath,bid, epctype, context, serverIP);
                        return;
                    }
                    in =con.getInputStream();

                    if (in !=null)
                    {

                        if (localLength> 0) {
                            _downloadMessage.DownloadProgress(bid, -(int)(localLength/ (float) totalLength*100));

                        }

                        if (localLength < totalLength) {
                            // Appends when resuming, otherwise overwrites from the start.
                            fos = new FileOutputStream(epcFile, localLength > 0);
                            int bytesRead;
                            byte[] bytes = new byte[1024];
                            long downloaded = localLength;
                            while ((bytesRead =in .read(bytes)) != -1) {
                                fos.write(bytes, 0, bytesRead);
                                downloaded += bytesRead;

                                // Reported only when the whole-number percent rises, so at most
                                // 101 reports go out for 0 to 100.
                                int percent = (int)(downloaded/ (float) totalLength*100);

                                if (percent>lastPercent) {
                                    lastPercent=percent;
                                    _downloadMessage.DownloadProgress(bid, percent);
                                }

                                // Cancellation is polled after every chunk of up to 1024 bytes.
                                cancel = _downloadMessage.CancelDownload(bid);
                                if (cancel) {
                                    break;
                                }
                            }
                        }


                        if(cancel) {
                            _downloadMessage.setCancelDownload(bid, epcPath);
                        }else{
                            downloadSuccess(epcPath,bid, epctype, context, serverIP);
                        }

                    }
                    in .close();


                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }

                    return;
                }
            } catch (FileNotFoundException e) {
                // falls back to the length check and the page-by-page download below
            } catch (Exception e) {
                _downloadMessage.DownloadErr(bid, e.getMessage());
                return;
            }
            // Reached only after a FileNotFoundException. With more than 1024 bytes on disk, a
            // total within 1024 bytes of the local length and a model not of version "1.0", the
            // file counts as complete; otherwise the page-by-page builder takes over.
            if (totalLength>0 && localLength>1024 && Math.abs(totalLength-localLength)<1024 && model!=null && !model.getVerison().equals("1.0")){
                downloadSuccess(epcPath,bid, epctype, context, serverIP);
                return;
            }else{
                download_1_0(context,bid,name,epcPath,model,bookInfo);
            }

        } catch (Exception e) {
            _downloadMessage.DownloadErr(bid, e.getMessage());
        }
    }
    /**
     * If the listener's success call throws, it is called once more, and a second failure passes
     * to the caller.
     */
    void downloadSuccess(String epcPath,String bid,int epctype,Context context,String serverIP){
        try {

            _downloadMessage.DownlaodSuccess(bid, epctype, epcPath, serverIP);
        } catch (Exception e) {
            _downloadMessage.DownlaodSuccess(bid, epctype, epcPath, serverIP);
        }
    }
    public void setOnDownloadMessage(IDownloadMessage downloadMessage)
    {
        _downloadMessage = downloadMessage;

    }
    /**
     * Without book info nothing can be built, so it returns with no listener call; missing counts
     * read as 0 and a missing time as "0".
     */
    void download_1_0(Context context,String bid, String name, String epcPath, epcModel model, JSONObject bookInfo) {
        if (bookInfo==null)
            return;
        int scount=bookInfo.optInt("scount");
        int dcount=bookInfo.optInt("dcount");
        int readpage=bookInfo.optInt("readpage");
        String timeunix=bookInfo.optString("timeunix","0");


        download(context,bid,dcount,scount,name,timeunix,0,readpage,"",model,epcPath);

    }


    /**
     * Builds or resumes a page-by-page file. With no model the old file is deleted and recreated
     * with a fresh index and main block; with a model, its stored dindex, the last page written,
     * is the resume point. Pages dindex+1 through dcount are then fetched, encoded and appended,
     * and cancellation is checked before each one.
     */
    void download(Context context,String bid, int dcount, int scount, String title, String timeunix, int praise, int readPage, String category, epcModel model, String epcPath)
    {
        try {


            float percent=0f;

            JSONObject json;
            if(model==null) {
                json=new JSONObject();

            }else{
                json=new JSONObject(model.getJsonVersion());

            }

            int _dindex=0;
            if (model==null) {

                File epcDelFile = new File(epcPath);
                if (epcDelFile.exists()) {
                    epcDelFile.delete();
                }

                JSONObject mainJson = new JSONObject();
                mainJson.put("bid", bid);
                mainJson.put("dcount", dcount);
                mainJson.put("scount", scount);
                mainJson.put("title", title);
                mainJson.put("timeunix", timeunix);
                mainJson.put("wfindex", "2");
                mainJson.put("wqindex", "15");
                mainJson.put("category", category);
                mainJson.put("canpage", readPage);

                byte[] mainBytes=EncMainJson(mainJson);
                json.put("version", "1.0");
                json.put("dindex", _dindex);
                // Entries begin right after the main block, at 1024 + 2048 = 3072.
                json.put("sindex", bookIndex+ book_main_size);
                json.put("mlength", book_main_size);
                byte[] indexBytes=EncIndex(json);

                RandomAccessFile rf = new RandomAccessFile(epcPath, "rw");
                // Reserves the first 300 KB (307200 bytes) for the header areas, so the first page
                // image is appended at that offset.
                rf.setLength(bookSeek);
                rf.write(indexBytes);
                rf.seek(bookIndex);
                rf.write(mainBytes);
                rf.close();

            }else{
                _dindex=json.getInt("dindex");
            }
            int pageIndex = _dindex + 1;
            try{
                if (pageIndex>1) {
                    // Progress on resume reflects pages already stored; 40 of 200 pages reports
                    // 20.
                    _downloadMessage.DownloadProgress(bid, (int)(_dindex * 1.0F / (dcount * 1.0F) * 100.0F));
                }
                int lastIndex = 0;
                for (; pageIndex <= dcount; pageIndex++)
                {
                    if (_downloadMessage.CancelDownload(bid)) {
                        _downloadMessage.setCancelDownload(bid,epcPath);
                        break;
                    }

                    // A global cancel-all stops the loop and reports this book as cancelled.
                    if(!BookServer.getOnInitCallbackListeren().isCanelAllDownload()) {
                        byte[] buf = BookServer.getOnInitCallbackListeren().getBookImage(bid,pageIndex);
                        if (buf == null) {
                            throw new Exception("获取书页为空");
                        } else if (buf.length == 0) {
                            throw new Exception("获取书页大小为0");
                        } else {
                            Write(epcPath, json, pageIndex, encryptImage_Byte(buf,timeunix));
                        }
                        if (_downloadMessage!=null) {
                            percent = pageIndex * 1.0F / (dcount * 1.0F) * 100.0F;
                            _downloadMessage.DownloadProgress(bid, (int)(percent));
                        }
                        lastIndex = pageIndex;
                    }else{
                        if (_downloadMessage!=null) {
                            _downloadMessage.setCancelDownload(bid, epcPath);
                        }

                        break;
                    }
                }
                // Success is reported when this run wrote the last page, or when the stored index
                // already reached dcount and no page was left; with dcount 0 the loop never runs
                // and the second test succeeds.
                if (lastIndex == dcount || _dindex + 1 > dcount) {
                    _downloadMessage.DownloadProgress(bid, 100);
                    _downloadMessage.DownlaodSuccess(bid, 0, epcPath, null);
                }
            }catch(Exception e){
                if (_downloadMessage!=null) {

                    // The error goes out first, while the listener is still registered.
                    _downloadMessage.DownloadErr(bid, "<" + title + ">图书下载失败," + e.getMessage());
                    _downloadMessage.setCancelDownload(bid, epcPath);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            _downloadMessage.DownloadErr(bid, "<" + title + ">图书下载失败," + e.getMessage());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            _downloadMessage.DownloadErr(bid, "<" + title + ">图书下载失败," + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            _downloadMessage.DownloadErr(bid, "<" + title + ">图书下载失败," + e.getMessage());
        }
    }

    /**
     * Appends one page and its entry "[index,offset,length];", where offset is the file length
     * before the append, that is, where the image starts. For page 3 with a 400000-byte file and a
     * 12000-byte image the entry is "[3,400000,12000];", 17 bytes, so sindex moves on by 17.
     * Errors are only printed, and the caller carries on as if the page were written.
     */
    static void Write(String path,JSONObject json,int index,byte[] imageBytes)
    {
        try {

            RandomAccessFile rf = new RandomAccessFile(path, "rw");
            byte[] entryBytes = ("["+index+","+rf.length()+","+imageBytes.length+"];").getBytes();
            for (int i=0;i<entryBytes.length;i++) {
                // Each entry byte is lowered by 47 and wraps within a byte.
                entryBytes[i]=(byte)((entryBytes[i]& 0xff)-47);
            }

            long seek=json.getLong("sindex");
            json.put("sindex", seek+entryBytes.length);
            json.put("dindex",index);
            byte[] indexBytes=EncIndex(json);
            // The index is rewritten at offset 0 each time and must stay under bookIndex bytes so
            // it does not reach the main block.
            rf.write(indexBytes);

            rf.seek(seek);
            rf.write(entryBytes);
            rf.seek(rf.length());
            rf.write(imageBytes);
            rf.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * File layout: the index at 0, the main block at bookIndex with book_main_size bytes, then
     * entries, and page images from bookSeek onward.
     */
    static int _startPoint = 3;
    static int book_main_size=2048;
    static int book_main_list=100;
    static int book_pindexSize=50;
    static int bookIndex =1024;
    public static int bookSeek=300*1024;
    /**
     * Each byte of the main JSON is lowered by 32, wrapping within a byte, before the key is
     * added; the JSON text must reach past the last key position (3, 7, 11, …), or the array index
     * goes out of bounds.
     */
    static byte[] EncMainJson(JSONObject json)
    {
        byte[] mainBytes = json.toString().getBytes();
        for (int i = 0; i < mainBytes.length; i++) {
            mainBytes[i] -= 32;
        }

        // the key bytes are added in place, starting at _startPoint and then every fourth byte
        byte[] keyBytes = BookServer.getOnInitCallbackListeren().getKey().getBytes();
        int pos = _startPoint;
        for (int i = 0; i < keyBytes.length; i++) {
            mainBytes[i + pos] += keyBytes[i];
            pos += 3;
        }
        return mainBytes;
    }

    public static byte[] EncIndex(JSONObject indexJson) {
        byte[] indexBytes = indexJson.toString().getBytes();
        for (int i = 0; i < indexBytes.length; i++) {
            // Each byte is taken as 0 to 255, lowered by 45 and wrapped on the cast; for example
            // '{' (123) becomes 78.
            indexBytes[i] = ( byte)((indexBytes[i] & 0xff) - 45);
        }
        return indexBytes;
    }
    /**
     * Changes the given array in place and returns the same array; it must be long enough to reach
     * the last key position.
     */
    public static byte[] encryptImage_Byte(byte[] src,String timeunix) throws Exception {
        byte[] keyBytes = BookServer.getOnInitCallbackListeren().getKey().getBytes();
        // the key bytes are added in place, starting at _startPoint and then every fourth byte
        int pos = _startPoint;
        for (int i = 0; i <keyBytes.length; i++) {
            src[i+pos]=(byte) (src[i+pos]+keyBytes[i]);
            pos += 3;
        }
        return src;
    }

    /**
     * Listener contract: DownloadProgress receives 0 to 100, or a negative percent for the first
     * report of a resumed HTTP download.
     */
    public interface IDownloadMessage{
        void DownlaodSuccess(String bid,int savetype,String path,String serverIP);
        void DownloadErr(String bid,String msg);
        void DownloadProgress(String bid,int pecent);
        String getKey();
        String getCookie();
        void setCancelDownload(String bid,String epcPath);
        boolean CancelDownload(String bid);
    }

    /**
     * Shared by every download on this instance; it is null until setOnDownloadMessage is called,
     * and many paths call it without a null check.
     */
    IDownloadMessage _downloadMessage=null;





}
