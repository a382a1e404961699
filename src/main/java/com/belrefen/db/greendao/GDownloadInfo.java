/*
 * Plain bean for one GDOWNLOAD_INFO row, written and read by GDownloadInfoDao in the column order
 * id, vid, downloadUrl, fileSavePath, state, key, enType, name, sourceId. All nine fields use
 * wrapper or String types, so each can be null. A NULL column from the database comes back as null
 * rather than 0 or an empty string. A null id marks an object not yet inserted; after the insert
 * the DAO sets it to the row id.
 */
package com.belrefen.db.greendao;

/**
 * One download of a lesson or replay: its record id, source key (vid), URL, file and xUtils state.
 * Entity of table "GDOWNLOAD_INFO".
 */
public class GDownloadInfo {

    private Long id;
    private String vid;
    private String downloadUrl;
    private String fileSavePath;
    /**
     * Nullable Integer, so callers must check for null before unboxing a state loaded from a NULL
     * column.
     */
    private Integer state;
    private String key;
    private Integer enType;
    private String name;
    private String sourceId;

    public GDownloadInfo() {
    }

    /**
     * Argument order must match the column order, because GDownloadInfoDao.readEntity passes
     * cursor columns 0 to 8 positionally and several neighbours share a type, so a swap would go
     * unnoticed.
     */
    public GDownloadInfo(Long id, String vid, String downloadUrl, String fileSavePath, Integer state, String key, Integer enType, String name, String sourceId) {
        this.id = id;
        this.vid = vid;
        this.downloadUrl = downloadUrl;
        this.fileSavePath = fileSavePath;
        this.state = state;
        this.key = key;
        this.enType = enType;
        this.name = name;
        this.sourceId = sourceId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getEnType() {
        return enType;
    }

    public void setEnType(Integer enType) {
        this.enType = enType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
