/*
 * Replaces the fragment in a container of a FragmentActivity, by default
 * R.id.wrapper_for_fragment. The shorter overloads fill in the container, addToBackStack true and
 * removeTheSame false, and all of them end in the five-argument method. That method tags both the
 * fragment and its back-stack entry with the fragment's simple class name, so removeTheSame can
 * find earlier entries of the same class by name. Nothing is switched for a null activity or a
 * paused AbstractAsyncActivity.
 */
package ru.pelraro.money.wallet.mixin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.activities.AbstractAsyncActivity;
import ru.pelraro.money.wallet.utils.Utils;

public final class FragmentSwitcher {

    public static final String TAG = Utils.logTag(FragmentSwitcher.class);

    /**
     * Set by the Param overload and kept for later calls; nothing in this class reads it.
     */
    private Param param = null;

    public static class Param {
        /**
         * A marker instance that carries no data.
         */
        public static final Param REMOVE_PREVIOUS_FRAGMENT = new Param();
    }

    public void switchFragment(FragmentActivity activity, Fragment fragment) {
        switchFragment(activity, fragment, R.id.wrapper_for_fragment);
    }

    public void switchFragment(FragmentActivity activity, Fragment fragment, Param param) {
        this.param = param;
        switchFragment(activity, fragment, R.id.wrapper_for_fragment);
    }

    /**
     * A back-stack entry is added by default; removeTheSame stays false.
     */
    public void switchFragment(FragmentActivity activity, Fragment fragment, int content_res_id) {
        switchFragment(activity, fragment, content_res_id, true);
    }

    public void switchFragment(FragmentActivity activity, Fragment fragment, boolean addToBackStack) {
        switchFragment(activity, fragment, R.id.wrapper_for_fragment, addToBackStack);
    }

    public void switchFragment(FragmentActivity activity, Fragment fragment, boolean addToBackStack, boolean removeTheSame) {
        switchFragment(activity, fragment, R.id.wrapper_for_fragment, addToBackStack, removeTheSame);
    }

    public void switchFragment(FragmentActivity activity, Fragment fragment, int content_res_id, boolean addToBackStack) {
        switchFragment(activity, fragment, content_res_id, addToBackStack, false);
    }

    public void switchFragment(FragmentActivity activity, Fragment fragment, int content_res_id, boolean addToBackStack, boolean removeTheSame) {
        // The fragment must be non-null, since getClass is called here before the activity is
        // checked.
        Log.d(TAG, String.format("Switching fragment to [%s]", fragment.getClass().getSimpleName()));

        if (activity != null) {
            // A paused activity makes the switch return without a commit, so the switch is
            // dropped, not deferred.
            if (activity instanceof AbstractAsyncActivity) {
                if (((AbstractAsyncActivity) activity).isPaused()) {
                    return;
                }
            }
        } else {
            return;
        }

        Class currentFragmentClass = fragment.getClass();

        // Matching uses the back-stack name set below to the simple class name, so two classes
        // with the same simple name also match each other.
        if (removeTheSame) {
            FragmentManager manager = activity.getSupportFragmentManager();
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(i);
                if (backStackEntry.getName() != null) {
                    if (backStackEntry.getName().equals(currentFragmentClass.getSimpleName())) {
                        // Pops that entry and the ones above it; pops run later, so a later match
                        // in this loop is already gone by then and pops nothing.
                        manager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        ft.replace(content_res_id, fragment, currentFragmentClass.getSimpleName());
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (addToBackStack) {
            ft.addToBackStack(currentFragmentClass.getSimpleName());
        }
        // Lets the commit go through even after the activity's state has been saved; the change
        // can then be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }



}
