/*
 * Maps one row of GEO_CLUSTERS, linking a zoom level id to a pin id with a pin number. The column
 * names ZOOM_LEVEL_ID and PIN_ID are public constants, so queries can use the same strings as the
 * annotations. Only getters exist, so values come from rows loaded by ORMLite.
 */
package ru.pelraro.money.wallet.domain.geo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Cluster of POIs
 */
@DatabaseTable(tableName = "GEO_CLUSTERS")
public class GeoCluster {
    public static final String ZOOM_LEVEL_ID = "ZOOM_LEVEL_ID";
    public static final String PIN_ID = "PIN_ID";

    /**
     * The database assigns this id on insert, and it stays null until then.
     */
    @DatabaseField(columnName = "ID", generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ZOOM_LEVEL_ID, canBeNull = false)
    private Integer zoomLevelId;

    @DatabaseField(columnName = PIN_ID, canBeNull = false)
    private Integer pinId;

    @DatabaseField(columnName = "PIN_NUMBER", canBeNull = false)
    private Integer pinNumber;

    // getters ======================================================================================================================


    public Integer getId() {
        return id;
    }

    public Integer getZoomLevelId() {
        return zoomLevelId;
    }

    public Integer getPinNumber() {
        return pinNumber;
    }

    public Integer getPinId() {
        return pinId;
    }
}
