// Plain stand-in for the device library com.google.android.maps (which cannot be had here), not the real renderer.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

// Listens to the platform's GPS and network providers and draws a dot at the last fix.
public class MyLocationOverlay extends Overlay implements LocationListener {
    private final Context context;
    private final MapView mapView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GeoPoint fix;
    private boolean enabled;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        paint.setColor(Color.BLUE);
    }

    public boolean enableMyLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> all = lm.getAllProviders();
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (all.contains(p)) {
                    lm.requestLocationUpdates(p, 0, 0, this);
                    enabled = true;
                }
            } catch (SecurityException e) {
                // location permission not granted: that provider stays off
            }
        }
        return enabled;
    }

    public void disableMyLocation() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        enabled = false;
    }

    public boolean isMyLocationEnabled() {
        return enabled;
    }

    public GeoPoint getMyLocation() {
        return fix;
    }

    @Override
    public void onLocationChanged(Location location) {
        fix = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
        mapView.postInvalidate();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (fix != null) {
            Point p = mapView.getProjection().toPixels(fix, null);
            // Only a plain 8-pixel dot is drawn, whereas the device library also draws an accuracy
            // circle around the location.
            canvas.drawCircle(p.x, p.y, 8, paint);
        }
    }
}
