/*
 * A tree node. A chapter's children live in sons, created on the first addSon, and son marks a
 * node as a child. groupCount is a public field written from outside the class. handout has only a
 * getter, so it stays null unless something outside the class fills it.
 */
package com.belrefen.tiku.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节（getAnotherCate 的一项），顶层章节的子节在 sons 中；handout 是该章的讲义。
 */
public class Chapter {

    /** 所在列表的分组总数，由 ChapterExpandableAdapter 在绑定前写入。 */
    public int groupCount;

    private int icid;
    private int id;
    private int num;
    private String title;
    private int rate;
    private String type;
    private boolean son;
    /**
     * Null until the first addSon, so getSons returns null for a chapter without children, not an
     * empty list.
     */
    private List<Chapter> sons;
    private Handout handout;

    public int getIcid() {
        return icid;
    }

    public void setIcid(int icid) {
        this.icid = icid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** 题目数量 */
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 已做题数 */
    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /** 练习模式 normal / classic */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSon() {
        return son;
    }

    public void setSon(boolean son) {
        this.son = son;
    }

    public List<Chapter> getSons() {
        return sons;
    }

    /**
     * Children keep the order in which they were added. Duplicates are not checked.
     */
    public void addSon(Chapter chapter) {
        if (sons == null) {
            sons = new ArrayList<Chapter>();
        }
        sons.add(chapter);
    }

    public Handout getHandout() {
        return handout;
    }

    /**
     * 章节讲义（PDF）。
     */
    public static class Handout {
        /**
         * No setters or constructor are declared. The values reach callers only through the
         * getters.
         */
        private String title;
        private String url;
        private long size;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        /** 字节数 */
        public long getSize() {
            return size;
        }
    }
}
