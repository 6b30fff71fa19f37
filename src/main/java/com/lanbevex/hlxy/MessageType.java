package com.lanbevex.hlxy;

/** The messages sent back to the game; each is the name of the game's receiving method. */
public enum MessageType {
	ON_LOGIN,
	ON_LOGOUT
}
