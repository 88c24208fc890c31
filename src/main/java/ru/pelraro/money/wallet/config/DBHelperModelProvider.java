/*
 * Supplies the DBHelper for injection by asking ORMLite's OpenHelperManager for the helper class,
 * using the injected Context.
 */
package ru.pelraro.money.wallet.config;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import ru.pelraro.money.wallet.dao.DBHelper;

public class DBHelperModelProvider implements Provider<DBHelper> {
	
	@Inject
	private Context context;
	
	@Override
	public DBHelper get() {
		// OpenHelperManager hands out one shared helper and counts each get.
		return OpenHelperManager.getHelper(context, DBHelper.class);
	}
}
