/*
 * Static helpers for epc book files. They build storage paths under the SD card, pick a writable
 * download directory with a fallback, judge files by size against bookSeek, and read the format
 * version from an encoded JSON header at the start of a file. Model and page-image reads are
 * passed on to epcUtils. The helpers that return directories or file paths under the SD card
 * create missing directories as they go.
 */
package com.lanvelor.epc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanvelor.cache.CommonCache;
import com.lanvelor.libepc.epcUtils;
import com.lanvelor.model.wxBook;
import com.lanvelor.util.FileUtil;
import com.lanvelor.util.sdCard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class epcRead {

	private static final String PATH_NAME = "com/lanvelor";

	/**
	 * book_main_size is 2048, so bookIndex is 1024, the number of header bytes getVersionByPath
	 * reads.
	 */
	static int book_main_size = 2048;

	/**
	 * Size threshold of 307200 bytes: isReadBook requires a larger file, getEpcModelByPath deletes
	 * any file that is not larger, and getVersionByPath returns "" at exactly this length.
	 */
	public static int bookSeek = 300 * 1024;

	static int bookIndex = book_main_size / 2;

	static int book_pindexSize = 50;

	/**
	 * Splits the id into millions and thousands: 12345678 gives main 12 and sub 345, so the result
	 * is "/12/345/12345678/".
	 */
	static String GetBookDirByBid(long baseBid) {
		long main_id = baseBid / 1000 / 1000;
		long sub_id = baseBid / 1000 % 1000;
		return String.format("/%s/%s/%s/", main_id, sub_id, baseBid);
	}

	public static String GetBookDirByBid_2(long baseBid) {
		long main_id = baseBid / 1000 / 1000;
		long sub_id = baseBid / 1000 % 1000;
		return String.format("%s/%s/%s", main_id, sub_id, baseBid);
	}

	/**
	 * 加密文件索引
	 * 
	 * @param json
	 *            键值
	 */
	public static byte[] EncIndex(JSONObject json) {
		// Subtracts 0x2d from each byte of the JSON text, wrapping within byte range;
		// getVersionByPath adds it back when reading.
		byte[] datas = json.toString().getBytes();

		for (int i = 0; i < datas.length; i++) {
			datas[i] = (byte) (datas[i] - 0x2d);
		}
		return datas;
	}

	/**
	 * True only when the book's path resolves, the file exists and it is longer than bookSeek. A
	 * null path, a missing or small file, or any exception gives false.
	 */
	public static boolean isReadBook(Context mContext, String bid) {

		boolean isRead = false;
		try {

			String filename = wxBook.getPath(mContext, bid);
			if (filename == null) {
				return isRead;
			}

			File file = new File(filename);
			if (!file.exists()) {
				return isRead;
			}
			if (file.length() > bookSeek) {
				return true;
			}
		} catch (Exception ex) {
			Log.d("EX", "isReadBook-bid-" + bid + "-" + ex.getMessage());
		}

		return isRead;
	}

	/**
	 * A file of bookSeek bytes or less is deleted before null is returned, so this call has a side
	 * effect on small files.
	 */
	public static epcModel getEpcModelByPath(String filePath) {

		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		if (file.length() <= bookSeek) {
			file.delete();
			return null;
		}
		return epcUtils.getEpcModelByPath(filePath);
	}

	public static epcModel getEpcModelByBid(Context mctx, String bid) {
		return epcUtils.getEpcModelByBid(mctx, bid);
	}

	/**
	 * Returns <sdcard>/com/lanvelor/epc/<bid>/<bid>.epc and creates the directory. Returns null on
	 * an exception.
	 */
	public static String GetBookFile(String bid) {
		try {
			String dir_path_ = GetBookPath(bid);
			File file = new File(dir_path_);
			if (!file.exists()) {
				file.mkdirs();
			}

			return dir_path_ + "/" + bid + ".epc";
		} catch (Exception ex) {
			Log.d("EX", "GetBookFile:" + ex.getMessage());
		}
		return null;
	}

	/**
	 * Falls back to GetBookFile when the base path cannot be written, when the probe file cannot
	 * be created, or on any other exception.
	 */
	public static String GetDownloadEpcFile(Context mctx, String bid) {
		try {
			String sdcard = sdCard.getpath_reflect(mctx);
			if (!new File(sdcard).canWrite()) {
				return GetBookFile(bid);
			}

			// A base that already contains com/lanvelor gets only "/epc" appended.
			if (!sdcard.contains("com/lanvelor")) {
				File file = new File(sdcard + "/com/lanvelor");
				if (!file.exists())
					file.mkdirs();
			}
			String epcDir = "";
			if (sdcard.contains("com/lanvelor"))
				epcDir = sdcard + "/epc";
			else
				epcDir = sdcard + "/com/lanvelor/epc";
			File file = new File(epcDir);
			if (!file.exists())
				file.mkdirs();

			// probe that the directory is actually writable
			try {
				File ok = new File(epcDir + "/a.txt");
				ok.createNewFile();
				ok.delete();
			} catch (Exception ex) {
				return GetBookFile(bid);
			}
			return epcDir + "/" + bid + ".epc";
		} catch (Exception ex) {
			FileUtil.Log("GetDownloadEpcFile:" + ex.getMessage());
		}
		return GetBookFile(bid);
	}

	public static String GetBookPath(String bid) {
		String path = sdCard.getSdCardPath() + "/" + PATH_NAME + "/epc/";
		String dir_path_ = "";

		path += bid;
		dir_path_ = path;
		File file = new File(dir_path_);
		if (!file.exists()) {
			file.mkdirs();
		}

		return dir_path_;
	}

	/**
	 * Returns the base directory itself, ending in "/com/lanvelor/" when that part was appended.
	 * It returns null when the base cannot be written or the probe file cannot be created.
	 */
	public static String getDownloadEpcPath(Context mctx) {
		String sdcard = sdCard.getpath_reflect(mctx);
		File file = null;
		if (!new File(sdcard).canWrite()) {
			return null;
		}
		if (!sdcard.contains("com/lanvelor")) {
			file = new File(sdcard + "/com/lanvelor");
			if (!file.exists())
				file.mkdir();
			sdcard += "/com/lanvelor/";
		}
		file = new File(sdcard);
		if (!file.exists())
			file.mkdir();
		try {
			File ok = new File(sdcard + "/a.txt");
			ok.createNewFile();
			ok.delete();
		} catch (Exception ex) {
			return null;
		}
		return sdcard;
	}

	public static boolean existsEpc(String path) {
		try {
			File file = new File(path);
			if (file.exists() && file.length() > 0) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Multiplies the page count by CommonCache.downloadPageSize and rounds half-up to two decimal
	 * places.
	 */
	public static float GetSize(int pcount) {
		BigDecimal b = new BigDecimal(pcount * CommonCache.downloadPageSize);

		return (float) b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static Bitmap getPageImage(epcModel model, int pageIndex) {
		return epcUtils.getPageImage(model, pageIndex);
	}

	/**
	 * Fills widthAndHeight[0] and [1] with the image's pixel width and height, decoding only the
	 * bounds and no pixels. Input under 10 bytes gives 0 and 1. An exception or out-of-memory
	 * error during decoding leaves the array as it was.
	 */
	static void getPageImageWH(byte[] bytes, final int[] widthAndHeight) {
		try {
			if (bytes.length < 10) {
				widthAndHeight[0] = 0;
				widthAndHeight[1] = 1;
				return;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			opt.inPurgeable = true;
			opt.inInputShareable = true; // 当系统内存不够时候图片自动被回收
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inTempStorage = new byte[16 * 1024];
			opt.inDither = false;

			// This null overrides the RGB_565 set above; with inJustDecodeBounds no bitmap is
			// built either way.
			opt.inPreferredConfig = null;

			opt.inSampleSize = 1;
			InputStream inputStream = new ByteArrayInputStream(bytes);

			BitmapFactory.decodeStream(inputStream, null, opt);
			widthAndHeight[0] = opt.outWidth;
			widthAndHeight[1] = opt.outHeight;
			inputStream.close();

		} catch (FileNotFoundException e) {
			Log.d("getPageImage", "err");
		} catch (IOException e) {
			Log.d("getPageImage", "err");
		} catch (OutOfMemoryError e) {
			Log.d("内存溢出", "epc1.1=2=" + e.getMessage());
		} catch (Exception e) {
			Log.d("getPageImage", "err :" + e.getMessage());
		}
	}

	public static void updateKeyByPath(String epcPath, int canpage, int maxpage,
			String catalogjson, String error) {
		String version = getVersionByPath(epcPath);
		switch (version) {
		case "1.1": {
			break;
		}
		case "1.2": {
			break;
		}
		}
	}

	/**
	 * Reads the first 1024 bytes, adds 0x2d to each to undo EncIndex, parses them as JSON and
	 * returns its "version", such as "1.1". Any failure, an empty file, or a file exactly bookSeek
	 * long gives "".
	 */
	public static String getVersionByPath(String path) {
		RandomAccessFile realFile = null;
		try {

			realFile = new RandomAccessFile(path, "rw");
			if (realFile.length() == 0 || realFile.length() == bookSeek) {
				realFile.close();
				return "";
			}
			byte[] indexBytes = new byte[bookIndex];
			realFile.read(indexBytes, 0, bookIndex);

			realFile.close();

			// the index header is stored with every byte shifted by 0x2d
			for (int i = 0, len = bookIndex; i < len; i++) {
				indexBytes[i] += 0x2d;
			}
			JSONObject json = new JSONObject(new String(indexBytes));

			return json.getString("version");

		} catch (FileNotFoundException e) {
		} catch (IOException e) {

		} catch (JSONException e) {
		} catch (Exception e) {
			System.out.print(e.getMessage());
		} finally {
			if (realFile != null) {
				try {
					realFile.close();
				} catch (IOException e) {

				}
			}
		}

		return "";
	}

	/**
	 * Counts how often each float key is seen: two calls with 1.5f leave {1.5=2}. A key of 0 is
	 * never counted.
	 */
	static void put(Map<Float, Integer> map, float key) {
		if (key == 0) {
			return;
		}

		if (map.containsKey(key)) {
			map.put(key, map.get(key) + 1);
		} else {
			map.put(key, 1);
		}
	}

}
