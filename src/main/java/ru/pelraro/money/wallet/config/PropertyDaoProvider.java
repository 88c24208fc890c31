/*
 * Supplies the Property DAO for injection, taken from the injected DBHelper, which itself comes
 * through DBHelperModelProvider.
 */
package ru.pelraro.money.wallet.config;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.catalog.Property;

public class PropertyDaoProvider implements Provider<Dao<Property, String>> {
	@Inject
	private DBHelper helper;
	
	@Override
	public Dao<Property, String> get() {
		try {
			return helper.getPropertyDao();
		} catch (SQLException e) {
			// A SQLException is logged under this class name and null is handed to the injector
			// instead of rethrowing.
			Log.e(getClass().getName(), "Error", e);
			return null;
		}
	}
}
