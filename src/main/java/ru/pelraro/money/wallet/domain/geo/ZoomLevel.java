/*
 * Holds a zoom level's latitude and longitude spans as an ORMLite-mapped row with a generated id.
 * The class has no @DatabaseTable annotation, so ORMLite derives the table name from the class
 * name.
 */
package ru.pelraro.money.wallet.domain.geo;

import com.j256.ormlite.field.DatabaseField;

public class ZoomLevel {
    @DatabaseField(columnName = "ID", generatedId = true)
    private Integer id;

    /**
     * canBeNull = false on both deltas means a row cannot be written with either span null, even
     * though the boxed Double fields allow null in memory.
     */
    @DatabaseField(columnName = "LATITUDE_DELTA", canBeNull = false)
    private Double latDelta;

    @DatabaseField(columnName = "LONGITUDE_DELTA", canBeNull = false)
    private Double lonDelta;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getLonDelta() {
        return lonDelta;
    }

    public void setLonDelta(Double lonDelta) {
        this.lonDelta = lonDelta;
    }

    public Double getLatDelta() {
        return latDelta;
    }

    public void setLatDelta(Double latDelta) {
        this.latDelta = latDelta;
    }
}
