package com.sydara.jtls.util;

/**
 * A home page tool entry. JTHome declares a list of them but fills none.
 */
public class ToolsItem {
}
