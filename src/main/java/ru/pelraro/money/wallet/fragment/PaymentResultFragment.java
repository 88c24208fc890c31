package ru.pelraro.money.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.error.PaymentErrorBuilder;
import ru.pelraro.money.wallet.mixin.AccountInfo;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.utils.Utils;

/**
 * Shows the outcome of a payment. The response is read from the arguments, so a fragment the
 * system recreates shows the same outcome.
 */
@ContentView(R.layout.view_payment_result)
public class PaymentResultFragment extends AbstractTabContentFragment {
	
	public static final String TAG = Utils.logTag(PaymentResultFragment.class);

	@InjectView(R.id.view_payment_result_text) 
	TextView textView;
	@InjectView(R.id.view_payment_result_button) 
	Button button;
	private DMRApiOperationResponse response = null;

	public static PaymentResultFragment newInstance(DMRApiOperationResponse response) {
		PaymentResultFragment result = new PaymentResultFragment();
		Bundle args = new Bundle();
		args.putSerializable("response", response);
		result.setArguments(args);
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
		response = (DMRApiOperationResponse) getArguments().getSerializable("response");
		// Set before either view is built, so the balance is marked updated whether the payment
		// succeeded or failed.
		AccountInfo.setBalanceUpdated(true);
		// Success means a non-null response with a non-empty result; everything else is shown as a
		// failure.
		return response != null && !Utils.isNullOrEmpty(response.getResult())
				? generateSuccessView(inflater)
				: generateFailView(inflater);
	}

	
	private View generateSuccessView(LayoutInflater inflater) {
		View result = inflater.inflate(R.layout.view_payment_result, null);

		button = (Button) result.findViewById(R.id.view_payment_result_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing a successful result closes the form it came from too (see finishFlag).
				finishFlag = true;
				PaymentResultFragment.this.getActivity().onBackPressed();
			}
		});

		return result;
	}

	private View generateFailView(LayoutInflater inflater) {
		View result = inflater.inflate(R.layout.view_payment_result, null);
		textView = (TextView) result.findViewById(R.id.view_payment_result_text);
		// With no response at all, a default message is used; otherwise the text is looked up from
		// the error code for payToStore.
		textView.setText(response == null
				? R.string._payment_error_default
				: new PaymentErrorBuilder().getMsgResId("payToStore", response.getErrorCode()).intValue());
		result.findViewById(R.id.view_payment_result_image).setVisibility(View.GONE);
		button = (Button) result.findViewById(R.id.view_payment_result_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On failure the button pops the back stack, going back to the form; on success it
				// acts as the Back button and the form closes too.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		return result;
	}
	
}
