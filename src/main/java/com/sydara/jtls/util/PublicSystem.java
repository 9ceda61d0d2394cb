/*
 * Mixes server calls that record a device setup and a run, and look up areas, with static helpers
 * for hashing a password and checking a mobile number. Area answers are parsed by readArea into
 * AreaData, one per Item.
 */
package com.sydara.jtls.util;

import android.util.Base64;

import org.w3c.dom.Element;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Device records, areas, and the password and mobile rules shared by the account screens.
 */
public class PublicSystem extends WebSystem {

	public ResultData addDeviceSetup(String deviceID, int type) {
		// The result's data stays null; callers read only success and error code.
		return post("AddDeviceSetup", "deviceID", deviceID, "type", type);
	}

	public ResultData addRunLog(String deviceID, String deviceVer, String appVer, int pno, String packageName) {
		return post("AddRunLog", "deviceID", deviceID, "deviceVer", deviceVer, "appVer", appVer, "pno", pno,
				"packageName", packageName);
	}

	/** data: the AreaData of the area the server finds for this device's address. */
	public ResultData getAreaIDAndNameByIP() {
		ResultData rd = post("GetAreaByIP");
		// Only the first Item counts; with none, data stays null.
		Element e = item(rd);
		if (e != null) {
			rd.setData(readArea(e));
		}
		return rd;
	}

	/** data: every area, a List of AreaData. */
	public ResultData getAreaList() {
		ResultData rd = post("GetAreaList");
		List<AreaData> list = new ArrayList<AreaData>();
		for (Element e : items(rd.root)) {
			list.add(readArea(e));
		}
		rd.setData(list);
		return rd;
	}

	private static AreaData readArea(Element e) {
		AreaData area = new AreaData();
		area.setId(intAttr(e, "ID"));
		area.setTitle(e.getAttribute("Title"));
		return area;
	}

	/** The password digest (SHA-256 of the UTF-8 text) that is sent instead of the password. */
	public static byte[] encrypt(String pwd) {
		try {
			// Java requires every platform to support SHA-256 and UTF-8, so the catch mainly turns
			// checked exceptions into an unchecked one; a null pwd also ends as
			// IllegalStateException, since its NullPointerException is caught too.
			return MessageDigest.getInstance("SHA-256").digest(pwd.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encodeBase64(byte[] data) {
		// NO_WRAP leaves out line breaks, so the text fits in one form field; e.g. a 32-byte
		// digest becomes 44 characters.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** A mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean IsMobile(String s) {
		// matches needs the whole string to fit: 13812345678 passes, while 12812345678 or a
		// 12-digit number fails; null gives false.
		return s != null && s.matches("1[3-9]\\d{9}");
	}
}
