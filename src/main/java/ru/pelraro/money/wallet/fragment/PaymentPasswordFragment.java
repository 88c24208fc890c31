/*
 * Form for changing the payment password. Input checks run in the base class, and describeError
 * turns its error codes into message strings. A request goes out only when the base click handling
 * returns false, and a background task then sends it through the login service. That task reports
 * offline, API errors, success or an unknown outcome. For error code E0002 it also forgets the
 * stored user and closes the activity.
 */
package ru.pelraro.money.wallet.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.error.DMRApiError;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordRequest;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordResponse;
import ru.pelraro.money.wallet.service.ILoginService;
import ru.pelraro.money.wallet.utils.Utils;

public class PaymentPasswordFragment extends AbstractPasswordFragment {

	public static final String TAG = Utils.logTag(PaymentPasswordFragment.class);
	
	@Inject
	private ILoginService loginService;
	
	public static PaymentPasswordFragment newInstance() {
		PaymentPasswordFragment result = new PaymentPasswordFragment();
		return result;
	}

	@Override
	protected int describeError(ErrorCode error) {
		// Any code not listed below keeps the generic unknown-error message.
		int errorId = R.string.password_error_unknown;
		switch(error) {
		case ERROR_OLD_PASSWORD:
			errorId = R.string.password_error_old_password;
			break;
		case ERROR_NEW_PASSWORD:
			errorId = R.string.password_error_new_password;
			break;
		case ERROR_RETYPE_PASSWORD:
			errorId = R.string.password_error_retype_new_password;
			break;
		case ERROR_PASSWORDS_ARE_NOT_EQUAL:
			errorId = R.string.password_error_passwords_are_not_equal;
			break;
		}
		return errorId;
	}

	@Override
	protected boolean handleButtonClick() {
		boolean result = super.handleButtonClick();
		if (!result) {
			new ChangePaymentPasswordTask().execute(new DMRApiChangePasswordRequest(editOldPassword.getText().toString(), editNewPassword.getText().toString()));
		}
		// Reports the click as handled whether or not a request was sent.
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
		View result = inflater.inflate(R.layout.layout_fragment_payment_password_change, null);
		return result;
	}
	
	
	private class ChangePaymentPasswordTask extends AsyncTask<DMRApiChangePasswordRequest, Void, DMRApiChangePasswordResponse> {
		/**
		 * Set in doInBackground instead of a result and checked first in onPostExecute, so an API
		 * error takes precedence over the response.
		 */
		protected DMRApiError error;


		@Override
		protected void onPreExecute() {
			// Cancelling here means doInBackground and onPostExecute do not run, so the loading
			// dialog is shown only on the online path.
			if (!Utils.isOnline(PaymentPasswordFragment.this.getActivity()))
			{
				informer.showToast(R.string.offline_error);
				cancel(true);
			}
			else
				// Show loading dialog
				informer.showLoadingDialog();
		}

		@Override
		protected DMRApiChangePasswordResponse doInBackground(
				DMRApiChangePasswordRequest... params) {
			DMRApiChangePasswordResponse result = null;
			try {
				result = loginService.changePaymentPassword(params[0]);
			} catch (DMRApiError e) {
				this.error = e;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(DMRApiChangePasswordResponse result) {
			informer.dismissLoadingDialog();
			if (error != null) {
				informer.showToastLong(error.getErrorDetailsResId().intValue());
				// Only this error code also clears the stored user and finishes the activity.
				// Every other API error only shows its message.
				if (error.getErrorCode().equals("E0002")) {
					loginService.forgetUser();
					getActivity().finish();
				}
			}
			else if (result != null && result.getResult() != null) {
				informer.showToastLong(R.string.password_result_success);
				getActivity().onBackPressed();
			}
			else {
				informer.showToastLong(R.string.err_api_unknown);
			}
		}
	}
}
