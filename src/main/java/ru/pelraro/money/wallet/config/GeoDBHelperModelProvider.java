/*
 * Supplies a GeoDBHelper for injection, built from the injected Context.
 */
package ru.pelraro.money.wallet.config;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import ru.pelraro.money.wallet.dao.GeoDBHelper;

public class GeoDBHelperModelProvider implements Provider<GeoDBHelper> {
	
	@Inject
	Context context;
	
	@Override
	public GeoDBHelper get() {
		// Unlike the DBHelper provider, every call constructs a new helper.
		return new GeoDBHelper(context);
	}
}
