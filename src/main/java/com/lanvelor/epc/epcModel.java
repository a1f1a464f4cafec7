/*
 * Serializable in-memory description of one epc book, filled through setters: its file path,
 * layout numbers, catalog metadata, page counts, access key, and read and download positions. Page
 * bitmaps come from handing this model and a page index to epcImage.getPageImage. Two download
 * positions exist side by side: the dindex field, set directly, and a dindex parsed on demand from
 * the verison JSON text.
 */
package com.lanvelor.epc;

import android.graphics.Bitmap;

import com.lanvelor.libepc.epcImage;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class epcModel  implements Serializable{
	
	
	public String epcPath;
	
	public float WH_scale;// 宽高比
	
	public float x1  = 0;
	public float y1 = 0;
	public float h1 = 0;
	public float w1 = 0;
	
	public int cstype = -1;
	public boolean getHttp = false;
	public boolean isKeyTrue = false;
	
	private String bid;
	private String title;
	private String category;
	private boolean isOutDate;
	private String key;
	private String jsonVersion;
	/**
	 * verison holds JSON text; GetDownloadPage reads its dindex.
	 */
	private String verison;
	private String publishing;
	private String isbn;
	private String author;
	private String timeunix;
	private int totalpages;
	private int canpage;
	private int catalogfrom;
	private int catalogto;
	private String[] imageList;
	private int readpage;
	private int dindex;
	private String fromIP;
	
	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getCanpage() {
		return canpage;
	}

	public void setCanpage(int canpage) {
		this.canpage = canpage;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public boolean isOutDate() {
		return isOutDate;
	}

	public void setOutDate(boolean isOutDate) {
		this.isOutDate = isOutDate;
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public String getJsonVersion() {
		return jsonVersion;
	}

	public void setJsonVersion(String jsonVersion) {
		this.jsonVersion = jsonVersion;
	}
	
	public String getVerison() {
		return verison;
	}
	
	/**
	 * Parses verison as JSON and returns its dindex, e.g. {"dindex":35} gives 35. Text that is not
	 * JSON, or JSON with no dindex, gives 0. The dindex field is not read here.
	 */
	public int GetDownloadPage(){
		int i = 0;
		try {
			
			JSONObject json = new JSONObject(verison);
			i = json.optInt("dindex",0);
		} catch (JSONException e) {
		}
		return i;
	}

	public void setVerison(String verison) {
		this.verison = verison;
	}
	
	public String getPublishing() {
		return publishing;
	}

	public void setPublishing(String publishing) {
		this.publishing = publishing;
	}
	
	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTimeunix() {
		return timeunix;
	}

	public void setTimeunix(String timeunix) {
		this.timeunix = timeunix;
	}

	public int getTotalpages() {
		return totalpages;
	}
	
	/** 图片页数 */
	int mImagePages = 0;
	public int getImagePages() {
		return mImagePages;
	}
	
	/**
	 * The first call with a nonzero count also fixes the image page count. For example,
	 * setTotalpages(120) then setTotalpages(130) leaves getImagePages at 120 and getTotalpages at
	 * 130. A call with 0 while it is still 0 leaves it at 0.
	 */
	public void setTotalpages(int totalpages){
		if (mImagePages == 0)
			mImagePages = totalpages;
		this.totalpages = totalpages;
	}

	public int getCatalogfrom() {
		return catalogfrom;
	}

	public void setCatalogfrom(int catalogfrom) {
		this.catalogfrom = catalogfrom;
	}

	public int getCatalogto() {
		return catalogto;
	}

	public void setCatalogto(int catalogto) {
		this.catalogto = catalogto;
	}	

	public String[] getImageList() {
		return imageList;
	}

	public void setImageList(String[] imageList) {
		this.imageList = imageList;
	}
	
	public void setReadPage(int pindex){
		readpage = pindex;
	}
	public int getReadPage(){
		return readpage;
	}
	
	/**
	 * Sets only the dindex field; the dindex inside verison, read by GetDownloadPage, is not
	 * touched.
	 */
	public void setDownloadIndex(int pindex){
		dindex = pindex;
	}
	public int getDownloadIndex(){
		return dindex;
	}
	public void setFromIP(String ip){
		this.fromIP = ip;
	}
	public String getFromIP(){
		return fromIP;
	}
	
	/**
	 * Passes this model and pageIndex to epcImage.getPageImage and returns its bitmap unchanged.
	 */
	public Bitmap getPageImage(int pageIndex){
		return epcImage.getPageImage(this, pageIndex);
	}

}
