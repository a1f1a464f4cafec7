package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lanvelor.api.DataApi;
import com.lanvelor.epc.epcRead;
import com.lanvelor.libepc.BookServer;
import com.lanvelor.libepc.view.BookReadEpcActivity;
import com.lanvelor.model.CatalogCanAndNodes;
import com.lanvelor.model.CatalogTreeNode;
import com.lanvelor.util.OkHttpManager;

import java.util.List;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The plug-in's uni-app module. JS calls openBook to read a book; the reader's answer (RESPOND is
 * BACK or BUY) goes back to the JS callback. It is the app's BookServer.OnInitCallbackListeren:
 * the key, cookie and catalog come with the call, pages and full text from the book server.
 */
public class EBModule extends UniModule implements BookServer.OnInitCallbackListeren {
	public static final String RESPOND = "respond";
	public static final String BACK = "back";
	public static final String BUY = "buy";
	public static final int REQUEST_CODE = 1001;

	/** A page image and the full text of a book, in its folder beside the .epc */
	public static String book_ImageUrl = "https://data.example/book/epc/%s/%s.png";
	public static String book_FullTextUrl = "https://data.example/book/epc/%s/%s.json";

	private String mKey;
	private String mCookie;
	private CatalogCanAndNodes mCatalog;
	private UniJSCallback mCallback;

	/**
	 * Opens the reader. options: bid, key, cookie and catalog, a CatalogCanAndNodes whose canPages
	 * are the readable pages.
	 */
	@UniJSMethod(uiThread = true)
	public void openBook(JSONObject options, UniJSCallback callback) {
		mKey = options.getString("key");
		mCookie = options.getString("cookie");
		mCatalog = options.getObject("catalog", CatalogCanAndNodes.class);
		mCallback = callback;
		BookServer.setOnInitCallbackListeren(this);
		Activity activity = (Activity) mUniSDKInstance.getContext();
		Intent intent = new Intent(activity, BookReadEpcActivity.class);
		intent.putExtra("bid", options.getString("bid"));
		intent.putExtra("pindex", (int) mCatalog.getCanPages());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && mCallback != null) {
			JSONObject result = new JSONObject();
			result.put(RESPOND, data == null ? BACK : data.getStringExtra(RESPOND));
			mCallback.invoke(result);
		}
	}

	@Override
	public boolean isCanelAllDownload() {
		return false;
	}

	@Override
	public String GetDownloadEpcFile(String bid) {
		return epcRead.GetDownloadEpcFile(mUniSDKInstance.getContext(), bid);
	}

	@Override
	public byte[] getBookImage(String bid, int index) {
		return OkHttpManager.getInstance().Get(String.format(book_ImageUrl, epcRead.GetBookDirByBid_2(Long.parseLong(bid)), index));
	}

	@Override
	public List<CatalogTreeNode> getCatalogTree() {
		return mCatalog.getCatalogs();
	}

	@Override
	public String getKey() {
		return mKey;
	}

	@Override
	public org.json.JSONObject getEPCFullText(String bid) {
		byte[] data = OkHttpManager.getInstance().Get(String.format(book_FullTextUrl, epcRead.GetBookDirByBid_2(Long.parseLong(bid)), bid));
		try {
			return data == null ? null : new org.json.JSONObject(new String(data, "utf-8"));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getBookInfo(String bid, int epctype) {
		return DataApi.api_getDownloadBook(bid);
	}

	@Override
	public String getCookie() {
		return mCookie;
	}
}
