/*
 * Asks the user to confirm a payment. It shows the provider, an optional category, the amount, the
 * fee and the total, plus one title/value row pair per payment parameter. On confirm it calls
 * doPayment on the originating fragment. The provider, ids, parameters and amount travel in the
 * arguments Bundle; onCreate resolves the provider and category from the passed object or by id
 * through the catalog service. The fee is computed when the view is built, while the payment
 * fragment, button text and summary option live in plain fields set beforehand.
 */
package ru.pelraro.money.wallet.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.fragment.AbstractPaymentFragment;
import ru.pelraro.money.wallet.fragment.BaseDialogFragment;
import ru.pelraro.money.wallet.service.ICatalogService;
import ru.pelraro.money.wallet.service.IFeesService;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.utils.Parameter;
import ru.pelraro.money.wallet.utils.Utils;

public class PaymentConfirmationDialog extends BaseDialogFragment {

    public static final String TAG = Utils.logTag(PaymentConfirmationDialog.class);

    @InjectView(R.id.payment_confirm_table)
    private TableLayout paymentConfirmTable;
    /**
     * Supplied by Guice injection; onCreate uses it to resolve the provider and category ids.
     */
    @Inject
    private ICatalogService catalogService;
    @Inject
    private IFeesService feesService;

    @InjectView(R.id.payment_confirmation_payment_amount)
    private TextView paymentConfirmationPaymentAmount;
    @InjectView(R.id.payment_confirmation_commission)
    private TextView paymentConfirmationCommission;
    @InjectView(R.id.payment_confirmation_amount)
    private TextView paymentConfirmationAmount;
    @InjectView(R.id.payment_confirmation_store_name)
    private TextView paymentConfirmationStoreName;
    @InjectView(R.id.payment_confirmation_store_category)
    private TextView paymentConfirmationStoreCategory;
    @InjectView(R.id.payment_confirmation_store_category_row)
    private View paymentConfirmationStoreCategoryRow;
    @InjectView(R.id.payment_confirm_button_pay)
    private Button paymentConfirmButtonPay;
    @InjectView(R.id.payment_confirm_button_cancel)
    private Button paymentConfirmButtonCancel;

    /**
     * Replaces the Pay button's text when non-empty; it must be set before the view is created.
     */
    private String customConfirmButtonText;

    /**
     * When true, onViewCreated hides the six summary rows: amount, fee and total, plus the summary
     * and two delimiter rows.
     */
    private boolean hidePaymentSummary = false;

    /**
     * Held only in a field, not in the Bundle, so a dialog rebuilt by the system has null here and
     * its Pay button only dismisses.
     */
    private AbstractPaymentFragment paymentFragment;

    private Provider provider;
    private CatalogItem category;

    /**
     * Параметры платежа
     */
    private ArrayList<Parameter> parameters;

    /**
     * Сумма платежа
     */
    private BigDecimal amount;

    /**
     * For a Provider object already at hand. No ids are stored, so onCreate uses the serialized
     * provider and looks the category up with -1.
     */
    public static PaymentConfirmationDialog newInstance(final Provider provider,
                                                        final ArrayList<Parameter> parameters,
                                                        final BigDecimal amount, final AbstractPaymentFragment paymentFragment) {
        return newInstance(provider, null, null, parameters, amount, paymentFragment);
    }

    /**
     * For ids only: the provider object is null, and onCreate looks the provider up by providerId.
     */
    public static PaymentConfirmationDialog newInstance(final Integer providerId,
                                                        final Integer categoryId,
                                                        final ArrayList<Parameter> parameters,
                                                        final BigDecimal amount, final AbstractPaymentFragment paymentFragment) {
        return newInstance(null, providerId, categoryId, parameters, amount, paymentFragment);
    }

    /**
     * Each id is stored only when non-null, so an absent key reads back as -1 in onCreate. The
     * provider object is stored even when null.
     */
    public static PaymentConfirmationDialog newInstance(final Provider provider,
                                                        final Integer providerId,
                                                        final Integer categoryId,
                                                        final ArrayList<Parameter> parameters,
                                                        final BigDecimal amount, final AbstractPaymentFragment paymentFragment) {
        final PaymentConfirmationDialog dialog = new PaymentConfirmationDialog();
        dialog.paymentFragment = paymentFragment;

        final Bundle args = new Bundle();
        args.putSerializable("provider_object", provider);
        if (providerId != null) {
            args.putInt("provider_id", providerId);
        }

        if (categoryId != null) {
            args.putInt("category_id", categoryId);
        }

        args.putSerializable("params_map", parameters);
        args.putSerializable("amount", amount);
        dialog.setArguments(args);

        return dialog;
    }

    public void setCustomConfirmButtonText(final String customConfirmButtonText) {
        this.customConfirmButtonText = customConfirmButtonText;
    }

    public void setHidePaymentSummary(final boolean hidePaymentSummary) {
        this.hidePaymentSummary = hidePaymentSummary;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);

        // -1 means no id was stored, and any id of 0 or more wins over the serialized provider.
        // Example: ids 12 and null give findProviderById(12), and the category is looked up with
        // -1.
        int providerId = getArguments().getInt("provider_id", -1);
        if (providerId >= 0) {
            provider = catalogService.findProviderById(providerId);
        } else {
            provider = (Provider) getArguments().getSerializable("provider_object");
        }

        // With no category id, -1 is passed to the catalog service; a null result later hides the
        // category row.
        category = catalogService.findCatalogItemById(getArguments().getInt("category_id", -1));
        parameters = (ArrayList<Parameter>) getArguments().getSerializable("params_map");
        amount = (BigDecimal) getArguments().getSerializable("amount");
        setCancelable(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_payment_confirm, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeHeader();
        initailizeParameters();
        initializeButtons();

        // Runs after the rows are filled, so hiding only changes visibility; the texts are still
        // set.
        if (hidePaymentSummary) {
            final ArrayList<Integer> layoutIds = new ArrayList<Integer>(Arrays.asList(R.id.payment_confirmation_summary_row,
                    R.id.payment_confirmation_amount_row,
                    R.id.payment_confirmation_delimiter_row1,
                    R.id.payment_confirmation_commission_row,
                    R.id.payment_confirmation_delimiter_row2,
                    R.id.payment_confirmation_payment_amount_row));
            // Each id must exist in the inflated layout, or findViewById returns null and this
            // throws.
            for (final int layoutId : layoutIds) {
                view.findViewById(layoutId).setVisibility(View.GONE);
            }
        }
    }

    private void initializeHeader() {
        final DecimalFormat fullTextFormatter = Constants.createMoneyFullTextFormatter();
        // provider and amount must be non-null. The fee uses the provider's default payment type,
        // and the total is amount plus fee: 100.00 with a fee of 2.50 shows 102.50.
        final BigDecimal commisionAmount = feesService.calculate(provider.getDefaultPaymentType(), amount);
        paymentConfirmationAmount.setText(fullTextFormatter.format(amount));
        paymentConfirmationCommission.setText(fullTextFormatter.format(commisionAmount));
        paymentConfirmationPaymentAmount.setText(fullTextFormatter.format(amount.add(commisionAmount)));
        paymentConfirmationStoreName.setText(provider.getName());
        if (category != null) {
            paymentConfirmationStoreCategory.setText(category.getName());
        } else {
            paymentConfirmationStoreCategoryRow.setVisibility(View.GONE);
        }
    }

    private void initailizeParameters() {
        // Adds two rows per parameter after the rows the table already holds, so three parameters
        // add six rows; parameters must be non-null.
        for (Parameter p : parameters) {
            // The title row is added before its value row for each parameter, so each value sits
            // under its own title.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_payment_confirm_row_title, null, false);
            TextView rowText = (TextView) row.findViewById(R.id.paymentConfirmationRow);
            rowText.setText(p.getName());
            paymentConfirmTable.addView(row);

            // Inflated with a null root and without attaching; addView then gives the row the
            // table's default layout params.
            row = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_payment_confirm_row_value, null, false);
            rowText = (TextView) row.findViewById(R.id.paymentConfirmationRow);
            rowText.setText(p.getValue());
            paymentConfirmTable.addView(row);
        }
    }

    private void initializeButtons() {
        paymentConfirmButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismissAllowingStateLoss();
            }
        });

        paymentConfirmButtonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Dismisses first, then starts the payment through the fragment; with no fragment,
                // Pay only closes the dialog.
                dismissAllowingStateLoss();
                if (paymentFragment != null) {
                    paymentFragment.doPayment();
                }
            }
        });

        // Null or empty text keeps the Pay label from the layout.
        if (!Utils.isNullOrEmpty(customConfirmButtonText)) {
            paymentConfirmButtonPay.setText(customConfirmButtonText);
        }
    }

}
