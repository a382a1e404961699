/*
 * Holds one syllabus point, with its id, ordering, importance, difficulty, dates, deletion flag
 * and status. isChecked is a selection flag kept apart from status. mapping copies status into the
 * flag, and applyCheck copies the flag back, so a caller runs mapping after loading and applyCheck
 * before saving.
 */
package com.belrefen.course.model;

/**
 * 考纲实体类
 * 
 * 
 */
public final class Knowledge {

	private long knowledge_id;
	private String title;
	private long sortid;
	private long important;
	private long difficulty;
	private long status;
	private long regdate;
	private long modifydate;
	private long isdel;

	public boolean isChecked;

	public final void applyCheck() {
		// Checked stores 1 and unchecked stores 0, whatever status held before.
		status = isChecked ? 1 : 0;
	}

	public final void mapping() {
		// Only status 1 checks the item; any other value, such as 0 or 2, unchecks it.
		isChecked = status == 1;
	}

	public long getKnowledge_id() {
		return knowledge_id;
	}

	public void setKnowledge_id(long knowledge_id) {
		this.knowledge_id = knowledge_id;
	}

	public final String getTitle() {
		return title == null ? null : title;
	}

	public void setTitle(String title) {
		// Trims surrounding whitespace; a null title throws NullPointerException.
		this.title = title.trim();
	}

	public long getSortid() {
		return sortid;
	}

	public void setSortid(long sortid) {
		this.sortid = sortid;
	}

	public long getImportant() {
		return important;
	}

	public void setImportant(long important) {
		this.important = important;
	}

	public long getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(long difficulty) {
		this.difficulty = difficulty;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public long getRegdate() {
		return regdate;
	}

	public void setRegdate(long regdate) {
		this.regdate = regdate;
	}

	public long getModifydate() {
		return modifydate;
	}

	public void setModifydate(long modifydate) {
		this.modifydate = modifydate;
	}

	public long getIsdel() {
		return isdel;
	}

	public void setIsdel(long isdel) {
		this.isdel = isdel;
	}

}
