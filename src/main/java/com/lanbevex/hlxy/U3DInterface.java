package com.lanbevex.hlxy;

import com.unity3d.player.UnityPlayer;

public class U3DInterface {
	/** The game object whose script receives the SDK's messages. */
	public static final String GAME_OBJECT = "SDKManager";

	public static void SendMessage(MessageType type, String text) {
		// Unity takes no null string.
		UnityPlayer.UnitySendMessage(GAME_OBJECT, type.name(), text == null ? "" : text);
	}
}
