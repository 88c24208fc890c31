// Plain stand-in for the device library com.google.android.maps (which cannot be had here), not the real renderer.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// Keeps centre and zoom, pans by dragging; draws a plain background (no tiles) and its overlays.
public class MapView extends ViewGroup {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private float lastX;
    private float lastY;

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, String apiKey) {
        super(context);
        if (apiKey == null) // as the device library does
            throw new IllegalArgumentException("A MapView needs an API key");
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    /**
     * The argument is ignored here and the map keeps its plain background, whereas the device
     * library switches to satellite imagery.
     */
    public void setSatellite(boolean on) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            controller.setCenter(projection.fromPixels((int) (getWidth() / 2 + lastX - event.getX()),
                    (int) (getHeight() / 2 + lastY - event.getY())));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(0xFFEEEBE4);
        for (Overlay overlay : overlays)
            overlay.draw(canvas, this, false);
        super.dispatchDraw(canvas);
    }

    /**
     * This stub never lays out child views, whereas the device library places them by their map
     * layout parameters.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
