/*
 * Immutable holder for one offer's data, filled once through the constructor and read back through
 * getters. The price, currency and commission rate are all kept as strings, so any numeric work is
 * left to callers.
 */
package ru.cydato.low_prices.helpers;

public class OfferHelper {
	private int mNum;
	private String mID, mName, mPrice, mCurrcy, mPID, mDescr, mPicture,
			mCommRate, mURL;
	/**
	 * The array passed in is stored as the same reference, so changes the caller makes to it later
	 * show through getImages.
	 */
	private String[] mImages;

	public OfferHelper(int num, String id, String name, String price,
			String currcy, String pID, String descr, String picture,
			String[] images, String commRate, String URL) {
		mNum = num;
		mID = id;
		mName = name;
		mPrice = price;
		mCurrcy = currcy;
		mPID = pID;
		mDescr = descr;
		mPicture = picture;
		mImages = images;
		mCommRate = commRate;
		mURL = URL;
	}

	public int getNum() {
		return mNum;
	}

	public String getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getCurrcy() {
		return mCurrcy;
	}

	public String getPID() {
		return mPID;
	}

	public String getDescr() {
		return mDescr;
	}

	public String getPicture() {
		return mPicture;
	}

	public String[] getImages() {
		return mImages;
	}

	public String getCommRate() {
		return mCommRate;
	}
	
	public String getURL(){
		return mURL;
	}
}
