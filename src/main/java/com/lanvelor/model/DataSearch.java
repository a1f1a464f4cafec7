package com.lanvelor.model;

/**
 * One full-text hit: the book, its page number and the snippet around the match.
 */
public class DataSearch {
	public long id;
	private String bid;
	private String title;
	private int pnum;
	private String content;

	public String getBid() { return bid; }
	public void setBid(String bid) { this.bid = bid; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int GetPnum() { return pnum; }
	public void SetPnum(int pnum) { this.pnum = pnum; }
	public String GetContent() { return content; }
	public void SetContent(String content) { this.content = content; }
}
