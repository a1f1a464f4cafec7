/*
 * Holds up to ten bitmaps by key, with a key list ordered most recent first, and recycles the
 * least recently used bitmap when room is needed. put and get move keys to the front of the list.
 * clear recycles every bitmap and sets both collections to null, and put rebuilds them lazily.
 */
package com.lanvelor.libepc;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ImageQueueCache {


    /**
     * Most recent key at the head; the tail is the one evicted.
     */
    LinkedList<String> recentKeys = new LinkedList<String>();
    private HashMap<String, Bitmap> cache =new HashMap<String, Bitmap>();

    public void put(String key,Bitmap  bitmap){
        if(recentKeys==null)
            recentKeys=new LinkedList<String>();
        if(cache==null)
            cache=new HashMap<String, Bitmap>();

        Log.d("回收","Put:" + key+",size:" + recentKeys.size());

        // Eviction runs before the new key is added, so with ten keys stored any put drops the
        // tail first and at most ten remain; replacing a key already stored this way leaves nine.
        if(recentKeys.size()>9){
            String evictedKey=recentKeys.removeLast();
            Bitmap evicted=cache.get(evictedKey);
            if (evicted!=null && !evicted.isRecycled()){
                evicted.recycle();
                Log.e("回收","S:" + cache.size()+",key="+evictedKey);
            }

            cache.remove(evictedKey);
            String keyList="";
            Iterator it = recentKeys.iterator();
            while (it.hasNext()){
                keyList=keyList+it.next()+",";
            }
            Log.d("回收","key:" + keyList);
        }

        // A key already stored keeps its place in the list, and only its bitmap is replaced.
        if(!cache.containsKey(key)){
            recentKeys.push(key);
        }
        cache.put(key, bitmap);
    }
    public void gc(int size){
        for(String key : recentKeys){

        }

    }

    public Bitmap  get(String key) {
        if(cache==null)
            return null;
        if (!cache.containsKey(key))
            return null;

        if(recentKeys==null)
            recentKeys=new LinkedList<String>();

        // Moves the key to the head so it is evicted last.
        recentKeys.remove(key);
        recentKeys.push(key);
        return cache.get(key);
    }
    public void clear(){
        try {

            if(recentKeys!=null)
                recentKeys.clear();
            // After this block both fields are null: get then returns null and put recreates them.
            if(cache!=null && cache.values()!=null) {
                for (Bitmap bitmap : cache.values()) {
                    if (bitmap!=null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        Log.e("回收","ImageQueueCache.clear:" + cache.size());
                    }
                }
                cache.clear();
                recentKeys.clear();
                cache=null;
                recentKeys=null;
            }
        }catch (Exception e) {

        }





    }

}
