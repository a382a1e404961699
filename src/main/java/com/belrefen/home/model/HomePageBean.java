/*
 * Holds the home page reply as gson fills it: each field matches a key. A key missing from the
 * reply leaves its field null, or 0 for an int, so callers check lists and nested beans before
 * use. Only sign has a default. The nested beans mirror the reply's objects. The few setters let a
 * page change the subscription and sign state, and keep the sign-in reward, on the bean it already
 * shows instead of loading the page again.
 */
package com.belrefen.home.model;

import java.util.List;

/**
 * The home page's data (the data part of getFundHome and kJCYIndexPage), read with gson: field
 * names follow the snake_case keys. The sign state and the last sign-in reward (msg, coinGet) are
 * also kept here for the pages that show them.
 */
public class HomePageBean {

    /**
     * Like every list field here, this is null rather than empty when the reply lacks the key.
     */
    private List<BannerTikuBean> banner_tiku;
    private CourseInfoBean courseInfo;
    private String gdinfoAll;
    private GdinfoBean gdinfo;
    private String getinfoUrl;
    private TaskBean task;
    private String exercise;
    private ExamActivityBean exam_activity;
    private GliveBean glive;
    private List<GuideCourseBean> guide_course;
    /**
     * Unlike the other fields this one is public, so pages read it directly rather than through a
     * getter.
     */
    public HomeCourseBean column_goods;
    /**
     * Starts as an unsigned SignBean, so a reply without a sign key still reads as not signed in.
     */
    private SignBean sign = new SignBean();
    private String msg;
    /**
     * msg and coinGet have setters, so a page can store a sign-in's reward here for later display.
     */
    private String coinGet;
    private List<ShowModeBean> show_mode;

    public List<BannerTikuBean> getBanner_tiku() {
        return banner_tiku;
    }

    public CourseInfoBean getCourseInfo() {
        return courseInfo;
    }

    public String getGdinfoAll() {
        return gdinfoAll;
    }

    public GdinfoBean getGdinfo() {
        return gdinfo;
    }

    public String getGetinfoUrl() {
        return getinfoUrl;
    }

    public TaskBean getTask() {
        return task;
    }

    public String getExercise() {
        return exercise;
    }

    public ExamActivityBean getExam_activity() {
        return exam_activity;
    }

    public GliveBean getGlive() {
        return glive;
    }

    public List<GuideCourseBean> getGuide_course() {
        return guide_course;
    }

    /**
     * Never null: a page without sign data starts unsigned.
     */
    public SignBean getSign() {
        // gson writes null into the field when the reply gives sign as null. The getter therefore
        // rebuilds an unsigned bean rather than hand back null.
        if (sign == null) {
            sign = new SignBean();
        }
        return sign;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCoinGet() {
        return coinGet;
    }

    public void setCoinGet(String coinGet) {
        this.coinGet = coinGet;
    }

    public List<ShowModeBean> getShow_mode() {
        return show_mode;
    }

    /**
     * A banner: the home carousel, the live and training banners and the adverts of
     * HomeAd. action_id tells what a tap does: 1 nothing, 2 open url, 3 mini program, 4 an app
     * page by number (url), 5 login.
     */
    public static class BannerTikuBean {
        private String title;
        private String pic_url;
        private String url;
        private String bg_color;
        /**
         * This is 0 when the key is missing, which matches none of the listed actions.
         */
        private int action_id;

        public String getTitle() {
            return title;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getUrl() {
            return url;
        }

        public String getBg_color() {
            return bg_color;
        }

        public int getAction_id() {
            return action_id;
        }
    }

    /** The course behind the top class entry. */
    public static class CourseInfoBean {
        private String course_id;
        private String cover;
        private String cover_default;

        public String getCourse_id() {
            return course_id;
        }

        public String getCover() {
            return cover;
        }

        public String getCover_default() {
            return cover_default;
        }
    }

    /** The headlines of the news marquee. */
    public static class GdinfoBean {
        /**
         * Null when the reply has no data key.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String title;
            private String arcurl;

            public String getTitle() {
                return title;
            }

            public String getArcurl() {
                return arcurl;
            }
        }
    }

    /** Today's paper and the user's attempt at it (do_info is null before one). */
    public static class TaskBean {
        private DoInfoBean do_info;
        private TodayPaperBean today_paper;

        public DoInfoBean getDo_info() {
            return do_info;
        }

        public TodayPaperBean getToday_paper() {
            return today_paper;
        }

        /** status 1: the paper was handed in. */
        public static class DoInfoBean {
            private String paper_data_id;
            private String paper_data_log_id;
            /**
             * A missing key reads as 0, so any value but 1 counts as not handed in.
             */
            private int status;

            public String getPaper_data_id() {
                return paper_data_id;
            }

            public String getPaper_data_log_id() {
                return paper_data_log_id;
            }

            public int getStatus() {
                return status;
            }
        }

        public static class TodayPaperBean {
            private String title;
            /**
             * etype and item_num read as 0 when their keys are missing.
             */
            private int etype;
            private int item_num;

            public String getTitle() {
                return title;
            }

            public int getEtype() {
                return etype;
            }

            public int getItem_num() {
                return item_num;
            }
        }
    }

    /** The exam activities of the marquee. */
    public static class ExamActivityBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String title;

            public String getTitle() {
                return title;
            }
        }
    }

    /** The recommended live; issub 1 when the user subscribed to it. */
    public static class GliveBean {
        /**
         * A missing key reads as 0, meaning not subscribed.
         */
        private int issub;

        public int getIssub() {
            return issub;
        }

        /**
         * Lets a page flip the subscription it shows after a subscribe call, without reloading the
         * home data.
         */
        public void setIssub(int issub) {
            this.issub = issub;
        }
    }

    /** A guide course and the subject it belongs to. */
    public static class GuideCourseBean {
        private String course_id;
        private String subject_id;

        public String getCourse_id() {
            return course_id;
        }

        public String getSubject_id() {
            return subject_id;
        }
    }

    /** is_sign 1: signed in today; sign_num: consecutive days. */
    public static class SignBean {
        /**
         * Both are 0 in a fresh SignBean, the not-signed state that the field and getSign fall
         * back to.
         */
        private int is_sign;
        private int sign_num;

        public int getIs_sign() {
            return is_sign;
        }

        /**
         * The setters let a successful sign-in mark the bean signed and update the day count in
         * place.
         */
        public void setIs_sign(int is_sign) {
            this.is_sign = is_sign;
        }

        public int getSign_num() {
            return sign_num;
        }

        public void setSign_num(int sign_num) {
            this.sign_num = sign_num;
        }
    }

    /** The home pop-up advert: showType 1 opens skipUrl. */
    public static class ShowModeBean {
        private String pictureUrl;
        /**
         * A missing key reads as 0, so only an explicit 1 opens skipUrl.
         */
        private int showType;
        private String skipUrl;
        private ShowTableDictBean showTableDict;

        public String getPictureUrl() {
            return pictureUrl;
        }

        public int getShowType() {
            return showType;
        }

        public String getSkipUrl() {
            return skipUrl;
        }

        public ShowTableDictBean getShowTableDict() {
            return showTableDict;
        }

        public static class ShowTableDictBean {
            /**
             * Reads as 0 when the key is missing.
             */
            private int type;

            public int getType() {
                return type;
            }
        }
    }
}
