/*
 * Caches device identifiers and screen size in a singleton. init reads every value once and keeps
 * the Context only through a WeakReference, so the singleton does not hold the Context alive. Each
 * getter re-reads its value when the cached one is empty or zero and the Context is still
 * reachable. Otherwise it returns what is cached, which is null or 0 before init.
 */
package com.veltatra.client.ads.internals;

import android.content.Context;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.utils.DeviceUtils;
import com.veltatra.client.ads.internals.utils.NetworkUtils;
import com.veltatra.client.ads.internals.utils.ScreenUtils;

import java.lang.ref.WeakReference;

public final class DeviceInfo {

	public String extraInfo;

	private String imei;
	private String meid;
	private String advertisingId;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Once the Context is collected, empty values can no longer be refilled.
	 */
	private WeakReference<Context> contextRef;
	private static DeviceInfo instance = null;

	private DeviceInfo() {

	}

	public synchronized static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	public void init(Context context) {
		contextRef = new WeakReference<Context>(context);
		imei = DeviceUtils.getImei(context);
		meid = DeviceUtils.getMeid(context);
		advertisingId = NetworkUtils.getAdvertisingId(context);
		screenWidth = ScreenUtils.getScreenWidth(context);
		screenHeight =  ScreenUtils.getScreenHeight(context);
	}

	/**
	 * An empty or null cached value is fetched again on each call while the Context lives, so a
	 * lookup that keeps failing repeats every time.
	 */
	public String getImei() {
		if (TextUtils.isEmpty(imei) &&
				contextRef != null &&
				contextRef.get() != null) {
			imei = DeviceUtils.getImei(contextRef.get());
		}

		return imei;
	}

	public String getMeid() {
		if (TextUtils.isEmpty(meid) &&
				contextRef != null &&
				contextRef.get() != null) {
			meid = DeviceUtils.getMeid(contextRef.get());
		}

		return meid;
	}

	public String getAdvertisingId() {
		if (TextUtils.isEmpty(advertisingId) &&
				contextRef != null &&
				contextRef.get() != null) {
			advertisingId = NetworkUtils.getAdvertisingId(contextRef.get());
		}
		return advertisingId;
	}

	/**
	 * 0 marks the value as unset, so a real width of 0 also triggers a re-read.
	 */
	public int getScreenWidth() {
		if (screenWidth == 0 &&
				contextRef != null &&
				contextRef.get() != null) {
			screenWidth = ScreenUtils.getScreenWidth(contextRef.get());
		}
		return screenWidth;
	}

	public int getScreenHeight() {
		if (screenHeight == 0 &&
				contextRef != null &&
				contextRef.get() != null) {
			screenHeight = ScreenUtils.getScreenHeight(contextRef.get());
		}
		return screenHeight;
	}

}
