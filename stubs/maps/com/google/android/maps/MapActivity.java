// Plain stand-in for the device library com.google.android.maps (which cannot be had here), not the real renderer.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
