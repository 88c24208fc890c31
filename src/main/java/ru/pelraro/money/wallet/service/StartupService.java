/*
 * Counts the stored Property rows once at startup and writes the total to the info log; a database
 * error is logged and swallowed, so startup always continues.
 */
package ru.pelraro.money.wallet.service;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.money.wallet.domain.catalog.Property;
import ru.pelraro.money.wallet.utils.Utils;

/**
 * Startup logic service
 *
 */
@Singleton
public class StartupService {

    private static final String TAG = Utils.logTag(StartupService.class);

    @Inject
    private Dao<Property, String> propertyDao;

    /**
     * Execute startup operations: log the number of stored properties.
     */
    public void onStartup() {
        try {
            // countOf runs a count query over the whole property table; an empty table simply logs
            // zero.
            long countProperty = propertyDao.countOf();
            Log.i(TAG, String.format("A database has %d property entries", countProperty));
        } catch (SQLException e) {
            Log.e(TAG, "A startup error was handled:", e);
        }
    }

}
