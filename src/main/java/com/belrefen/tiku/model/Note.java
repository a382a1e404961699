/*
 * A plain mutable bean for one note. Every field has a getter and a setter with no logic, so the
 * values are exactly what callers set. The mine, pub and collected flags default to false.
 */
package com.belrefen.tiku.model;

/**
 * 试题笔记。pub 为公开，mine 为本人所写，collected 为本人已收藏，follows 为收藏人数。
 */
public class Note {

    /**
     * itemId ties the note to its question, while noteId identifies the note itself.
     */
    private int itemId;
    private int noteId;
    /**
     * setCollected does not adjust this count, so a caller that toggles collected must update
     * follows itself.
     */
    private int follows;
    private String content;
    private int studentId;
    private boolean mine;
    private String avatar;
    private String nickName;
    private boolean pub;
    private boolean collected;
    /** 秒 */
    private long regdate;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isPub() {
        return pub;
    }

    public void setPub(boolean pub) {
        this.pub = pub;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public long getRegdate() {
        return regdate;
    }

    public void setRegdate(long regdate) {
        this.regdate = regdate;
    }
}
