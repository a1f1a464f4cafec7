/*
 * Shows an EPC book, downloaded or still downloading, in one of several pager views, and keeps the
 * reading position, download progress and page marks in step with it. onCreateView resolves the
 * book from the activity's bid extra. It then either loads the file at once through ExecEpcTask or
 * starts a download and polls its progress every second, while a broadcast receiver registered in
 * onStart also watches progress. A successful load ends in onPostExecute, which picks a view type
 * from orientation and screen size. addReadEpcView then builds the adapter and pager, restores the
 * page and wires page changes to the seek bar and the saved read record.
 */
package com.lanvelor.libepc.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.lanvelor.epc.epcModel;
import com.lanvelor.epc.epcRead;
import com.lanvelor.libepc.BookReadEpcLoader;
import com.lanvelor.libepc.BookServer;
import com.lanvelor.libepc.adapter.EpcPageAdapter;
import com.lanvelor.libepc.adapter.GridViewAdapter;
import com.lanvelor.libepc.adapter.HolderView;
import com.lanvelor.libepc.adapter.TurnAdapter;
import com.lanvelor.libepc.adapter.ViewPageAdapter;
import com.lanvelor.libepc.epcUtils;
import com.lanvelor.libepc.view.BookReadEpcActivity;
import com.lanvelor.libepc.view.ImageEpcView;
import com.lanvelor.model.bk_bookbj;
import com.lanvelor.model.bk_readRecord;
import com.lanvelor.model.wxBook;
import com.lanvelor.uniplugin_pdf.R;
import com.lanvelor.widget.SeekBarEx;
import com.lanvelor.widget.epcview.EpcPagerView;
import com.lanvelor.widget.epcview.GridViewPager;
import com.lanvelor.widget.epcview.OnDoubleClickListener;
import com.lanvelor.widget.epcview.OnTouchScaleListener;
import com.lanvelor.widget.turn.TurnViewPage;
import com.lanvelor.widget.turn.TurnViewPageAdapter;

import io.dcloud.uniplugin.EBModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Passed as the callback to GridViewAdapter and ViewPageAdapter, which can ask it for end, buy and
 * image pages through the three overridden methods.
 */
public class EpcFragment extends Fragment implements onEpcFragmentListener{

	public static final int EPC_VIEW_TURN = 1; //双页
	/**
	 * Values for setEpcViewType: 2 always gives the grid adapter, and any value other than 1 or 2,
	 * including 3 and 4, gives ViewPageAdapter.
	 */
	public static final int EPC_VIEW_GRIDVIEW = 2;
	public static final int EPC_VIEW_VIEWPAGE_H = 3;
	public static final int EPC_VIEW_VIEWPAGE_V = 4;
	
	private View mRootView;
	/**
	 * Handed to every adapter built in addReadEpcView; clearCache empties it.
	 */
	BookReadEpcLoader mbkImageLoader;
	private BookReadEpcActivity mActivity;
	// One thread, so the read record is saved in page order.
	private ExecutorService mExecutor=Executors.newSingleThreadExecutor();
	/**
	 * Replaced on each addReadEpcView and null until the first load finishes, so setScale and
	 * setEyeType do nothing before then.
	 */
	EpcPageAdapter mEpcPageAdapter;
	/**
	 * Set in onCreateView and overwritten by each ExecEpcTask, whose doInBackground adds one page
	 * to its total and fills WH_scale.
	 */
	epcModel epcm;
	
	Bitmap mBitmapCover;
	
    private LottieAnimationView lottieAnimationView;
	
	EpcPagerView mEpcPagerView;
	/**
	 * Set from the display on each addReadEpcView and, for the turn adapter, from getLayoutSizeWH
	 * when that returns an array.
	 */
	int mVwidth=0;
	int mVheight=0;
	/**
	 * Loaded in onCreateView and kept in step with the database by AddDelMark.
	 */
	List<bk_bookbj> mListBJ=null;
	private String bid; 
	/**
	 * Zero-based page used when no pager exists. After onCreateView it holds the saved read
	 * record's page minus one, since onPageSelected saves pages one-based.
	 */
	private int index;
	/**
	 * 使用此方法获取当前页 避免切换模式时获取不到页码
	 * @return
	 */
	public int getCurrentItem() {
		// Without a pager, as before the first load or after clearCache, the stored index stands
		// in.
		if(mEpcPagerView==null){
			return index;
		}	
		// The turn pager counts spreads of two pages, so spread 3 reports page 6.
		if(mEpcPagerView instanceof TurnViewPage){
			return  mEpcPagerView.getCurrentItem()* 2;
		}else{
			return  mEpcPagerView.getCurrentItem();
		}
	}
	public void setCurrentItem(int item){
		if(mEpcPagerView==null){
			return ;
		}
		// Page numbers are halved for the turn pager, so page 6 and page 7 both open spread 3.
		if(mEpcPagerView instanceof TurnViewPage){
			mEpcPagerView.setCurrentItem(item/ 2);
		}else{
			mEpcPagerView.setCurrentItem(item);
		}
	}
	public BookReadEpcLoader getBookReadEpcLoader() {
		return mbkImageLoader;
	}
	
	public epcModel getEpcModel() {
		return epcm;
	}
	
	/**
	 * 使用getCurrentItem获取页码
	 * @return
	 */
	public EpcPagerView getEpcPagerView(){
		return mEpcPagerView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView=inflater.inflate(R.layout.fragment_read_epc, container,false);
		this.lottieAnimationView = mRootView.findViewById(R.id.lottie_loading);
		// The start page read here is replaced further down by the saved read record.
		bid=getActivity().getIntent().getStringExtra("bid");	
		index =getActivity().getIntent().getIntExtra("index", 0);
		mListBJ= bk_bookbj.GetList(getActivity(), bid);
		mbkImageLoader = new BookReadEpcLoader(getActivity(), null);
		// A book with no stored row gets a placeholder whose download flag is -2, which sends it
		// down the download branch below.
		book = wxBook.GetByBid(getActivity(), bid);
		if(book==null){
			book=new wxBook();
			book.Setisdownload(-2);
		}
		
		// The path always comes from the init callback's download location, and the same path is
		// handed to BookServer.download below.
		book.Setepath(BookServer.getOnInitCallbackListeren().GetDownloadEpcFile(bid));
		
		epcm=epcUtils.getEpcModelByPath(book.Getepath());
		
		// A download already running for this bid starts the one-second poller even when the book
		// is readable.
		isDownloading=BookServer.downlaodMaps.containsKey(bid);
		if(epcm!=null&&book.Getisdownload()>=1){	
			if(isDownloading){
				handler.postDelayed(runnable, 1000);
			}
			new ExecEpcTask(getActivity()).execute(book.Getepath());
		}
		else{
			try{
				// With no readable model there is nothing to load yet; marking it downloading lets
				// the poller load it once progress passes 3 percent.
				if(epcm==null){	
					isDownloading=true;		
				}
				else{
					new ExecEpcTask(getActivity()).execute(book.Getepath());
				}				
				// Any book that reaches this branch is downloaded, even when a model was readable
				// and its load has just started.
				handler.postDelayed(runnable , 1000);
				BookServer.download(getActivity(), bid, book.GetTitle(), 0, book.Getepath(),"");												
			}catch(Exception ex){
				// No download runs: the poller stops and the reason shows.
				isDownloading=false;
				Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
			}		
		}
		//获取上次页码
		index=new bk_readRecord().get(getActivity(), bid).Getpindex()-1;	
		// mActivity is set only here, and setEpcViewType and the page saves use it, so they depend
		// on onCreateView having run.
		mActivity=(BookReadEpcActivity)getActivity();
		return mRootView;
	}
	
	/**
	 * 选择EPC显示 
	 * @param showType
	 */
	public void setEpcViewType(int showType) {
		// Before the book has loaded there is nothing to show; ExecEpcTask picks the view then.
		if(epcm==null){
			return;
		}
		// The listener sees the old pager and the requested type before the pager is replaced.
		if(mOnChangeEpcViewListener!=null){
			mOnChangeEpcViewListener.beforeEpcView(mEpcPagerView, showType);
		}
		if(showType==EPC_VIEW_TURN){
			// Two-page turning is used only in landscape; in portrait a turn request shows the
			// grid instead.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
				addReadEpcView(new GridViewAdapter(getActivity(), epcm , this));
			}
			else
				addReadEpcView(new TurnAdapter(getActivity(), epcm));
		}
		else if(showType==EPC_VIEW_GRIDVIEW){
			addReadEpcView(new GridViewAdapter(getActivity(), epcm , this));
		}		
		else 
			addReadEpcView(new ViewPageAdapter(getActivity(),epcm , this));
	
		// Each new adapter is given the activity's eye setting here, so a mode change keeps it.
		mEpcPageAdapter.setEyeType(mActivity.getEyeType());
	}

	OnChangeEpcViewListener mOnChangeEpcViewListener;
	/**
	 * 在此设置完后widget才显示内容(...可以多次调用)
	 * @param adapter
	 */
	private void addReadEpcView(EpcPageAdapter adapter){
		/**显示大小*/
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();		
		mVheight = dm.heightPixels;
		mVwidth = dm.widthPixels;
		// The page is read from the old pager before it is replaced, so a mode change keeps the
		// reader on the same page; in turn mode that is the first page of the spread.
		int index=getCurrentItem();
		adapter.setOnEpcAdapterListener(mOnEpcAdapterListener);
		adapter.setEpcLoader(mbkImageLoader);
		mEpcPageAdapter=adapter;
		// The old pager view is dropped when the layout is cleared below.
		mEpcPagerView=mEpcPageAdapter.CreateEpcView();

		RelativeLayout epcView=mRootView.findViewById(R.id.epc_layout);
		epcView.removeAllViews();		

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// Only turn adapters get a fixed size: two pages side by side, fitted to the book's
		// width-to-height ratio.
		if(adapter instanceof TurnViewPageAdapter){
			int[] wh=null;
			if(mOnSettingViewSize!=null)wh=mOnSettingViewSize.getLayoutSizeWH();
			if(wh!=null){
				mVwidth=wh[0];
				mVheight=wh[1];
			}
			int pageHeight=mVheight;								
			int pageWidth=mVwidth / 2;
			// For a 2000x1200 area and WH_scale 0.7, each page starts 1000 wide. Because 1000/1200
			// is above 0.7, the width shrinks to 840 and the pager becomes 1680x1200. A ratio
			// below the book's cuts the height instead.
			if((float) ((pageWidth*1.0) /(pageHeight*1.0))<epcm.WH_scale){
				pageHeight=(int) (pageWidth/epcm.WH_scale);
			}				
			else  pageWidth=(int) (pageHeight*epcm.WH_scale);

			params.width=pageWidth*2;
			params.height=pageHeight;
		  
			// The listener may edit params, and the turn pager is then sized from whatever they
			// hold.
			if(mOnSettingViewSize!=null){
				mOnSettingViewSize.onViewSize((View) mEpcPagerView, params);
			}
			((TurnViewPage)(mEpcPagerView)).setSize(params.width, params.height);
		}
		((View) mEpcPagerView).setLayoutParams(params);
		epcView.addView((View) mEpcPagerView);
			
		mEpcPagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// The seek bar holds page numbers, so turn spreads are doubled to match.
				if(mSeekBar != null){
					if(mEpcPageAdapter instanceof TurnAdapter){
						mSeekBar.setProgress(position * 2);
					}else
						mSeekBar.setProgress(position);
				} 
				if (mOnPageChangeListener !=null)
					mOnPageChangeListener.onPageSelected(position);
				if(epcm!=null){
					// The read record is written off the UI thread, on the fragment's one-thread executor.
					mExecutor.execute(new Runnable(){

						@Override
						public void run() {
							int p=position;
							// Saved pages are one-based: spread 3 of a TurnAdapter becomes page 6,
							// then 7.
							if(mEpcPageAdapter instanceof TurnAdapter){
								p=(position)*2;
							}							
							p++;
							bk_readRecord rr=new bk_readRecord().get(mActivity, epcm.getBid());
							rr.Setpindex(p);
							rr.Setbid(epcm.getBid());
							// The total passed here already includes the extra page that
							// ExecEpcTask adds.
							rr.Save(mActivity, epcm.getTotalpages());
						}						
					});
				}				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Taps are only forwarded; the fragment does nothing else with them.
		mEpcPagerView.setOnDoubleClickListener(new OnDoubleClickListener() {
			
			@Override
			public void OnSingleClick(View _view) {
				if(mOnDoubleClickListener!=null)
					mOnDoubleClickListener.OnSingleClick(_view);
			}
			
			@Override
			public void OnDoubleClick(View _view) {
				if(mOnDoubleClickListener!=null)
					mOnDoubleClickListener.OnDoubleClick(_view);
			}
		});
		mEpcPagerView.setOnTouchScaleListener(new OnTouchScaleListener() {

			@Override
			public void onTouchScale(int switchNum , View view) {
				// A switchNum of 0 on the grid moves to turn mode, and 1 on the turn pager moves
				// back to the grid; other combinations are ignored.
				if(view instanceof GridViewPager && switchNum == 0)
					setEpcViewType(EPC_VIEW_TURN);
				if(view instanceof TurnViewPage && switchNum == 1)
					setEpcViewType(EPC_VIEW_GRIDVIEW);
			}
		});
		// A listener's non-negative currentIndex overrides the page read from the old pager.
		if(mOnChangeEpcViewListener!=null){
			int tmpIndex=mOnChangeEpcViewListener.currentIndex();
			if(tmpIndex>=0)index=tmpIndex;
		}
		// Loading data is what makes the new pager show content, starting at the chosen page.
		mEpcPageAdapter.LoadData(index);
		if(mOnChangeEpcViewListener!=null){
			mOnChangeEpcViewListener.afterEpcView(mEpcPagerView);
		}
	}

	SeekBarEx mSeekBar;
	/**
	 * The label shows one-based pages, so progress 0 reads 1/total.
	 */
	public void init_SeekBar(epcModel model,SeekBarEx seekbar,final TextView seek_cTxt){
		// Without a model, the bar's max and the label are left as they are, but the listener is
		// still attached.
		if(model!=null){
			seek_cTxt.setText("1/"+model.getTotalpages());
			seekbar.setMax(model.getTotalpages());
		}
		mSeekBar = seekbar;
		mSeekBar.setOnSeekBarChangeListener(new SeekBarEx.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBarEx seekBarEx) {
				// Releasing the thumb jumps only when the page differs; in turn mode
				// setCurrentItem halves it, so the pager lands on the enclosing spread.
				int p = getCurrentItem();
				int pp = seekBarEx.getProgress();
				if(p!=pp){
					setCurrentItem(pp);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBarEx seekBarEx) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBarEx seekBarEx, int progress, boolean fromUser) {
				seek_cTxt.setText((progress+1)+"/"+seekBarEx.getMax());
			}
		});
	}
	
	ViewPager.OnPageChangeListener mOnPageChangeListener;
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
		mOnPageChangeListener = listener;
	}
	
	/**
	 * 设置缩放比例
	 * @param scale
	 */
	public void setScale(float scale){
		// Ignored until an adapter exists.
		if(mEpcPageAdapter!=null)
			mEpcPageAdapter.setScale(scale);
	}
	
	/**
	 * Handed to each adapter as addReadEpcView builds it, so it reaches a pager only if it is set
	 * before that call.
	 */
	OnEpcAdapterListener mOnEpcAdapterListener;
	public void setOnEpcAdapterListener(OnEpcAdapterListener listener) {
		this.mOnEpcAdapterListener=listener;
	}
	
	public interface OnEpcAdapterListener{
		public int getCount(EpcPageAdapter adapter);
		public View CreateView(EpcPageAdapter adapter);
		public View getView(EpcPageAdapter adapter,int position,View convertView,ViewGroup container);
	}

	/**
	 * Counts large and extra-large screen layouts as tablets.
	 */
	public static boolean isTablet(Context context) {
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	} 
	
	/**
	 * Page 1's image is shown with rounded corners; cancel leaves the reader and back returns to
	 * the first page.
	 */
	@Override
	public View getReadEndPage(View view,EpcPageAdapter adapter) {
		View endPage = getActivity().getLayoutInflater().inflate(R.layout.epc_item_bookreadend, null);
		final Activity activity = getActivity();

		ImageView book_cover = (ImageView) endPage.findViewById(R.id.book_cover);

		Bitmap cover = epcUtils.getPageImage(epcm, 1);
		RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.create(activity.getResources(), cover);
		rb.setCornerRadius(45f);
		book_cover.setImageDrawable(rb);
		
		endPage.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		endPage.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(0);
			}
		});
		return endPage;
	}
	/**
	 * The buy button returns EBModule.BUY under EBModule.RESPOND, with REQUEST_CODE as the result
	 * code, then leaves; back leaves without setting a result here.
	 */
	@Override
	public View getReadBuyPage(View view,EpcPageAdapter adapter) {
		View buyPage = getActivity().getLayoutInflater().inflate(R.layout.epc_item_bookreadbuy, null);
		final Activity activity = getActivity();

		ImageView book_cover = (ImageView) buyPage.findViewById(R.id.book_cover);

		Bitmap cover = epcUtils.getPageImage(epcm, 1);
		RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.create(activity.getResources(), cover);
		rb.setCornerRadius(45f);
		book_cover.setImageDrawable(rb);

		buyPage.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		buyPage.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(EBModule.RESPOND, EBModule.BUY);
				activity.setResult(EBModule.REQUEST_CODE, intent);
				activity.onBackPressed();
			}
		});
		return buyPage;
	}
	/**
	 * The image starts hidden on each new holder, while a reused grid holder is returned as it
	 * was.
	 */
	@Override
	public HolderView getReadImagePage(View view, EpcPageAdapter adapter, int position) {
		HolderView holder = new HolderView();
		if(!(adapter instanceof GridViewAdapter)){
			view = getActivity().getLayoutInflater()
					.inflate(R.layout.epc_item_viewpage, null);// item布局

		}
		else{
			// The grid view reuses a recycled view together with its holder; the other adapters
			// always inflate a fresh item.
			if (view == null || view.getTag() == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.epc_item_gridview, null);// item布局
				view.setTag(holder);
			} else {
				return (HolderView) view.getTag();
			}
		}
		
		holder.root = view;
		holder.img =(ImageEpcView) holder.root.findViewById(R.id.img_item);
		holder.txt = (TextView)holder.root.findViewById(R.id.txt_item);
		holder.img.setVisibility(View.GONE);
		return holder;
	}


	
	OnDoubleClickListener mOnDoubleClickListener;
	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		this.mOnDoubleClickListener=listener;
	}
	/**
	 * Set to 1 by whichever of the poller and the broadcast receiver first sees progress above 3,
	 * so only one early load starts from them.
	 */
	int isGetEPC =0;
	/**
	 * 获取标注...
	 * @param pnum
	 * @return
	 */
	public long HasMark(int pnum){
		// If the list is missing, the call only loads it and returns 0; later calls search it.
		if(mListBJ==null){
			mListBJ= bk_bookbj.GetList(getActivity(), epcm.getBid());
			return 0;
		}
		// Returns the row id of the first type-1 mark on the page whose flg is not 3, or 0 when
		// there is none.
		for(bk_bookbj bj:mListBJ){
			if(bj.Getpnum()==pnum && bj.Getflg()!=3&&bj.Gettype()==1)
				return bj.Get_id();
		}
		return 0;
	}
	/**
	 * 如果存在...则删除(改变状态)，反之添加
	 * @param pnum
	 * @param content
	 * @param type
	 * @return 1添加或修改 ，2删除
	 */
	public int AddDelMark(int pnum,String content,int type){
		if(mListBJ==null)mListBJ= new ArrayList<bk_bookbj>();
		// A match on page and type toggles it. An entry with flg 3 is restored (flg 1 when its sid
		// is 0, else 0) and gives 1. Any other match is deleted from the database, then dropped
		// from the list if its sid is 0 or kept with flg 3, and gives 2.
		for(bk_bookbj bj:mListBJ){
			if(bj.Getpnum()==pnum&&bj.Gettype()==type){
				if(bj.Getflg()==3){
					if(bj.Getsid()==0)
						bj.Setflg(1);
					else
						bj.Setflg(0);
					bj.UpdateMark(getActivity(), bj.Get_id(),bj.Getflg());
					return 1;
				}
				else{
					bk_bookbj.Delete(getActivity(), bj.Get_id());
					if(bj.Getsid()==0)
						mListBJ.remove(bj);
					else
						bj.Setflg(3);
					return 2;
				}	
			}
		}
		// With no match, a new mark is saved and kept in the list, giving 1; the bid string must
		// parse as an integer, or Integer.valueOf throws.
		bk_bookbj bj= new bk_bookbj();
		bj.Setbid(Integer.valueOf(epcm.getBid()));
		bj.Setpnum(pnum);
		bj.Setcontent(content);
		bj.Settype(type);
		bj.Save(getActivity());
		mListBJ.add(bj);
		return 1;
	}
	
	
	wxBook book; 
	/**
	 * The poller stops rescheduling itself once this is false.
	 */
	boolean isDownloading=false;
	/**
	 * Any message, whatever its what, starts a fresh ExecEpcTask on the UI thread with the book's
	 * path.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new ExecEpcTask(getActivity()).execute(book.Getepath());
				}
			});

		}
	};
	
	/**
	 * Polls once a second while isDownloading. The map entry is a percent string, so 50 with a bar
	 * max of 200 sets secondary progress to 100.
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			if(isDownloading){
				String progress="";
				// While the bid is still in the map the download is running; its absence is taken
				// to mean it has finished.
				if(BookServer.downlaodMaps.containsKey(bid)){
					progress = BookServer.downlaodMaps.get(bid);
					int lprogress=Integer.parseInt(progress);
					if(mSeekBar!=null)
						mSeekBar.setSecondaryProgress(lprogress*mSeekBar.getMax()/100);

					handler.postDelayed(this, 1000);
					if(lprogress>3&&isGetEPC==0){						
						isGetEPC=1;
						new ExecEpcTask(getActivity()).execute(book.Getepath());
					}
					
				}
				else{
					//显示二级进度100
					if(mSeekBar!=null)
						mSeekBar.setSecondaryProgress(mSeekBar.getMax());
					isDownloading=false;
					// Pages that arrived after the first load are only seen by loading once more.
					handler.sendEmptyMessage(1);
				}				
			}				
		}        	
    };

	DownloadProgressReceiver downloadProgressReceiver;
	@Override
	public void onStart() {
		super.onStart();
		//注册接收下载进度广播
		downloadProgressReceiver = new DownloadProgressReceiver();
		IntentFilter intentFilter = new IntentFilter(BookServer.BookDownloadReceive);
		// Registered in onStart and removed in onStop, so progress broadcasts arrive only between
		// the two.
		getActivity().registerReceiver(downloadProgressReceiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		//移除接收下载进度广播
		if(downloadProgressReceiver != null){
			getActivity().unregisterReceiver(downloadProgressReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The download poller stops; the pool ends once its queued saves have run.
		handler.removeCallbacksAndMessages(null);
		mExecutor.shutdown();
	}

	private class DownloadProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", 0);
			final String bid = intent.getStringExtra("bid");

			// The model is read from the download file on every broadcast, before the bid is
			// compared.
			final epcModel epcModel = epcUtils._getEpcModelByPath(epcRead.GetDownloadEpcFile(context, bid));
			if(EpcFragment.this.bid.equals(bid)){
				if(mSeekBar!=null)
					mSeekBar.setSecondaryProgress((int)((progress*1.0/100)*mSeekBar.getMax()));
				// The early load also needs a readable model; it sets the title, queues a load
				// through the handler and tells the user that reading can start.
				if(progress>3&&isGetEPC==0&&epcModel!=null){
					isGetEPC=1;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(epcModel!=null){
								((TextView)getActivity().findViewById(R.id.bv_booktitle)).setText(epcModel.getTitle());
							}
							handler.sendEmptyMessage(1);
							Toast toast= Toast.makeText(getActivity(), "开始阅读",Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			}
		}
	}

	/**
	 * Loads the book model off the UI thread and, on success, chooses and builds the view; each
	 * run replaces the shared epcm field.
	 */
	private class ExecEpcTask extends AsyncTask<String, Void, epcModel> {
		Context _context;
		View mViewCover;
		TextView txtLoading;

		public ExecEpcTask(Context context) {
			this._context = context;
		}

		@Override
		protected void onPreExecute() {
			// The animation shows on each run and hides only after a view is built, so a null
			// model leaves it showing.
			if(lottieAnimationView!=null)lottieAnimationView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(final epcModel model) {

			if (model == null) {
				return ;
			}
			try {
				if(mOnLoadEpcFinishListener!=null){
					// The listener gets the epcm field, which doInBackground has just set to this
					// same model.
					mOnLoadEpcFinishListener.LoadEpc(epcm);
				}	
				// Portrait always gets the horizontal pager; landscape gets two-page turning on
				// tablets and the grid elsewhere.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					setEpcViewType(EPC_VIEW_VIEWPAGE_H);
				}
				else if(isTablet(getActivity()))
					setEpcViewType(EPC_VIEW_TURN);
				else  setEpcViewType(EPC_VIEW_GRIDVIEW);
				if(lottieAnimationView!=null)lottieAnimationView.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected epcModel doInBackground(String... params) {
			// The file is updated for this bid before the model is read again from it.
			epcUtils.update(params[0],bid, "");
			epcm = epcUtils.getEpcModelByPath(params[0]);
			if(epcm!=null){
				// One page is added to the count, and WH_scale is recomputed for the turn layout's
				// size fit.
				epcm.setTotalpages(epcm.getTotalpages()+1);
				epcm.WH_scale=epcUtils.getWHScale(epcm);
			}
			return epcm;
		}

	}
	
	public void setOnLoadEpcFinishListener(OnLoadEpcFinishListener listener) {
		this.mOnLoadEpcFinishListener=listener;
	}
	
	public void setOnSettingViewSize(OnSettingViewSize listener) {
		this.mOnSettingViewSize=listener;
	}
	OnSettingViewSize mOnSettingViewSize;
	OnLoadEpcFinishListener mOnLoadEpcFinishListener;
	
	/**
	 * getLayoutSizeWH returns width then height, or null to use the display size; onViewSize may
	 * edit the params before the turn pager takes them.
	 */
	public interface OnSettingViewSize{
		public void onViewSize(View epcView, RelativeLayout.LayoutParams params);
		public int[] getLayoutSizeWH();
	}
	
	public interface OnLoadEpcFinishListener{
		public void LoadEpc(epcModel epcm);
	}

	/**
	 * beforeEpcView and afterEpcView bracket each pager swap; currentIndex returns a page to open,
	 * or a negative value to keep the current one.
	 */
	public interface OnChangeEpcViewListener{
		public void beforeEpcView(EpcPagerView epcPagerView,int showType);
		public void afterEpcView(EpcPagerView epcPagerView);
		public int currentIndex();
	}
	
	public void setOnChangeEpcViewListener(OnChangeEpcViewListener listener){
		mOnChangeEpcViewListener=listener;
	}
	
	public void setEyeType(boolean eyeType) {
		// Nothing changes, not even the background, until an adapter exists; true gives black and
		// false gives white.
		if(mEpcPageAdapter!=null){
			mEpcPageAdapter.setEyeType(eyeType);
			if(eyeType){

				mRootView.setBackgroundColor(0xFF000000);
			}else{
				mRootView.setBackgroundColor(0xFFFFFFFF);
			}
		}
	}
	
	/**
	 * 释放图片资源
	 */
	public void clearCache(){
		// With the pager dropped, getCurrentItem falls back to the stored index and setCurrentItem
		// does nothing until a new view is built.
		mEpcPagerView=null;
		mbkImageLoader.clearCache();
		System.gc();
	}
}
