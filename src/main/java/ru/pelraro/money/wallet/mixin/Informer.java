/*
 * Shows a reusable indeterminate loading dialog, a reusable horizontal progress dialog and
 * custom-layout toasts, all built from a weakly held Context. init must run first: every show
 * method dereferences context, and the toasts also use inflater, both null before init. Each
 * dialog is created on first use and then reused, with only its message set again on each call.
 */
package ru.pelraro.money.wallet.mixin;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import ru.pelraro.money.wallet.R;

public final class Informer {

    /**
     * Weak, so once the Context is collected get() returns null and the show methods get a null
     * Context.
     */
    private WeakReference<Context> context;
    private LayoutInflater inflater;
    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void init(Context context) {
        this.context = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
    }

    public void showLoadingDialog() {
        showLoadingDialog(R.string.progress_loading);
    }

    /**
     * The dialog keeps the Context it was first built with, even if init later supplies another
     * one.
     */
    public void showLoadingDialog(int messageResId) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context.get());
            loadingDialog.setCancelable(false);
            loadingDialog.setIndeterminate(true);
        }
        // The message is set on every call, so one dialog serves any messageResId.
        loadingDialog.setMessage(context.get().getString(messageResId));
        loadingDialog.show();
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context.get());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(context.get().getString(R.string.progressbar_loading));
        progressDialog.show();
    }

    public void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId) {
        showToast(context.get().getString(resId));
    }

    public void showToastLong(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * Inflates a fresh view_toast layout on each call; that layout must hold a TextView with id
     * text.
     */
    protected void showToast(String text, int duration) {
        View layout = inflater.inflate(R.layout.view_toast, null, false);
        ((TextView) layout.findViewById(R.id.text)).setText(text);
        Toast toast = new Toast(context.get());
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    public void showToastLong(int resId) {
        showToastLong(context.get().getString(resId));
    }

}
