/*
 * Holds one system message; readed is the only field that can change after parsing.
 */
package com.belrefen.index.model;

/**
 * 系统消息: a system message of the message list (title, content, date as shown, read or not).
 */
public class Sysinfo {

	private int id;
	private String title;
	private String content;
	private String date;
	private boolean readed;

	public int getId() {
		return id;
	}

	/**
	 * Lets the detail page mark the message read at once, before the server is told, on the same
	 * object the list shows.
	 */
	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public boolean isReaded() {
		return readed;
	}
}
