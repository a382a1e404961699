/*
 * Groups course items into titled sections, each section's goods_list holding its CourseItemBean
 * entries.
 */
package com.belrefen.home.model;

import java.util.List;

public class HomeCourseBean {

    public static class ListBean {
        public int style;
        public int id;
        public String name;
        public String headline_url;
        public int type;
        public String subhead;
        public int has_list;
        public List<CourseItemBean> goods_list;
    }

    public List<ListBean> list;
}
