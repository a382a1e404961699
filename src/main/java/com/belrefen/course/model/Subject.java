/*
 * Holds one exam subject: its id, name, project id and selection flag. getProjectId returns the
 * project id as text, and returns "" when the id is not positive; for example, 0 gives "".
 */
package com.belrefen.course.model;

/**
 * 考试科目实体类
 * 
 */
public final class Subject {
	public boolean bSelected;
	private String sname;
	private int id;
	public int projectId;

	public Subject(int id, String sname, int projectId) {
		super();
		this.id = id;
		this.sname = sname;

		this.projectId = projectId;

		bSelected = false;
	}

	public final int getId() {
		return id;
	}

	public final String getSubjectName() {
		return this.sname;
	}

	public final String getProjectId() {
		if (projectId > 0) {
			return String.valueOf(projectId);
		}

		return "";
	}
}
