/*
 * Decodes WebP image bytes into Android bitmaps through the native libwebp binding, which is
 * loaded when the class initializes. streamToBytes reads an input stream fully into a byte array,
 * in the form the decoder takes.
 */
package com.lanvelor.libepc;

import android.graphics.Bitmap;

import com.google.webp.libwebp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class WebpUtils {

    static {
        System.loadLibrary("webp");
    }

    public static Bitmap webpToBitmap(byte[] webpBuffer) {
        // Single-element arrays serve as output parameters that the native decoder fills with the
        // image size.
        int[] width = new int[]{0};
        int[] height = new int[]{0};
        byte[] argb = libwebp.WebPDecodeARGB(webpBuffer, webpBuffer.length, width, height);
        int[] pixels = new int[argb.length / 4];
        // Every four decoded bytes are read as one big-endian int, giving one ARGB pixel per int
        // for createBitmap.
        ByteBuffer.wrap(argb).asIntBuffer().get(pixels);
        return Bitmap.createBitmap(pixels, width[0], height[0], Bitmap.Config.ARGB_8888);
    }


    public static byte[] streamToBytes(InputStream is) {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream(1024);
        int count;
        byte imagedata[] = new byte[1024];
        try {
            // Reads until end of stream; an IOException stops reading and keeps the bytes gathered
            // so far, and the stream is closed either way.
            while ((count = is.read(imagedata)) >= 0) {

                bytestream.write(imagedata, 0, count);
                bytestream.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return bytestream.toByteArray();
    }
}
