/*
 * Encrypts and decrypts whole files with AES in CBC mode without padding, using the class's fixed
 * key and IV. initAESCipher builds a Cipher for the requested mode. encryptFile pulls the source
 * through a CipherInputStream, while decryptFile pushes it through a CipherOutputStream, both in
 * 1024-byte chunks. Each returns the destination File, or null after an IOException.
 */
package com.lanvelor.libepc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	private static String ALGO = "AES";
	/**
	 * NoPadding adds no bytes, so the cipher only handles whole 16-byte blocks; a 40-byte file
	 * leaves 8 bytes that fill no block.
	 */
	private static String ALGO_MODE = "AES/CBC/NoPadding";
	// iv转换成字节数组 必须是16个字节
	private static String iv = "book&*12ask(*09e";
	// 秘钥转成字节数组必须是 16个 24个 32个字节
	private static String secretKey = "PLACEHOLDER_KEY!";


	// 参数中的秘钥不参与运算, 始终使用类中固定的秘钥
	private static Cipher initAESCipher(String secretKey, int cipherMode) {
		Cipher cipher = null;
		try {
			// 生成Cipher对象,指定其支持的AES算法
			cipher = Cipher.getInstance(ALGO_MODE);
			// 生成SecretKey对象,初始化向量参数,初始化Cipher对象
			cipher.init(cipherMode, new SecretKeySpec(AESUtils.secretKey.getBytes("utf-8"),
					ALGO), new IvParameterSpec(iv.getBytes("utf-8")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This is null when one of the caught setup exceptions was thrown.
		return cipher;

	}

	public static File encryptFile(String secretKey, String sourceFile,
			String destFile) {
		File sourceF = null;
		File destF = null;
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			System.out.println(sourceFile);
			sourceF = new File(sourceFile);
			System.out.println(sourceFile + "---" + sourceF.getAbsolutePath());
			destF = new File(destFile);
			// If the source is missing or is a directory, nothing is written but the non-null
			// destF is still returned, so null only signals an IOException.
			if (sourceF.exists() && sourceF.isFile()) {
				if (!destF.getParentFile().exists()) {
					destF.getParentFile().mkdirs();
				}
				// Parent folders are made first so the file can be created; FileOutputStream then
				// truncates any existing content.
				destF.createNewFile();

				in = new FileInputStream(sourceF);
				out = new FileOutputStream(destF);

				Cipher cipher = initAESCipher(secretKey, Cipher.ENCRYPT_MODE);
				CipherInputStream cin = new CipherInputStream(in, cipher);
				byte[] cache = new byte[1024];
				int nRead = 0;
				// A read may return fewer than 1024 bytes, so only nRead bytes are written each
				// pass; -1 marks the end.
				while ((nRead = cin.read(cache)) != -1) {
					out.write(cache, 0, nRead);
					out.flush();
				}
				// Closing the cipher stream also closes in; out is closed in finally.
				cin.close();
			} 

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			destF = null;
		} catch (IOException e) {
			e.printStackTrace();
			destF = null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return destF;
	}

	public static File decryptFile(String secretKey, String sourceFile,
			String destFile) {
		File sourceF = null;
		File destF = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			sourceF = new File(sourceFile);
			destF = new File(destFile);
			if (sourceF.exists() && sourceF.isFile()) {
				if (!destF.getParentFile().exists()) {
					destF.getParentFile().mkdirs();
				}
				destF.createNewFile();
				in = new FileInputStream(sourceF);
				out = new FileOutputStream(destF);
				Cipher cipher = initAESCipher(secretKey, Cipher.DECRYPT_MODE);
				CipherOutputStream cos = new CipherOutputStream(out, cipher);
				byte[] cache = new byte[1024];
				int nRead = 0;
				// The encrypted source is read as-is; the CipherOutputStream turns each chunk into
				// plaintext as it is written.
				while ((nRead = in.read(cache)) >= 0) {
					cos.write(cache, 0, nRead);     
				}
				// close finishes the cipher, flushing any last buffered block, and closes out, so
				// the destination is complete only after this call.
				cos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			destF = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return destF;
	}
	
	

}
