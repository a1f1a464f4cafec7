package com.lanvelor.util;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttp client.
 */
public class OkHttpManager {
	private static OkHttpManager mInstance;
	private final OkHttpClient mClient = new OkHttpClient();

	public static synchronized OkHttpManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpManager();
		}
		return mInstance;
	}

	/**
	 * The body of a successful GET, or null on a failed request or a non-2xx answer.
	 */
	public byte[] Get(String url) {
		Request request = new Request.Builder().url(url).build();
		try (Response response = mClient.newCall(request).execute()) {
			if (!response.isSuccessful() || response.body() == null) {
				return null;
			}
			return response.body().bytes();
		} catch (Exception e) {
			FileUtil.Log("OkHttpManager.Get:" + e.getMessage());
			return null;
		}
	}
}
