/*
 * Holds one row of the GSECTION table as a plain mutable bean, which GSectionDao fills from a
 * cursor and binds into insert and update statements; every field is boxed, so a NULL column comes
 * back as null.
 */
package com.belrefen.db.greendao;

/**
 * A section of a cached course catalogue.
 * Entity of table "GSECTION".
 */
public class GSection {

    private Long id;
    private Long seriesId;
    private String name;

    public GSection() {
    }

    public GSection(Long id, Long seriesId, String name) {
        this.id = id;
        this.seriesId = seriesId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Long seriesId) {
        this.seriesId = seriesId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
