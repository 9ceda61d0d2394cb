/*
 * Wraps the account calls. The login-style calls go through the private login, which posts into a
 * LoginResult and reads the account only on success; the others return the plain ResultData, whose
 * success and error code are all a caller gets unless data is set. The list calls share one helper
 * that posts pno, page and size.
 */
package com.sydara.jtls.util;

import org.w3c.dom.Element;

/**
 * Accounts: logins, QQ and WeChat sign-in, registration, check codes, mobile binding, the user's
 * info and lists.
 */
public class UserSystem extends WebSystem {

	public LoginResult CheckLogin(String userName, String password, boolean remember, String deviceID) {
		// remember goes as 1 or 0; the password is sent exactly as passed, with no hashing here.
		return login("CheckLogin", "userName", userName, "password", password, "remember", remember ? 1 : 0,
				"deviceID", deviceID);
	}

	public LoginResult checkRememberUserLogin(String userName, String loginGUID) {
		return login("CheckRememberLogin", "userName", userName, "loginGUID", loginGUID);
	}

	/**
	 * appID and the other ints are sent as decimal text by post.
	 */
	public LoginResult QQLogin(String openID, String nickname, int appID, String deviceID) {
		return login("QQLogin", "openID", openID, "nickname", nickname, "appID", appID, "deviceID", deviceID);
	}

	public LoginResult WeixinLogin(String code, int appID, String deviceID) {
		return login("WeixinLogin", "code", code, "appID", appID, "deviceID", deviceID);
	}

	public LoginResult BindMobileByQQ(int pno, String accessToken, String mobile, int appID, String checkCode) {
		// BindMobileByQQ and BindMobileByWeixin send identical fields and differ only in the
		// server call named.
		return login("BindMobileByQQ", "pno", pno, "accessToken", accessToken, "mobile", mobile, "appID", appID,
				"checkCode", checkCode);
	}

	public LoginResult BindMobileByWeixin(int pno, String accessToken, String mobile, int appID, String checkCode) {
		return login("BindMobileByWeixin", "pno", pno, "accessToken", accessToken, "mobile", mobile, "appID", appID,
				"checkCode", checkCode);
	}

	private LoginResult login(String name, Object... fields) {
		// The generic post fills the LoginResult in place, so the subclass instance comes back and
		// read can fill its fields.
		LoginResult result = post(new LoginResult(), name, fields);
		Element e = item(result);
		// On a refused login the first Item, if any, is ignored, so the account fields stay empty
		// and getPno is 0.
		if (result.isSucc() && e != null) {
			result.read(e);
		}
		return result;
	}

	public ResultData RegisterUser(String userName, String password, String deviceID, int areaID, String checkCode) {
		// Both calls leave data null; success and the error code tell the result.
		return post("RegisterUser", "userName", userName, "password", password, "deviceID", deviceID, "areaID", areaID,
				"checkCode", checkCode);
	}

	/** Sends a check code to a mobile that is not registered yet. */
	public ResultData getRegCheckCode(String mobile) {
		return post("GetRegCheckCode", "mobile", mobile);
	}

	/** Sends a check code to any mobile (binding it, or resetting its password). */
	public ResultData getBindMobileCheckCode(String mobile, int appID) {
		// The server call is GetCheckCode, whatever this method's name says.
		return post("GetCheckCode", "mobile", mobile, "appID", appID);
	}

	public ResultData resetPassword(String mobile, String checkCode, String password) {
		return post("ResetPassword", "mobile", mobile, "checkCode", checkCode, "password", password);
	}

	/** data: the UserInfo of user pno. */
	public ResultData getUserInfo(int pno) {
		ResultData rd = post("GetUserInfo", "pno", pno);
		// With no Item, data stays null, so callers must check it before casting to UserInfo.
		Element e = item(rd);
		if (e != null) {
			UserInfo info = new UserInfo();
			info.setQuestionCount(intAttr(e, "QuestionCount"));
			info.setCommentCount(intAttr(e, "CommentCount"));
			info.setFavoriteCount(intAttr(e, "FavoriteCount"));
			info.setPushCount(intAttr(e, "PushCount"));
			info.setUnReadPushCount(intAttr(e, "UnReadPushCount"));
			info.setScore(intAttr(e, "Score"));
			info.setUserName(e.getAttribute("UserName"));
			info.setRealName(e.getAttribute("RealName"));
			info.setAdviceCount(intAttr(e, "AdviceCount"));
			info.setAdviceReplyUnReadCount(intAttr(e, "AdviceReplyUnReadCount"));
			rd.setData(info);
		}
		return rd;
	}

	public ResultData updateUserInfo(int pno, String realName) {
		// data stays null; only success and the error code tell the result.
		return post("UpdateUserInfo", "pno", pno, "realName", realName);
	}

	public ResultData shareScore(int pno) {
		return post("ShareScore", "pno", pno);
	}

	/** data: the user's favourites, a List of DataItem (id: the content item). */
	public ResultData getFavoriteList(int pno, int page, int size) {
		return list("GetFavoriteList", pno, page, size);
	}

	/** data: the user's comments, a List of DataItem (dataID: the item commented on). */
	public ResultData getCommentList(int pno, int page, int size) {
		return list("GetCommentList", pno, page, size);
	}

	/** data: the user's push messages, a List of DataItem (type: OpenType, dataID, isNew). */
	public ResultData getPushList(int pno, int page, int size) {
		return list("GetPushList", pno, page, size);
	}

	/**
	 * The answer's TotalCount reaches getTotalCount through post, so callers can page on it.
	 */
	private ResultData list(String name, int pno, int page, int size) {
		ResultData rd = post(name, "pno", pno, "page", page, "size", size);
		// readItems gives an empty list when the server was not reached, never null.
		rd.setData(readItems(rd));
		return rd;
	}
}
