// Plain stand-in for the device library com.google.android.maps (which cannot be had here), not the real renderer.
package com.google.android.maps;

import android.graphics.Point;

// Web-Mercator: the world is 256 * 2^zoom pixels square, the map centre sits at the view's middle.
public class Projection {
    private final MapView map;

    Projection(MapView map) {
        this.map = map;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null)
            out = new Point();
        GeoPoint c = map.getMapCenter();
        double s = worldSize();
        out.set((int) Math.round((x(in) - x(c)) * s) + map.getWidth() / 2,
                (int) Math.round((y(in) - y(c)) * s) + map.getHeight() / 2);
        return out;
    }

    public GeoPoint fromPixels(int px, int py) {
        GeoPoint c = map.getMapCenter();
        double s = worldSize();
        double x = x(c) + (px - map.getWidth() / 2) / s;
        double y = y(c) + (py - map.getHeight() / 2) / s;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round((x - 0.5) * 360E6));
    }

    private double worldSize() {
        return 256.0 * (1 << map.getZoomLevel());
    }

    private static double x(GeoPoint g) {
        return g.getLongitudeE6() / 360E6 + 0.5;
    }

    private static double y(GeoPoint g) {
        double r = Math.toRadians(g.getLatitudeE6() / 1E6);
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + r / 2)) / (2 * Math.PI);
    }
}
