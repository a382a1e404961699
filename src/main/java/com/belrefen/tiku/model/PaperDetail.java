/*
 * Holds the four values shown in the paper purchase popup; unlike the JSON-built models beside it,
 * it has no parsing of its own and is filled only through its setters.
 */
package com.belrefen.tiku.model;

/**
 * 付费试卷的购买弹窗内容（getChargePaperDetail）。
 */
public class PaperDetail {

    /**
     * Zero until setPaperNumber is called.
     */
    private int paperNumber;
    private String imgUrl;
    private String titleName;
    private String paperName;

    /** 试卷套数 */
    public int getPaperNumber() {
        return paperNumber;
    }

    public void setPaperNumber(int paperNumber) {
        this.paperNumber = paperNumber;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }
}
