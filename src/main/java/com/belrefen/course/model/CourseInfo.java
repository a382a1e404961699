/*
 * Holds one course's data, read from a JSON object or filled from other course sources, and
 * derives purchase, favorite, size, free and availability checks from it. The JSON constructor
 * reads most keys with opt lookups, so an absent key leaves a default value. Any exception thrown
 * during the parse stops it there, and every field after that point keeps its default. The copy
 * overloads either overwrite fields from an advert or live item, or fill only empty fields from
 * another course. Ordering through compareTo follows the static sortType, which all instances
 * share, so a caller sets it before sorting a list.
 */
package com.belrefen.course.model;

import com.belrefen.common.util.AppUtils;
import com.belrefen.zhibo.model.Zhibo;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CourseInfo implements Comparable<CourseInfo> {

	public CourseInfo(){
		isCoursePkg = false;
	}
	public CourseInfo(JSONObject json) {
		isCoursePkg = false;
		try{
		id = json.optLong("courseId");

		// path 不是链接时即为课程id
		path = json.optString("path");
		// For example, a path of "1234" replaces courseId with 1234, while a path starting with
		// "http" keeps courseId. A non-numeric path throws from parseLong, which ends the parse in
		// the catch block.
		if (!AppUtils.isNullOrEmpty(path) && !path.startsWith("http")) {
			id = Long.parseLong(path);
		}

		// org.json's optDouble gives NaN for a missing key, so a missing appPrice makes isFree
		// false.
		price = json.optDouble("price");
		appPrice = json.optDouble("appPrice");

		// The has() guards keep isBuy at 0 and isPurchase at null when the key is absent;
		// optString would otherwise store an empty string.
		if (json.has("isBuy")) {
			isBuy = json.optInt("isBuy");
		}
		if (json.has("isPurchase")) {
			isPurchase = json.optString("isPurchase");
		}

		isTask = json.optString("istasks");
		teacherName = json.optString("teacherName");
		studentsNum = json.optInt("studentsNum");

		videoID = json.optString("video");
		
		if(json.has("video_sewise")){
			// getJSONObject throws if video_sewise is not an object, which ends the parse with
			// later fields unset.
			JSONObject json_sewise = json.getJSONObject("video_sewise");
			sourceId = json_sewise.optString("sourceid");
			enctype = json_sewise.optInt("enctype");
		}
		picUrl = json.optString("picUrl");

		isBig = json.optString("isBig");

		content = json.optString("content");
		

		courseName = json.optString("courseName");
		projectId = json.optString("projectId");
		subjectId = json.optString("subjectId");
		isApp = json.optString("isApp");

		liveId = json.optString("liveId");
		// type comes from the key "type_id", while style comes from the key "type".
		type = json.optInt("type_id");

		isissue = json.optString("isissue");

		favoriteType = json.optInt("is_favorite");

		style = json.optInt("type");

		// When courseImg is present it is used, even if empty; otherwise img is used.
		String tempImg = "img";
		if (json.has("courseImg")) {
			tempImg = "courseImg";
		}

		img = json.optString(tempImg);
		
		keDesc = json.optString("desc");
		JSONArray jsonArray = json.optJSONArray("special_service");
		// keSpecialService stays null when the array is missing or empty.
		if(jsonArray != null && jsonArray.length() > 0){
			keSpecialService = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				keSpecialService[i] = jsonArray.getString(i);
			}
		}
		
		keCrowd = json.optString("crowd");

		}catch(Exception e){
			
		}
	}

	/**
	 * isFavorite is true only when favoriteType equals FAVORITE; any other value counts as not
	 * favorited.
	 */
	public static final int FAVORITE = 1;
	public static final int FAVORITE_CANCLE = 0;

	private long id;
	private String path;
	private String img;

	public boolean isSelected;

	/** 课程的收藏状态 */
	private int favoriteType;

	/**
	 * The default ordering in compareTo sorts on position.
	 */
	private int position;
	private int type;
	/**
	 * Starts at 0, so a course made with the no-argument constructor counts as free until appPrice
	 * is assigned.
	 */
	private Double appPrice = (double) 0;
	private Double price;
	private String liveId;
	/**
	 * When this is true and the course is not purchased, hasChildList returns false.
	 */
	public boolean isCoursePkg;
	
	public static final String IS_PURCHASE = "1";
	private String isPurchase;

	/**
	 * Null-safe; only the exact string IS_PURCHASE counts as bought.
	 */
	public static final boolean checkPurchased(String isPurchase) {
		return isPurchase != null && isPurchase.equals(IS_PURCHASE);
	}

	private int isBuy;

	public static final String IS_BIG = "1";
	private String isBig;

	
	private int ContentType;
	private String teacherName;
	private String videoID;
	private String sourceId;
	private String content;
	
	private int enctype;

	private String isApp;
	private String isTask;
	private String courseName;
	private String isissue;
	private String projectId;
	private String subjectName;
	private String subjectId;
	private int studentsNum;

	public String keDesc;
	public String []keSpecialService;
	public String keCrowd;

	// 课程来源是否是saas
	private boolean isSaas;

	public boolean getIsSaas() {
		return isSaas;
	}

	public void setIsSaas(boolean isSaas) {
		this.isSaas = isSaas;
	}

	public String getImg() {
		return img;
	}

	public final String getIsTask() {
		// A null isTask is returned as an empty string, so callers never get null.
		if (isTask == null) {
			return "";
		} else {
			return isTask;
		}
	}

	public void setIsTask(String isTask) {
		this.isTask = isTask;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public boolean isFavorite() {
		if (favoriteType == FAVORITE) {
			return true;
		}
		return false;
	}

	public int getFavoriteType() {
		return favoriteType;
	}

	public void setFavoriteType(int favoriteType) {
		this.favoriteType = favoriteType;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	private int style;

	private String picUrl;

	public int getType() {
		return type;
	}

	public int getContentType() {
		return ContentType;
	}

	public void setContentType(int contentType) {
		ContentType = contentType;
	}

	public String getIsissue() {
		return isissue;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public final String getSourceid() {
		return sourceId;
	}

	public final String getVideoID() {
		return videoID;
	}

	public final String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public final String getContent() {
		return content;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getStudentsNum() {
		return studentsNum;
	}

	public final boolean hasChildList() {
		// Purchased courses always list children. Otherwise only a course package hides them: a
		// package gives false, a single course gives true.
		if (isPurchased()) {
			return true;
		}

		return !isCoursePkg;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public String getIsApp() {
		return isApp;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public int getIntPrice() {
		// intValue truncates toward zero, so 99.9 gives 99. price must be set, which the JSON
		// constructor does.
		return price.intValue();
	}

	public long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getIsBig() {
		return isBig;
	}

	public void setIsBig(String isBig) {
		this.isBig = isBig;
	}

	public final void copy(AdvertModel advert_model) {
		// Overwrites fields unconditionally. parseLong throws NumberFormatException if the
		// advert's course id is not numeric.
		setIsBig(advert_model.getIsBig());
		isPurchase = advert_model.getIsPurchase();
		id = Long.parseLong(advert_model.getCourseId());
		courseName = advert_model.getTitle();
		picUrl = advert_model.getPicUrl();
	}

	public final void copy(Zhibo zhibo) {
		setIsBig(zhibo.getIsBig());
		id = zhibo.id;
		courseName = zhibo.title;
		picUrl = zhibo.imgUrl;
		teacherName = zhibo.tName;
		projectId = zhibo.projectId;
		this.content= zhibo.summary;
		
		// The live item's price goes into appPrice, so isFree and price sorting follow it.
		this.appPrice = zhibo.price;
	}

	public final void copy(CourseInfo mycourse) {
		// Each field is taken from mycourse only when it is null, empty or, for studentsNum, zero.
		// isBuy at the end is always overwritten.
		if (projectId == null || projectId.length() <= 0) {
			projectId = mycourse.getProjectId();
		}

		if (studentsNum == 0) {
			studentsNum = mycourse.getStudentsNum();
		}

		if (picUrl == null || picUrl.length() <= 0) {
			picUrl = mycourse.getPicUrl();
		}

		if (isApp == null || isApp.length() <= 0) {
			isApp = mycourse.getIsApp();
		}

		if (courseName == null || courseName.length() <= 0) {
			courseName = mycourse.getCourseName();
		}

		if (isPurchase == null || isPurchase.length() <= 0) {
			isPurchase = mycourse.isPurchase;
		}

		if (isissue == null || isissue.length() <= 0) {
			isissue = mycourse.getIsissue();
		}
		
		isBuy = mycourse.getIsBuy();
	}

	public final void copy(MyCourse mycourse) {
		if (projectId == null || projectId.length() <= 0) {
			projectId = mycourse.getProjectId();
		}

		// id is always replaced; the other fields fill in only when empty.
		id = mycourse.getId();

		if (picUrl == null || picUrl.length() <= 0) {
			picUrl = mycourse.getPicUrl();
		}

		if (isApp == null || isApp.length() <= 0) {
			isApp = mycourse.getIsApp();
		}

		if (courseName == null || courseName.length() <= 0) {
			courseName = mycourse.getName();
		}
	}

	public final boolean isFree() {
		// Exact comparison with 0, so a NaN appPrice is not free.
		return appPrice.doubleValue() == 0;
	}

	public Double getAppPrice() {
		return appPrice;
	}

	public Double getPrice() {
		return price;
	}

	public final boolean isPurchased() {
		return checkPurchased(isPurchase);
	}

	public final void setPurchase(boolean isPuchase) {
		// false stores null rather than another string, so checkPurchased then returns false.
		isPurchase = isPuchase ? IS_PURCHASE : null;
	}

	public final boolean isBig() {
		// Null or empty means not big; only "1" means big.
		if (isBig == null || isBig.length() <= 0) {
			return false;
		}
		return isBig.equals("1");
	}

	/**
	 * 按当前的 sortType 比较两门课程
	 */
	@Override
	public final int compareTo(CourseInfo another) {
		// res starts at -1, and the students branch keeps -1 when another has fewer students.
		int res = -1;
		
		int tempIndex = another.position;
		double tempPrice = another.getAppPrice();
		
		switch (sortType) {
		case SORT_BY_DEFAULT:
			// Higher positions sort first: position 5 against 2 gives -1, so 5 comes before 2.
			res = position > tempIndex ? -1 : (position < tempIndex ? 1 : 0);
			break;
		case SORT_BY_PRICE_UP:
			// Ascending price: 10.0 against 20.0 gives -1, so the cheaper course comes first.
			res = appPrice > tempPrice ? 1 : (appPrice < tempPrice ? -1 : 0);
			break;
		case SORT_BY_PRICE_DOWN:
			res = appPrice > tempPrice ? -1 : (appPrice < tempPrice ? 1 : 0);
			break;
		// Any other sortType, including 1, orders by studentsNum, highest first: 30 against 10
		// gives -1.
		default:
			if (another.studentsNum > studentsNum) {
				res = 1;
			} else if (another.studentsNum == studentsNum) {
				res = 0;
			}

			break;
		}
		
		return res;
	}

	/**
	 * Static and shared by every instance, so changing it changes how all CourseInfo lists sort.
	 */
	public static int sortType = 0;// 排序条件

	public static final int SORT_BY_DEFAULT = 0;// 按照添加课程的默认顺序排序

	/**
	 * These constants are 2 and 3; the value 1 falls through to the student-count ordering.
	 */
	public static final int SORT_BY_PRICE_UP = SORT_BY_DEFAULT + 2;// 按照价格升序排列

	public static final int SORT_BY_PRICE_DOWN = SORT_BY_DEFAULT + 3;// 按照价格降序排列

	/** 15: 表示直播 */
	public static final int TYPE_IS_ZHIBO = 15;

	public final boolean isAvailable(){
		// Null content, or content of 8 characters or fewer, is not available.
		return  content != null && content.length() > 8;
	}
	public final int getEnctype() {
		return enctype;
	}
}
