/*
 * Tests the logout that follows leaving the app. open() logs in through Stand and shows the tab
 * host on its fifth tab. Pausing the tab host, or a screen-off broadcast, must start
 * CleanCredentialsService, which cleaning() then runs by hand. The test moves the main looper
 * clock by the configured delay to check the outcome. Coming back in time must stop the service
 * and keep the session. Staying away the full delay must log out and make the tab host finish.
 */
package ru.pelraro.money.wallet.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import net.hockeyapp.android.ExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import ru.pelraro.money.wallet.CleanCredentialsService;
import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.service.ILoginService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLogoutTest {

    private ActivityController<TabbedActivity> tabs;
    private int delay;

    private ILoginService open() throws Exception {
        // Clearing the default handler first means the later instanceof check proves that login or
        // the tab host installed the crash handler anew.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ILoginService login = Stand.login();
        tabs = Robolectric.buildActivity(TabbedActivity.class).setup();
        tabs.get().getTabHost().setCurrentTabByTag("fifth-tab");
        // The delay is read from resources, so the clock steps follow whatever value is
        // configured.
        delay = tabs.get().getResources().getInteger(R.integer.logout_service_delay);
        return login;
    }

    /** The service the app asked for, run as the OS runs it. */
    private ServiceController<CleanCredentialsService> cleaning() {
        // Robolectric records started services instead of running them. This takes the next
        // recorded intent, asserts that it names the cleaning service, then creates that service
        // and delivers startCommand with flags 0 and startId 1.
        Intent started = shadowOf(Stand.app()).getNextStartedService();
        assertEquals(CleanCredentialsService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(CleanCredentialsService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void leavingCleansAfterDelayUnlessBackInTime() throws Exception {
        ILoginService login = open();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        // The activity manager is set to report a task topped by another package's activity, as
        // after the user has left for another app.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf((ActivityManager) Stand.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));

        tabs.pause();
        ServiceController<CleanCredentialsService> service = cleaning();
        // The clock moves to one second short of the delay, so the cleaning has not yet run when
        // the activity resumes.
        ShadowLooper.idleMainLooper(delay - 1000, TimeUnit.MILLISECONDS);
        tabs.resume();
        // Resuming in time must stop the cleaning service.
        assertEquals(CleanCredentialsService.class.getName(), shadowOf(Stand.app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // With the service destroyed, a full delay then passes and the session must still be live.
        ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
        assertTrue(login.isLoggedIn());
        assertFalse(tabs.get().isFinishing());

        // Second round: leave and stay away for the whole delay.
        tabs.pause();
        service = cleaning();
        ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
        assertFalse(login.isLoggedIn());
        // The service stops itself once it has logged the user out.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        tabs.resume();
        assertTrue(tabs.get().isFinishing());
        // On its next resume the tab host finishes with the weak-logout exit code as its result.
        assertEquals(R.integer.weak_logout_exit_code, shadowOf((Activity) tabs.get()).getResultCode());
    }

    @Test
    public void screenOffCleansAfterDelay() throws Exception {
        ILoginService login = open();
        // No pause this time: the screen-off broadcast alone must start the cleaning once the
        // looper delivers it.
        tabs.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        cleaning();
        ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
        assertFalse(login.isLoggedIn());
    }
}
