/*
 * Checks how the splash screen treats the bundled database under Robolectric. The first test
 * starts the splash after Stand.reset and expects the loading message shown with the progress bar
 * at 100. It then writes a marker Property row and starts the splash again, expecting no loading
 * message and the marker still present. The second test builds a database holding the marker, sets
 * its version to 128 and starts the splash, expecting the marker gone. start() builds the activity
 * through setup and waits for it to finish, so each assertion sees the finished work.
 */
package ru.pelraro.money.wallet.activities;

import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.catalog.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** A first start copies the bundled database with the splash's progress; a second start keeps that copy. */
    @Test
    public void firstStartCopiesDatabaseOnce() throws Exception {
        Stand.reset();
        SplashActivity first = start();
        assertEquals(View.VISIBLE, first.findViewById(R.id.loading_message).getVisibility());
        assertEquals(100, ((ProgressBar) first.findViewById(R.id.loading_progress)).getProgress());

        // The marker goes into the copy made by the first start, so finding it after the second
        // start shows that start did not copy again.
        Property mark = new Property();
        mark.setName("mark");
        Stand.get(DBHelper.class).getPropertyDao().create(mark);

        SplashActivity second = start();
        assertEquals(View.GONE, second.findViewById(R.id.loading_message).getVisibility());
        assertNotNull(Stand.get(DBHelper.class).getPropertyDao().queryForId("mark"));
    }

    /** An app update (a stored version older than the app's) replaces the database with the bundled copy. */
    @Test
    public void updateReplacesTheDatabaseWithTheBundledCopy() throws Exception {
        Stand.reset();
        DBHelper old = new DBHelper(Stand.app());
        Property mark = new Property();
        mark.setName("mark");
        old.getPropertyDao().create(mark);
        // The version is stored in the database file itself, and that stored version is what the
        // next start compares.
        old.getWritableDatabase().setVersion(128);
        // The helper's connection is closed before the splash opens the same database.
        old.close();
        start();
        assertNull(Stand.get(DBHelper.class).getPropertyDao().queryForId("mark"));
    }

    private static SplashActivity start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself once its work is done, so after this wait both copying and
        // checking are complete.
        Stand.waitFor(splash::isFinishing);
        return splash;
    }
}
