package ru.pelraro.money.wallet.utils;

import android.os.AsyncTask;

/**
 * Base of the local loading tasks.
 */
public abstract class Task<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
