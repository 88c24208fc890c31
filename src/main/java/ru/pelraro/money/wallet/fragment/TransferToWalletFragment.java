/*
 * Builds a two-field money transfer form for a recipient email and a description, optionally
 * pre-filled from a saved payment template, and sends the payment on a background task. onCreate
 * loads the template when an id was given, then assembles an in-memory Provider with amount limits
 * and the two form items in the inherited provider field. doPayment reads both fields by position,
 * Base64-encodes the description, formats the amount and passes the request to TransferTask.
 * TransferTask checks connectivity, calls apiFacade.payToUser off the UI thread, then opens
 * PaymentResultFragment and refreshes the balance.
 */
package ru.pelraro.money.wallet.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.math.BigDecimal;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;
import ru.pelraro.money.wallet.domain.user.PaymentTemplate;
import ru.pelraro.money.wallet.domain.user.PaymentTemplateItem;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.payment.make.DMRApiPaymentMakeRequest;
import ru.pelraro.money.wallet.service.ITemplatesService;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.utils.ForeignCollectionWrapper;
import ru.pelraro.money.wallet.utils.Utils;

public class TransferToWalletFragment extends AbstractPaymentFragment {
	
	private static final String TAG = Utils.logTag(TransferToWalletFragment.class);
	
	/**
	 * Positions in views follow the order onCreate adds the items: email first, description
	 * second, so reordering the adds means changing these too.
	 */
	public static final int INDEX_EMAIL = 0;
	public static final int INDEX_DESCRIPTION = 1;
	
	@Inject
	private ITemplatesService templatesService;

	private PaymentTemplate template;
	
	/**
	 * -1 means no template; only newInstance(int) sets it, and it must be set before onCreate for
	 * the lookup to happen.
	 */
	private int templateId = -1;
	
	public static TransferToWalletFragment newInstance() {
		TransferToWalletFragment f = new TransferToWalletFragment();
		return f;
	}
	
	public static TransferToWalletFragment newInstance(int templateId) {
		TransferToWalletFragment f = new TransferToWalletFragment();
		f.templateId = templateId;
		return f;
	}
	
	@Override
	protected boolean isShowPaymentDialogAfterEnterButton() {
		return true;
	}
	
	@Override
	public void doPayment() {
		EditText editText = (EditText) views.get(INDEX_EMAIL).findViewById(R.id.formItemEdit);
		String email = editText.getText().toString();
		editText = (EditText) views.get(INDEX_DESCRIPTION).findViewById(R.id.formItemEdit);
		// Only the description is Base64-encoded; the email is sent exactly as typed.
		String description = Utils.encodeWithBase64(editText.getText().toString());
		BigDecimal amount = new BigDecimal(getAmountValue());
		
		new TransferTask().execute(
				new DMRApiPaymentMakeRequest(email, Constants.createMoneyFormatter().format(amount), description));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The template is loaded before the form is built so postSetupItemView can fill the fields
		// from it.
		if (templateId != -1) {
			template = templatesService.findDiaryEntryById(templateId);
		}
		
		provider = new Provider();
		// Limits are parsed from string resources; a resource that is not a plain decimal makes
		// new BigDecimal throw and onCreate fail.
		provider.setMinAmount(new BigDecimal(getString(R.string.transfer_min_amount)));
		provider.setMaxAmount(new BigDecimal(getString(R.string.transfer_max_amount)));
		provider.setName(getString(R.string.transfer_name));
		provider.setDefaultPaymentType(getString(R.string.transfer_payment_type));
		ForeignCollectionWrapper<ProviderFormItem> items = new ForeignCollectionWrapper<ProviderFormItem>();
		provider.setFormItems(items);
		items.add(createProviderFormItem("email", R.string.transfer_item_email_hint,
				R.string.transfer_item_email_label, R.string.transfer_item_email_validator));
		items.add(createProviderFormItem("description", R.string.transfer_item_description_hint,
				R.string.transfer_item_description_label, R.string.transfer_item_description_validator));
	}
	
	/**
	 * The name given here is the key postSetupItemView matches against template item names, so
	 * "email" and "description" must agree with the saved templates.
	 */
	private ProviderFormItem createProviderFormItem(String name, int hintId, int labelId, int validatorId) {
		ProviderFormItem item = new ProviderFormItem();
		item.setName(name);
		item.setHint(getString(hintId));
		item.setLabel(getString(labelId));
		item.setValidator(getString(validatorId));
		Log.i(TAG, item.toString());
		return item;
	}
	
	@Override
	protected void preCreateForm(LayoutInflater inflater) {
		createHead(inflater);
	}
	
	@Override
	protected void postSetupItemView(EditText editText, String name, int index) {
		if (template != null) {
			// Only the first template item decides the outcome, since both branches return: a
			// matching name takes that item's value; otherwise, for the description field, the
			// template's own description is used.
			for (PaymentTemplateItem item: template.getItems()) {
				if (item.getName().equals(name)) {
					editText.setText(item.getValue());
					return;
				} else if (name.equals("description")) {
					editText.setText(template.getDescription());
					return;
				}
			}
			// Reached when the template has no items, or its first item matches neither rule, so
			// the field gets the default setup.
			super.postSetupItemView(editText, name, index);
		} else {
			super.postSetupItemView(editText, name, index);
		}
	}
	
	private void createHead(LayoutInflater inflater) {
		// The header is inflated without a parent and added to wrapper by hand; its progress
		// indicator is hidden because this form loads nothing from the network.
		View viewHead = inflater.inflate(R.layout.form_head, null, false);
		
		viewHead.findViewById(R.id.viewFormHeaderProgress).setVisibility(View.GONE);
		
		((ImageView) viewHead.findViewById(R.id.viewFormHeaderLogo)).setImageResource(R.drawable.cat_mail_selected);
		
		((TextView) viewHead.findViewById(R.id.viewFormHeaderCategory)).setText(getString(R.string.transfer_caption));
		
		((TextView) viewHead.findViewById(R.id.viewFormHeaderProvider)).setText(provider.getName());
		
		wrapper.addView(viewHead);
	}
	
	private class TransferTask extends AsyncTask<DMRApiPaymentMakeRequest, Void, DMRApiOperationResponse> {

		@Override
		protected void onPreExecute() {
			if (!Utils.isOnline(getActivity())) {
				informer.showToast(R.string.offline_error);
				// Cancelling before the task starts means doInBackground does not run and
				// onPostExecute is not called, so no loading dialog is shown that would need
				// dismissing.
				cancel(true);
				return;
			}
			
			informer.showLoadingDialog();
		}
		
		@Override
		protected DMRApiOperationResponse doInBackground(DMRApiPaymentMakeRequest... params) {
			DMRApiOperationResponse response = apiFacade.payToUser(params[0]);
			
			return response;
		}
		
		@Override
		protected void onPostExecute(DMRApiOperationResponse result) {
			// Runs on the UI thread; the result fragment gets whatever payToUser returned, and the
			// balance is refreshed after the screen switch.
			informer.dismissLoadingDialog();
			
			PaymentResultFragment paymentResultFragment = PaymentResultFragment.newInstance(result);
			
			fragmentSwitcher.switchFragment(getActivity(), paymentResultFragment);
			
			balanceService.updateBalance();
		}
		
	}

}
