/*
 * Payment form for one provider within a catalog category, optionally prefilled from a saved
 * template or from a default amount and parameters. The factories store ids and defaults in the
 * arguments, and onCreate resolves the category, provider and template through the services. The
 * base form then calls preCreateForm, which adds a header with names and logos, and
 * postSetupItemView, which fills each field. doPayment encodes the fields, sends them with the
 * formatted amount on a background task, and ends on PaymentResultFragment. onCreate must run
 * before the header is built, because createHead dereferences category and provider.
 */
package ru.pelraro.money.wallet.fragment;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;

import java.math.BigDecimal;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;
import ru.pelraro.money.wallet.domain.user.PaymentTemplate;
import ru.pelraro.money.wallet.domain.user.PaymentTemplateItem;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.payment.store.DMRApiPaymentStoreRequest;
import ru.pelraro.money.wallet.service.IFeesService;
import ru.pelraro.money.wallet.service.IImageCache;
import ru.pelraro.money.wallet.service.ITemplatesService;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.utils.Utils;

public class PaymentFragment extends AbstractPaymentFragment {
	public static final String TAG = Utils.logTag(PaymentFragment.class);
	
	@Inject
	private IFeesService feesService;
	@Inject
	private ITemplatesService templatesService;
	
	protected View viewHead;
	private PaymentTemplate template;

	/**
	 * No provider or category id is stored, so both lookups in onCreate receive -1.
	 */
	public static PaymentFragment newInstance(String defaultAmount, String[] defaultParameters) {
		return newInstance(defaultAmount, defaultParameters, null, null, null, null);
	}
	
	/**
	 * The int is boxed and is never null, so even a template id of 0 is written under
	 * "template_id".
	 */
	public static PaymentFragment newInstance(Provider provider, CatalogItem category, int templateId) {
		return newInstance(null, null, null, templateId, provider, category);
	}
	
	public static PaymentFragment newInstance(Provider provider, CatalogItem category, String defaultAmount, String[] defaultParameters) {
		return newInstance(defaultAmount, defaultParameters, null, null, provider, category);
	}
	
	/**
	 * Each value is stored only when it is non-null. onCreate falls back to -1 for any id key that
	 * is missing.
	 */
	private static PaymentFragment newInstance(String defaultAmount, String[] defaultParameters, String providerName, Integer templateId, Provider provider, CatalogItem category) {
		PaymentFragment f = new PaymentFragment();

		Bundle args = new Bundle();
		if (defaultAmount != null) {
			args.putString("default_amount", defaultAmount);
		}
		if (defaultParameters != null){
			args.putStringArray("default_parameters", defaultParameters);
		}
		if (providerName != null) {
			args.putString("provider_name", providerName);
		}
		if (templateId != null) {
			args.putInt("template_id", templateId);
		}
		if (provider != null) {
			args.putInt("provider_id", provider.getId());
		}
		if (category != null) {
			args.putInt("category_id", category.getId());
		}
		f.setArguments(args);

		return f;
	}

	/**
	 * execute returns at once, so updateFees is called while the payment request may still be
	 * running rather than after it finishes.
	 */
	@Override
	public void doPayment() {
		String paymentData = preparePaymentData();
		
		BigDecimal amount = new BigDecimal(getAmountValue());
		
		//format the amount before sending to the server
		new PaymentTask().execute(
				new DMRApiPaymentStoreRequest(provider.getAlias(), Constants.createMoneyFormatter().format(amount), paymentData));
		
		//refresh user account fees
		feesService.updateFees();
	}
	
	/**
	 * Cancelling in onPreExecute makes AsyncTask skip doInBackground and call onCancelled instead
	 * of onPostExecute. Because no loading dialog was shown on that path, nothing is left to
	 * dismiss.
	 */
	private class PaymentTask extends AsyncTask<DMRApiPaymentStoreRequest, Void, DMRApiOperationResponse> {

		@Override
		protected void onPreExecute() {
			if (!Utils.isOnline(PaymentFragment.this.getActivity())){
				informer.showToast(R.string.offline_error);
				cancel(true);
			}
			else
				// Show dialog
				informer.showLoadingDialog(R.string.progress_payment);
		}

		@Override
		protected DMRApiOperationResponse doInBackground(DMRApiPaymentStoreRequest... params) {
			// doPayment passes exactly one request, so only params[0] is read.
			return apiFacade.payToStore(params[0]);
		}

		@Override
		protected void onPostExecute(DMRApiOperationResponse result) {
			informer.dismissLoadingDialog();
			// The response may be null or a failure. PaymentResultFragment checks its result and
			// picks the success view or the failure view accordingly.
			PaymentResultFragment fragment = PaymentResultFragment.newInstance(result);
			fragmentSwitcher.switchFragment(getActivity(), fragment);
			//update balance
			balanceService.updateBalance();
		}
		
	}
	
	/**
	 * Builds a JSON-like object that maps each form field's name to the Base64 of its text, then
	 * Base64-encodes the whole string. For a single field "phone" holding 123, the text is {, a
	 * newline and tab, "phone": "<Base64 of 123>", and a closing newline and }. A negative idx
	 * marks the agreement entry, which gets a fixed, already-encoded value instead of field text.
	 */
	protected String preparePaymentData() {
		StringBuilder builder = new StringBuilder("{");
		iterateForm(new IFormIteratorCallback() {
			@Override
			public boolean action(int idx, View view, EditText editText, ProviderFormItem item) {
				// The builder starts as "{" with length 1, so a length over 1 means an entry is
				// already present and needs a comma before the next one.
				if (builder.length() > 1) {
					builder.append(",");
				}
				if (idx < 0) {
					builder.append("\n\t\"agreed\": \"b24=\"");
				} else {
					builder.append(String.format("\n\t\"%s\": \"%s\"", item.getName(), Utils.encodeWithBase64(editText.getText().toString())));
				}
				return true;
			}
		});
		builder.append("\n}");
		
		return Utils.encodeWithBase64(builder.toString());
	}

	@Override
	protected boolean isShowPaymentDialogAfterEnterButton() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt returns the -1 default when a factory left the key out.
		category = catalogService.findCatalogItemById(getArguments().getInt("category_id", -1));
		provider = catalogService.findProviderById(getArguments().getInt("provider_id", -1));
		// With no template argument the id is -1, and from ProvidersListFragment it is 0. In
		// either case a non-null result still prefills the fields.
		template = templatesService.findDiaryEntryById(getArguments().getInt("template_id", -1)); 
	}
	
	@Override
	protected void postSetupItemView(EditText editText, String name, int index) {
		// A matching template value wins. The first template item whose name equals the field name
		// sets the text and returns, so the base setup is skipped for that field. Fields with no
		// match fall through to the base class.
		if (template != null) {
			for (PaymentTemplateItem item : template.getItems()) {
				if (item.getName().equals(name)) {
					editText.setText(item.getValue());
					return;
				}
			}
		}
		super.postSetupItemView(editText, name, index);
	}

    @Override
    protected void preCreateForm(LayoutInflater inflater) {
		createHead(inflater);
    }
	
	/**
	 * Dereferences category and provider, so both lookups in onCreate must have found an item. The
	 * header is added to wrapper from preCreateForm, which places it ahead of the form fields.
	 */
	protected void createHead(LayoutInflater inflater) {
		viewHead = inflater.inflate(R.layout.form_head, null);
		TextView textCategory = (TextView) viewHead.findViewById(R.id.viewFormHeaderCategory);
		textCategory.setText(category.getName());
		
		TextView textProvider = (TextView) viewHead.findViewById(R.id.viewFormHeaderProvider);
		textProvider.setText(provider.getName());
		
		wrapper.addView(viewHead);
		
		createLogo();
	}
	
	protected void createLogo() {
		//загружаем лого категории
		final ProgressBar progress = (ProgressBar) viewHead.findViewById(R.id.viewFormHeaderProgress);
		// The progress bar is hidden at once. The category icon stands in while the provider logo
		// loads.
		progress.setVisibility(View.GONE);
		
		// For a category alias x, this looks up drawable cat_x. getIdentifier returns 0 when no
		// drawable has that name.
		int catResId = getResources().getIdentifier("cat_"+category.getAlias(), "drawable", getActivity().getPackageName());
		//определяем вьюху лого
		final ImageView viewLogo = (ImageView) viewHead.findViewById(R.id.viewFormHeaderLogo);
		//сразу ложим картинку категории
		viewLogo.setImageResource(catResId);
		
		// Only providers with a logo path start a download. The URL is the images base URI string
		// followed directly by that path.
		if (provider.getLogo() != null) {
			//провайдеры
			String url = getString(R.string.api_images_base_uri)+provider.getLogo();
			
			//грузим картинку настоящую
			imageCache.loadAsync(url, new IImageCache.ImageCallback() {
				@Override
				public void onImageLoaded(final Drawable image, String url) {
					//если загрузилось, ставим картинку
					if (image != null && PaymentFragment.this.getActivity() != null) {
						final ImageView viewLogo = (ImageView) viewHead.findViewById(R.id.viewFormHeaderLogo);
						// The view is changed inside runOnUiThread, so the callback's own thread
						// does not matter.
						PaymentFragment.this.getActivity().runOnUiThread(new Runnable() {
							public void run() {
								viewLogo.setImageDrawable(image);
								viewLogo.setVisibility(View.VISIBLE);
								viewHead.invalidate();
							}
						});
					}
				}
			}, getActivity());
		}
	}
	
}
