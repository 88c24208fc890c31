package ru.pelraro.money.wallet.fragment;

import android.support.v4.app.FragmentManager;

import roboguice.fragment.RoboDialogFragment;

/**
 * Base of the dialogs: a RoboGuice dialog fragment that can also be shown and dismissed after
 * onSaveInstanceState (support-v4 r7 commits those without allowing state loss).
 */
public abstract class BaseDialogFragment extends RoboDialogFragment {

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // The add may be lost if the activity is later restored from saved state.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public void dismissAllowingStateLoss() {
        // If the dialog is gone and the fragment is no longer attached, nothing happens.
        if (getDialog() != null)
            getDialog().dismiss(); // onDismiss then removes this fragment with commitAllowingStateLoss
        else if (getFragmentManager() != null)
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
