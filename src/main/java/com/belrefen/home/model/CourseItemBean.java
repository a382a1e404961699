/*
 * Plain data holder for one sellable course item, with public fields and no behaviour.
 * GoodsChargeItemView reads it directly, using name, title, price, horizontal_img, summary, the
 * two buy counts, tag_list and subhead.
 */
package com.belrefen.home.model;

import java.util.List;

public class CourseItemBean {

    public int id;
    public int advert_id;
    public int goods_id;
    public String vertical_img;
    public String homework;
    public String horizontal_img;
    public int project_id;
    public String project_name;
    public int subject_id;
    public String subject_name;
    public int column_id;
    /**
     * Kept as text. The charge item card treats an empty value, or one that parses to zero or
     * less, as free.
     */
    public String price;
    public double seckill_price;
    public String summary;
    public double point_price;
    public int type;
    public String name;
    public String headline_url;
    public String title;
    public String subhead;
    public String remark;
    public int style;
    public int buy_type;
    public int start_time;
    public int end_time;
    public int buy_num;
    public int buy_num_false;
    public double group_buy_price;
    public String show_price;
    public String teacher_avatar;
    public String teacher_name;
    /**
     * Each tag becomes an outlined label, and attr is parsed as its colour string when it is not
     * blank.
     */
    public List<TagListBean> tag_list;
    public List<ProductInfoBean> product_info;
    public int has_list;

    public static class TagListBean {
        public int id;
        public String name;
        public String attr;
        public String summary;
    }

    public static class ProductInfoBean {
        public int vid;
        public int goods_id;
        public int type;
        public int product_id;
    }
}
