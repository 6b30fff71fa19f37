package com.lanbevex.hlxy;

import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

/**
 * The base activity of each channel's build. The game calls the public entry points through
 * UnityPlayer.currentActivity; a channel's activity overrides them and reads the role fields.
 */
public class CommonActivityWithJPush extends UnityPlayerActivity {
	private static final String TAG = "CommonActivity";
	protected String zoneId;
	protected String zoneName;
	protected String roleId;
	protected String roleName;
	protected String roleLevel;
	protected String vip;
	protected String balance;
	protected String partyName;

	public void Init() {
	}

	public void Login() {
	}

	public void LoginOut() {
	}

	public void Pay(String payInfo) {
	}

	/** playerInfo: zoneId zoneName roleId roleName roleLevel vip balance partyName ... token uid */
	public void UpdatePlayerInfo(String playerInfo) {
		SetRole(playerInfo);
	}

	public void UpdateLevel(int level) {
		roleLevel = String.valueOf(level);
	}

	/** roleData: the role fields in playerInfo's order. */
	public void CreateRole(String roleData) {
		SetRole(roleData);
	}

	public void Exit() {
	}

	public void Print(String text) {
		Log.d(TAG, text);
	}

	private void SetRole(String data) {
		String[] info = Arrays.copyOf(data.split(" "), 8);
		zoneId = info[0];
		zoneName = info[1];
		roleId = info[2];
		roleName = info[3];
		roleLevel = info[4];
		vip = info[5];
		balance = info[6];
		partyName = info[7];
	}
}
