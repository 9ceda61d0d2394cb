/*
 * Static state shared by all screens: setLayout stores a pair of animation resources, and clear
 * sets both back to their starting 0.
 */
package com.sydara.jtls.util;

/**
 * The transition a tab's screen asks for; JTMainTab plays it in onPause, where a tab's own
 * overridePendingTransition would not reach.
 */
public class AnimationUtil {
	public static int ANIM_IN = 0;
	public static int ANIM_OUT = 0;

	public static void setLayout(int in, int out) {
		ANIM_IN = in;
		ANIM_OUT = out;
	}

	public static void clear() {
		ANIM_IN = 0;
		ANIM_OUT = 0;
	}
}
