package com.lanvelor.epub;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File cipher keyed by a password: AES-128/CBC, key and IV taken from the SHA-256 of the password.
 */
public class AESHelper {

	/**
	 * Encrypts or decrypts (mode is Cipher.ENCRYPT_MODE or DECRYPT_MODE) the file from into the
	 * file to. False when a file cannot be read or written or the data does not decrypt.
	 */
	public boolean AESCipher(int mode, String from, String to, String password) {
		try (InputStream in = new FileInputStream(from)) {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes("utf-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
					new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
			try (OutputStream out = new FileOutputStream(to)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					byte[] part = cipher.update(buf, 0, n);
					if (part != null) out.write(part);
				}
				// doFinal throws on a wrong password or cut data, which gives false
				out.write(cipher.doFinal());
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
