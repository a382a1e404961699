/*
 * Holds one EP course's links, title, translation, PPT address and chapter list, all set through
 * setters. getProgressUrl builds a progress request URL from the stored progress path, the
 * resource type, the next link and a flag.
 */
package com.belrefen.course.model;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.util.AppUtils;

import java.util.List;

/**
 * Ep课程
 * 
 */
public class EPCourseModel {

	private long courseId;
	private String progressUrl;
	private String resourceType;
	private String backUrl;
	private String nextOneLink;
	private String nextLink;
	private String translate;
	private String title;
	// 章节列表
	private List<ClassHour> chList;
	private String pptURL;

	/**
	 * 获得EP课程进度时调用的Url 参数需要拼接 type、resource_type 和 nextLink
	 */
	public String getProgressUrl(boolean flag) {
		// A null or empty progressUrl is returned as it is, with nothing appended.
		if (AppUtils.isNullOrEmpty(progressUrl)) {
			return progressUrl;
		}
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(ApiUrls.eBaseUrl());
		// Drops the first character of progressUrl before appending it to the base URL: "/x?id=1"
		// becomes base plus "x?id=1". The parameters that follow are joined with "&" only, so they
		// extend a query already in progressUrl.
		urlBuffer.append(progressUrl.subSequence(1, progressUrl.length()));
		urlBuffer.append("&");
		// flag true sends type=11; flag false sends type=14.
		urlBuffer.append(flag ? "type=11" : "type=14");
		urlBuffer.append("&");
		// Values are appended without encoding, and a null resourceType or nextLink appears as the
		// text null.
		urlBuffer.append("resource_type=" + resourceType);
		urlBuffer.append("&");
		urlBuffer.append("nextLink=" + nextLink);
		return urlBuffer.toString();
	}

	public String getNextOneLink() {
		return nextOneLink;
	}

	public String getTranslate() {
		// Null or empty becomes "", so callers never get null.
		if (!AppUtils.isNullOrEmpty(translate)) {
			return translate;
		}
		return "";
	}

	public List<ClassHour> getChList() {
		return chList;
	}

	public void setClassList(List<ClassHour> chlist) {
		this.chList = chlist;
	}

	public void setProgressUrl(String progressUrl) {
		this.progressUrl = progressUrl;
	}

	public String getNextLink() {
		return nextLink;
	}

	public void setNextLink(String nextLink) {
		this.nextLink = nextLink;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}

	public void setNextOneLink(String nextOneLink) {
		this.nextOneLink = nextOneLink;
	}

	public String getTitle() {

		return title;
	}

	public void setTranslate(String pTranslate) {
		this.translate = pTranslate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPptURL(String pptURL) {
		this.pptURL = pptURL;
	}

	public String getPptURL() {
		return this.pptURL;
	}

}
