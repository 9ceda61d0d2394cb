/*
 * Extends ResultData with the account fields of a login-type answer; UserSystem.login posts into a
 * fresh instance and calls read on the first Item only when the answer succeeded, so a refused or
 * unreached login keeps the empty defaults below.
 */
package com.sydara.jtls.util;

/**
 * A login, sign-in or bind answer: the account that is now logged in and its tokens.
 */
public class LoginResult extends ResultData {
	private int pno = 0;
	private String userName = "";
	private boolean lawyer = false;
	private boolean mustBindMobile = false;
	private String loginGUID = "";
	private String accessToken = "";
	private String refreshToken = "";
	private int expiresIn = 0;

	/** True whenever the server answered, whether it accepted or refused. */
	public boolean isPostSucc() {
		return answered;
	}

	public int getPno() {
		return pno;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isLawyer() {
		return lawyer;
	}

	public boolean isMustBindMobile() {
		return mustBindMobile;
	}

	public String getLoginGUID() {
		return loginGUID;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	/**
	 * Package-private, so only the util classes fill it; each flag is true only for 1, and any
	 * other value, a missing attribute included, gives false.
	 */
	void read(org.w3c.dom.Element item) {
		pno = WebSystem.intAttr(item, "PNo");
		userName = item.getAttribute("UserName");
		lawyer = WebSystem.intAttr(item, "IsLawyer") == 1;
		mustBindMobile = WebSystem.intAttr(item, "MustBindMobile") == 1;
		loginGUID = item.getAttribute("LoginGUID");
		accessToken = item.getAttribute("AccessToken");
		refreshToken = item.getAttribute("RefreshToken");
		expiresIn = WebSystem.intAttr(item, "ExpiresIn");
	}
}
