/*
 * Decodes a lossless 4x2 WebP and compares every pixel with PIXELS. It then checks that
 * streamToBytes reads a 2500-byte stream back whole.
 */
package com.lanvelor.libepc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.lanvelor.EpcTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

@RunWith(EpcTestRunner.class)
public class WebpUtilsTest {

	/** src/test/data/pixels.webp: cwebp -lossless -exact of a 4x2 PNG with these pixels */
	static final int[] PIXELS = {
			0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF,
			0xFF000000, 0xFF123456, 0xFFFFFF00, 0x80FF0000};

	@Test
	public void decodesWebpAndReadsStreams() throws Exception {
		Bitmap bitmap = WebpUtils.webpToBitmap(WebpUtils.streamToBytes(new FileInputStream("src/test/data/pixels.webp")));
		assertEquals(4, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
		int[] pixels = new int[8];
		// A stride of 4 reads both rows back to back into the 8-slot array, first row first.
		bitmap.getPixels(pixels, 0, 4, 0, 0, 4, 2);
		assertArrayEquals(PIXELS, pixels);

		// A patterned 2500-byte array must come back unchanged from the stream.
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		assertArrayEquals(data, WebpUtils.streamToBytes(new ByteArrayInputStream(data)));
	}
}
