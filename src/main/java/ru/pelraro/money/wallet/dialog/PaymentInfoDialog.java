/*
 * Shows a dialog card for one Payment with its date, store name, amount, transaction id and
 * optional details. newInstance puts the Payment into the fragment arguments, and onCreate reads
 * it back, so the fragment has to be built through newInstance (or given the same "payment"
 * argument) before it is shown. onCreateView inflates the layout and tiles the dotted divider.
 * onViewCreated then calls super.onViewCreated first and fills the text fields and the close
 * button through the @InjectView fields.
 */
package ru.pelraro.money.wallet.dialog;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.user.Payment;
import ru.pelraro.money.wallet.fragment.BaseDialogFragment;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.utils.Utils;

public class PaymentInfoDialog extends BaseDialogFragment {
    /**
     * Set only in onCreate from the "payment" argument and read by initializeHeader; it stays null
     * if the argument is missing.
     */
    private Payment payment;

    @InjectView(R.id.paymentInfoDate)
    private TextView paymentInfoDate;
    @InjectView(R.id.paymentInfoStore)
    private TextView paymentInfoStore;
    @InjectView(R.id.paymentInfoAmount)
    private TextView paymentInfoAmount;
    @InjectView(R.id.paymentInfoTransaction)
    private TextView paymentInfoTransaction;
    @InjectView(R.id.paymentInfoDetails)
    private TextView paymentInfoDetails;
    @InjectView(R.id.paymentInfoButtonClose)
    private Button paymentInfoButtonClose;
    @InjectView(R.id.paymentInfoDetailsRowTitle)
    private View paymentInfoDetailsRowTitle;
    @InjectView(R.id.paymentInfoDetailsRowValue)
    private View paymentInfoDetailsRowValue;

    /**
     * The key "payment" must match the one read in onCreate. Payment must be Serializable for
     * putSerializable. Fragment arguments are kept when the framework recreates the fragment, so
     * the payment comes back after a configuration change.
     */
    public static PaymentInfoDialog newInstance(Payment payment) {
        PaymentInfoDialog f = new PaymentInfoDialog();

        Bundle args = new Bundle();
        args.putSerializable("payment", payment);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which is why it is called here
        // and not in onCreateView.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        // getArguments() is null when the fragment was not built by newInstance, and this line
        // would then throw a NullPointerException.
        this.payment = (Payment) getArguments().getSerializable("payment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_payment_info, container, false);
        // A cancelable dialog can be closed with the back key as well as with the close button.
        this.setCancelable(true);
        // getDialog() returns a dialog only when the fragment is shown as a dialog.
        getDialog().setTitle(getString(R.string.payment_info_title));

        ImageView dividerImageView = (ImageView) v.findViewById(R.id.point_line);
        // The cast needs point_line to be a bitmap resource. Repeating along X tiles the dot
        // pattern across the full width instead of stretching one copy.
        BitmapDrawable dividerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.point_line);
        dividerDrawable.setTileModeX(Shader.TileMode.REPEAT);
        //noinspection deprecation
        dividerImageView.setBackgroundDrawable(dividerDrawable);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeHeader();
        initializeButtons();
    }

    private void initializeHeader() {
        paymentInfoDate.setText(Constants.historyDateFormatter().format(payment.getDate()));
        paymentInfoStore.setText(payment.getName());
        // A new DecimalFormat is created for each call, so no formatter state is shared between
        // dialogs.
        paymentInfoAmount.setText(Constants.createMoneyFullTextFormatter().format(payment.getAmount()));
        paymentInfoTransaction.setText(payment.getId());
        // When details are null or empty, both the title row and the value row are hidden, so no
        // label is left standing without a value.
        if (!Utils.isNullOrEmpty(payment.getDetails())) {
            paymentInfoDetails.setText(payment.getDetails());
        } else {
            paymentInfoDetailsRowTitle.setVisibility(View.GONE);
            paymentInfoDetailsRowValue.setVisibility(View.GONE);
        }
    }

    private void initializeButtons() {
        this.paymentInfoButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss does not throw if the click arrives after the activity
                // state was saved. In that case the dismissal may not be restored.
                dismissAllowingStateLoss();
            }
        });
    }
}
