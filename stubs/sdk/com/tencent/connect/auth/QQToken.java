package com.tencent.connect.auth;

/**
 * Stand-in for the QQ sign-in library's session token (see com.tencent.tauth.Tencent).
 */
public class QQToken {
}
