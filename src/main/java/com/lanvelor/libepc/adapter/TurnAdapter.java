/*
 * Feeds a TurnViewPage with two-page spreads: spread p shows pages 2p+1 on the left and 2p+2 on
 * the right. The constructor takes the readable limit from the hosting BookReadEpcActivity and
 * measures the screen, then setEpcModel turns that limit into the spread count. setEpcLoader must
 * be called before CreateEpcView, which returns null without a loader, and CreateEpcView must run
 * before LoadData, setScale or setEyeType. For each spread, getView lets an OnEpcAdapterListener
 * supply the view first. Otherwise setViewContent loads each side or shows a read-end or try-end
 * overlay, and setViewBuyEndListener wires that overlay's buttons. The load callback may resize a
 * bitmap before showing it.
 */
package com.lanvelor.libepc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.lanvelor.epc.epcModel;
import com.lanvelor.epc.libepc;
import com.lanvelor.libepc.BookReadEpcLoader;
import com.lanvelor.libepc.epcUtils;
import com.lanvelor.libepc.fragment.EpcFragment;
import com.lanvelor.libepc.view.BookReadEpcActivity;
import com.lanvelor.libepc.view.ImageEpcView;
import com.lanvelor.uniplugin_pdf.R;
import com.lanvelor.widget.epcview.EpcPagerView;
import com.lanvelor.widget.turn.TurnViewPage;
import com.lanvelor.widget.turn.TurnViewPageAdapter;

import io.dcloud.uniplugin.EBModule;

/*****
 * 本类绑定一个左右翻页浏览的TurnViewPage
 * <p>
 * ********/
public class TurnAdapter extends TurnViewPageAdapter implements EpcPageAdapter {

    private LayoutInflater inflater;              //布局加载
    BookReadEpcLoader mbkImageLoader;      //图片加载

    private Context mContext;      //手机上下文

    // mContext内容属性
    float mWidth = 0;					//半屏的宽度
    float mHW = 0;						//屏高与半屏宽之比
    /**
     * Width-to-height ratio used by the load callback; the constructor sets it to 1 through
     * setEpcModel.
     */
    float WHScale = 0;
    /**
     * Read by setViewContent when binding, and pushed to the current children by setEyeType.
     */
    boolean mEyeType =false;

    /**
     * The activity's canPages plus one, or the total pages for canPages -1. setViewContent loads a
     * page only while its number is below this. Example: canPages 20 gives 21, so pages 1 to 20
     * load.
     */
    private int mCanPages = 1;
    epcModel mEpcModel;
    EpcFragment.OnEpcAdapterListener mOnEpcAdapterListener;
    TurnViewPage mTurnViewPage;
    //----------------------下面实现了接口的一些函数--------------------------------------------------------

    // 适配器初始化
    public TurnAdapter(Context mContext, epcModel epcModel) {
        // inflater comes from the base class's getLayoutInflater after super has run with the same
        // context.
        super(mContext);
        this.mContext = mContext;
        inflater = getLayoutInflater();

        mEpcModel = epcModel;


        // ---------------------------------
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int mScreenWidth = wm.getDefaultDisplay().getWidth();

        // 当前可浏览的页数; canPages -1 has no limit, so every page loads
        int canPages = ((BookReadEpcActivity) mContext).canPages;
        mCanPages = -1 == canPages ? epcModel.getTotalpages() : canPages + 1;

        // Example: a 1080×1920 screen gives a half width of 540, so mHW is 1920/540 ≈ 3.56 and
        // mWidth is 540.
        mHW = (wm.getDefaultDisplay().getHeight() * 1.0f) / (mScreenWidth * 1.0f / 2);

        mWidth = (mScreenWidth * 1.0f / 2);

        // Example: mCanPages 21 gives count 21/2 + 21%2 = 11 spreads.
        setEpcModel(mEpcModel, 1);
    }

    @Override
    public void setEpcLoader(BookReadEpcLoader bookReadEpcLoader) {
        mbkImageLoader = bookReadEpcLoader;
        bookReadEpcLoader.setLoadImageFinishListener(listener);
        mbkImageLoader.setEpcModel(mEpcModel);
    }

    @Override
    public EpcPagerView CreateEpcView(){
        // Returns no view until setEpcLoader has set the loader, because spreads need it to load
        // images.
        if(mbkImageLoader ==null){
            return null;
        }
        mTurnViewPage = new TurnViewPage(mContext);
        return mTurnViewPage;
    }

    /**
     * Maps a page position to its spread by halving. Example: position 5 gives spread 2, which
     * shows pages 5 and 6.
     */
    @Override
    public void LoadData(int position) {

        //两页一屏
        mTurnViewPage.setAdapter(this, position/2);

    }

    @Override
    public void setScale(float scale) {

        // Only children the pager currently holds are scaled. The right image is tagged only once
        // its page has loaded, so an unloaded right side is not reached.
        for(int i =0 ;i< mTurnViewPage.getChildCount();i++){
            View _vw = mTurnViewPage.getChildAt(i);
            //左
            ImageEpcView image_left = (ImageEpcView) _vw.findViewWithTag("epc_Image_left");

            if(image_left !=null){

                image_left.setScaleX(scale);
                image_left.setScaleY(scale);

            }
            //右
            ImageEpcView image_right =(ImageEpcView) _vw.findViewWithTag("epc_Image_right");
            if(image_right !=null){

                image_right.setScaleX(scale);
                image_right.setScaleY(scale);

            }
        }

    }


    @Override
    public void setEyeType(boolean eyeType) {
        // Stored first so spreads bound later in setViewContent use the new mode.
        mEyeType =eyeType;

        for(int i =0 ;i< mTurnViewPage.getChildCount();i++){
            View _vw = mTurnViewPage.getChildAt(i);
            //左
            ImageEpcView image_left = (ImageEpcView) _vw.findViewWithTag("epc_Image_left");
            if(image_left !=null){

                image_left.setEyeTypeImage(eyeType);

            }
            //右
            ImageEpcView image_right =(ImageEpcView) _vw.findViewWithTag("epc_Image_right");
            if(image_right !=null){

                image_right.setEyeTypeImage(eyeType);

             }
        }
    }

    @Override
    public boolean getEyeType() {

        return mEyeType;
    }


    /*****
     * 图片加载完成回调函数
     *
     *****/
    private BookReadEpcLoader.LoadImageFinishListener listener =new BookReadEpcLoader.LoadImageFinishListener() {

        @Override
        public void CallBack(ImageView mImageView, Bitmap bitm, int idx) {


            // With no bitmap or no view, nothing is changed and the placeholder stays.
            if (bitm != null && mImageView != null) {

                // --------------------------------------------------
                // 界面缩放
                boolean isEmptyPage = libepc.isEmpthPage(mEpcModel.epcPath, idx);
                // True when the screen's height-to-half-width ratio exceeds the page's
                // height-to-width ratio, 1/WHScale. With WHScale 1, that means a screen taller
                // than its half width.
                boolean viewTallerThanPage = mHW > 1 / WHScale;

                if (isEmptyPage && viewTallerThanPage) {
                    // The bitmap is stretched to exactly mWidth wide and mWidth/WHScale high.
                    // Example: 540, WHScale 1 and a 270×400 bitmap give sx 2 and sy 1.35, so the
                    // result is 540×540.
                    float sx = (float) (mWidth * 1.0 / bitm.getWidth());

                    float sy = ((float) (1.0 / WHScale * mWidth)) / (bitm.getHeight() * 1.0f);

                    Matrix matrix = new Matrix();
                    matrix.postScale(sx, sy); // 长和宽放大缩小的比例
                    // The new bitmap replaces bitm, so the resized copy is the one shown.
                    bitm = android.graphics.Bitmap.createBitmap(bitm, 0, 0, bitm.getWidth(),
                            bitm.getHeight(), matrix, true);
                }
                // ----------------------------------------------------

                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageBitmap(bitm);

                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            }
        };
    };

    /******
     * 设置EpcModel并按可读页数计算双页数
     *
     * @param epcModel
     * @param WHScale
     *
     *****/
    public void setEpcModel(epcModel epcModel, float WHScale) {

        mEpcModel = epcModel;
        // The spread count is the half of mCanPages, rounded up, so an odd last page still gets
        // its own spread. The epcModel argument does not change it.
        count = (mCanPages / 2 + (mCanPages % 2));

        this.WHScale = WHScale;

    }


    /******
     * 正常情况下每页阅读时取两个idx,即getCount只为canPages /2 +(canPages %2)
     ******/
    private int count;

    /**
     * A positive count from the listener wins; zero, a negative value or no listener falls back to
     * count.
     */
    public int getCount() {
        int _count = -1;
        if (mOnEpcAdapterListener != null) {
            _count = mOnEpcAdapterListener.getCount(this);
        }
        if (_count > 0) {
            return _count;
        }


        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void setOnEpcAdapterListener(EpcFragment.OnEpcAdapterListener onEpcAdapterListener) {
        mOnEpcAdapterListener = onEpcAdapterListener;
    }

    @Override
    public View CreateView() {

        // A view from the listener takes priority; a null result falls back to the epc_item_turn
        // layout.
        if (mOnEpcAdapterListener != null) {
            View _view = mOnEpcAdapterListener.CreateView(this);
            if (_view != null) {
                return _view;
            }
        }
        return inflater.inflate(R.layout.epc_item_turn, null);
    }


    // 负责加载横向的两页
    public View getView(int position, View contertView, ViewGroup parent) {
        // When the listener supplies a view, setViewContent and setViewBuyEndListener are skipped
        // for that spread.
        if(mOnEpcAdapterListener != null){
            View _view = mOnEpcAdapterListener.getView(this,position,contertView,parent);
            if(_view != null){
                return _view ;
            }
        }

        ViewGroup viewGroup;
        // Reuses the recycled spread when there is one. All of its content is reset in
        // setViewContent, so stale pages do not show through.
        if (contertView == null) {
            viewGroup = (ViewGroup)inflater.inflate(R.layout.epc_item_turn, null);
        }
        else{
            viewGroup = (ViewGroup) contertView;

        }

        // Content is set before the button listeners; both run again on every bind of a spread.
        setViewContent(viewGroup,position);
        setViewBuyEndListener(viewGroup);
        return viewGroup;
    }



    private void setViewContent(ViewGroup viewGroup, int position) {

        if(mEpcModel == null){return;}

        //左边

        TextView txt_left = (TextView) viewGroup.findViewById(R.id.item_layout_leftText);
        // The left page number is 2p+1. Example: spread 0 shows pages 1 and 2.
        txt_left.setText((position * 2 + 1) + "");
        txt_left.setVisibility(View.VISIBLE);
        TextView img_text = (TextView) viewGroup.findViewById(R.id.item_layout_leftText_centent);
        img_text.setText("正在加载");
        img_text.setVisibility(View.INVISIBLE);



        ImageEpcView img_image =(ImageEpcView) viewGroup.findViewById(R.id.item_layout_leftImage);
        // Cleared before any load so a reused view does not keep showing the previous spread's
        // image.
        img_image.setImageBitmap(null);

        img_image.setTag("epc_Image_left");   //增加标签
        // A reused view may still show an overlay from its earlier spread.
        viewGroup.findViewById(R.id.item_left_read_end).setVisibility(View.GONE);
        viewGroup.findViewById(R.id.item_left_try_end).setVisibility(View.GONE);

        // A page number at or above the total shows the read-end overlay instead of an image.
        // Example: with 10 pages, spread 4 loads page 9 on the left and shows read-end on the
        // right, since 10 ≤ 10.
        if (mEpcModel.getTotalpages() <= (position * 2)+1) {
            //不再加载图片

            img_text.setText("阅读结束");

            viewGroup.findViewById(R.id.item_left_read_end).setVisibility(View.VISIBLE);

        }else{

            // Only pages below mCanPages load. Example: canPages 20 gives mCanPages 21, so page 21
            // shows the try-end overlay.
            if(mCanPages > ((position * 2)+1)){

                mbkImageLoader.DisplayImage((position * 2) + 1, img_image,img_text);

                img_image.setEyeTypeImage(mEyeType);
            }else{
                img_image.setImageBitmap(null);
                img_text.setText("没有阅读权限");

                viewGroup.findViewById(R.id.item_left_try_end).setVisibility(View.VISIBLE);

            }
        }
        /*********
         *  右边
         *
         *******/

        TextView txt_right = (TextView) viewGroup.findViewById(R.id.item_layout_rightText);
        // The right page number is always the left one plus one.
        txt_right.setText((position * 2 + 2) + "");
        txt_right.setVisibility(View.VISIBLE);
        TextView img_text_right = (TextView) viewGroup.findViewById(R.id.item_layout_rightText_centent);
        img_text_right.setText("正在加载");
        img_text_right.setVisibility(View.INVISIBLE);



        ImageEpcView img_image_right =(ImageEpcView) viewGroup.findViewById(R.id.item_layout_rightImage);
        img_image_right.setImageBitmap(null);
        viewGroup.findViewById(R.id.item_right_read_end).setVisibility(View.GONE);
        viewGroup.findViewById(R.id.item_right_try_end).setVisibility(View.GONE);

        // Same end test as the left side, applied to page 2p+2.
        if (mEpcModel.getTotalpages() <= (position * 2)+2) {
            //不再加载图片
            img_text_right.setText("阅读结束");
            viewGroup.findViewById(R.id.item_right_read_end).setVisibility(View.VISIBLE);
        }else{

            // Same permission test as the left side, applied to page 2p+2.
            if(mCanPages > ((position * 2)+2)){

                mbkImageLoader.DisplayImage((position * 2) + 2, img_image_right,img_text_right);
                // The tag is set only on this load path, and setScale and setEyeType look up the
                // right image by it.
                img_image_right.setTag("epc_Image_right");   //增加标签
                img_image_right.setEyeTypeImage(mEyeType);
            }else{

                img_text_right.setText("没有阅读权限");
                viewGroup.findViewById(R.id.item_right_try_end).setVisibility(View.VISIBLE);
            }
        }


    }
    /******
     * 设置试读结束/阅读结束界面的监听
     ******/
    private void setViewBuyEndListener(ViewGroup viewGroup) {
        final Activity activity = (Activity)mContext;

        View TryEnd_L=viewGroup.findViewById(R.id.item_left_try_end);
        View readEnd_L=viewGroup.findViewById(R.id.item_left_read_end);
        View TryEnd_R=viewGroup.findViewById(R.id.item_right_try_end);
        View readEnd_R=viewGroup.findViewById(R.id.item_right_read_end);

        ImageView TryEnd_L_cover=(ImageView) TryEnd_L.findViewById(R.id.book_cover);
        ImageView readEnd_L_cover=(ImageView) readEnd_L.findViewById(R.id.book_cover);
        ImageView TryEnd_R_cover=(ImageView) TryEnd_R.findViewById(R.id.book_cover);
        ImageView readEnd_R_cover=(ImageView) readEnd_R.findViewById(R.id.book_cover);


        // All four overlay covers share one rounded drawable, made from page 1 of the book each
        // time a spread is bound.
        RoundedBitmapDrawable bookRound1 = RoundedBitmapDrawableFactory.create(activity.getResources(), epcUtils.getPageImage(mEpcModel,1));
        bookRound1.setCornerRadius(45);
        TryEnd_L_cover.setImageDrawable(bookRound1);
        readEnd_L_cover.setImageDrawable(bookRound1);
        TryEnd_R_cover.setImageDrawable(bookRound1);
        readEnd_R_cover.setImageDrawable(bookRound1);

        TryEnd_L.findViewById(R.id.btn_back).setOnClickListener(v -> activity.onBackPressed());
        // The buy button sets a result carrying EBModule.BUY under EBModule.RESPOND, then leaves
        // the reader.
        TryEnd_L.findViewById(R.id.btn_buy).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra(EBModule.RESPOND, EBModule.BUY);
            // EBModule.REQUEST_CODE is passed here as the result code that the caller receives.
            activity.setResult(EBModule.REQUEST_CODE, intent);
            activity.onBackPressed();
        });

        readEnd_L.findViewById(R.id.btn_cancel).setOnClickListener(v -> activity.onBackPressed());
        // Instead of leaving, this button sends the reader fragment back to item 0.
        readEnd_L.findViewById(R.id.btn_back).setOnClickListener(v -> {
            ((EpcFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_readepc)).setCurrentItem(0);
        });


        TryEnd_R.findViewById(R.id.btn_back).setOnClickListener(v -> activity.onBackPressed());
        TryEnd_R.findViewById(R.id.btn_buy).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra(EBModule.RESPOND, EBModule.BUY);
            activity.setResult(EBModule.REQUEST_CODE, intent);
            activity.onBackPressed();
        });

        // Same actions as the left-side buttons, written as anonymous classes rather than lambdas.
        readEnd_R.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        readEnd_R.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((EpcFragment)((BookReadEpcActivity)mContext).getFragmentManager().findFragmentById(R.id.fragment_readepc)).setCurrentItem(0);
            }
        });
    }
}
