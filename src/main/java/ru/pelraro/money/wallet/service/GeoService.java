/*
 * A thin layer over GeoDBHelper for map zoom levels and geo data points, and for checking for and
 * loading a newer geo database. Lookups log a SQLException and return null or an empty list. An
 * IOException during the database update is rethrown unchecked.
 */
package ru.pelraro.money.wallet.service;

import android.os.Handler;
import android.util.Log;

import com.google.inject.Inject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.money.wallet.dao.GeoDBHelper;
import ru.pelraro.money.wallet.domain.geo.GeoData;
import ru.pelraro.money.wallet.domain.geo.ZoomLevel;
import ru.pelraro.money.wallet.utils.Utils;

public class GeoService implements IGeoService {

    private static final String TAG = Utils.logTag(GeoService.class);
    @Inject
    private GeoDBHelper helper;

    @Override
    public ZoomLevel findZoomLevelById(int Id) {
        ZoomLevel zoomLevel = null;

        try {
            // The int id is converted to a String key for the helper. A missing row or a SQL error
            // gives null.
            zoomLevel = this.helper.queryForId(String.valueOf(Id));
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding zoom level:", e);
        }
        return zoomLevel;
    }

    @Override
    public List<GeoData> findDataByZoomLevel(ZoomLevel zoomLevel, double maxLatitude,
                                             double minLatitude, double minLongitude, double maxLongitude) {

        List<GeoData> geoDataList;
        try {
            // The bounds are passed in the same order as this method's parameters (max latitude,
            // min latitude, min longitude, max longitude), so both signatures must change
            // together.
            geoDataList = this.helper.findDataByZoomLevel(zoomLevel, maxLatitude, minLatitude, minLongitude, maxLongitude);
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding geo data by zoom level:", e);
            geoDataList = new ArrayList<GeoData>();
        }
        return geoDataList;
    }

    @Override
    public void updateDatabase(IProgress progress, Handler handler) {
        try {
            this.helper.updateDatabase(progress, handler);
        } catch (IOException ioe) {
            // The IOException is rethrown as an unchecked RuntimeException with the original as
            // its cause, so callers must catch RuntimeException to handle a failed load.
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public boolean checkForNewDatabase() {
        return this.helper.checkForNewDatabase();
    }

    @Override
    public void interruptUpdating() {
        // Forwards to the helper's interruptLoading; how a running updateDatabase reacts is
        // decided by the helper.
        this.helper.interruptLoading();
    }
}
