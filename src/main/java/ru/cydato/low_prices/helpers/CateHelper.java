/*
 * Plain holder for one category, keeping an ordinal number, an identifier string and a display
 * title.
 */
package ru.cydato.low_prices.helpers;

public class CateHelper {
	private int mNum;
	private String mID;
	private String mTitle;

	public CateHelper(int num, String id, String title) {
		mNum = num;
		mID = id;
		mTitle = title;
	}

	public int getNum() {
		return mNum;
	}

	public String getID() {
		return mID;
	}

	public String getName() {
		return mTitle;
	}
}
