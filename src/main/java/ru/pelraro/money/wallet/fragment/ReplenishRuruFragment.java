/*
 * Collects a ten-character phone number and an amount for a top-up through the provider with alias
 * "ruru", built on the generic PaymentFragment form. newInstance stores the category and provider
 * ids in the arguments, and createHead and createPaymentForm replace the generic header and fields
 * with a fixed header and a single number field. On the enter button, checkPhoneNumber strips
 * hyphens into fullNumber and, if the amount also checks out, a confirmation dialog is shown.
 * doPayment then sends a terminal-invoice request in TerminvoiceTask, whose result is shown in
 * PaymentResultFragment before the balance is refreshed.
 */
package ru.pelraro.money.wallet.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.dialog.PaymentConfirmationDialog;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.terminvoice.make.DMRApiTerminvoiceMakeRequest;
import ru.pelraro.money.wallet.service.ICatalogService;
import ru.pelraro.money.wallet.utils.Parameter;
import ru.pelraro.money.wallet.utils.Utils;

public class ReplenishRuruFragment extends PaymentFragment {

    /**
     * Hyphen-free number read from the field. Only checkPhoneNumber assigns it, so doPayment and
     * preparePaymentData depend on that check having run first.
     */
    protected String fullNumber;
    protected View numberView;

    public static ReplenishRuruFragment newInstance(ICatalogService catalogService) {
        ReplenishRuruFragment f = new ReplenishRuruFragment();

        Bundle args = new Bundle();

        // Both lookups are dereferenced directly, so the catalog must contain the "phone" category
        // and the "ruru" provider.
        args.putInt("category_id", catalogService.findCatalogItemByAlias("phone").getId());
        args.putInt("provider_id", catalogService.findProviderByAlias("ruru").getId());

        f.setArguments(args);
        return f;
    }

    protected void createHead(LayoutInflater inflater) {
        viewHead = inflater.inflate(R.layout.form_head, null);

        TextView catView = (TextView) viewHead.findViewById(R.id.viewFormHeaderCategory);
        catView.setText(getString(R.string.replenish_ruru_header_category));

        TextView providerView = (TextView) viewHead.findViewById(R.id.viewFormHeaderProvider);
        providerView.setText(getString(R.string.replenish_ruru_header_provider));

        wrapper.addView(viewHead);

        createLogo();
    }

    protected void createPaymentForm(LayoutInflater inflater, Collection<ProviderFormItem> items) {
        // The provider form items passed in are not used; a single field named "account" is built
        // instead, at index 0.
        ProviderFormItem item = new ProviderFormItem();
        item.setName("account");
        item.setLabel(getString(R.string.replenish_ruru_ph_number));

        numberView = inflater.inflate(R.layout.form_item, null);
        setupItemView(numberView, item, 0);

        views.add(numberView);
        wrapper.addView(numberView);
    }

    @Override
    public void doPayment() {
        String key = loginService.getKey();
        if (!Utils.isNullOrEmpty(key)) {
            // Nothing is sent when the login key is null or empty.
            DMRApiTerminvoiceMakeRequest request = new DMRApiTerminvoiceMakeRequest("blnruru", fullNumber,
                    loginService.getUser().getName(), Utils.getLocalIpAddress(), getAmountValue(),
                    Utils.encodeWithBase64(provider.getName()), preparePaymentData());

            new TerminvoiceTask().execute(request);
        }
    }

    protected String preparePaymentData() {
        StringBuilder builder = new StringBuilder("{");

        // Splits the number after its first three characters. For "9001234567" the JSON is
        // {"prefix": "900", "number": "1234567"}, which is then Base64-encoded.
        builder.append("\"prefix\": ").append("\"").append(fullNumber.substring(0, 3)).append("\", ");
        builder.append("\"number\": ").append("\"").append(fullNumber.substring(3)).append("\"");

        builder.append("}");

        return Utils.encodeWithBase64(builder.toString());
    }

    private class TerminvoiceTask extends AsyncTask<DMRApiTerminvoiceMakeRequest, Void, DMRApiOperationResponse> {
        @Override
        protected void onPreExecute() {
            // When offline, cancel(true) makes AsyncTask skip onPostExecute, so no result screen
            // or balance update follows.
            if (Utils.isOnline(getActivity())) {
                informer.showLoadingDialog();
            } else {
                informer.showToast(R.string.offline_error);
                cancel(true);
            }
        }

        @Override
        protected DMRApiOperationResponse doInBackground(DMRApiTerminvoiceMakeRequest... params) {
            return apiFacade.terminvoiceMake(params[0]);
        }

        @Override
        protected void onPostExecute(DMRApiOperationResponse result) {
            informer.dismissLoadingDialog();

            // The result screen replaces this form before the balance refresh starts.
            PaymentResultFragment paymentResultFragment = PaymentResultFragment.newInstance(result);
            fragmentSwitcher.switchFragment(getActivity(), paymentResultFragment);

            balanceService.updateBalance();
        }
    }

    @Override
    protected void handleEnterButtonClick() {
        // The && short-circuits, so the amount is neither checked nor recoloured while the number
        // is invalid.
        if (checkPhoneNumber() && checkAmount()) {

            ArrayList<Parameter> parameters = new ArrayList<Parameter>();

            parameters.add(new Parameter(getString(R.string.replenish_ruru_ph_number), fullNumber));
            parameters.add(new Parameter(getString(R.string.amount_label), getAmountValue()));

            PaymentConfirmationDialog dialog = PaymentConfirmationDialog.newInstance(provider, parameters,
                                                                         new BigDecimal(getAmountValue()), this);

            dialog.setCustomConfirmButtonText(getString(R.string.replenish));
            // The dialog shows only the number and amount rows, with a custom button label and no
            // payment summary.
            dialog.setHidePaymentSummary(true);
            dialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "confirmation");
        } else {
            informer.showToastLong(getString(R.string.error_invalid_parameters));
        }
    }

    protected boolean checkPhoneNumber() {
        fullNumber = ((EditText) numberView.findViewById(R.id.formItemEdit)).getText().toString().replaceAll("-", "");

        // Only the length is checked once hyphens are removed. For example, "900-123-45-67"
        // becomes "9001234567", which has ten characters and passes; the field colour reflects the
        // result.
        boolean valid = fullNumber.length() == 10;
        updateEditTextColor(numberView, valid);

        return valid;
    }

    /**
     * Relabels the pay button after super.onViewCreated has run.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Button) viewFoot.findViewById(R.id.performPaymentButton)).setText(R.string.replenish);
    }
}
