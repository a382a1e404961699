/*
 * Builds the student course-info request and turns its JSON reply into series, sections and class
 * hours, marking those that already have download records. handleResponse loads every stored
 * download record and passes them to parseCourse. parseCourse maps the status and keeps the raw
 * text. In cache-only mode it then just writes that text to a per-course file. Otherwise it walks
 * listSeries, then listChapter, then listMission, building the models and matching class hours to
 * downloads by id. myCourse ends up with only the series that have downloaded sections, while
 * typedCourse holds every series. restoreCache sends a stored file back through handleResponse, so
 * cached and live replies are parsed the same way.
 */
package com.belrefen.course.api;

import android.content.Context;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.AppUtils;
import com.belrefen.config.SourcePrefix;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.Knowledge;
import com.belrefen.course.model.MyCourse;
import com.belrefen.course.model.Practise;
import com.belrefen.course.model.Section;
import com.belrefen.course.model.Series;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.util.http.BackListener;
import com.belrefen.zhibo.model.Zhibo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CourseDetailRequest extends BaseHttpTask {

	/**
	 * Map returned by getParams. setProjectSubject writes into it, so its values reach the request
	 * only if it is called before the task reads its parameters.
	 */
	private Map<String, String> params;

	/**
	 * Starts as the constructor argument and is replaced by courseInfo.courseId on a successful
	 * parse. It names the cache file and is the base of the fallback series id.
	 */
	private long courseId;

	/**
	 * Set to null after a parse in which no series has any downloaded section.
	 */
	public MyCourse myCourse;

	private Series currentSeries;

	public List<ClassHour> classHours, trialHours;

	private JSONObject nextStudy;

	/**
	 * Stays empty until a reply with a success status arrives; while it is empty, saveCache writes
	 * nothing.
	 */
	public String rawJson = "";

	/**
	 * When true, parseCourse stores the reply and returns before building any model objects.
	 */
	private boolean cacheOnly = false;

	private Context context;

	/**
	 * A second parse of the same courseInfo with type "1". Unlike myCourse it is given the full
	 * series list.
	 */
	public MyCourse typedCourse;

	/**
	 * 状态码映射后的结果，1 和 4 视为成功
	 */
	public int type;

	public String retMsg;

	private String subjectId;

	private List<Series> seriesList;

	/**
	 * Uses task code 23 and always sends is_learning=1.
	 */
	public CourseDetailRequest(BackListener l, long crId, Context c) {
		super(l, (short) 23);
		courseId = crId;
		params = new HashMap<String, String>();
		ApiUrls.fillStudentParams(params, "getCourseInfo");

		params.put("course_id", String.valueOf(crId));
		params.put("is_learning", "1");
		this.context = c;
	}

	/**
	 * postType selects the getSaasCourseInfo action instead of getCourseInfo; this form also sends
	 * type=1.
	 */
	public CourseDetailRequest(BackListener l, long crId, boolean postType, Context c) {
		super(l, (short) 23);
		courseId = crId;
		params = new HashMap<String, String>();
		if (postType) {
			ApiUrls.fillStudentParams(params, "getSaasCourseInfo");
		} else {
			ApiUrls.fillStudentParams(params, "getCourseInfo");
		}
		params.put("course_id", String.valueOf(crId));
		params.put("is_learning", "1");
		params.put("type", "1");
		this.context = c;
	}

	/**
	 * Groups server codes. For example, 2100 gives 1, 999 gives 2 and 2301 gives 4, while a
	 * missing status (optInt yields 0) falls to 3.
	 */
	protected final void mapStatus(int type) {
		switch (type) {
			case 100:
			case 1100:
			case 2100:
			case 2200:
			case 2300:
				this.type = 1;
				break;

			case 104:
			case 105:
			case 999:
				this.type = 2;
				break;

			case 1101:
			case 2101:
			case 2301:
				this.type = 4;
				break;

			default:
				this.type = 3;
				break;
		}
	}

	public final boolean isStatusOk() {
		return type == 1 || type == 4;
	}

	/**
	 * subjectId is also read during parsing as the subject for every class hour, but only when it
	 * is all digits.
	 */
	public void setProjectSubject(String projectId, String subjectId) {
		this.subjectId = subjectId;
		params.put("project_id", projectId);
		params.put("subject_id", subjectId);
	}

	/**
	 * Any exception, for example from getLong on a mission without missionId, is caught and
	 * printed. This ends the parse with the lists only partly filled.
	 */
	public void parseCourse(String response, List<GDownloadInfo> downloadList) {
		try {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("status");
			mapStatus(status);
			if (isStatusOk()) {
				// The raw text is kept only after a success status, so saveCache never stores an
				// error reply.
				this.rawJson = response;
				if (cacheOnly) {
					saveCache();
					return;
				}
				List<ClassHour> chList;
				JSONArray json_series, json_chapter, json_mission, json_knowledge;
				JSONObject json_sewise, data = json.optJSONObject("data"),
						course = data.optJSONObject("courseInfo"), o;
				myCourse = new MyCourse();
				myCourse.parse(course);
				typedCourse = new MyCourse();
				typedCourse.parse(course);
				typedCourse.setType("1");
				// Later ids (fallback series id, cache file name) use the server's courseId rather
				// than the one passed to the constructor.
				courseId = course.optLong("courseId");
				JSONObject cStatus = data.optJSONObject("studyStatus");
				if (cStatus != null) {
					nextStudy = cStatus.optJSONObject("next");
				}

				classHours = new ArrayList<ClassHour>();
				trialHours = new ArrayList<ClassHour>();

				seriesList = new ArrayList<Series>();
				typedCourse.setSeriesList(seriesList);
				int tkSpeciffic = course.optInt("is_tk_specific");
				List<Series> openSeries = new ArrayList<Series>();

				// Defaults to 37 unless subjectId is given as digits. For example, "12" gives 12
				// and "abc" keeps 37.
				long actualSubject = 37L;
				if (!AppUtils.isNullOrEmpty(subjectId) && AppUtils.isDigits(subjectId)) {
					actualSubject = Long.parseLong(subjectId);
				}

				currentSeries = null;
				json_series = course.optJSONArray("listSeries");
				if (json_series != null && json_series.length() > 0) {
					for (int i = 0; i < json_series.length(); i++) {
						o = json_series.optJSONObject(i);
						long series_id = o.optLong("seriesId");
						// A missing or zero seriesId is replaced by courseId × 1000, so course 58
						// yields series 58000.
						if (series_id == 0L) {
							series_id = courseId * 1000L;
						}
						String seriesName = o.optString("seriesName");
						currentSeries = new Series(Long.valueOf(series_id), seriesName, Long.valueOf(courseId));
						currentSeries.isOpen = true;
						List<Section> allSections = new ArrayList<Section>();
						List<Section> downloadSec = new ArrayList<Section>();

						json_chapter = o.optJSONArray("listChapter");
						if (json_chapter != null && json_chapter.length() > 0) {

							for (int k = 0; k < json_chapter.length(); k++) {
								JSONObject chapter = json_chapter.optJSONObject(k);
								long chapterId = chapter.optLong("chapterId");
								String chapterName = chapter.optString("chapterName");

								Section section = new Section(
										Long.valueOf(chapterId),
										chapterName,
										seriesName,
										Long.valueOf(courseId), Long.valueOf(series_id), null);
								section.isOpen = true;

								json_mission = chapter.optJSONArray("listMission");
								if (json_mission != null && json_mission.length() > 0) {

									chList = new ArrayList<ClassHour>();
									List<ClassHour> dchList = new ArrayList<ClassHour>();

									for (int l = 0; l < json_mission.length(); l++) {
										JSONObject mission = json_mission.optJSONObject(l);

										int m_type = mission.optInt("missionType");
										// Only missions of type 1 become class hours; other types
										// are skipped entirely.
										if (m_type == 1) {
											long mId = mission.getLong("missionId");
											String partPath = mission.getString("partpath");

											ClassHour ch = new ClassHour(mission.getString("missionName"), mId,
													partPath, false, chapterId,
													courseId,
													series_id, "",
													Integer.valueOf(-1),
													mission.getInt("missionType")
											);
											ch.setChapterName(chapterName);
											ch.setStudyState(mission.optInt("status"));
											ch.setProjectSubjectId(myCourse.getProjectId(), actualSubject, myCourse
													.isTask() ? 1 : 0);
											ch.isTkSpecific = tkSpeciffic;
											if (myCourse.isAsk()) {
												ch.showFaq = true;
											} else {
												ch.showFaq = false;
											}
											// Every hour starts locked. It is unlocked when
											// listentest is 1 or the course's is_order is 1. The
											// trial mark is copied only when is_order is 0.
											ch.locked = true;
											if (mission.has("listentest") && 0 == myCourse.getIs_order()) {
												String mark = mission.optString("listentest");
												ch.setTrialLesson(mark);
											}
											if ((mission.optInt("listentest") == 1) || 1 == myCourse.getIs_order()) {
												ch.locked = false;
											}
											if (!mission.isNull("sewise")) {
												json_sewise = mission.optJSONObject("sewise");
												ch.setEncyptType(json_sewise.optInt("enctype"));
												ch.setSourceId(json_sewise.optString("sourceid"));
												// The vid falls back to the sewise sourceid only
												// when the hour has no vid yet.
												ch.setVid(ch.getVid().isEmpty() ? json_sewise
														.optString("sourceid") : ch.getVid());
											}

											// Each class hour is checked against every download
											// record. A match by id sets its local path and state
											// and adds it to dchList. Duplicate record ids would
											// add the same hour more than once.
											if (downloadList != null && downloadList.size() > 0) {
												for (int j = 0; j < downloadList.size(); j++) {
													GDownloadInfo di = downloadList.get(j);
													long id = di.getId();
													if (ch.getId() == id) {
														ch.setLocalUrl(di.getFileSavePath());
														ch.setDState(di.getState());
														dchList.add(ch);
													}
												}
											}
											chList.add(ch);
											if (ch.getMission() == 1) {
												classHours.add(ch);
											}

											// trialHours is a subset of classHours: hours of type
											// 1 whose trial flag is set.
											if (ch.getMission() == 1 && ch.isTrialLesson()) {
												trialHours.add(ch);
											}

											List<Knowledge> knowList = new ArrayList<Knowledge>();
											json_knowledge = mission.optJSONArray("listKnowledge");
											if (json_knowledge != null && json_knowledge.length() > 0) {

												for (int j = 0; j < json_knowledge.length(); j++) {
													JSONObject kn = json_knowledge.optJSONObject(j);
													Knowledge know = new Knowledge();
													know.setTitle(kn.optString("knowledgeTitle"));
													know.setStatus(kn.optLong("knowledgeStatus"));
													know.setKnowledge_id(kn.optLong("knowledgeId"));
													knowList.add(know);
												}
											}
											ch.setKnowList(knowList);

											if (!mission.isNull("listPractise")) {
												JSONObject p = mission.optJSONObject("listPractise");
												ch.setPractise(new Practise(p.optString("paperId"), p
														.optString("projectId"), p
														.optString("subjectId")));
											}

											if (!mission.isNull("listLive")) {
												JSONObject zc = mission.optJSONObject("listLive");
												Zhibo zb = new Zhibo();
												zb.id = zc.optInt("liveId");
												zb.projectId = zc.optString("projectId");
												zb.subjectId = zc.optString("subjectId");
												ch.setZhibo(zb);
											}

										}
									}

									// downloadChList is replaced only when something matched;
									// otherwise the section keeps whatever list it already had,
									// which the size check below reads.
									if (dchList.size() > 0) {
										section.downloadChList = dchList;
									}
									section.setChList(chList);
								}

								if (section.downloadChList.size() > 0) {
									downloadSec.add(section);
								}
								allSections.add(section);
							}
							if (downloadSec.size() > 0) {
								currentSeries.downloadSections = downloadSec;
							}

							currentSeries.setSectionList(allSections);
						}
						// A series enters openSeries only when at least one of its sections has
						// downloaded hours.
						if (currentSeries.downloadSections.size() > 0) {
							openSeries.add(currentSeries);
						}
						seriesList.add(currentSeries);
					}
				}

				// With no downloaded series, myCourse becomes null even though the status was OK.
				if (openSeries.size() > 0) {
					myCourse.setSeriesList(openSeries);
				} else {
					myCourse = null;
				}
			} else {
				// retMsg is set only on a failure status.
				retMsg = json.optString("ret");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setCacheOnly(boolean isOnly) {
		this.cacheOnly = isOnly;
	}

	/**
	 * Left empty; all parsing happens in handleResponse.
	 */
	@Override
	protected void parseResult(String t) {
	}

	/**
	 * A null reply is ignored. Otherwise the whole download table is loaded on every call and
	 * handed to parseCourse.
	 */
	@Override
	protected void handleResponse(String t) {
		if (t != null) {
			List<GDownloadInfo> dList = GreenDaoUtils.getDownloadDao(context).loadAll();
			parseCourse(t, dList);
		}
	}

	public final List<Series> getSeriesList() {
		return seriesList;
	}

	@Override
	protected final Map<String, String> getParams() {
		// The url is assigned here, when parameters are requested, rather than in the constructor.
		this.url = ApiUrls.courseUrl;
		return params;
	}

	public void saveCache() {

		if (rawJson.length() > 0) {
			// The file name comes from SourcePrefix.toKeFileName(courseId), so it uses the id
			// taken from the last parsed reply.
			AppDirUtil.writeFile(context, SourcePrefix.toKeFileName(courseId), rawJson.getBytes());
			AppDirUtil.readFile(context, SourcePrefix.toKeFileName(courseId));

		}
	}

	/**
	 * Returns true when the file holds more than 5 bytes, even if parsing it then throws. Callers
	 * must check isStatusOk and the model fields themselves. With cacheOnly set, the restored text
	 * is written back to the file again.
	 */
	public final boolean restoreCache() {
		byte[] bar = AppDirUtil.readFile(context, SourcePrefix.toKeFileName(courseId));
		if (bar != null && bar.length > 5) {
			try {
				handleResponse(new String(bar));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

}
