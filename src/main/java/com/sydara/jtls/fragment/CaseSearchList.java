/*
 * Changes only type(), so searches and counts come as cases.
 */
package com.sydara.jtls.fragment;

/**
 * The cases matching a search, as LawSearchList shows the laws.
 */
public class CaseSearchList extends LawSearchList {
	@Override
	protected int type() {
		return 1;
	}
}
