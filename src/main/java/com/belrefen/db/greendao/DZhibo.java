/*
 * Plain entity for one row of the DZHIBO table, which DZhiboDao fills through the seven-argument
 * constructor or the setters and reads through the getters in column order.
 */
package com.belrefen.db.greendao;

/**
 * A downloaded live replay of a student: its live course (roomId) and its data as JSON.
 * Entity of table "DZHIBO".
 */
public class DZhibo {

    /**
     * Boxed so a NULL column comes back as null; id stays null until the DAO stores the inserted
     * row id.
     */
    private Long id;
    private Long roomId;
    private String studentId;
    /**
     * Replay data as JSON text.
     */
    private String json;
    private String encrypt;
    private Integer from;
    private Integer encryptType;

    public DZhibo() {
    }

    /**
     * Argument order follows columns 0 to 6, the order readEntity passes them in.
     */
    public DZhibo(Long id, Long roomId, String studentId, String json, String encrypt, Integer from, Integer encryptType) {
        this.id = id;
        this.roomId = roomId;
        this.studentId = studentId;
        this.json = json;
        this.encrypt = encrypt;
        this.from = from;
        this.encryptType = encryptType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public Integer getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(Integer encryptType) {
        this.encryptType = encryptType;
    }
}
