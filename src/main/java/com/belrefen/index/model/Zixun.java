/*
 * Holds one news item, read-only once filled; the detail page shows it from AppCache.zixun.
 */
package com.belrefen.index.model;

/**
 * 资讯: a news item of the news list (title, summary and picture).
 */
public class Zixun {

	private String title;
	private String detail;
	private String litpic;

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public String getLitpic() {
		return litpic;
	}
}
