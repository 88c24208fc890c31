/*
 * Each start command re-arms a single pending forget run, so repeated starts only push the
 * deadline back. When the run fires, the injected login service drops the user and the service
 * stops itself. Destroying the service first cancels the run. The delay resource is re-read on
 * every start.
 */
package ru.pelraro.money.wallet;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.inject.Inject;

import roboguice.service.RoboService;

import ru.pelraro.money.wallet.service.ILoginService;

/**
 * Forgets the session after logout_service_delay ms in the background; stopping it cancels that.
 */
public class CleanCredentialsService extends RoboService {

    @Inject
    private ILoginService loginService;

    /**
     * The handler is built while the service is constructed, which happens on the main thread, so
     * forget runs on the main thread.
     */
    private final Handler handler = new Handler();

    private final Runnable forget = new Runnable() {
        @Override
        public void run() {
            loginService.forgetUser();
            // Stopping after the work means onDestroy finds nothing left to remove.
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the run first makes a second start, such as two screen-off events, restart the
        // full delay instead of queueing two forget runs.
        handler.removeCallbacks(forget);
        handler.postDelayed(forget, getResources().getInteger(R.integer.logout_service_delay));
        // With START_NOT_STICKY, a process killed before the delay elapses is not restarted, and
        // the pending forget is lost with it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this, a forget posted before the stop would still run on the handler after the
        // service is gone.
        handler.removeCallbacks(forget);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started; binding returns no interface.
        return null;
    }
}
