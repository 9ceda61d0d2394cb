/*
 * sendReq answers at once by starting WXEntryActivity itself with errCode 0. The real library
 * hands the request to the WeChat app, which answers later. isWXAppInstalled follows signedInAs,
 * not the device.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat library (a sign-in service that is not rebuilt). Like a device without
 * WeChat, it reports the app as not installed, unless a test has called signedInAs: then an auth
 * request is granted at once and answered, as WeChat does, by starting the app's
 * wxapi.WXEntryActivity with errCode 0 and the code (which the server stand-in takes as the
 * WeChat identity).
 */
public class WXAPIFactory {
	private static String code;

	/** For tests only: the WeChat identity this device answers with (null: no WeChat). */
	public static void signedInAs(String code) {
		WXAPIFactory.code = code;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return code != null;
			}

			public boolean isWXAppSupportAPI() {
				return true;
			}

			public boolean sendReq(SendAuth.Req req) {
				if (code == null) {
					return false;
				}
				Bundle b = new Bundle();
				b.putInt("errCode", 0);
				b.putString("code", code);
				b.putString("state", req.state);
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(b);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
