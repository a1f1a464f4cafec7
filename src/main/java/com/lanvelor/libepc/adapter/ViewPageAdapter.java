/*
 * Feeds the pager with book pages. Positions under the readable limit get cached image-page
 * holders, and positions past it get a buy page or an end page built by the listener.
 * CreateEpcView must run first, because LoadData, setScale and setEyeType all use the pager it
 * stores. Each image holder stays in _pageview until destroyItem or remove recycles its image.
 * Scale and eye mode are kept in fields so that pages built later get the current settings.
 */
package com.lanvelor.libepc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lanvelor.epc.epcModel;
import com.lanvelor.libepc.BookReadEpcLoader;
import com.lanvelor.libepc.epcUtils;
import com.lanvelor.libepc.fragment.EpcFragment;
import com.lanvelor.libepc.fragment.onEpcFragmentListener;
import com.lanvelor.libepc.view.BookReadEpcActivity;
import com.lanvelor.libepc.view.ImageEpcView;
import com.lanvelor.widget.epcview.EpcPagerView;
import com.lanvelor.widget.epcview.ViewPagerEpc;

import java.util.Hashtable;

public class ViewPageAdapter extends PagerAdapter implements EpcPageAdapter  {
    LayoutInflater inflater = null;
    /**
     * Image-page holders keyed by boxed pager position; buy and end pages are never stored here.
     */
    final Hashtable<Object, HolderView> _pageview = new Hashtable<>(); //无序Table

    epcModel _epcModel; //自定义对象

    int canPages = 0; //可阅读页
    Context mContext;
    onEpcFragmentListener mListeren;

    public ViewPageAdapter(Context context, epcModel epcModel,onEpcFragmentListener listener) {
        inflater = ((Activity)context).getLayoutInflater();
        mContext = context;
        _epcModel = epcModel;
        mListeren = listener;
        // The context has to be a BookReadEpcActivity, or this cast throws; getCount keeps using
        // this copy even if the activity's value changes later.
        canPages = ((BookReadEpcActivity)mContext).canPages;
    }

    /**
     * 创建Page
     */
    ViewPagerEpc mEpcPagerView;
    @Override
    public EpcPagerView CreateEpcView(){
        mEpcPagerView=new ViewPagerEpc(mContext);
        return mEpcPagerView;
    }

    @Override
    public void LoadData(int start) {
        mEpcPagerView.setAdapter(this);
        mEpcPagerView.setCurrentItem(start);
    }

    float mScale=1;
    @Override
    public void setScale(float scale) {
        this.mScale=scale;
        mEpcPagerView.setScale(this.mScale);
    }
    boolean mEyeType=false;
    @Override
    public void setEyeType(boolean eyeType) {
        mEyeType=eyeType;
        // Only pages the pager holds now are updated; pages built later pick up mEyeType in
        // instantiateItem, and children without the tagged image are skipped.
        for(int i=0;i<mEpcPagerView.getChildCount();i++) {
            View child=mEpcPagerView.getChildAt(i);
            ImageEpcView mImageEpcView = child.findViewWithTag("epc_Image");
            if(mImageEpcView==null)
            {
                continue;
            }
            mImageEpcView.setEyeTypeImage(mEyeType);

        }
    }
    @Override
    public boolean getEyeType() {
        return mEyeType;
    }


    @Override
    public void setOnEpcAdapterListener(EpcFragment.OnEpcAdapterListener Listener) {

    }

    @Override
    public void setEpcLoader(BookReadEpcLoader loader) {

    }



    /**
     * Recycles and forgets the cached page at position; an uncached position does nothing, and the
     * view itself is not detached from the pager.
     */
    public void remove(int position) {
        HolderView holder = _pageview.get(position);
        if (holder == null)
            return;
        holder.img.recycle();
        holder.img = null;

        _pageview.remove(position);
    }

    public View getView(int position) {
        if( _pageview.get(position) == null ) return null;
        return _pageview.get(position).root;
    }

    @Override
    public int getCount() {
        // One slot past the readable pages holds the buy page or the end page; for example,
        // canPages 10 gives 11 items. canPages -1 has no limit: every page is an item.
        return -1 == canPages ? _epcModel.getTotalpages() : canPages + 1;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Only image pages are cached, so buy and end pages skip the recycle and are just
        // detached.
        if(_pageview.containsKey(position))
        {
            HolderView holderView=_pageview.get(position);
            holderView.img.recycle();
            holderView.img=null;
            _pageview.remove(position);
        }
        ((ViewGroup)container).removeView((View)object);
    }


    @Override
    public Object instantiateItem(View container, int position) {
        try {
            int Max=((BookReadEpcActivity)container.getContext()).canPages;
            // For example, with 20 total pages and Max 10, positions 10 and up are past the limit
            // and get the buy page; with Max 19, one less than the total, the book counts as free
            // and falls through to the end-page check.
            if(-1!=Max&&(position>Max-1)) //超过最大可读页
            {
                if(Max==_epcModel.getTotalpages()-1)
                {
                    //免费
                }
                else
                {
                    //收费
                    View buyPage = mListeren.getReadBuyPage(container, this);
                    ((EpcPagerView) container).addView(buyPage);
                    return buyPage;

                }
            }
            // With 20 total pages and Max 19, position 19 becomes the end page; with Max -1 this
            // test fails for any book with pages, so every position shows an image page.
            if (position >= _epcModel.getTotalpages()-1&&(Max== _epcModel.getTotalpages()-1)) { //页数从1开始，位置从0开始
                //End Page
                View endPage = mListeren.getReadEndPage(container, this);
                if (null != endPage) {
                    ((EpcPagerView) container).addView(endPage);
                }
                return endPage; //最后一页空返回
            }
            if (_pageview.containsKey(position) == false)
            {
                // The listener gets the 1-based page number; caching the holder here lets later
                // calls for this position skip creating it.
                HolderView holderView = mListeren.getReadImagePage(container, this, position + 1);
                _pageview.put(position, holderView);
                holderView.txt.setText("下载中");
                //获取缩略图，实际页数
                Bitmap bmp = epcUtils.getPageImage(_epcModel, position + 1);
                if (null != bmp) {
                    holderView.img.setVisibility(View.VISIBLE);
                    holderView.img.setImageBitmap(bmp);
                }
            }
            ((ViewGroup) container).addView(_pageview.get(position).root);
            if(mScale!=1)
            {
                _pageview.get(position).img.setScaleX(mScale);
                _pageview.get(position).img.setScaleY(mScale);
            }
            _pageview.get(position).img.setEyeTypeImage(mEyeType);//疲劳
            // setEyeType finds page images among the pager's children by this tag.
            _pageview.get(position).img.setTag("epc_Image");

            return _pageview.get(position).root;
        }catch(Exception e)
        {
            // Any failure, such as the listener returning a null holder, makes this item null.
            return null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

}
