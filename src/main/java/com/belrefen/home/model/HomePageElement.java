/*
 * Turns the home page JSON payload into one model through the static parse method, which reads
 * counters, flags and strings with org.json opt lookups, so missing keys become 0, false or empty
 * text. parse also builds three banner collections: an ad-picture list that always starts with a
 * recommend-course placeholder, the main banner list filled through addBanner from live_one, and
 * an optional letter banner from import_mess. Live entries are collected into a LiveInfo list
 * whether best_glive arrives as an array or as a single object. If the text is not valid JSON,
 * parse returns null instead of a model.
 */
package com.belrefen.home.model;

import com.belrefen.common.util.AppUtils;
import com.belrefen.glive.fragment.LiveInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageElement {
    private int accuracy;
    private long studyTime;
    private boolean isSign;
    private int signNum;
    private boolean isPush;
    private int itemNum;
    private int countdown;
    private String appStatus;
    private String mMsg;
    private String coinGet;
    private int couponNum;
    private int msgNum;
    /**
     * Filled from continue_do together with lastType. Both stay 0 when continue_do is absent.
     */
    private int lastPdid;
    private int lastType;
    private String bdpic;
    private String festive;
    /**
     * Created lazily by addBanner, so it stays null until the first banner is added.
     */
    private List<Banner> ads;
    private List<LiveInfo> zbList;
    private String serviceQQ;
    /**
     * Stays false unless module_info_status exists and its yicuotiji value is exactly "y".
     */
    private boolean yiCuoTiJiIsOpen = false;
    /**
     * Set only when import_mess carries a non-empty url, otherwise null.
     */
    private Banner letterBanner;
    private int noteNum;
    /**
     * After parse, index 0 is always the TYPE_RECOMMEND_COURSE placeholder, and ad_pic entries
     * follow in payload order.
     */
    private ArrayList<Banner> mAdPicList;

    public int getLastPdid() {
        return lastPdid;
    }

    public void setLastPdid(int lastPdid) {
        this.lastPdid = lastPdid;
    }

    public int getLastType() {
        return lastType;
    }

    public void setLastType(int lastType) {
        this.lastType = lastType;
    }

    /**
     * Fills a fresh model key by key. A JSONException, for example from malformed info, makes it
     * return null rather than a partially filled model. is_sign counts as signed only when it
     * equals 1, and push_live_set counts as push enabled only when it equals 2. Any other value,
     * or a missing key, gives false.
     */
    public static final HomePageElement parse(String info) {
        try {
            JSONObject obj = new JSONObject(info);
            HomePageElement model = new HomePageElement();
            model.setAccuracy(obj.optInt("accuracy"));
            model.setStudyTime(obj.optLong("study_time"));
            model.setItemNum(obj.optInt("item_num"));
            model.setCountdown(obj.optInt("countdown_data"));
            model.setAppStatus(obj.optString("app_status"));
            model.setSign(obj.optInt("is_sign") == 1);
            model.setSignNum(obj.optInt("sign_num"));
            model.setCouponNum(obj.optInt("yhq_num"));
            model.setMsgNum(obj.optInt("system_message_num"));
            model.setBdpic(obj.optString("bdpic"));
            model.setPush(obj.optInt("push_live_set") == 2);
            model.setFestive(obj.optString("layer"));
            model.serviceQQ = obj.optString("service_qq");
            model.noteNum = obj.optInt("note_num");

            // The placeholder goes first so that payload ads start at index 1. For example, two
            // ad_pic objects give a list of size 3.
            model.mAdPicList = new ArrayList<Banner>();
            Banner recommend = new Banner();
            recommend.setType(Banner.TYPE_RECOMMEND_COURSE);
            model.mAdPicList.add(recommend);

            JSONArray ad_pic = obj.optJSONArray("ad_pic");
            if (ad_pic != null && ad_pic.length() > 0) {
                for (int i = 0; i < ad_pic.length(); i++) {
                    Banner adpic = new Banner();
                    JSONObject jsonObject = ad_pic.optJSONObject(i);

                    // isurl becomes true only for the value 1. Absent keys leave empty text or
                    // type 0.
                    adpic.setIsUrl(1 == jsonObject.optInt("isurl"));
                    adpic.setPic(jsonObject.optString("pic"));
                    adpic.setTitle(jsonObject.optString("title"));
                    adpic.setUrl(jsonObject.optString("url"));
                    adpic.setType(jsonObject.optInt("type"));

                    model.mAdPicList.add(adpic);
                }
            }

            // optJSONArray returns null when best_glive is a single object, and that object is
            // then wrapped as a one-element list. An empty array leaves zbList empty but not null.
            JSONArray array = obj.optJSONArray("best_glive");
            model.zbList = new ArrayList<LiveInfo>();

            if (array == null) {
                JSONObject liveinfoObject = obj.optJSONObject("best_glive");
                LiveInfo live = new LiveInfo(liveinfoObject);
                model.zbList.add(live);
            } else if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject liveinfoObject = array.optJSONObject(i);
                    LiveInfo live = new LiveInfo(liveinfoObject);
                    model.zbList.add(live);
                }
            }
            JSONObject module_info_status = obj.optJSONObject("module_info_status");
            if (module_info_status != null) {
                model.yiCuoTiJiIsOpen = "y".equals(module_info_status.optString("yicuotiji"));
            }

            JSONObject continueDo = obj.optJSONObject("continue_do");
            if (null != continueDo) {
                model.lastPdid = continueDo.optInt("pdid");
                model.lastType = continueDo.optInt("type");
            }

            // Banner
            // 默认添加一条Banner广告
            JSONArray live_one = obj.optJSONArray("live_one");
            // live_one entries become banners in payload order. When the array is missing or
            // empty, one banner with an empty pic is added instead.
            if (null != live_one && live_one.length() > 0) {
                int len = live_one.length();
                JSONObject json;
                for (int i = 0; i < len; i++) {
                    json = live_one.optJSONObject(i);
                    if (null != json) {
                        Banner mBanner = new Banner();
                        int type = json.optInt("type");
                        // A live entry is kept only when it is the sole element. With a length of
                        // 1 it becomes a banner with an empty pic and the default type 0; with
                        // more elements it is skipped. For example, a two-element array holding
                        // one live and one ad entry yields only the ad banner.
                        if (type == Banner.TYPE_LIVE) {
                            if (len != 1) {
                                continue;
                            }
                            mBanner.setPic("");
                        } else {
                            // Ad entries keep their link and course entries keep course_id. Any
                            // other type, such as TYPE_UDESK, keeps only its type and pic.
                            if (type == Banner.TYPE_AD) {
                                mBanner.setIsUrl(json.optInt("isurl") == 1);
                                mBanner.setUrl(json.optString("url"));
                            } else if (type == Banner.TYPE_COURSE) {
                                mBanner.setCourseId(json.optInt("course_id"));
                            }
                            mBanner.setType(type);
                            mBanner.setPic(json.optString("pic"));
                        }
                        model.addBanner(mBanner);
                    }
                }
            } else {
                // The fallback banner keeps type 0 and an empty pic.
                Banner mBanner = new Banner();
                mBanner.setPic("");
                model.addBanner(mBanner);
            }

            JSONObject letter_message = obj.optJSONObject("import_mess");
            if (letter_message != null) {
                String url = letter_message.optString("url");
                // type, title and sys_id are read only once a usable url is present.
                if (!AppUtils.isNullOrEmpty(url)) {
                    model.letterBanner = new Banner();
                    model.letterBanner.setType(letter_message.optInt("type"));
                    model.letterBanner.setTitle(letter_message.optString("title"));
                    model.letterBanner.setUrl(url);
                    model.letterBanner.setMsgId(letter_message.optInt("sys_id"));
                }
            }

            return model;
        } catch (JSONException e) {
        }
        return null;
    }

    public String toString() {
        return "";
    }

    public List<LiveInfo> getZhiboList() {
        return this.zbList;
    }

    public void setItemNum(int num) {
        itemNum = num;
    }

    public int getItemNum() {
        return itemNum;
    }

    public void setStudyTime(long time) {
        studyTime = time;
    }

    public long getStudyTime() {
        return studyTime;
    }

    public void setSign(boolean b) {
        isSign = b;
    }

    public boolean isSign() {
        return isSign;
    }

    public void setSignNum(int num) {
        signNum = num;
    }

    public int getSignNum() {
        return signNum;
    }

    public void setPush(boolean b) {
        isPush = b;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setAppStatus(String info) {
        appStatus = info;
    }

    public void setAccuracy(int a) {
        accuracy = a;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setCountdown(int c) {
        countdown = c;
    }

    public int getCountdown() {
        return countdown;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setCoinGet(String num) {
        coinGet = num;
    }

    public String getCoinGet() {
        return coinGet;
    }

    public void setCouponNum(int num) {
        couponNum = num;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public void setMsgNum(int num) {
        msgNum = num;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public void setBdpic(String url) {
        this.bdpic = url;
    }

    public String getBdpic() {
        return bdpic;
    }

    public void setFestive(String f) {
        this.festive = f;
    }

    public String getFestive() {
        return festive;
    }

    public void setBanner(List<Banner> ads) {
        this.ads = ads;
    }

    /**
     * Appends to ads and creates the list on first use. After setBanner, additions go into the
     * list that was supplied.
     */
    public void addBanner(Banner item) {
        if (ads == null) {
            ads = new ArrayList<Banner>();
        }
        ads.add(item);
    }

    public List<Banner> getBanner() {
        return ads;
    }

    public String getServiceQQ() {
        return serviceQQ;
    }

    public void setServiceQQ(String serviceQQ) {
        this.serviceQQ = serviceQQ;
    }

    public boolean isYiCuoTiJiIsOpen() {
        return yiCuoTiJiIsOpen;
    }

    public Banner getLetterBanner() {
        return letterBanner;
    }

    /**
     * Returns the list itself, so changes made by callers are seen by every later reader.
     */
    public ArrayList<Banner> getAdPicList() {
        return mAdPicList;
    }

    public int getNoteNum() {
        return this.noteNum;
    }

    /**
     * One banner or ad slot, whose type decides which other fields matter: url and isurl for
     * TYPE_AD, courseId for TYPE_COURSE, and title, url and msgId for the letter banner built from
     * import_mess.
     */
    public static class Banner {
        /**
         * parse assigns this value only to the placeholder at the head of the ad-picture list. The
         * other codes are compared with type values taken from the payload.
         */
        public static final int TYPE_RECOMMEND_COURSE = 177;
        public static final int TYPE_LIVE = 1;
        public static final int TYPE_AD = 2;
        public static final int TYPE_COURSE = 3;
        public static final int TYPE_UDESK = 11;
        private int type;
        private String title;
        private String url;
        private boolean isurl;
        private String pic;
        private int liveId;
        private int courseId;
        private int status;
        private int msgId;
        private int projectId;

        public int getCourseId() {
            return courseId;
        }

        public int getLiveId() {
            return liveId;
        }

        public int getMsgId() {
            return msgId;
        }

        public String getPic() {
            return pic;
        }

        public int getProjectId() {
            return projectId;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public boolean isUrl() {
            return isurl;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public void setIsUrl(boolean v) {
            isurl = v;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setProjectId(int projectId) {
            this.projectId = projectId;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
