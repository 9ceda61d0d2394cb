/*
 * Answers at once with only a nickname, whereas the real call fetches the profile over the
 * network.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in library's profile call (see com.tencent.tauth.Tencent): it answers
 * with the signed-in user's nickname, or cancels when there is no session.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token == null) {
			listener.onCancel();
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("nickname", Tencent.nickname()));
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
	}
}
