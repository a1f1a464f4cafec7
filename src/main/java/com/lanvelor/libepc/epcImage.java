package com.lanvelor.libepc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanvelor.epc.epcModel;
import com.lanvelor.epc.libepc;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that read a page's image bytes from an epc file and decode, crop or measure them.
 */
public class epcImage {
	
	/**
	 * 取得书籍页图片
	 */
	public static Bitmap getPageImage(epcModel epc, int page) {
		// A sample size of 1 decodes at full resolution.
		return getPageImage(epc, page, 1);
	}
	
	/**
	 * 功能: 取得第N页 原始图片二进制数据 
	 */
	public static byte[] getPageImageByte(epcModel epc, int page) 
	{
		byte[] imageByte = null;
		if (epc.getVerison().equals("1.0")) 
		{
			int entryIndex = libepc.getEpcPageIndex(epc.epcPath,page);
			if (entryIndex==-1) {
				// An unknown page gives a one-byte array. It is under 10 bytes, so decoding yields
				// null and measuring reports 0x1.
				return new byte[1];
			}
			if (epc.getImageList().length < entryIndex) {
				return null;
			}
			// Entries are bracketed comma lists whose second and third fields are the byte offset
			// and length. The entry is looked up at entryIndex-1.
			String content = epc.getImageList()[entryIndex-1].replace("[", "").replace("]", "");
			String[] fields = content.split(",");
			// A model read before its first page was stored has one empty entry.
			if (fields.length < 3) return null;
			long offset = Long.parseLong(fields[1]);
			long length = Long.parseLong(fields[2]);
			imageByte = libepc.getPage(BookServer.getOnInitCallbackListeren().getKey(), Integer.parseInt(epc.getBid()),
					epc.epcPath, entryIndex, offset, length,BookServer.getOnInitCallbackListeren().getKey());
		} else {
			// When getHttp is set nothing is read locally and null is returned.
			if (! epc.getHttp) {
				imageByte = libepc.getPage(epc.getKey(), Integer.parseInt(epc.getBid()), epc.epcPath,  page);
			}
		}
		return imageByte;
	}
	

	/**
	 * 功能: 取得第N页 原始图片二进制数据 转成 Bitmap 对象.
	 */
	static Bitmap getPageImage(byte[] imageByte, int sampleSize) 
	{
		try {
			if (imageByte==null || imageByte.length==0) {
				return null;
			}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inTempStorage = new byte[1024 * 16];
				opts.inDither = false;
				// This later assignment replaces RGB_565, so the decoder picks the pixel config.
				opts.inPreferredConfig = null;
				opts.inSampleSize = sampleSize;
				// Data under 10 bytes, such as the one-byte marker for an unknown page, gives null
				// without decoding.
				if (imageByte.length<10) {
					opts.inSampleSize = sampleSize==1?3:sampleSize;
					return null;
				}
				InputStream in = new ByteArrayInputStream(imageByte);
				Bitmap image = BitmapFactory.decodeStream(in, null, opts);
				in.close();
				return image;
		} catch (FileNotFoundException e) {
			Log.d("getPageImage", "err");
		} catch (IOException e) {
			Log.d("getPageImage", "err");
		} catch (OutOfMemoryError error) {
			Log.e("内存溢出","epc1.1=2=" + error.getMessage());
		}catch (Exception e) {
			Log.d("getPageImage", "err");
		}
		return null;

	}
	

	/**
	 * 功能: 取得第N页 原始图片二进制数据 转成 Bitmap 对象,并剪切.
	 */
	public static Bitmap getPageImage(epcModel epc, int page, int sampleSize){
		Bitmap bmp = getPageImage(getPageImageByte(epc, page),sampleSize);

			// w1 and h1 are fractions of the bitmap size. 1x1 means the whole page, and zero or
			// negative means no crop. A page that did not decode stays null.
			if (bmp==null||epc.w1==1&&epc.h1==1) {
				return bmp;
			}
			if (epc.w1<=0||epc.h1<=0) {
				return bmp;
			}
			int bwidth = bmp.getWidth();
			int bheight = bmp.getHeight();
			// A negative cstype, or one equal to the page's parity, crops from the top-left. Other
			// pages mirror the box from the bottom-right. For example, width 1000, x1 0.1 and w1
			// 0.8 give a left edge of 1000-100-800=100.
			if (epc.cstype<0||epc.cstype==page%2) {
				return Bitmap.createBitmap(bmp, (int) (bwidth * epc.x1),
					(int) (bheight * epc.y1), (int) (bwidth * epc.w1),
					(int) (bheight * epc.h1));
			}else {
				return Bitmap.createBitmap(bmp, (int) (bwidth-bwidth*epc.x1-epc.w1*bwidth),
					(int) (bheight-bheight*epc.y1-epc.h1*bheight), (int) (bwidth * epc.w1),
					(int) (bheight * epc.h1));
			}

	}
	
	
	/**
	 * 功能: 取得第N页 原始图片二进制数据 只返回宽高
	 */
	public static void getPageImageWH(byte[] imageByte, int[] wh) {
		try {
				// Missing or short data reports width 0 and height 1, so the ratio is 0, which
				// epcUtils.put skips.
				if (imageByte==null||imageByte.length<10) {
					wh[0] = 0;
					wh[1] = 1;
					return;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true; // 只计算大小
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inTempStorage = new byte[1024 * 16];
				opts.inDither = false;
				opts.inPreferredConfig = null;
				opts.inSampleSize = 1;
				InputStream in = new ByteArrayInputStream(imageByte);
				// With inJustDecodeBounds only outWidth and outHeight are filled in, and no pixels
				// are allocated.
				BitmapFactory.decodeStream(in, null, opts);
				wh[0] = opts.outWidth;
				wh[1] = opts.outHeight;
				in.close();

		} catch (FileNotFoundException e) {
			Log.d("getPageImage", "err");
		} catch (IOException e) {
			Log.d("getPageImage", "err");
		} catch (OutOfMemoryError error) {
			Log.e("内存溢出","epc1.1=2=" + error.getMessage());
		}catch (Exception e) {
			Log.d("getPageImage", "err :" + e.getMessage());
		}

	}
	
	
	/**
	 * 功能: 取得第N页 原始图片二进制数据 只返回宽高
	 */
	public static void getPageImageByWH(epcModel epc, int page, int[] wh)
	{
		getPageImageWH(getPageImageByte(epc, page), wh);
	}
	
	
}
