package com.lanvelor.libepc;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ImageQueueCache {


    LinkedList<String> pq = new LinkedList<String>();
    private HashMap<String, Bitmap> cache =new HashMap<String, Bitmap>();

    public void put(String key,Bitmap  imageBM){
        if(pq==null)
            pq=new LinkedList<String>();
        if(cache==null)
            cache=new HashMap<String, Bitmap>();

        Log.d("回收","Put:" + key+",size:" + pq.size());

        if(pq.size()>9){
            String rm=pq.removeLast();
            Bitmap rBM=cache.get(rm);
            if (rBM!=null && !rBM.isRecycled()){
                rBM.recycle();
                Log.e("回收","S:" + cache.size()+",key="+rm);
            }

            cache.remove(rm);
            String m="";
            Iterator it = pq.iterator();
            while (it.hasNext()){
                m=m+it.next()+",";
            }
            Log.d("回收","key:" + m);
        }

        if(!cache.containsKey(key)){
            pq.push(key);
        }
        cache.put(key, imageBM);
    }
    public void gc(int size){
        for(String key : pq){

        }

    }

    public Bitmap  get(String key) {
        if(cache==null)
            return null;
        if (!cache.containsKey(key))
            return null;

        if(pq==null)
            pq=new LinkedList<String>();

        pq.remove(key);
        pq.push(key);
        return cache.get(key);
    }
    public void clear(){
        try {

            if(pq!=null)
                pq.clear();
            if(cache!=null && cache.values()!=null) {
                for (Bitmap it : cache.values()) {
                    if (it!=null && !it.isRecycled()) {
                        it.recycle();
                        Log.e("回收","ImageQueueCache.clear:" + cache.size());
                    }
                }
                cache.clear();
                pq.clear();
                cache=null;
                pq=null;
            }
        }catch (Exception e) {

        }





    }

}
