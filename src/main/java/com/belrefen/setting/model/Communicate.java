/*
 * Holds one feedback exchange: the user's message, the reply, a numeric item type and a long time
 * value, filled by CommunicateListTask from the list response and read by FeedbackItemView to
 * choose and fill a row.
 */
package com.belrefen.setting.model;

public class Communicate {
    private String id;
    private String userContent;
    private String myContent;
    private int itemType;
    private long sTime;

    public String getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public String getMyContent() {
        return myContent;
    }

    public String getUserContent() {
        return userContent;
    }

    public long getsTime() {
        return sTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Takes the type as a string and parses it with Integer.valueOf, so a non-numeric or null
     * value throws NumberFormatException; CommunicateListTask passes String.valueOf of an int,
     * e.g. "2" becomes 2.
     */
    public void setItemType(String itemType) {
        this.itemType = Integer.valueOf(itemType);
    }

    public void setMyContent(String myContent) {
        this.myContent = myContent;
    }

    public void setUserContent(String userContent) {
        this.userContent = userContent;
    }

    public void setsTime(long sTime) {
        this.sTime = sTime;
    }
}
