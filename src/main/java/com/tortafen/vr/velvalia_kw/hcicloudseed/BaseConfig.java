/*
 * Holds one set of speech settings: the cloud app and developer keys, the cloud URL, primary and
 * secondary names, the recorder type, a domain, an optional list of domains and three integer
 * switches that choose how text-to-speech and content query behave. The string setters for keys,
 * URL and names reject null with IllegalArgumentException, while the integer setters and the
 * domain setter accept any value as given. Integer switches start from the class constants
 * declared below, and RECORDER_TYPE_PRESSED is the value that HciCloudAsrHelper compares a
 * recorder type against.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed;

import java.util.ArrayList;
import java.util.List;

public class BaseConfig {
	private String mAppKey;

	private String mDeveloperKey;

	private String mCloudUrl;

	private String mPrimaryImindName;

	private String mSecondaryImindName;

	/**
	 * Defaults to click mode; any int is accepted later, and HciCloudAsrHelper treats every value
	 * other than RECORDER_TYPE_PRESSED like click mode.
	 */
	private int mRecorderType = RECORDER_TYPE_CLICKED;

	private String mDomain;

	private int mTtsIsContent = TTS_PLAY_TIPS;

	private int mIsOpenQueryContent = OPEN_CONTENT_QUERY;

	private int mIsNeedTts = TTS_PLAY_YES;

	/**
	 * Stays null until the first addDomainForRange call, so readers must handle a null list.
	 */
	private List<String> mDomainRange;

	/**
	 * The content/tips pair (10, 11) and the yes/no pair (12, 13) share one numeric range but feed
	 * two separate fields, mTtsIsContent and mIsNeedTts.
	 */
	public static final int TTS_PLAY_CONTENT = 10;

	public static final int TTS_PLAY_TIPS = 11;

	public static final int TTS_PLAY_YES = 12;

	public static final int TTS_PLAY_NO = 13;

	/**
	 * Query switch values: 0 opens content query and is the default, 1 closes it.
	 */
	public static final int OPEN_CONTENT_QUERY = 0;

	public static final int CLOSE_CONTENT_QUERY = 1;

	public static final int RECORDER_TYPE_CLICKED = 0;

	public static final int RECORDER_TYPE_PRESSED = 1;

	/**
	 * Creates the list lazily on first use and appends without checking duplicates or null, so
	 * adding "a" twice stores it twice.
	 */
	public void addDomainForRange(String str) {
		if (mDomainRange == null) {
			mDomainRange = new ArrayList<String>();
		}
		mDomainRange.add(str);
	}

	/**
	 * Returns the live list rather than a copy, or null if nothing was ever added.
	 */
	public List<String> getDomainRangeList() {
		return mDomainRange;
	}

	public String getAppKey() {
		return mAppKey;
	}

	/**
	 * The parameter shadows the field, so the field is written through this.
	 */
	public void setAppKey(String mAppKey) {
		if (null == mAppKey) {
			throw new IllegalArgumentException("appKey is null");
		}

		this.mAppKey = mAppKey;
	}

	public String getDeveloperKey() {
		return mDeveloperKey;
	}

	public void setDeveloperKey(String developerKey) {
		if (null == developerKey) {
			throw new IllegalArgumentException("developerKey is null");
		}

		mDeveloperKey = developerKey;
	}

	public String getCloudUrl() {
		return mCloudUrl;
	}

	public void setCloudUrl(String cloudUrl) {
		if (null == cloudUrl) {
			throw new IllegalArgumentException("cloudUrl is null");
		}

		this.mCloudUrl = cloudUrl;
	}

	public String getPrimaryImindName() {
		return mPrimaryImindName;
	}

	public void setPrimaryImindName(String primaryImindName) {
		if (null == primaryImindName) {
			throw new IllegalArgumentException("primaryImindName is null");
		}

		mPrimaryImindName = primaryImindName;
	}

	public String getSecondaryImindName() {
		return mSecondaryImindName;
	}

	public void setSecondaryImindName(String secondaryImindName) {
		if (null == secondaryImindName) {
			throw new IllegalArgumentException("secondaryImindName is null");
		}

		mSecondaryImindName = secondaryImindName;
	}

	public int getRecorderType() {
		return mRecorderType;
	}

	/**
	 * No range check here, unlike the string setters.
	 */
	public void setRecorderType(int recorderType) {
		mRecorderType = recorderType;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String mDomain) {
		this.mDomain = mDomain;
	}

	public int getTtsIsContent() {
		return mTtsIsContent;
	}

	public void setTtsIsContent(int mTtsIsContent) {
		this.mTtsIsContent = mTtsIsContent;
	}

	public int getIsNeedTts() {
		return mIsNeedTts;
	}

	public void setIsNeedTts(int mIsNeedTts) {
		this.mIsNeedTts = mIsNeedTts;
	}

	public int getIsOpenQueryContent() {
		return mIsOpenQueryContent;
	}

	public void setIsOpenQueryContent(int mIsOpenQueryContent) {
		this.mIsOpenQueryContent = mIsOpenQueryContent;
	}
}
