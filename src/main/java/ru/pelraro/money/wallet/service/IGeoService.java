package ru.pelraro.money.wallet.service;

import android.os.Handler;

import java.util.List;

import ru.pelraro.money.wallet.domain.geo.GeoData;
import ru.pelraro.money.wallet.domain.geo.ZoomLevel;

/**
 * Service that keeps a local geo database current and answers map queries within a latitude and
 * longitude box at a zoom level.
 */
public interface IGeoService {
	
	/**
	 * Checks whether a new version exists or not.
	 * @return
	 */
	boolean checkForNewDatabase();
	
	/**
	 * Performs a database updating.
	 * @param progress
	 * @param handler
	 */
	void updateDatabase(IProgress progress, Handler handler);
	
	/**
	 * Returns a list of geo data entries.
	 * @param zoomLevel
	 * @param maxLatitude
	 * @param minLatitude
	 * @param minLongitude
	 * @param maxLongitude
	 * @return
	 */
	List<GeoData> findDataByZoomLevel (ZoomLevel zoomLevel, double maxLatitude, double minLatitude, double minLongitude, double maxLongitude);

	/**
	 * Returns a zoom level by it'unique identifier.
	 * @param zoomLevelId
	 * @return
	 */
	ZoomLevel findZoomLevelById(int zoomLevelId);

	/**
	 * Interrupts updating process.
	 */
	void interruptUpdating();
}
