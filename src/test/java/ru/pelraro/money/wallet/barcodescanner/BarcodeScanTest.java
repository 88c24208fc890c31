/*
 * Checks barcode scanning on the Pay tab. pick() waits for a list item whose getAlias matches and
 * clicks it. scriptsDone() waits for the form's BarcodeScripts threads to end, then drains the
 * main looper. scan() presses the scan button, runs the CaptureActivity it starts, feeds that
 * activity's camera a rendered CODE_128 frame and hands the capture result back to the pay
 * activity. The test expects the scan button hidden for one provider and shown for another. A
 * valid code must fill the form fields and the amount, and an unparsable one must raise an error
 * toast while leaving the form unchanged.
 */
package ru.pelraro.money.wallet.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.activities.TabbedActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    @Test
    public void scanFillsTheFormOfAStoreWithAModule() throws Exception {
        Stand.login();
        TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        Activity pay = tabs.getCurrentActivity();

        pick(pay, "phone");
        pick(pay, "mts");
        scriptsDone();
        assertEquals(View.GONE, pay.findViewById(R.id.scan_barcode_button).getVisibility());
        // Two back presses leave the provider's form and its category, returning to the category
        // list.
        pay.onBackPressed();
        pay.onBackPressed();
        pick(pay, "comm");
        pick(pay, "mosenergo");
        scriptsDone();
        View scan = pay.findViewById(R.id.scan_barcode_button);
        assertEquals(View.VISIBLE, scan.getVisibility());

        Fragment form = ((FragmentActivity) pay).getSupportFragmentManager().findFragmentByTag("PaymentFragment");
        // The 20 digits come back as 12345678, 0525 and an amount of 123.45, the amount taken from
        // the trailing 00012345.
        scan(pay, scan, "12345678052500012345");
        assertEquals("12345678 0525 123.45", form(form));
        // This code differs only in 0525 becoming 1325. It is rejected and the fields keep the
        // values from the first scan.
        scan(pay, scan, "12345678132500012345");
        assertEquals(pay.getString(R.string.scan_barcode_parse_error), Stand.toast());
        assertEquals("12345678 0525 123.45", form(form));
    }

    private static void scan(Activity pay, View button, String text) throws Exception {
        button.performClick();
        Intent intent = shadowOf(pay).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        Camera camera = ReflectionHelpers.getField(c.get(), "camera");
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 640, 480);
        // 640*720 bytes is one NV21 preview frame of 640x480: 640*480 luma bytes, then half as
        // many chroma bytes, preset to 128 as neutral chroma.
        byte[] frame = new byte[640 * 720];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < 640 * 480; i++) {
            // The BitMatrix is read row by row with x = i % 640 and y = i / 640. Bars become luma
            // 0 and gaps become 255.
            frame[i] = m.get(i % 640, i / 640) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // CaptureActivity finishes itself once it has decoded the frame.
        Stand.waitFor(() -> c.get().isFinishing());
        ShadowActivity capture = shadowOf(c.get());
        // Robolectric does not pass results between these activities itself, so the capture's code
        // and data are delivered to pay against the original intent.
        shadowOf(pay).receiveResult(intent, capture.getResultCode(), capture.getResultIntent());
        scriptsDone();
    }

    private static void pick(Activity a, String alias) throws Exception {
        Stand.waitFor(() -> {
            ListView list = a.findViewById(R.id.list_view_content);
            // The list may be null before the screen is built; the loop then ends, the result is
            // false and the wait tries again.
            for (int i = 0; list != null && i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                // getAlias is called reflectively, so the item's type does not matter as long as
                // it has that method.
                if (item != null && alias.equals(ReflectionHelpers.callInstanceMethod(item, "getAlias"))) {
                    list.performItemClick(null, i, 0);
                    return true;
                }
            }
            return false;
        });
    }

    /** The form checks and parses barcodes on its own "BarcodeScripts" threads. */
    private static void scriptsDone() throws Exception {
        // Thread.getAllStackTraces lists the live threads. Once none is named BarcodeScripts,
        // idling the main looper lets their posted results reach the views.
        Stand.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("BarcodeScripts")));
        ShadowLooper.idleMainLooper();
    }

    private static String form(Fragment f) {
        // The fragment's views list is copied first because viewAmount is appended and the
        // fragment's own list must not grow.
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(f, "views"));
        views.add(ReflectionHelpers.getField(f, "viewAmount"));
        StringBuilder s = new StringBuilder();
        for (View v : views) {
            s.append(((TextView) v.findViewById(R.id.formItemEdit)).getText()).append(' ');
        }
        return s.toString().trim();
    }
}
