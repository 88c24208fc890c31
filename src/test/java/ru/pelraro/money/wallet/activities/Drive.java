package ru.pelraro.money.wallet.activities;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ru.pelraro.money.wallet.Launch;
import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.Stand;

import static org.robolectric.Shadows.shadowOf;

/** Driving the screens as a user does: shared steps of the screen tests. */
final class Drive {

    private Drive() {
    }

    /** The view of the fragment the activity shows under this tag (FragmentSwitcher's: the class name). */
    static View shown(FragmentActivity a, String tag) throws Exception {
        // Waits until the fragment is resumed, not just added, so its view exists.
        Stand.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** A tap on a list row once the row is on screen. */
    static void tap(ListView list, int position) throws Exception {
        // position is an adapter index; child views start at the first visible row. If the first
        // visible row is 2, position 5 is child 3.
        Stand.waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    /** The actions of the quick action bar shown last. */
    static ViewGroup actions() {
        // Child 1 of the popup content is the rack between the two arrows, as QuickActionBar
        // builds it.
        return (ViewGroup) ((ViewGroup) shadowOf(Stand.app()).getLatestPopupWindow().getContentView()).getChildAt(1);
    }

    /** A tap on the action with this title in the quick action bar shown last. */
    static void action(int title) {
        ViewGroup rack = actions();
        for (int i = 0; i < rack.getChildCount(); i++) {
            // Titles must match exactly. Otherwise the AssertionError below is thrown.
            if (Stand.app().getString(title).equals(((TextView) rack.getChildAt(i)).getText().toString())) {
                rack.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no action " + Stand.app().getString(title));
    }

    /** A pull down from the list's top and a release. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // A 390 px drag in one move. At density 1 with an 8 px slop, (400 - 10 - 8) / 2 = 191 px,
        // past the 60 px threshold.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
    }



    static void waitToast(String text) throws Exception {
        Stand.waitFor(() -> text.equals(Stand.toast()));
    }

    /**
     * A picture of a screen (target/NAME.png) once its animations have run. The host runs view
     * animations by the clock, not by drawing, so a view removed with one stays drawn: it goes here.
     */
    static void picture(View view, String name) throws Exception {
        // Moves the clock a second ahead so that animations already started reach their end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle(view);
        Launch.writePicture(view, "target/" + name + ".png");
    }

    /**
     * Views still being drawn for a removal animation are dropped, at every level of the tree.
     */
    private static void settle(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                settle(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The input of a payment form's row (0 is the form's head, the amount follows the fields). */
    static EditText field(View form, int row) {
        // Rows sit two levels inside the form's first child.
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) form).getChildAt(0)).getChildAt(0)).getChildAt(row)
                .findViewById(R.id.formItemEdit);
    }

    static void fill(View form, String... values) {
        for (int i = 0; i < values.length; i++) {
            // values[0] goes to row 1, since row 0 is the head.
            field(form, i + 1).setText(values[i]);
        }
    }

    /** Pay on a payment form, confirm, and the result. */
    static String pay(FragmentActivity a, View form) throws Exception {
        // The result is read from the result fragment after the confirmation step.
        form.findViewById(R.id.performPaymentButton).performClick();
        shown(a, "confirmation").findViewById(R.id.payment_confirm_button_pay).performClick();
        return text(shown(a, "PaymentResultFragment"), R.id.view_payment_result_text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
