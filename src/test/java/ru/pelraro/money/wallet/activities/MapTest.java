/*
 * Exercises the terminal map under Robolectric with native graphics. The map opens from a Top-up
 * row or a banner and asks whether to load the terminal database; yes fills pins and an address
 * list around a simulated GPS fix, no returns to the Top-up tab. Helpers wait for that question,
 * feed fixes through the shadow LocationManager, read the list rows and the pin count, and send
 * down-move-up touch sequences. One test drives GeoDBHelper directly to check that a load
 * interrupted as it unzips keeps the database on offer.
 */
package ru.pelraro.money.wallet.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.pelraro.money.wallet.Launch;
import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.asynctasks.UpdatePinsTask;
import ru.pelraro.money.wallet.dao.GeoDBHelper;
import ru.pelraro.money.wallet.service.IProgress;
import ru.pelraro.money.wallet.widgets.SuperMapView;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /** Top-up > map row: yes loads the terminals; pins and addresses near the fix, distances, zoom and pan (taps are none). */
    @Test
    public void yesLoadsTerminalsAroundTheFix() throws Exception {
        TabbedActivity tabs = Stand.tabs();
        // Granted before the map activity starts, so the map may ask for location.
        shadowOf(Stand.app()).grantPermissions(ACCESS_FINE_LOCATION);
        tabs.getTabHost().setCurrentTabByTag("second-tab");
        ListView rows = tabs.getCurrentActivity().findViewById(R.id.list_view_content);
        // Row position 1 of the Top-up list opens the map, which becomes the tab's current
        // activity.
        rows.performItemClick(null, 1, 1);
        QiwiMapActivity map = (QiwiMapActivity) tabs.getCurrentActivity();
        // The SuperMapView is the first child of the content frame, the map activity's root view.
        SuperMapView view = (SuperMapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        fix(55.7587, 37.6118); // Tverskaya 7: the map centres there
        Launch.writePicture(tabs.getWindow().getDecorView(), "target/map.png"); // the map draws behind the question, as on a device
        // The question is answered only after the file exists and UpdatePinsTask is no longer
        // busy, so the first lookup has finished.
        Stand.waitFor(() -> map.getDatabasePath("DMRGeoDataModel.sqlite").exists() && !UpdatePinsTask.isBusy()); // its lookup opened an empty database
        question().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Stand.waitFor(() -> !view.getPOIList().isEmpty());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog must be the loading progress dialog, and by the time pins exist it has
        // been dismissed.
        assertEquals(map.getString(R.string.loading), shadowOf((ProgressDialog) loading).getMessage());
        assertFalse(loading.isShowing());
        // No row shows a distance at the first fix; after the second fix only the first row gains
        // one, 1.4 km.
        assertEquals("[Москва, Тверская ул., 7, Москва, ул. Арбат, 20]", rows(view));
        assertEquals(2, pins(view));
        fix(55.7505, 37.5935); // at Arbat 20
        assertEquals("[Москва, Тверская ул., 7 1.4 км, Москва, ул. Арбат, 20]", rows(view));
        ((ViewGroup) view.getChildAt(1)).getChildAt(2).performClick(); // zoom out
        Launch.writePicture(tabs.getWindow().getDecorView(), "target/map.png"); // a frame: the map sees the zoom when drawn
        // Zooming out brings four pins in; the drag moves the finger 260 px up, shifting the view
        // south, and leaves three.
        Stand.waitFor(() -> pins(view) == 4);
        drag(view.getMapView(), 240, 360, 240, 100); // south, past Prospekt Mira
        Stand.waitFor(() -> pins(view) == 3);
        // A one-element array lets the anonymous listener count pans.
        int[] pans = {0};
        view.setOnMapActionListener(new SuperMapView.OnMapActionListener() {
            @Override public void onPan() { pans[0]++; }
            @Override public void onZoom(int oldZoom, int zoom) { }
            @Override public void onLocationReady() { }
        });
        // Each drag here starts and ends on the same point; two such taps at distant points must
        // add no pan.
        drag(view.getMapView(), 100, 100, 100, 100); // two taps far apart are no pan
        drag(view.getMapView(), 400, 600, 400, 600);
        assertEquals(0, pans[0]);
    }

    /** A load cancelled as its unzip starts leaves the old stamp: the next check offers the terminals again. */
    @Test
    public void cancelledLoadIsOfferedAgain() throws Exception {
        Stand.freshServer();
        GeoDBHelper geo = Stand.get(GeoDBHelper.class);
        // A fresh server holds a newer database than the stored stamp.
        assertTrue(geo.checkForNewDatabase());
        boolean[] done = {false};
        geo.updateDatabase(new IProgress() {
            @Override public void setProgress(int value) { // off the main thread only as the unzip starts
                // The check keeps progress reports from the main thread from stopping the load;
                // only a background report interrupts it.
                if (Looper.myLooper() != Looper.getMainLooper()) geo.interruptLoading();
            }
            @Override public void setMax(int max) { }
            @Override public void incrementProgressBy(int diff) { }
        }, new Handler() {
            @Override public void handleMessage(Message m) { done[0] = true; }
        });
        Stand.waitFor(() -> done[0]);
        // Still true after the interrupted load, since the new stamp was not recorded.
        assertTrue(geo.checkForNewDatabase());
    }

    /** The third banner opens the map (paused and resumed, its wait dialog goes with the answer); no leaves it for the Top-up tab. */
    @Test
    public void noLeavesForTopUp() throws Exception {
        TabbedActivity tabs = Stand.tabs();
        AdapterView<?> banners = tabs.getCurrentActivity().findViewById(R.id.gallery);
        // Position 2 is the third banner.
        banners.performItemClick(null, 2, 2);
        assertTrue(tabs.getCurrentActivity() instanceof QiwiMapActivity);
        new SuperMapView(tabs.getCurrentActivity()); // as from a layout: no key given, the map view still gets one
        tabs.getLocalActivityManager().dispatchPause(false); // paused and resumed before the check answers
        tabs.getLocalActivityManager().dispatchResume();
        AlertDialog question = question();
        // When the question is shown, no progress dialog may still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Stand.waitFor(() -> true);
        assertEquals("second-tab", tabs.getTabHost().getCurrentTabTag());
        assertTrue(tabs.getCurrentActivity() instanceof ReplenishActivity);
        // The tab activity's map-visible flag is cleared along with the tab switch.
        assertFalse(tabs.isQiwiMapVisible);
    }

    /**
     * ProgressDialog extends AlertDialog, so the wait skips it; the dialog returned must carry the
     * load question text.
     */
    private static AlertDialog question() throws Exception {
        Stand.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Stand.app().getString(R.string.load_qiwi), shadowOf(dialog).getMessage());
        return dialog;
    }

    /**
     * simulateLocation hands the GPS fix to listeners registered with the shadow LocationManager.
     */
    private static void fix(double lat, double lon) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        shadowOf((LocationManager) Stand.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        Stand.waitFor(() -> true);
    }

    /**
     * Each row is built fresh with a null convertView; its address is followed by a space and the
     * distance only when the distance view is visible, e.g. "[a 1.4 км, b]"; an empty list gives
     * "]".
     */
    private static String rows(SuperMapView view) {
        StringBuilder s = new StringBuilder();
        ListView list = view.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView d = row.findViewById(R.id.poi_item_text_distance);
            s.append(s.length() == 0 ? "[" : ", ").append(((TextView) row.findViewById(R.id.poi_item_text_address)).getText())
                    .append(d.getVisibility() == View.VISIBLE ? " " + d.getText() : "");
        }
        return s.append("]").toString();
    }

    /**
     * Counts items of the first overlay only when it is an ItemizedOverlay, otherwise 0; the
     * overlay list must not be empty.
     */
    private static int pins(SuperMapView view) {
        List<?> overlays = view.getMapView().getOverlays();
        return overlays.get(0) instanceof ItemizedOverlay ? ((ItemizedOverlay<?>) overlays.get(0)).size() : 0;
    }

    /**
     * Down at 0 ms, move at 10 ms and up at 20 ms, move and up both at the end point; a drag from
     * (240,360) to (240,100) moves the finger 260 px up.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
