/*
 * Pairs a news item type with a URL in package-private fields.
 */
package com.jalrimex.base.bean;

public class OpenActivityBean {
	public enum NewsType {
		ALBUM, LIVE, SUBJECT, NORMAL, SEARCH,VIDEO,CCB,Reco
	}
	NewsType type;
	String url;
}
