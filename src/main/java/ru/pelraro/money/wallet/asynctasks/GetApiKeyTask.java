/*
 * Performs a login through the login service in the background, bracketed by a loading dialog,
 * then passes any DMRApiError, or null on success, to a caller-supplied callback. onPreExecute
 * checks connectivity first and, when offline, cancels with a toast instead of showing the dialog.
 */
package ru.pelraro.money.wallet.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.common.base.Function;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.error.DMRApiError;
import ru.pelraro.money.wallet.mixin.Informer;
import ru.pelraro.money.wallet.network.login.DMRApiLoginRequest;
import ru.pelraro.money.wallet.network.login.DMRApiLoginResponse;
import ru.pelraro.money.wallet.service.ILoginService;
import ru.pelraro.money.wallet.utils.Utils;

public class GetApiKeyTask extends AsyncTask<DMRApiLoginRequest, Void, DMRApiLoginResponse> {

    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes that write visible
     * on the UI thread.
     */
    protected DMRApiError error;
    private Informer informer;
    private ILoginService loginService;
    private Function<DMRApiError, Void> runnable;
    private Context context;
    private boolean savedPassword;

    public GetApiKeyTask(Context context, Informer informer, ILoginService loginService, Function<DMRApiError, Void> runnable, boolean savedPassword) {
        // All four references are required; savedPassword is passed to doLogin unchanged.
        if (informer == null || loginService == null || runnable == null || context == null) {
            throw new RuntimeException("params can't be null");
        }

        this.informer = informer;
        this.loginService = loginService;
        this.runnable = runnable;
        this.context = context;
        this.savedPassword = savedPassword;
    }

    @Override
    protected DMRApiLoginResponse doInBackground(DMRApiLoginRequest... params) {
        try {
            loginService.doLogin(params[0], savedPassword);
        } catch (DMRApiError e) {
            error = e;
        }
        // The response is always null; the outcome reaches the caller only through error.
        return null;
    }

    @Override
    protected void onPostExecute(DMRApiLoginResponse result) {
        // The cast requires context to be an Activity; if it is finishing, neither the dialog
        // dismissal nor the callback happens.
        if (context == null || !((Activity) context).isFinishing()) {
            informer.dismissLoadingDialog();
            if (runnable != null) {
                runnable.apply(error);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (!Utils.isOnline(context)) {
            // Cancelling here means onCancelled runs in place of onPostExecute, so the callback is
            // not invoked.
            cancel(true);
            informer.showToast(R.string.offline_error);
        } else {
            informer.showLoadingDialog();
        }
    }
}
