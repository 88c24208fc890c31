/*
 * Runs BarcodeScripts.init off the UI thread with the first Context passed to execute, so at least
 * one Context must be given.
 */
package ru.pelraro.money.wallet.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import ru.pelraro.money.wallet.barcodescanner.scripts.BarcodeScripts;

public class InitTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... params) {
        BarcodeScripts.init(params[0]);
        return null;
    }
}
