/*
 * Plain bean for one GCLASS_HOUR row, filled and read by GClassHourDao; every field is a nullable
 * wrapper so SQL NULL survives the round trip, and a null id means the row has not been inserted
 * yet.
 */
package com.belrefen.db.greendao;

/**
 * A lesson of a cached course catalogue.
 * Entity of table "GCLASS_HOUR".
 */
public class GClassHour {

    private Long id;
    private Long sectionId;
    private String name;

    public GClassHour() {
    }

    public GClassHour(Long id, Long sectionId, String name) {
        this.id = id;
        this.sectionId = sectionId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSectionId() {
        return sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
