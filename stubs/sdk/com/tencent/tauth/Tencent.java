/*
 * The login response holds only openid, without the token fields the real library adds, and
 * createInstance ignores appId and context.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in library (a sign-in service that is not rebuilt). Like a device
 * without QQ, a login is cancelled, unless a test has called signedInAs: then the login completes
 * with that identity at once, as the real service does after its own screen.
 */
public class Tencent {
	static String openId;
	static String nickname;
	private QQToken token;

	/** For tests only: the QQ user this device answers with (null: none). */
	public static void signedInAs(String openId, String nickname) {
		Tencent.openId = openId;
		Tencent.nickname = nickname;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return token != null;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		if (openId == null) {
			listener.onCancel();
			return;
		}
		token = new QQToken();
		try {
			listener.onComplete(new JSONObject().put("openid", openId));
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
	}

	public QQToken getQQToken() {
		return token;
	}

	/** The stand-in answers login's listener directly, so there is no activity result to read. */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
	}

	/** The signed-in user's nickname, for com.tencent.connect.UserInfo. */
	public static String nickname() {
		return nickname;
	}
}
