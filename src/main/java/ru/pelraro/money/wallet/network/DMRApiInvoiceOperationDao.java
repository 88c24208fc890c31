/*
 * Sends an invoice accept or decline call through the authenticated base DAO. The base drives the
 * request and asks this class for the response type, the form fields and the entry point resource.
 * Both actions share one response type and one form layout, and only the endpoint chosen in
 * getApiEntryPoint differs.
 */
package ru.pelraro.money.wallet.network;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.invoices.operation.DMRApiInvoiceOperationRequest;
import ru.pelraro.money.wallet.network.invoices.operation.InvoiceOperationType;

@ContextSingleton
public class DMRApiInvoiceOperationDao extends DMRApiAbstractAuthenticatedDao<DMRApiInvoiceOperationRequest, DMRApiOperationResponse> {

    @Override
    protected Class<DMRApiOperationResponse> getResponseClass() {
        return DMRApiOperationResponse.class;
    }

    @Override
    protected void fillFormDataAndHeaders(DMRApiInvoiceOperationRequest request, MultiValueMap<String, Object> formData, HttpHeaders headers) {
        super.fillFormDataAndHeaders(request, formData, headers);
        // The base fields are filled first, and the invoice id is then added under invoice_number.
        formData.add("invoice_number", request.getId());
    }

    @Override
    protected int getApiEntryPoint(DMRApiInvoiceOperationRequest request) {
        // Only ACCEPT selects the pay endpoint; any other type, including a null one, selects
        // decline.
        return request.getType() == InvoiceOperationType.ACCEPT ? R.string.api_invoice_pay : R.string.api_invoice_decline;
    }
}
