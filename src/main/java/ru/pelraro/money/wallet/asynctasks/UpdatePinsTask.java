/*
 * Loads map pins for the area around a given center in the background and, on the UI thread,
 * replaces the map view's point list with them and refreshes its adapter. A static busy flag, read
 * through isBusy(), is raised when the background work starts and cleared in onPostExecute, so
 * callers can check whether a load is in progress.
 */
package ru.pelraro.money.wallet.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;

import java.util.List;

import ru.pelraro.money.wallet.domain.geo.GeoData;
import ru.pelraro.money.wallet.domain.geo.ZoomLevel;
import ru.pelraro.money.wallet.service.IGeoService;
import ru.pelraro.money.wallet.widgets.SuperMapView;

public class UpdatePinsTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static, so one flag is shared by every instance.
     */
    private static boolean isBusy = false;
    private Context context;
    private List<GeoData> pinResults = null;
    private IGeoService geoService;
    private GeoPoint currentCenter;
    private int currentZoom;
    private SuperMapView superMapView;

    public UpdatePinsTask(Context context, IGeoService geoService, SuperMapView superMapView, GeoPoint currentMapLocation, int zoom) {
        // context is not checked and may be null; the other three are required.
        if (geoService == null || superMapView == null || currentMapLocation == null) {
            throw new RuntimeException("params can't be null");
        }

        this.geoService = geoService;
        this.currentCenter = currentMapLocation;
        this.currentZoom = zoom;
        this.superMapView = superMapView;
        this.context = context;
    }

    public static boolean isBusy() {
        return isBusy;
    }

    @Override
    public Void doInBackground(Void... params) {
        setBusy(true);
        // Zoom level ids are the map zoom minus 2, so map zoom 12 looks up level 10; a null level
        // leaves pinResults null.
        ZoomLevel zoomLevelObj = geoService.findZoomLevelById(currentZoom - 2);
        if (zoomLevelObj != null) {
            // Coordinates convert from microdegrees, e.g. 55750000 gives 55.75; latitude bounds
            // are center ± getLonDelta() and longitude bounds center ± getLatDelta(), so a delta
            // of 0.05 spans 55.70 to 55.80.
            double maxLat = (currentCenter.getLatitudeE6() / 1E6) + zoomLevelObj.getLonDelta() / 1D;
            double minLat = (currentCenter.getLatitudeE6() / 1E6) - zoomLevelObj.getLonDelta() / 1D;
            double minLon = (currentCenter.getLongitudeE6() / 1E6) - zoomLevelObj.getLatDelta();
            double maxLon = (currentCenter.getLongitudeE6() / 1E6) + zoomLevelObj.getLatDelta();
            pinResults = geoService.findDataByZoomLevel(zoomLevelObj, maxLat, minLat, minLon, maxLon);
        }
        return null;
    }

    private static void setBusy(boolean b) {
        isBusy = b;
    }

    @Override
    public void onPostExecute(Void result) {
        // With no results the existing pins stay in place; only the busy flag is cleared.
        if (pinResults == null) {
            setBusy(false);
        } else {
            superMapView.getPOIList().clear();
            GeoPoint g;
            for (GeoData item : pinResults) {
                // Degrees convert back to microdegree ints, truncating toward zero: 55.7512345
                // becomes 55751234.
                g = new GeoPoint((int) (item.getLat() * 1E6), (int) (item.getLon() * 1E6));
                superMapView.getPOIList().add(new SuperMapView.GeoPlace(g, item.getAddress()));

            }
            superMapView.updateAdapter();
            setBusy(false);
        }
    }
}
