/*
 * Holds the display data for one entry: title, optional subtitle, icon resource, logo URL, hint
 * and a count kept in mHotCount. Every constructor stores the id in mId. They differ in where the
 * title comes from: some look up id as a string resource through AppContext, others take the title
 * as passed. Fields a constructor doesn't set keep Java defaults (null or 0).
 */
package cn.brasazo.customer.widgets;

import cn.brasazo.customer.app.AppContext;

public class Item {
	public String mTitle;
	public String mSubTitle;
	public int mIconRes;
	public long cId;
	public String mLogoUrl;
	public String mHint;

	public int mId;
	int mHotCount;

	public Item(int id, int iconRes) {
		this.mTitle = AppContext.getInstance().getString(id);
		mIconRes = iconRes;
		mId = id;
		mHotCount = 0;
	}

	public Item(int id) {
		this.mTitle = AppContext.getInstance().getString(id);
		mIconRes = 0;
		mId = id;
		mHotCount = 0;
	}

	/**
	 * With isNotRes false, id must be a valid string resource. The passed title is copied into
	 * mSubTitle in both cases.
	 */
	public Item(int id, String title, boolean isNotRes) {
		if (isNotRes)
			this.mTitle = title;
		else
			this.mTitle = AppContext.getInstance().getString(id);
		mSubTitle = title;
		mId = id;
		mHotCount = 0;
	}

	public Item(int id, String title, String subtitle, int iconRes) {
		this.mTitle = title;
		mSubTitle = subtitle;
		mIconRes = iconRes;
		mId = id;
		mHotCount = 0;
	}

	/**
	 * The only constructor that sets mHotCount to a caller value. It leaves mSubTitle null.
	 */
	public Item(int id, String title, int iconRes, int hot) {
		this.mTitle = title;
		mIconRes = iconRes;
		mId = id;
		mHotCount = hot;
	}

	public Item(int id, String title, String subtitle) {
		this.mTitle = title;
		mSubTitle = subtitle;
		mId = id;
		mHotCount = 0;
	}

	/**
	 * The title is resolved from id, so id must be a string resource here as well.
	 */
	public Item(int id, int iconRes, String subtitle) {
		this.mTitle = AppContext.getInstance().getString(id);
		mSubTitle = subtitle;
		mIconRes = iconRes;
		mId = id;
		mHotCount = 0;
	}

	public Item(int id, String title, String subtitle, int iconRes, String logoUrl) {
		this.mTitle = title;
		mSubTitle = subtitle;
		mIconRes = iconRes;
		mId = id;
		mLogoUrl = logoUrl;
		mHotCount = 0;
	}

	public Item(int id, String subtitle) {
		this.mTitle = AppContext.getInstance().getString(id);
		mSubTitle = subtitle;
		mId = id;
		mHotCount = 0;
	}
}
