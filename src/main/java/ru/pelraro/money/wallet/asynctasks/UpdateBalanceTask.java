/*
 * Refreshes the balance in the background while spinning the refresh button, then asks the account
 * view to render the update. Two flags coordinate stopping the spin: if a full turn has already
 * repeated when the update ends, the animation is cancelled at once; otherwise it is cancelled at
 * the next repeat after the update finishes. When offline, it shows a toast and cancels before any
 * animation starts.
 */
package ru.pelraro.money.wallet.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.mixin.AccountInfo;
import ru.pelraro.money.wallet.mixin.Informer;
import ru.pelraro.money.wallet.service.IBalanceService;
import ru.pelraro.money.wallet.utils.Utils;

public class UpdateBalanceTask extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly so the task does not keep the context alive; get() can return null.
     */
    private WeakReference<Context> context;
    private Informer informer;
    private ImageView buttonUpdateBalance;
    private IBalanceService balanceService;
    private RotateAnimation buttonRotateAnimation;
    private AccountInfo accountInfo;
    /**
     * Set by the listener on the first repeat, meaning at least one full turn has completed.
     */
    private boolean animationFinished = false;
    /**
     * Both flags are written only on the main thread, by the animation listener and onPostExecute.
     */
    private boolean updateFinished = false;

    public UpdateBalanceTask(Context context, Informer informer, ImageView buttonUpdateBalance, IBalanceService balanceService, AccountInfo accountInfo) {
        if (context == null || informer == null || buttonUpdateBalance == null || balanceService == null || accountInfo == null) {
            throw new RuntimeException("params can't be null");
        }

        this.context = new WeakReference<Context>(context);
        this.informer = informer;
        this.buttonUpdateBalance = buttonUpdateBalance;
        this.balanceService = balanceService;
        this.accountInfo = accountInfo;
    }

    @Override
    protected Void doInBackground(Void... params) {
        balanceService.updateBalanceImmediately();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (animationFinished) {
            // Without a prior repeat, the spin continues until the listener sees updateFinished at
            // the next repeat.
            buttonRotateAnimation.cancel();
        }
        updateFinished = true;
        accountInfo.renderUpdate();
    }

    @Override
    protected void onPreExecute() {

        if (!Utils.isOnline(context.get())) {
            informer.showToast(R.string.offline_error);
            cancel(true);
        } else {
            // Create the rotation animation for the button
            buttonRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Each repeat checks whether the update is done and records that a turn has completed,
            // covering the case where the update ends first.
            buttonRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation arg0) {
                }

                public void onAnimationRepeat(Animation arg0) {
                    if (updateFinished) {
                        buttonRotateAnimation.cancel();
                    }
                    animationFinished = true;
                }

                public void onAnimationEnd(Animation arg0) {
                }
            });
            buttonRotateAnimation.setInterpolator(new LinearInterpolator());
            // At 1300 ms per turn and 1000 repeats, an uncancelled spin would last about 1001 ×
            // 1.3 s, roughly 21.7 minutes.
            buttonRotateAnimation.setRepeatCount(1000);
            buttonRotateAnimation.setDuration(1300);
            buttonUpdateBalance.startAnimation(buttonRotateAnimation);
        }
    }
}
