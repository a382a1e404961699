/*
 * A read-only pair of icid and title. No setters or constructor are declared, so the values come
 * from outside the class.
 */
package com.belrefen.tiku.model;

/**
 * 组卷可选的模块（一级分类），icid 作为 icid_module 请求其下的知识点分类。
 */
public class Module {

    private int icid;
    private String title;

    public int getIcid() {
        return icid;
    }

    public String getTitle() {
        return title;
    }
}
