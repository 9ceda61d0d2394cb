/*
 * The empty bodies connect nothing. setAliasAndTags only stores its arguments, whereas the real
 * library registers them with its push server.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the push service's client library (a service that can't be had here). It keeps
 * the alias and tags the app sets, so a caller can see them; no message ever arrives.
 */
public class JPushInterface {
	public static String alias;
	public static Set<String> tags;

	public static void init(Context context) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static void resumePush(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}
}
