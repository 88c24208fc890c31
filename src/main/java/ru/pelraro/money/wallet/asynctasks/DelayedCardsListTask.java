/*
 * Waits five seconds off the UI thread, then on the UI thread switches the parent TabbedActivity
 * to tab index 4 and shows a new CardFragment in that tab's current activity.
 */
package ru.pelraro.money.wallet.asynctasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import ru.pelraro.money.wallet.activities.AbstractAsyncActivity;
import ru.pelraro.money.wallet.activities.TabbedActivity;
import ru.pelraro.money.wallet.fragment.CardFragment;
import ru.pelraro.money.wallet.mixin.FragmentSwitcher;
import ru.pelraro.money.wallet.utils.Utils;

public class DelayedCardsListTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = Utils.logTag(DelayedCardsListTask.class);
    protected FragmentSwitcher fragmentSwitcher;
    protected FragmentActivity activity;

    public DelayedCardsListTask(FragmentSwitcher fragmentSwitcher, FragmentActivity activity) {
        this.fragmentSwitcher = fragmentSwitcher;
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An interrupt is logged and swallowed, ending the wait early.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Log.d(TAG, "Strange exception while sleep", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        ((TabbedActivity) activity.getParent()).getTabHost().setCurrentTab(4);
        // Both casts require the activity's parent to be a TabbedActivity whose current activity,
        // after the tab switch, is an AbstractAsyncActivity; otherwise a ClassCastException is
        // thrown.
        fragmentSwitcher.switchFragment((AbstractAsyncActivity) ((TabbedActivity) activity.getParent()).getCurrentActivity(),
                CardFragment.newInstance());
    }
}
