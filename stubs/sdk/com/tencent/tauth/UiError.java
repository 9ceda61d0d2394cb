package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in library's error (see Tencent).
 */
public class UiError {
}
