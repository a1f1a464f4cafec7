/*
 * Loads a book model by calling the native libepc reader and parsing its JSON, then works out how
 * many pages may be read from the unlock time and any inserted pages. It also writes reading
 * progress back through libepc and estimates the page aspect ratio by sampling a few page images
 * through epcImage. Reads, update and the 1.0 page lookup all take their key from the BookServer
 * callback listener.
 */
package com.lanvelor.libepc;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanvelor.epc.epcModel;
import com.lanvelor.epc.libepc;
import com.lanvelor.model.wxBook;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class epcUtils {
	/**
	 * Splits the id into two directory levels of thousands, so 1234567 gives thousands 1234 and
	 * the path "1/234/1234567".
	 */
	public static String getBookBidSplite(long bid) {
		long thousands = bid / 1000;
		return String.format("%s/%s/%s", thousands / 1000, thousands % 1000, bid);
	}

	/**
	 * 获取epc model
	 */
	public static epcModel getEpcModelByBid(Context context,String bid) {
		String epcPath = wxBook.getPath(context, bid);
		if (epcPath == null)
			return null;
		// The bid and path are set on the model only after a successful parse; a null path or a
		// failed parse gives null.
		epcModel epc = getEpcModelByPath(epcPath);
		if (epc != null) {
			epc.setBid(bid);
			epc.epcPath = epcPath;
		}

		return epc;
	}
	
	/**
	 * 获取epc model
	 */
	public static epcModel getEpcModelByPath(String filePath){
		File file = new File(filePath);
		// A missing file, or one of at most 2048 bytes, is deleted and treated as having no model.
		if (!file.exists() || file.length() <= (2 * 1024)) {
			file.delete();
			return null;
		}
		
		return _getEpcModelByPath(filePath);
	}
	
	//取得书籍页图片
	public static Bitmap getPageImage(epcModel epc, int page){
		return epcImage.getPageImage(epc, page);
	}
	
	/**
	 * 更新书籍信息
	 */
	public static String update(String epcPath,String bid,String serverIP){
		String cookie = BookServer.getOnInitCallbackListeren().getCookie();
		String key = BookServer.getOnInitCallbackListeren().getKey();
		byte[] info = libepc.updateBook(epcPath,bid,cookie, key, serverIP);
		// A serverIP of two or more characters also needs readable "libkey" metadata afterwards;
		// if it is null or empty, null is returned whatever updateBook gave.
		if (serverIP!=null && serverIP.length()>1) {
			byte[] retByte = libepc.getEpcMetadata(epcPath, key, "libkey");
			if (retByte == null) return null;
			String ret = new String(retByte);
			if ("".equals(ret)) {
				return null;
			}
		}
		// When the serverIP check passes, the result is whatever updateBook returned, decoded with
		// the platform charset.
		if (info!=null) {
			return new String(info);
		}else {
			return null;
		}
	}
	
	/**
	 * 更新试读页数
	 */
	public static String updateCanRead(String epcPath,int canpage){
		// Keeps the stored read page and timeunix and replaces only the readable page count; a
		// return of 0 means success, and any other code is appended to the failure text.
		epcModel epc = getEpcModelByPath(epcPath);
		String timeunix = epc.getTimeunix();
		String key = epc.getKey();
		int ret = libepc.updateCanRead(epcPath, canpage, epc.getReadPage(),timeunix,key, null);
		if (ret==0) {
			return "更新成功";
		}
		return "更新失败" + ret;
	}
	
	/**
	 * 更新试读到第几页
	 */
	public static String updateLastRead(String epcPath,int readPage){
		// Mirror of updateCanRead: keeps the stored readable count and replaces the read page.
		epcModel epc = getEpcModelByPath(epcPath);
		String timeunix = epc.getTimeunix();
		String key = epc.getKey();
		int ret = libepc.updateCanRead(epcPath, epc.getCanpage(), readPage,timeunix,key, null);
		if (ret==0) {
			return "更新成功";
		}
		return "更新失败" + ret;
	}
	

	/**
	 * 取得EPC Model
	 */
	public static epcModel _getEpcModelByPath(final String epcPath) {
		epcModel epc = new epcModel();
		try {
			File file = new File(epcPath);
			if (!file.exists())
				return null;
			
			String key=BookServer.getOnInitCallbackListeren().getKey();
			byte[] ret = libepc.getEpcModel(epcPath, key);
			if (ret == null)
				return null;
			String json = new String(ret);
			// For version 1.0 text, the masked key entry is replaced before parsing.
			if (json.contains("\"version\":\"1.0\"")) {
				json = json.replace(",\"key\":\"*******\"", "\"");
			}
			// The native result is an object body without outer braces, so the braces are added
			// here.
			JSONObject jobject = new JSONObject("{"+ json + "}");
			
			JSONObject index = jobject.getJSONObject("index");
			String version = index.getString("version");
			
			epc.setJsonVersion(jobject.getJSONObject("index").toString());

			JSONObject main = jobject.getJSONObject("main");

			epc.setBid(main.optString("bid","0"));
			epc.setTitle(main.getString("title"));
			epc.setVerison(version);
			epc.setCategory(main.optString("category", ""));
			epc.setTimeunix(main.optString("timeunix", "0"));
			epc.setReadPage(main.optInt("readpage", 0));
			epc.setOutDate(false);
			// Version 1.0 uses its own field names and carries the ';'-separated page entries that
			// epcImage.getPageImageByte reads by offset and length.
			if (version.equals("1.0")) {
				epc.setKey(key);
				epc.setCatalogfrom(main.getInt("wfindex"));
				epc.setCatalogto(main.getInt("wqindex"));
				epc.setCanpage(main.getInt("dcount"));
				epc.setTotalpages(main.getInt("scount"));
				epc.setImageList(jobject.getString("pages").split(";"));
				epc.setDownloadIndex(jobject.getJSONObject("index").getInt("dindex"));
			} else {
				epc.setCanpage(main.getInt("canpage"));
				epc.setAuthor(main.getString("author"));
				epc.setCatalogfrom(main.getInt("catalogfrom"));
				epc.setCatalogto(main.getInt("catalogto"));
				epc.setIsbn(main.getString("isbn"));
				epc.setPublishing(main.getString("publishing"));
				epc.setKey(main.optString("key",""));
				epc.setTotalpages(main.getInt("totalpages"));
				epc.setFromIP(main.optString("fromip", null));
			}

			epc.epcPath = epcPath;
			
			//解锁时间和到期时间
			Long now = System.currentTimeMillis() / 1000;
			// timeunix is compared with the current time in seconds. Once it has passed, the book
			// is out of date and the readable count falls back to the read page, or to 20% of the
			// total. For example, 150 pages with read page 0 gives 30. A future value with the
			// same digit count as now unlocks every page.
			String str_unlock = epc.getTimeunix();
			if ("null".equals(str_unlock)) {
				str_unlock = "0";
				epc.setTimeunix("0");
			}
			if (str_unlock!=null&&str_unlock!=""&&!"".equals(str_unlock)&&!"0".equals(str_unlock)) {
				if (now > Long.parseLong(str_unlock)) {
					epc.setOutDate(true);
					if (epc.getReadPage()>0 && epc.getReadPage()<epc.getTotalpages() ) {
						epc.setCanpage(epc.getReadPage());
					}else {
						epc.setCanpage((int)(epc.getTotalpages()*0.2));
					}
				}else {
					if (str_unlock.length()==now.toString().length()) {
						epc.setCanpage(epc.getTotalpages());
					}
				}
			}
			
			// Truncating fallback: 7 total pages gives 1 readable page.
			if (epc.getCanpage()<=0) {
				epc.setCanpage((int)(epc.getTotalpages()*0.2));
			}

			/********** 处理书籍已插入的页面  ************/
			String strInsert = index.optString("insert","");
			if (!"".equals(strInsert)) {
				strInsert = strInsert.trim();
				if (strInsert.indexOf("|")==0) {
					strInsert = strInsert.substring(1);
				}
				String[] insetPages = strInsert.split("\\|");
				int newTotal = epc.getTotalpages() + insetPages.length;
				
				if (epc.getTotalpages()==epc.getCanpage()) {
					epc.setCanpage(newTotal);
				}else {
					String lastpage = insetPages[insetPages.length-1];
					if (Integer.parseInt(lastpage)<=epc.getCanpage()) {
						epc.setCanpage(epc.getCanpage()+1);
					}
					for(String s: insetPages) {
						if (!"".equals(s) && !"".equals(lastpage) && Integer.parseInt(s)<=epc.getCanpage()) {
							epc.setCanpage(epc.getCanpage()+1);
						}
					}
				}
				epc.setTotalpages(newTotal);
			}
			/********** 处理完毕 end ************/
			
			try {
				if (epcPath.contains("/.lanvelor/")) {
					epcPath.substring(0, epcPath.indexOf("/.lanvelor/"));
					"".equals(key);
				}
				// Whatever key the main section held, the model ends with the BookServer key.
				epc.setKey(key);
				epc.isKeyTrue = true; 
			}catch(Exception e){
				epc.setCanpage((int)(epc.getTotalpages()*0.2));
			}
			

		} catch (JSONException e) {
			// Malformed JSON, or a required field that is missing, yields no model.
			return null;
		}

		return epc;
	}

	/**
	 * 返回当前epc文件宽高的系数(宽除以高)
	 */
	public static float getWHScale(epcModel epc){
		// Reads only the image bounds of pages 2, 4, 6 and 7 and returns the width/height ratio
		// that occurs most often. For example, 0.7, 0.7, 0.75 and a failed page give 0.7. If every
		// page fails, the result is 0.
		int[] size1 = new int[2];
		Map<Float,Integer> counts = new HashMap<Float,Integer>();
		epcImage.getPageImageByWH(epc, 2, size1);
		int[] size2 = new int[2];
		epcImage.getPageImageByWH(epc, 4, size2);
		int[] size3 = new int[2];
		epcImage.getPageImageByWH(epc, 6, size3);
		int[] size4 = new int[2];
		epcImage.getPageImageByWH(epc, 7, size4);
		float ratio1 = size1[0]*1.0f/size1[1]*1.0f;
		float ratio2 = size2[0]*1.0f/size2[1]*1.0f;
		float ratio3 = size3[0]*1.0f/size3[1]*1.0f;
		float ratio4 = size4[0]*1.0f/size4[1]*1.0f;
		put(counts,ratio1);
		put(counts,ratio2);
		put(counts,ratio3);
		put(counts,ratio4);

		//取出次数出现最多的比例
		int times = 0;
		float rate = 0;
		// Strict '>' keeps the first ratio met on a tie, and HashMap iteration order decides which
		// one that is.
		for (Map.Entry<Float, Integer> item : counts.entrySet()) {
			float ratio = item.getKey();
			int count = item.getValue();
			if (count>times) {
				times = count;
				rate = ratio;
			}
		}
		
		return rate;
	}
	
	/**
	 * Ratios are matched as exact float keys, and a 0 ratio from a page that failed to decode is
	 * not counted.
	 */
	static void put(Map<Float,Integer> counts,float ratio){
		if (ratio==0) {
			return;
		}
		if (counts.containsKey(ratio)) {
			counts.put(ratio, counts.get(ratio)+1);
		}else {
			counts.put(ratio, 1);
		}
	}
	

	
}
