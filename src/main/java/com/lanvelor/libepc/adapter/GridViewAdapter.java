/*
 * Feeds a vertical GridViewPager with one book page per item, followed by one extra item that
 * shows the buy page or the end page. The constructor reads the page total from the epcModel and
 * the readable count from the hosting BookReadEpcActivity. CreateEpcView must run before LoadData,
 * setScale or setEyeType, because those calls use mGridViewPager. setEpcLoader must run before any
 * image item is bound, because getView passes each image view to the loader. When the loader
 * finishes, mGridViewImageListener sizes the image and applies the current eye mode.
 */
package com.lanvelor.libepc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvelor.epc.epcModel;
import com.lanvelor.libepc.BookReadEpcLoader;
import com.lanvelor.libepc.fragment.EpcFragment;
import com.lanvelor.libepc.fragment.onEpcFragmentListener;
import com.lanvelor.libepc.view.BookReadEpcActivity;
import com.lanvelor.libepc.view.ImageEpcView;
import com.lanvelor.widget.epcview.EpcPagerView;
import com.lanvelor.widget.epcview.GridViewPager;

import java.util.HashMap;

/*****
 *
 *本类绑定一个上下浏览文件GridView
 *
 *******/
public class GridViewAdapter extends BaseAdapter implements EpcPageAdapter {

    /**
     * Built in CreateEpcView and null until then; LoadData attaches this adapter to it and
     * setEyeType walks its children.
     */
    GridViewPager mGridViewPager;    		  //要显示的对象
    BookReadEpcLoader mbkImageLoader;      //图片加载类

    Context mContext;               //手机上下文
    onEpcFragmentListener mListeren;     //回调函数

    epcModel _epcModel;


    /**
     * Each view comes from the listener with a null convertView, so all three are built once in
     * the constructor and later returned as they are.
     */
    HashMap<String,View> readBuy =new HashMap<String,View>();	//三张购买界面，轮流使用
    View readOver_root;   //读完界面

    WindowManager wm;    //底层设备管理

    LayoutInflater inflater;



    int totlePage = 0;		//本书总页数
    int canPages = 0;	//能阅读页数
    int imageHeight = 0;   	//本书图片高度
    /**
     * Tells whether the last getView bound an image page: set true for an image, false for the end
     * page, and left unchanged for a buy page.
     */
    boolean misImage = false;
    /**
     * Kept so images whose load finishes later still get the current mode in the load callback.
     */
    boolean mEyeType =false;


    //-------分页时使用----------
    String readBuyKey = "1";
    View _viewReadBuy = null;
    //-------------------------------

    // 适配器初始化
    public GridViewAdapter(Context mContext, epcModel epcModel, onEpcFragmentListener listener) {

        this.inflater = ((Activity) mContext).getLayoutInflater();
        this.mListeren=listener;
        this.mContext=mContext;
        this._epcModel=epcModel;


        //0、-------------获得窗口管理器------------
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        //------------------------------------

        //  1、三张购买界面，轮流使用
        readBuy.put("1",listener.getReadBuyPage(null, this));
        readBuy.put("2", listener.getReadBuyPage(null, this));
        readBuy.put("3", listener.getReadBuyPage(null, this));
        //----------------------------------------------------------------

        totlePage = epcModel.getTotalpages();
        canPages = ((BookReadEpcActivity)mContext).canPages;

    }

    //----------------------下面实现了接口的一些函数--------------------------------------------------------




    @Override
    public int getCount() {

        // One slot past the readable pages holds the buy page or the end page. canPages -1 has no
        // limit: every page is an item.
        return -1 == canPages ? totlePage : canPages + 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isImage(){
        return misImage;

    }













    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // Positions at or past canPages show a buy page, unless canPages is totlePage - 1.
            // Example: 50 pages, canPages 20 gives items 0–19 as pages 1–20 and item 20 as the buy
            // page.
            if (-1 != canPages && position > canPages - 1 && canPages != totlePage - 1) {

                // Each call moves the key 1→2→3→1, so the buy item is handed out from a different
                // prebuilt view each time.
                if (readBuyKey == "1") {
                    readBuyKey = "2";
                } else if (readBuyKey == "2") {
                    readBuyKey = "3";
                } else {
                    readBuyKey = "1";
                }


                View viewReadBuy =readBuy.get(readBuyKey);
                // The buy or end view fills the whole screen, whatever its own layout says.
                viewReadBuy.setLayoutParams(new AbsListView.LayoutParams(dmWith(), dmHieght()));

                return viewReadBuy;
            } else if (position + 1 >= totlePage && canPages == totlePage - 1) {
                // Reached when canPages is totlePage - 1. Example: 49 of 50 pages gives items 0–48
                // as images and item 49 as the end page.
                misImage = false;
                //-------- 读完界面--------
                if (readOver_root == null) {

                    // Built only on first use; later calls reuse the same view and ignore
                    // convertView.
                    readOver_root = mListeren.getReadEndPage(convertView, this);
                }
                readOver_root.setLayoutParams(new AbsListView.LayoutParams(dmWith(), dmHieght()));
                return readOver_root;
            } else {

                // Item positions are 0-based, while page numbers passed to the listener and the
                // loader are 1-based.
                HolderView holderView = mListeren.getReadImagePage(convertView, this, position + 1);


                // If the listener gives no holder, the recycled view is returned as it was, with
                // no page loaded.
                if (holderView == null) {
                    return convertView;
                }


                holderView.img.setVisibility(View.VISIBLE);

                holderView.txt.setVisibility(View.VISIBLE);
                holderView.txt.setText(String.valueOf(position + 1));

                // setEyeType finds the image by this tag, so the tag must match the one used
                // there.
                holderView.img.setTag("epc_Image");       //增加标签

                // Loads asynchronously; mGridViewImageListener sizes the image when the bitmap
                // arrives.
                mbkImageLoader.DisplayImage(position + 1, holderView.img, holderView.txt);

                misImage = true;
                return holderView.root;
            }
        }catch (Exception e){
            Log.e("onMeasure", "错误--"+e.getMessage());
        }
        // Reached only after an exception; this is the end page view, which stays null until the
        // end-page branch has run once.
        return readOver_root;
    }
















    @Override
    public void setOnEpcAdapterListener(EpcFragment.OnEpcAdapterListener onEpcAdapterListener) {

    }

    @Override
    public EpcPagerView CreateEpcView() {
        mGridViewPager = new GridViewPager(mContext);
        mGridViewPager.setScrollStateChangedListerent(new GridViewPager.ScrollStateChangedListerent() {
            @Override
            public void OnStop(int itemIndex, int visibleItemCount) {

            }
        });
        return mGridViewPager;
    }

    @Override
    public void LoadData(int position) {
        // Sets the adapter before the current item so the pager has items to move to.
        mGridViewPager.setAdapter(this);
        mGridViewPager.setCurrentItem(position);
    }

    @Override
    public void setScale(float scale) {
        mGridViewPager.setScale(scale);
    }

    @Override
    public void setEpcLoader(BookReadEpcLoader mbkImageLoader){
        this.mbkImageLoader = mbkImageLoader;
        // The callback is registered before the model is handed over, so loads started after this
        // call report back to this adapter.
        mbkImageLoader.setLoadImageFinishListener(mGridViewImageListener);
        this.mbkImageLoader.setEpcModel(_epcModel);
    }



    /*****
     *
     * 获取图片回调函数
     *
     *****/
    private BookReadEpcLoader.LoadImageFinishListener mGridViewImageListener = new BookReadEpcLoader.LoadImageFinishListener() {
        @Override
        public void CallBack(ImageView img, Bitmap bitmap, int idx) {

            // Scales the image height to the screen width, keeping the bitmap's aspect ratio.
            if (bitmap != null && img != null) {
                ViewGroup.LayoutParams lay = img.getLayoutParams();
                lay.height = getImageHieght(bitmap);
                img.setLayoutParams(lay);

                img.setImageBitmap(bitmap);

            } else {
                // With no bitmap, the image keeps a full screen height, so the item still takes up
                // a full page.
                ViewGroup.LayoutParams lay = img.getLayoutParams();
                lay.height = dmHieght();
                img.setLayoutParams(lay);

                img.setImageBitmap(null);
            }

            // The eye mode is applied on every load, so newly loaded pages follow the current
            // setting.
            if(img instanceof ImageEpcView){
                ((ImageEpcView)img).setEyeTypeImage(mEyeType);
            }

        }
    };

    @Override
    public void setEyeType(boolean eyeType) {
        mEyeType =eyeType;

        // Only children the pager currently holds are updated; pages loaded later get the mode
        // from the load callback.
        for(int i =0 ;i< mGridViewPager.getChildCount();i++) {
            View _vw = mGridViewPager.getChildAt(i);
            ImageEpcView image = (ImageEpcView) _vw.findViewWithTag("epc_Image");
            if(image !=null){
                image.setEyeTypeImage(eyeType);
            }
        }
    }

    @Override
    public boolean getEyeType() {
        return mEyeType;
    }


    private int getImageHieght(Bitmap bitmap) {
        //按屏幕宽度等比缩放后的图片高度
        float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
        // Example: a 1080-wide screen and an 800×1200 bitmap give a ratio of 1.5, so the height is
        // 1620.
        return (int) (dmWith() * ratio);
    }
    //返回设备的屏幕的高度
    private int dmHieght(){
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.heightPixels;

    }
    //返回设备的屏幕的宽度
    private int dmWith(){
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
