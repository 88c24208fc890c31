/*
 * A plain holder filled through setters. id and type can be set but have no getters, so only the
 * address and coordinates are read back.
 */
package ru.pelraro.money.wallet.domain.geo;

/**
 * One point of interest read from the geo database.
 */
public class GeoData {
    private int id;
    private String type;
    private String address;
    /**
     * Latitude and longitude default to 0.0 when unset, which is a real position, so an unset
     * point cannot be told apart from one at zero.
     */
    private double lat;
    private double lon;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
