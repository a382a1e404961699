/*
 * Plain holder for one paper, filled by setters; nothing here checks status or ids.
 */
package com.belrefen.order.model;

/**
 * 试卷订单中的一张试卷。status: 1 submitted (report, redo), 0 begun (continue), any other value
 * not begun (start); pdid is the user's paper record.
 */
public class PaperItem {

    private int pagerId;
    private String title;
    /**
     * Only 1 and 0 have meanings of their own; every other number, negatives included, means not
     * begun.
     */
    private int status;
    private int pdid;
    private int type;

    public int getPagerId() {
        return pagerId;
    }

    public void setPagerId(int pagerId) {
        this.pagerId = pagerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPdid() {
        return pdid;
    }

    public void setPdid(int pdid) {
        this.pdid = pdid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
