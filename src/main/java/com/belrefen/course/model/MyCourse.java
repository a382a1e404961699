/*
 * Holds one entry of the user's course list: the GMyCourse fields plus subject, project, status,
 * purchase, trial and question flags, and stage and series lists. parse and parseEp fill it from
 * two JSON shapes. copyOf builds it from a live item, and copy builds it from a CourseInfo. The
 * type checks compare getType against the string codes below.
 */
package com.belrefen.course.model;

import com.belrefen.common.util.AppUtils;
import com.belrefen.db.greendao.GMyCourse;
import com.belrefen.zhibo.model.Zhibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的课程,课程列表均基于此
 * 
 */
public class MyCourse extends GMyCourse {
	/** 我的课程，未开始学习的标志 **/
	public static final int STATUS_DONT_START = 0;
	/** 我的课程，已开始学习的标志 **/
	public static final int STATUS_LEARNING = 1;
	/**
	 * Type codes are strings compared against getType(); the live code "15" matches CourseInfo's
	 * int TYPE_IS_ZHIBO.
	 */
	public static final String TYPE_IS_KE = "1";
	/** 2：EP课程 **/
	private static final String TYPE_IS_EP = "2";
	/** 15: 表示直播 **/
	private static final String TYPE_IS_ZHIBO = "15";
	/** 17：精品课程 **/
	private static final String TYPE_IS_ELITE = "17";
	/** 课程所属的试卷科目 */
	private long subjectId = -1;
	/** 课程所属的项目 */
	private String projectId;
	/** 课程状态 */
	private int status;
	private boolean isAsk;
	/** 该课程阶段 */
	private List<Gradation> gradationList = new ArrayList<Gradation>();
	/**
	 * 课程对应的课程包
	 */
	private List<Series> seriesList = new ArrayList<Series>();
	private String type_id;
	/** 课程是否被购买 */
	private final int IS_PURCHASE = 1;
	private boolean isPurchase;
	/** 课程是否被试听 */
	private final int IS_PROBATION = 1;
	private boolean isProbation;
	/** 直播时使用的liveId */
	private String liveId;

	private int is_order;

	public List<Zhibo> zbList;

	public MyCourse() {

	}

	public MyCourse(Long id, String isApp, String picUrl, String courseName,
			String type, String teacherName, String courseProgress,
			String endTime, String studentCounts, int isPast, String isTask,
			String type_id) {
		setId(id);
		setIsApp(isApp);
		setPicUrl(picUrl);
		setName(courseName);
		setType(type);
		setTeacherName(teacherName);
		setCourseProgress(courseProgress);
		setEndTime(endTime);
		setStudentCounts(studentCounts);
		setIsPast(isPast);
		setIsTask(isTask);
		setType_id(type_id);
	}

	public static MyCourse copyOf(Zhibo z) {
		MyCourse my = new MyCourse();
		my.setPicUrl(z.imgUrl);
		my.setId(z.id);
		my.setName(z.title);
		my.setIsApp("0");
		my.setType(MyCourse.TYPE_IS_ZHIBO);
		return my;
	}

	public void parseEp(JSONObject json) {
		// optString gives "" for a missing key, so a missing or non-numeric epCourseId throws
		// NumberFormatException from parseLong.
		setId(Long.parseLong(json.optString("epCourseId")));
		setType(TYPE_IS_EP);
		setName(json.optString("epCourseName"));
		setPicUrl(json.optString("epCourseImg"));

	}

	// 解析课程数据:
	public void parse(JSONObject json) {
		// A missing or non-numeric courseId throws NumberFormatException here, before any other
		// field is set.
		setId(Long.parseLong(json.optString("courseId")));
		setCourseProgress(json.optString("courseProgres"));
		setIsApp(json.optString("isApp"));

		setIs_order(json.optInt("is_order"));
		setPicUrl(json.optString("courseImg"));
		setName(json.optString("courseName"));
		setType(json.optString("typeId"));
		setTeacherName(json.optString("teacherName"));
		setEndTime(json.optString("courseEndTime"));
		setStudentCounts(json.optString("studentsNum"));
		// Every parsed course is marked with isPast 1.
		setIsPast(1);
		setIsTask(json.optString("istasks"));
		setLiveId(json.optString("liveId"));
		setProjectId(json.optString("projectId"));

		if (json.has("subjectId")) {
			subjectId = json.optLong("subjectId");
		}
		setType_id(json.optString("type_id"));

		if (json.has("isPurchase")) {
			setPurchase(json.optInt("isPurchase"));
		}

		if (json.has("isprobation")) {
			setProbation(json.optInt("isprobation"));
		}

		// An isask of 0 sets isAsk true and any other value sets it false; an absent key leaves
		// the current value.
		if (json.has("isask")) {
			final int flag = json.optInt("isask");
			if (flag == 0) {
				setAsk(true);
			} else {
				setAsk(false);
			}
		}
	}

	public int getIs_order() {
		return is_order;
	}

	public void setIs_order(int is_order) {
		this.is_order = is_order;
	}
	public List<Gradation> getGradationList() {
		return gradationList;
	}

	public void setGradationList(List<Gradation> gradationList) {
		this.gradationList = gradationList;
	}

	public List<Series> getSeriesList() {
		return seriesList;
	}

	public long getSubjectId() {
		return subjectId;
	}

	public boolean isAsk() {
		return isAsk;
	}

	public void setAsk(boolean isAsk) {
		this.isAsk = isAsk;
	}

	/** 是否学习中,判断课程是否开始学习 */
	public final boolean isLearning() {
		// An end time of "0" means the course has not started; copy(CourseInfo) sets "0", so
		// copied courses are not learning.
		return !getEndTime().equals("0");
	}

	public boolean isTask() {
		// getIsTask turns an empty value into "0", so empty means false. Values 1 and 2 are tasks,
		// and non-numeric text throws NumberFormatException.
		final int val = Integer.valueOf(getIsTask());
		return (val == 1 || val == 2);
	}

	public final boolean isDownloadEpKe() {
		boolean flag = false;
		// True only for type "2".
		if (getType().equals(TYPE_IS_EP)) {
			flag = true;
		}

		return flag;
	}

	public final boolean isZhibo() {
		return !AppUtils.isNullOrEmpty(getType())
				&& getType().equals(TYPE_IS_ZHIBO);
	}

	public boolean isElite(String sTYPE) {
		// Tests the argument, not this course's own type.
		return !AppUtils.isNullOrEmpty(sTYPE) && sTYPE.equals(TYPE_IS_ELITE);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setProjectId(String projectId) {

		this.projectId = projectId;
	}

	public String getProjectId() {
		return this.projectId;
	}

	public void setSeriesList(List<Series> seriesList) {
		this.seriesList = seriesList;
	}

	public boolean isJumpEp() {
		// Task value 3 marks a jump to EP; an empty value reads as 0, so it is false.
		return Integer.valueOf(getIsTask()) == 3;
	}

	@Override
	public String getIsTask() {
		// Maps null or empty to "0" so that Integer.valueOf in isTask and isJumpEp can parse it.
		if (AppUtils.isNullOrEmpty(super.getIsTask())) {
			return "0";
		}
		return super.getIsTask();
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getType_id() {
		return type_id;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getLiveId() {
		return liveId;
	}

	public final void setPurchase(int flag) {
		if (IS_PURCHASE == flag) {
			isPurchase = true;
		} else {
			isPurchase = false;
		}
	}

	public final void setProbation(int flag) {
		if (IS_PROBATION == flag) {
			isProbation = true;
		} else {
			isProbation = false;
		}
	}

	public final boolean isProbation() {
		return isProbation;
	}

	public final boolean isPurchase() {
		return isPurchase;
	}

	public final void copy(CourseInfo info) {
		setId(info.getId());
		setIsApp(info.getIsApp());
		setPicUrl(info.getPicUrl());
		// The int type becomes a string, so 15 becomes "15" and isZhibo matches it.
		setType(info.getType() + "");
		setTeacherName(info.getTeacherName());
		setName(info.getCourseName());
		// Progress, end time and student count are reset to "0"; isLearning is false for the
		// result.
		setCourseProgress("0");
		setEndTime("0");
		setStudentCounts("0");
		setIsPast(1);
		setIsTask(info.getIsTask());
	}
}
