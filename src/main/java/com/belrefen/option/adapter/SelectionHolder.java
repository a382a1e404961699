/*
 * Holds one process-wide pair of selections, an emblem and a calendar activity, which one screen
 * sets and another reads; getInstance creates the single instance lazily under a class lock.
 */
package com.belrefen.option.adapter;

import com.belrefen.option.model.CalendarActivityInfo;
import com.belrefen.option.model.EmblemInfo;

public class SelectionHolder {
	public EmblemInfo selectedEmblem;
	public CalendarActivityInfo selectedActivity;

	private SelectionHolder() {
	}

	private static SelectionHolder instance;

	public final static SelectionHolder getInstance() {
		synchronized (SelectionHolder.class) {
			if (instance == null) {
				instance = new SelectionHolder();
			}
			return instance;
		}
	}

}
