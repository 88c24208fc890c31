package ru.pelraro.money.wallet;

import android.app.Application;
import android.net.Uri;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import ru.pelraro.money.wallet.activities.TabbedActivity;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.network.login.DMRApiLoginRequest;
import ru.pelraro.money.wallet.service.ILoginService;
import ru.pelraro.money.wallet.server.WalletServer;

/** Test support: the app's injector, the server stand-in on the app's own port, and waiting as a driver does. */
public final class Stand {

    private Stand() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Each test has a new app and files; ORMLite's shared helper (a static) must not outlive them. */
    public static void reset() {
        // Field names inside ORMLite. A null helper and a count of 0 mean that no helper has been
        // handed out yet.
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
    }

    public static <T> T get(Class<T> type) {
        return RoboGuice.getInjector(app()).getInstance(type);
    }

    /** A freshly seeded server stand-in on the port of the app's api_base_uri. */
    public static void freshServer() throws Exception {
        // Each Robolectric sandbox has its own copy of this class: the running server is kept JVM-wide.
        Object running = System.getProperties().get(WalletServer.class.getName());
        if (running != null) {
            // Called by reflection because the server may come from another sandbox's class
            // loader, where a cast to this copy's WalletServer would fail.
            running.getClass().getMethod("stop").invoke(running);
        }
        // Uri.getPort gives -1 when api_base_uri has no explicit port.
        System.getProperties().put(WalletServer.class.getName(),
                WalletServer.start(Uri.parse(app().getString(R.string.api_base_uri)).getPort()));
    }

    /** A fresh server and database, and the seed's first user (alice, payment password 1111) logged in. */
    public static ILoginService login() throws Exception {
        // Order matters: the stale static helper is cleared before the database is made, and the
        // server is up before the login request reaches it.
        reset();
        freshServer();
        new DBHelper(app());
        ILoginService login = get(ILoginService.class);
        login.doLogin(new DMRApiLoginRequest("alice@example.com", "alice123", "1111", false), false);
        return login;
    }

    /** The tab host as login opens it (on the Pay tab), its tabs' activities started by the host. */
    public static TabbedActivity tabs() throws Exception {
        login();
        return Robolectric.buildActivity(TabbedActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (AsyncTasks finish on background threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Idles the looper, then checks the condition, every 20 ms for up to 30 s. An exception
        // from the condition ends the wait at once.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The text of the last toast (the app's toasts have their own view). */
    public static String toast() {
        // Null when no toast has been shown. The toast's view must contain a TextView with id
        // R.id.text.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
