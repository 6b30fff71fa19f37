// Stand-in for the channel SDK's settings holder, which can't be had here.
package com.ijunhai.sdk.common.util;

public class SdkInfo {
	private static final SdkInfo INSTANCE = new SdkInfo();

	public static SdkInfo getInstance() {
		return INSTANCE;
	}

	public String getGameId() {
		return "1001";
	}
}
