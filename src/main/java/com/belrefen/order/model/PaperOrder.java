/*
 * Groups one bought paper package with its papers, filled through setters and addItem.
 */
package com.belrefen.order.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷订单：一个已购试卷套餐及其中的试卷（accessCompleteOrder 的一行）。
 */
public class PaperOrder {

    private String title;
    private int courseId;
    private String orderId;
    private double price;
    /**
     * Created with the object, so getPagerItems is never null and addItem works at once. The
     * getter returns this same list, so a caller's changes affect the order.
     */
    private List<PaperItem> pagerItems = new ArrayList<PaperItem>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public List<PaperItem> getPagerItems() {
        return pagerItems;
    }

    public void addItem(PaperItem item) {
        pagerItems.add(item);
    }
}
