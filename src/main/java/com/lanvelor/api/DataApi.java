/*
 * Asks the book info endpoint about one book id and copies selected fields into a new JSON object
 * with its own key names, returned as a string. It returns null when the HTTP helper gives no
 * bytes, or when the reply is not valid JSON, after logging the parse error. Missing numeric
 * fields default to "0" and missing text fields to empty.
 */
package com.lanvelor.api;

import com.lanvelor.util.FileUtil;
import com.lanvelor.util.OkHttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DataApi {

	public static String book_InfoUrl = "https://apidata.reader.example/book/per/getbookinfo/bid_%s.html";

	public static String api_getDownloadBook(String bid){
		String url = String.format(book_InfoUrl, bid);
		byte[] data = OkHttpManager.getInstance().Get(url);
		if(data == null) return null;
		JSONObject result = new JSONObject();
		try {
			String jsonstr = new String(data);
			JSONObject json = new JSONObject(jsonstr);
			result.put("bid", bid);
			// dcount and canpage both take canreadpages, while scount and pages both take pages.
			result.put("dcount", json.optString("canreadpages", "0"));
			result.put("scount", json.optString("pages", "0"));
			result.put("pages", json.optString("pages", "0"));
			result.put("canpage", json.optString("canreadpages", "0"));
			result.put("name", json.optString("name", ""));
			result.put("timeunix", json.optString("vipdate", "0"));
			result.put("readpage", json.optString("read", "0"));
			result.put("state", 0);
			result.put("category", json.optString("category", ""));
			if(result.getString("timeunix").equals("null") || result.getString("timeunix") == "null"){
				result.put("timeunix", "0");
			}
		} catch (JSONException e) {
			FileUtil.Log("api_getDownloadBook:"+ e.getMessage());
			return null;
		}
		return result.toString();
	}
	
}
