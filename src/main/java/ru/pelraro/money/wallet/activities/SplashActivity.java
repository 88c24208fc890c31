/*
 * Launch screen that makes sure the local database exists before login. A background task either
 * waits 1.5 seconds when the database is already there, or reveals the loading message and builds
 * it through DBHelper, with progress reported to the bar. Afterwards, unless the activity is
 * finishing, it runs StartupService.onStartup, opens LoginActivity and finishes itself.
 */
package ru.pelraro.money.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.service.IProgress;
import ru.pelraro.money.wallet.service.StartupService;
import ru.pelraro.money.wallet.utils.Utils;

@ContentView(R.layout.view_splash)
public class SplashActivity extends RoboActivity {
    private static final String TAG = Utils.logTag(SplashActivity.class);
    @InjectView(R.id.loading_message) protected View loadingMessage;
    @InjectView(R.id.loading_progress) protected ProgressBar loadingProgress;

    /** Called when the activity is first created. */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (new SplashActivityTask()).execute();
    }

    public class SplashActivityTask extends AsyncTask<Void, Void, Void> {

        @Override public Void doInBackground(Void... params) {
            // The 1500 ms pause happens only when the database already exists; a first launch
            // spends its time building it instead.
            if (DBHelper.databaseExists(getApplicationContext())) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Log.d(TAG, "Strange exception while sleep", e);
                }
            } else {
                // publishProgress with no values just makes onProgressUpdate show the loading
                // message on the main thread.
                publishProgress();
                // Passing a progress listener lets DBHelper's construction report its maximum and
                // steps to loadingProgress.
                new DBHelper(getApplicationContext(), new IProgress() {
                    @Override public void setMax(int max) {
                        loadingProgress.setMax(max);
                    }

                    @Override
                    public void setProgress(int value) {
                        loadingProgress.setProgress(value);
                    }

                    @Override
                    public void incrementProgressBy(int diff) {
                        loadingProgress.incrementProgressBy(diff);
                    }
                });
            }
            return null;
        }

        @Override public void onPostExecute(Void result) {
            // If the user left during loading, nothing more runs and login is not opened.
            if (!isFinishing()) {
                Context context = getApplicationContext();
                new DBHelper(context);
                RoboGuice.getInjector(context).getInstance(StartupService.class).onStartup();

                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);

                finish();
            }
        }

        @Override public void onPreExecute() {
            // The message starts hidden, and only the database-building path shows it.
            loadingMessage.setVisibility(View.GONE);
        }

        @Override public void onProgressUpdate(Void... values) {
            loadingMessage.setVisibility(View.VISIBLE);
        }
    }
}
