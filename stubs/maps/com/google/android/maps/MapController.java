// Plain stand-in for the device library com.google.android.maps (which cannot be had here), not the real renderer.
package com.google.android.maps;

import android.graphics.Point;

public class MapController {
    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    public void setCenter(GeoPoint point) {
        map.center = point;
        map.invalidate();
    }

    public int setZoom(int level) {
        map.zoom = Math.max(1, Math.min(21, level));
        map.invalidate();
        return map.zoom;
    }

    public boolean zoomIn() {
        int z = map.zoom;
        return setZoom(z + 1) != z;
    }

    public boolean zoomOut() {
        int z = map.zoom;
        return setZoom(z - 1) != z;
    }

    // Zooms in keeping the place under pixel (x, y) where it is.
    public boolean zoomInFixing(int x, int y) {
        Projection pr = map.getProjection();
        GeoPoint g = pr.fromPixels(x, y);
        if (!zoomIn())
            return false;
        Point p = pr.toPixels(g, null);
        setCenter(pr.fromPixels(map.getWidth() / 2 + p.x - x, map.getHeight() / 2 + p.y - y));
        return true;
    }
}
