/*
 * Resp reads only errCode and code, whereas the real one reads more fields.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/**
 * Stand-in for the WeChat library's auth messages (see com.tencent.mm.sdk.openapi.WXAPIFactory).
 */
public class SendAuth {
	public static class Req {
		public String scope;
		public String state;
	}

	public static class Resp {
		public int errCode = -1;
		public String code;

		public Resp(Bundle bundle) {
			if (bundle != null) {
				errCode = bundle.getInt("errCode", -1);
				code = bundle.getString("code");
			}
		}
	}
}
