package com.google.webp;

import com.twelvemonkeys.imageio.plugins.webp.WebPImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Stand-in for the libwebp Java binding, which is not served here: hands the decoding on to the
 * pure-Java decoder of imageio-webp (TwelveMonkeys). Only the call WebpUtils makes is kept.
 */
public class libwebp {

	/** Answers the pixels row by row as bytes A,R,G,B and sets width[0], height[0]; an empty array if it cannot decode. */
	public static byte[] WebPDecodeARGB(byte[] data, int data_size, int[] width, int[] height) {
		try {
			// made from its SPI: under Robolectric the ImageIO registry may not see the plug-in
			ImageReader reader = new WebPImageReaderSpi().createReaderInstance();
			reader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(data, 0, data_size)));
			BufferedImage image = reader.read(0);
			reader.dispose();
			width[0] = image.getWidth();
			height[0] = image.getHeight();
			int[] argb = image.getRGB(0, 0, width[0], height[0], null, 0, width[0]);
			ByteBuffer bytes = ByteBuffer.allocate(argb.length * 4);
			bytes.asIntBuffer().put(argb);
			return bytes.array();
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
