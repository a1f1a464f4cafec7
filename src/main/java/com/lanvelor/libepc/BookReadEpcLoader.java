/*
 * Loads page bitmaps of an epc book on one background thread and shows them in image views.
 * DisplayImage records which page each view wants, then either shows a cached bitmap at once or
 * pushes a request onto a stack that is shared with the loader thread and guarded by the stack's
 * own monitor; Put pushes a request with no view, which only fills the cache. The loader thread
 * pops the newest request, gets the page from the epcModel, caches it and posts a BitmapDisplayer
 * to the UI thread, which hands the bitmap to the listener or sets it on the view. setEpcModel
 * must come before DisplayImage, which does nothing while the model is null. clearCache disposes
 * every bound view and empties the cache and the bindings.
 */
package com.lanvelor.libepc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelor.epc.epcModel;
import com.lanvelor.libepc.view.ImageEpcView;

import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class BookReadEpcLoader {

    private ImageQueueCache memoryCache = new ImageQueueCache();
    /**
     * Weak keys let a view that is referenced nowhere else drop out of the map. The value is the
     * page last asked for with that view, which the loader thread compares against to drop stale
     * requests.
     */
    private Map<ImageView, Integer> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, Integer>());
    /**
     * Not started here: queuePhoto starts it on the first request.
     */
    private PicturesLoaderThread pictureLoaderThread = new PicturesLoaderThread();
    private PicturesQueue picturesQueue = new PicturesQueue();
    Context _context;
    private epcModel _epc;

    LoadImageFinishListener mLoadImageFinishListener;


    public BookReadEpcLoader(Context context, LoadImageFinishListener loadImageFinishListener) {
        _context = context;
        // Runs the loader one step below normal priority.
        pictureLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        mLoadImageFinishListener = loadImageFinishListener;
    }

    public void setEpcModel(epcModel epc) {
        _epc = epc;
    }


    /**
     * Queues a request with no view, so Clean returns at once for it and the loader thread only
     * caches the page.
     */
    public void Put(int index) {
        Bitmap bitmap = memoryCache.get(String.valueOf(index));

        // Only queue the page when it is not already cached
        if (bitmap == null || bitmap.isRecycled()) {
            queuePhoto(index, null, null);
        }
    }

    /**
     * Pages are 1-based: 0 or a negative index throws, and the exception is caught and logged
     * below. An index above getTotalpages returns without doing anything.
     */
    public void DisplayImage(int index, ImageView imageView, TextView txt) {
        try {
            if (index <= 0) {
                throw new Exception("书页为负数");
            }
            if (_epc == null || _epc.getTotalpages() < index) {
                return;
            }
            // The binding is stored before the cache lookup, so on a miss the loader thread finds
            // this page and accepts the request. A later call with the same view overwrites it,
            // and the older request is then skipped.
            imageViews.put(imageView, index);
            Bitmap bitmap = memoryCache.get(String.valueOf(index));
            if (bitmap != null && !bitmap.isRecycled()) {
                if (mLoadImageFinishListener != null) {
                    mLoadImageFinishListener.CallBack(imageView, bitmap, index);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
                // The view is made visible even when the listener handled the bitmap.
                imageView.setVisibility(View.VISIBLE);
                if (txt != null) txt.setVisibility(View.GONE);
            } else {
                queuePhoto(index, imageView, txt);
            }
        } catch (java.lang.OutOfMemoryError e) {
            Log.d("内存溢出", "DisplayImage/56/ImageLoaderUtils=" + e.getMessage());
        } catch (Exception ex) {
            Log.d("内存溢出", "DisplayImage=2" + ex.getMessage());
        }
    }

    private class PictureModel {
        public int index;
        public ImageView imageView;
        public TextView txt;

        public PictureModel(int index, ImageView imageView, TextView txt) {
            this.index = index;
            this.imageView = imageView;
            this.txt = txt;

        }
    }

    /**
     * Under the stack lock, older requests for the same view are removed, the new one is pushed
     * and the waiting loader thread is woken. The thread is started only from the NEW state, so a
     * thread that has ended after stopThread is not started again.
     */
    private void queuePhoto(int index, ImageView imageView, TextView txt) {
        PictureModel p = new PictureModel(index, imageView, txt);
        synchronized (picturesQueue.picturesToLoad) {
            picturesQueue.Clean(imageView);
            picturesQueue.picturesToLoad.push(p);
            picturesQueue.picturesToLoad.notifyAll();
        }

        if (pictureLoaderThread.getState() == Thread.State.NEW)
            pictureLoaderThread.start();
    }


    /**
     * Either the wait throws InterruptedException or the check at the end of the loop sees the
     * flag, and run returns.
     */
    public void stopThread() {
        pictureLoaderThread.interrupt();
    }

    /**
     * Iterating a synchronizedMap's key set needs the map's lock. Each bound view is cast to
     * ImageEpcView and disposed before the cache and the bindings are cleared.
     */
    public void clearCache() {
        Log.e("内存回收", "clearCache");
        synchronized (imageViews) {
            for (ImageView key : imageViews.keySet()) {
                Log.e("内存回收", "clearCache：" + key.toString());

                ((ImageEpcView) key).Dispose();
            }
        }
        if (memoryCache != null) {
            memoryCache.clear();//清理缓存数据
        }
        imageViews.clear();
        System.gc();
    }

    class PicturesQueue {
        private Stack<PictureModel> picturesToLoad = new Stack<PictureModel>();

        /**
         * Keeps at most one pending request per view: with requests for pages 3, 5 and 7 on view
         * A, only the one pushed next remains. For a network book the oldest requests, at the
         * bottom of the stack, are trimmed until four are left, so 6 pending become 4. The new one
         * is pushed after that, which makes at most 5. Exceptions are swallowed, for example when
         * the model is null at the getHttp check.
         */
        public void Clean(ImageView image) {
            if (image == null) {
                return;
            }
            try {
                // j only moves on when nothing was removed, because a removal shifts the later
                // elements down.
                for (int j = 0; j < picturesToLoad.size(); ) {
                    if (picturesToLoad.get(j).imageView == image) {
                        picturesToLoad.remove(j);
                    } else {
                        ++j;
                    }
                }
                if (_epc.getHttp) {
                    //网络流就清理。 本地流可以不清理。
                    while (picturesToLoad.size() > 4) {
                        picturesToLoad.remove(0);
                    }

                }
            } catch (Exception x) {
            }
        }
    }

    /**
     * Waits while the stack is empty, then pops the newest request. A request without a view only
     * caches its page. A request is dropped if it has no model, a page beyond getCanpage, a view
     * since bound to another page, or no bitmap.
     */
    class PicturesLoaderThread extends Thread {
        public void run() {
            try {

                while (true) {
                    // The empty check and the wait hold the same lock as queuePhoto, so no request is
                    // pushed and notified in between.
                    synchronized (picturesQueue.picturesToLoad) {
                        if (picturesQueue.picturesToLoad.size() == 0)
                            picturesQueue.picturesToLoad.wait();
                    }
                    if (!picturesQueue.picturesToLoad.isEmpty() && picturesQueue.picturesToLoad.size() != 0) {
                        try {
                            PictureModel photoToLoad;
                            synchronized (picturesQueue.picturesToLoad) {
                                photoToLoad = picturesQueue.picturesToLoad.pop();
                            }
                            if (photoToLoad.imageView == null) {//判断一下是否为空。
                                // A prefetch from Put only fills the cache.
                                Bitmap bmp = _epc == null || _epc.getCanpage() < photoToLoad.index ? null : _epc.getPageImage(photoToLoad.index);
                                if (bmp != null) memoryCache.put(String.valueOf(photoToLoad.index), bmp);
                                continue;
                            }

                            if (_epc == null) {
                                continue;
                            }
                            // Only pages up to getCanpage are loaded. A page DisplayImage
                            // accepted, up to getTotalpages, but above getCanpage is neither
                            // cached nor shown.
                            if (_epc.getCanpage() >= photoToLoad.index) {
                                Integer boundPage = imageViews.get(photoToLoad.imageView);
                                // Skip when the view has since been bound to another page
                                if (boundPage == null || boundPage != photoToLoad.index) {
                                    continue;
                                }
                                Bitmap bmp = _epc.getPageImage(boundPage);
                                if (bmp == null) {
                                    continue;
                                }

                                memoryCache.put(String.valueOf(photoToLoad.index), bmp);
                                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
                                // The view's context must be an Activity for the bitmap to be
                                // posted to the UI thread.
                                Activity activity = (Activity) photoToLoad.imageView.getContext();
                                activity.runOnUiThread(bd);
                            }
                        } catch (Exception x) {
                        }
                    }
                    // Thread.interrupted clears the flag and is checked once per pass, after any
                    // request has been handled.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs on the UI thread with a bitmap that the loader thread has already cached.
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        int index;
        ImageView imageView;
        TextView txt;

        public BitmapDisplayer(Bitmap b, PictureModel p) {
            bitmap = b;
            index = p.index;
            imageView = p.imageView;
            txt = p.txt;
        }

        /**
         * When a listener is set, the view's visibility is left to the listener here.
         */
        public void run() {
            if (txt != null) txt.setVisibility(View.GONE);
            if (mLoadImageFinishListener != null) {
                mLoadImageFinishListener.CallBack(imageView, bitmap, index);
            } else {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Passing null makes the loader set bitmaps on the views itself.
     */
    public void setLoadImageFinishListener(LoadImageFinishListener loadImageFinishListener) {
        mLoadImageFinishListener = loadImageFinishListener;
    }


    public interface LoadImageFinishListener {
        public abstract void CallBack(ImageView iv, Bitmap bmp, int index);

    }
}
