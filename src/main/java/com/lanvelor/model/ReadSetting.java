/*
 * Plain holder of the reader's brightness choice, a system flag and a value, and of its scroll
 * type, with no logic of its own.
 */
package com.lanvelor.model;

/**
 * Reader settings kept in the readSetting preferences: brightness and scroll type.
 */
public class ReadSetting {
	private boolean systemLinght;
	private int linghtValue;
	private int scrollType;

	public boolean isSystemLinght() { return systemLinght; }
	public void setSystemLinght(boolean systemLinght) { this.systemLinght = systemLinght; }
	public int getLinghtValue() { return linghtValue; }
	public void setLinghtValue(int linghtValue) { this.linghtValue = linghtValue; }
	public int getScrollType() { return scrollType; }
	public void setScrollType(int scrollType) { this.scrollType = scrollType; }
}
