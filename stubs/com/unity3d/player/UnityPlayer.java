// Stand-in for the Unity engine's UnityPlayer, which can't be had here: it holds the current
// activity and logs each message that would reach the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String text) {
		Log.i("Unity", gameObject + "." + method + ": " + text);
	}
}
