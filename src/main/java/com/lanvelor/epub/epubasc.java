/*
 * Removes and applies an EPUB protection made of an outer AESHelper layer, keyed on the DeviceUtil
 * device ID, and an inner AESUtils layer. en and de need DeviceUtil.init to have run first, or
 * getDeviceId throws; getdeFile calls init itself and then strips both layers into the app cache.
 */
package com.lanvelor.epub;

import android.content.Context;

import com.lanvelor.libepc.AESUtils;

import java.io.File;

import javax.crypto.Cipher;

public class epubasc {
	public static boolean en(String pfilename){

	    	// For "book.epub", strF is "book." and "_a" goes before its last character, so the
	    	// temporary output is "book_a.epub".
	    	String strF =pfilename.substring(0, pfilename.length() - 4);

	    	AESHelper aesHelper=new AESHelper();
	    	String pw = DeviceUtil.getDeviceId();

	    	StringBuilder builder = new StringBuilder(strF);
	    	builder.insert(strF.length()-1, "_a");
	    	String desf= builder.toString() + "epub";

	    	if(aesHelper.AESCipher(Cipher.ENCRYPT_MODE, pfilename,desf, pw)){

	    		// The source is replaced only after encryption reports success, and the rename
	    		// result is what en returns.
	    		File fN = new File (pfilename);
	    		fN.delete();

	    		File oN = new File(desf);
	    		return oN.renameTo(new File(pfilename));
	    	}

		return false;

	}
	
	public static boolean de(String pfrom, String pto){

	    	AESHelper aesHelper=new AESHelper();
	    	String pw = DeviceUtil.getDeviceId();

	    	File ofin = new File(pto);
	    	if(ofin.exists()) ofin.delete();
	    	return aesHelper.AESCipher(Cipher.DECRYPT_MODE, pfrom,pto, pw);

	}
	
	public static String getdeFile(Context cx, String filename){
		
		File dricache = new File(cx.getCacheDir().getPath() + "/epubt/");
		if (!dricache.exists())dricache.mkdir();
		
		// Clears files left by an earlier call so decrypted copies do not pile up in the cache.
		for (File f : dricache.listFiles()){
			f.delete();
		}
		
		File ffin = new File(filename);
		DeviceUtil.init(cx, "ss");
		String finfilename = cx.getCacheDir().getPath() + "/epubt/" + ffin.getName();
		
		File ofin = new File(finfilename);
		if(ofin.exists()) ofin.delete();
		boolean okA = de(filename, finfilename);
		
		if(okA){
			// The outer layer was removed into finfilename; the inner layer is decrypted into
			// finfilename+"a", which is renamed back over it.
			if (AESUtils.decryptFile("PLACEHOLDER_KEY",finfilename , finfilename+"a") == null) return null;
	    	File fN = new File (finfilename+"a");
	    	
	    	fN.renameTo(new File (finfilename));
    
			return finfilename;
		}
		else return null;
	}
	
}
