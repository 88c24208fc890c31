/*
 * Shows one invoice passed in its arguments: number, date, reason, direction, status, unsigned
 * amount and an optional message. Accept and reject buttons are made visible only when an
 * IInvoiceOperation was set before the view was built. Each button dismisses the dialog, then
 * passes the invoice id to that callback.
 */
package ru.pelraro.money.wallet.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.user.Invoice;
import ru.pelraro.money.wallet.fragment.BaseDialogFragment;
import ru.pelraro.money.wallet.service.IInvoiceOperation;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.utils.StatusConverter;
import ru.pelraro.money.wallet.utils.Utils;

public class InvoiceInfoDialog extends BaseDialogFragment {

    @InjectView(R.id.invoice_info_id)
    private TextView invoiceInfoId;
    @InjectView(R.id.invoice_info_date)
    private TextView invoiceInfoDate;
    @InjectView(R.id.invoice_info_reason)
    private TextView invoiceInfoReason;
    @InjectView(R.id.invoice_info_type)
    private TextView invoiceInfoType;
    @InjectView(R.id.invoice_info_status)
    private TextView invoiceInfoStatus;
    @InjectView(R.id.invoice_info_amount)
    private TextView invoiceInfoAmount;
    @InjectView(R.id.invoice_info_message_title_row)
    private View invoiceInfoMessageTitleRow;
    @InjectView(R.id.invoice_info_message_value_row)
    private View invoiceInfoMessageValueRow;
    @InjectView(R.id.invoice_info_message)
    private TextView invoiceInfoMessage;
    @InjectView(R.id.invoice_info_button_close)
    private Button invoiceInfoButtonClose;
    @InjectView(R.id.invoice_info_scroll_view)
    private ScrollView invoiceInfoScrollView;
    @InjectView(R.id.invoice_operation_accept)
    private Button invoiceOperationAcceptButton;
    @InjectView(R.id.invoice_operation_reject)
    private Button invoiceOperationRejectButton;

    private Invoice invoice;
    /**
     * Kept only in this field, not in the arguments Bundle, so it must be set after newInstance
     * and before the view is created. A dialog rebuilt by the system has none and shows no action
     * buttons.
     */
    private IInvoiceOperation invoiceOperation;

    /**
     * The invoice travels as a Serializable argument so it survives fragment recreation; onCreate
     * reads it back under the same key.
     */
    public static InvoiceInfoDialog newInstance(final Invoice invoice) {
        final InvoiceInfoDialog dialog = new InvoiceInfoDialog();

        final Bundle args = new Bundle();
        args.putSerializable("invoice", invoice);
        dialog.setArguments(args);

        return dialog;
    }

    public void setInvoiceOperation(final IInvoiceOperation invoiceOperation) {
        this.invoiceOperation = invoiceOperation;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match newInstance; a dialog built with the plain constructor has no
        // arguments and fails here.
        invoice = (Invoice) getArguments().getSerializable("invoice");
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_invoice, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeHeader();
        initializeButtons();
    }

    private void initializeHeader() {
        invoiceInfoId.setText(invoice.getId());
        invoiceInfoDate.setText(Constants.historyDateFormatter().format(invoice.getDate()));
        invoiceInfoReason.setText(invoice.getReason());
        invoiceInfoType.setText(invoice.isIncoming() ? R.string.invoice_info_type_income : R.string.invoice_info_type_outcome);
        invoiceInfoStatus.setText(StatusConverter.convert(getActivity(), invoice.getStatus()));
        // The amount is shown without its sign, and the type text carries the direction instead;
        // -150 is displayed as 150.
        invoiceInfoAmount.setText(Constants.createMoneyFullTextFormatter().format(invoice.getAmount().abs()));

        // Rejected invoices keep their amount text, with strike-through added to the existing
        // paint flags.
        if (StatusConverter.isRejected(invoice.getStatus())) {
            invoiceInfoAmount.setPaintFlags(invoiceInfoAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // A null or empty message hides both the title and value rows instead of showing an empty
        // label.
        if (Utils.isNullOrEmpty(invoice.getMessage())) {
            invoiceInfoMessageTitleRow.setVisibility(View.GONE);
            invoiceInfoMessageValueRow.setVisibility(View.GONE);
        } else {
            invoiceInfoMessage.setText(invoice.getMessage());
        }
    }

    private void initializeButtons() {
        invoiceInfoButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismissAllowingStateLoss();
            }
        });

        // Without a callback, this method does not make the accept and reject buttons visible, and
        // only Close is wired.
        if (invoiceOperation != null) {
            // The scroll view's bottom padding is enlarged to the info_scroll_triple_line
            // dimension only when the action buttons are shown.
            final int paddingBottom = (int) getResources().getDimension(R.dimen.info_scroll_triple_line);
            invoiceInfoScrollView.setPadding(
                    invoiceInfoScrollView.getPaddingLeft(),
                    invoiceInfoScrollView.getPaddingTop(),
                    invoiceInfoScrollView.getPaddingRight(),
                    paddingBottom
            );

            invoiceOperationAcceptButton.setVisibility(View.VISIBLE);
            invoiceOperationAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Dismisses before calling the callback; allowing state loss keeps the dismiss
                    // from throwing after the activity has saved its state.
                    dismissAllowingStateLoss();
                    invoiceOperation.accept(invoice.getId());
                }
            });

            invoiceOperationRejectButton.setVisibility(View.VISIBLE);
            invoiceOperationRejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismissAllowingStateLoss();
                    invoiceOperation.reject(invoice.getId());
                }
            });
        }

    }
}
