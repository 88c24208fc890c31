/*
 * Base for password-change screens: when the enter button is pressed it checks the old, new and
 * retyped password fields, gathers a message for each problem and shows them together in one long
 * toast. Subclasses supply the text for each ErrorCode through describeError and may relax the
 * rules by overriding isOldPasswordValid and isEnabledEmptyNewPassword. handleButtonClick returns
 * true when validation failed, so an override can call it first and stop.
 */
package ru.pelraro.money.wallet.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.utils.Utils;

public abstract class AbstractPasswordFragment extends AbstractTabContentFragment {

	public static final String TAG = Utils.logTag(AbstractPasswordFragment.class);

	// UI fields
	@InjectView(R.id.passwordLabelOldPassword)
	protected TextView textOldPassword;

	@InjectView(R.id.passwordLabelNewPassword)
	protected TextView textNewPassword;

	@InjectView(R.id.passwordLabelRetypeNewPassword)
	protected TextView textRetypeNewPassword;

	@InjectView(R.id.passwordEditOldPassword)
	protected EditText editOldPassword;

	@InjectView(R.id.passwordEditNewPassword)
	protected EditText editNewPassword;

	@InjectView(R.id.passwordEditRetypeNewPassword)
	protected EditText editRetypeNewPassword;

	@InjectView(R.id.passwordButtonEnter)
	protected Button buttonEnter;

	@Override
	public void onActivityCreated(final Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
		// Views are injected by this point, so the listener can be attached; the click result is
		// ignored here.
		buttonEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleButtonClick();
			}
		});
		return;
	}

	protected boolean handleButtonClick() {
		Log.i(TAG, "Button has just been clicked");
		return !checkData();
	}

    public static enum ErrorCode {
		ERROR_OLD_PASSWORD,
		ERROR_NEW_PASSWORD,
		ERROR_RETYPE_PASSWORD,
		ERROR_PASSWORDS_ARE_NOT_EQUAL,
    }
	
	/**
	 * All field checks run before the toast, so every problem is listed at once. Example: old
	 * empty, new "a", retype "b" reports only the old-password error, since the mismatch check
	 * runs only when every earlier check passed.
	 */
	private boolean checkData() {
		boolean result = true;
		final StringBuilder pageErrors = new StringBuilder();

		if (!isOldPasswordValid()) {
			registerError(pageErrors, ErrorCode.ERROR_OLD_PASSWORD);
			result = false;
		}

		final String newPassword = editNewPassword.getText().toString();
		// The &= operator still calls checkEditField after an earlier failure, so its error is
		// registered too.
		result &= checkEditField(newPassword, pageErrors, ErrorCode.ERROR_NEW_PASSWORD);

		final String retypeNewPassword = editRetypeNewPassword.getText()
				.toString();
		result &= checkEditField(retypeNewPassword, pageErrors,
				ErrorCode.ERROR_RETYPE_PASSWORD);

		if (result) {
			if (!newPassword.equals(retypeNewPassword)) {
				registerError(pageErrors, ErrorCode.ERROR_PASSWORDS_ARE_NOT_EQUAL);
				result = false;
			}
		}

		if (!result) {
			informer.showToastLong(pageErrors.toString());
		}

		return result;
	}

	protected boolean isOldPasswordValid() {
		return !Utils.isNullOrEmpty(editOldPassword.getText().toString());
	}

	private boolean checkEditField(String data, StringBuilder pageErrors,
			ErrorCode errorCode) {
		boolean result = false;

		// When isEnabledEmptyNewPassword returns true, empty new and retype fields pass, and two
		// empty fields then also pass the equality check.
		final boolean checkingRequired = !((errorCode == ErrorCode.ERROR_NEW_PASSWORD || errorCode == ErrorCode.ERROR_RETYPE_PASSWORD)
				&& isEnabledEmptyNewPassword());

		if (!(checkingRequired && Utils.isNullOrEmpty(data))) {
			result = true;
		} else {
			registerError(pageErrors, errorCode);
		}
		return result;
	}
	
	protected boolean isEnabledEmptyNewPassword() {
		return false;
	}
	
	/**
	 * Produces lines like "- message!!!", separated by newlines.
	 */
	private void registerError(StringBuilder pageErrors, ErrorCode errorCode) {
		if (pageErrors.length() > 0) {
			pageErrors.append("\n");
		}
		pageErrors.append("- ");
		pageErrors.append(getString(describeError(errorCode)));
		pageErrors.append("!!!");
	}

	protected abstract int describeError(ErrorCode errorCode);

}
