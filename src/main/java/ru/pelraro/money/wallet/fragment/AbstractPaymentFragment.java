/*
 * Builds a payment form for one provider inside a scroll view: a row for each provider form item
 * except "agreed", then a synthetic amount row and a footer with the pay button, a provider-info
 * link and a barcode button that starts hidden. Pressing pay checks every row against its
 * validator, then checks the amount against AMOUNT_PATTERN and the provider's min/max. It then
 * collects label/value Parameters and may open a confirmation dialog. The views list has to stay
 * in step with provider.getFormItems() minus "agreed", because iterateForm pairs them by position.
 * Phone rows can be filled from a picked contact, and all rows from a scanned barcode whose script
 * work runs on a background thread and is applied on the UI thread.
 */
package ru.pelraro.money.wallet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.inject.Inject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.barcodescanner.CaptureActivity;
import ru.pelraro.money.wallet.barcodescanner.scripts.BarcodeScripts;
import ru.pelraro.money.wallet.dialog.PaymentConfirmationDialog;
import ru.pelraro.money.wallet.dialog.ProviderInfoDialog;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.utils.Parameter;
import ru.pelraro.money.wallet.utils.Utils;

public abstract class AbstractPaymentFragment extends AbstractTabContentFragment {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; other codes
	 * go to the superclass in the default branch.
	 */
	private final static int REQUEST_ADDRESS_BOOK = 1;
    private final static int REQUEST_BARCODE_SCAN = 2;

	/**
	 * Field name given to the synthetic amount row in appendAmountField; it also selects the
	 * numeric keyboard in setupItemView.
	 */
	public static final String AMOUNT_ALIAS = "amount";
    /**
     * Index the amount row passes to postSetupItemView so it is filled from defaultAmount;
     * provider rows use indexes 0 and up.
     */
    public static final int AMOUNT_INDEX = -1;
    
    /**
     * One to five integer digits with an optional dot and one or two decimals: "12345.67" and "7"
     * match, while "123456" and "1.234" do not. Commas are turned into dots by getAmountValue
     * before the match.
     */
    protected static final String AMOUNT_PATTERN = "\\d{1,5}(\\.\\d{1,2})?";

	@Inject protected IDMRApiFacade apiFacade;

    /**
     * Коллбэк для итератора по полям формы.
     */
    protected interface IFormIteratorCallback {
        /**
         * Вызывается для каждого поля в форме. Также вызывается и для кнопки соглашения.
         * @param index индекс поля - для кнопки соглашения -1
         * @param view контейнер - для кнопки соглашения null
         * @param editText поле ввода - для кнопки соглашения null
         * @param item модель поля формы
         * @return результат обработки поля (true/false)
         */
        public boolean action(int index, View view, EditText editText, ProviderFormItem item);
    }

    /**
     * Provider rows in the order of provider.getFormItems() with "agreed" items left out;
     * iterateForm treats the position here as the row index.
     */
    protected List<View> views;
    /**
     * Synthetic amount row; while it is null, checkAmount passes without looking at anything.
     */
    protected View viewAmount;
    /**
     * Footer inflated in addFooter; the barcode button inside it is made visible later by the
     * background check.
     */
    protected View viewFoot;
	/**
	 * Must be set before onCreateView runs, since the form items, alias, id and amount limits are
	 * all read from it there.
	 */
	protected Provider provider;
	/**
	 * Only its alias ("phone") turns the "account" row into a phone row; its id is passed to the
	 * confirmation dialog.
	 */
	protected CatalogItem category;
	/**
	 * Vertical container for every row and the footer; it is kept across view recreation, so
	 * values already typed survive.
	 */
	protected LinearLayout wrapper;

    /**
     * Read from the "default_amount" and "default_parameters" arguments; parameters are matched to
     * rows by index.
     */
    protected String defaultAmount;
    protected String[] defaultParameters;

    /**
     * Wrapper child position of the phone field whose address-book button was pressed last; the
     * picked number is written back into that field.
     */
    private int phoneViewIndex;

    /**
     * An address-book result is acted on whenever an Intent with a data URI comes back, whatever
     * the result code. A barcode result is acted on only with RESULT_OK, and its text comes from
     * the "text" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADDRESS_BOOK:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        fillFieldsFromAddressBook(uri);
                    }
                }
                break;
            case REQUEST_BARCODE_SCAN:
                if (resultCode == Activity.RESULT_OK) {
                    String barcode = data.getStringExtra("text");
                    processBarcode(provider.getAlias(), barcode);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the first number of the picked contact, normalises it with libphonenumber using RU as
     * the default region, and writes it into the row remembered in phoneViewIndex. E.164 output
     * starts with "+7", which substring(2) drops because the row already shows "+7" as a fixed
     * prefix: "8 (912) 345-67-89" becomes "+79123456789", then "9123456789". Any parse failure
     * writes an empty string, and the cursor is closed in finally even if a step throws.
     */
    private void fillFieldsFromAddressBook(Uri uri) {
        Cursor cursor = null;

        try {
            cursor = getActivity().getContentResolver().query(uri,
                    new String[]{ ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String phoneNumber = cursor.getString(0);
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                try {
                    Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber, "RU");
                    phoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                    phoneNumber = phoneNumber.substring(2);
                } catch (Exception e) {
                    phoneNumber = "";
                }

                EditText text = (EditText) wrapper.getChildAt(phoneViewIndex).findViewById(R.id.formItemEdit);
                text.setText(phoneNumber);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Arguments are optional; without them both defaults stay null and every row starts empty.
        if (getArguments() != null) {
            defaultAmount = getArguments().getString("default_amount");
            defaultParameters = getArguments().getStringArray("default_parameters");
        }
		// Created once per fragment instance, not per view, because onCreateView reuses the same
		// wrapper and rows.
		views = new ArrayList<View>();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Back from a payment's result (a failure's "Закрыть" or the Back key), the form shows its
		// own view again, filled as it was.
		if (wrapper != null) {
			// The wrapper's parent is the ScrollView built below. Android will not add a view that
			// still has a parent, so the old scroll is detached from its previous container before
			// it is returned.
			ViewGroup scroll = (ViewGroup) wrapper.getParent();
			if (scroll.getParent() != null) {
				((ViewGroup) scroll.getParent()).removeView(scroll);
			}
			return scroll;
		}
		// This order fixes the row order: subclass rows from preCreateForm, provider rows, then
		// amount and footer.
		createWrapper();
		preCreateForm(inflater);
		createPaymentForm(inflater, provider.getFormItems());
		addFooter(inflater);
		ScrollView scroll = new ScrollView(getActivity());
        scroll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        scroll.setBackgroundColor(getResources().getColor(R.color.grey_background));
		scroll.addView(wrapper);
        return scroll;
	}

	private void createWrapper() {
		wrapper = new LinearLayout(getActivity());
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		wrapper.setOrientation(LinearLayout.VERTICAL);
	}

	protected abstract void preCreateForm(LayoutInflater inflater);

	/**
	 * The index i counts every item, "agreed" ones included, and that is the index
	 * postSetupItemView uses for defaultParameters. Only non-"agreed" rows are added to views and
	 * wrapper.
	 */
	protected void createPaymentForm(LayoutInflater inflater, Collection<ProviderFormItem> creatableFormItemsCollection) {
		List<ProviderFormItem> creatableFormItemsList = new ArrayList<ProviderFormItem>(creatableFormItemsCollection);
		for (int i = 0; i < creatableFormItemsList.size(); i++) {
            ProviderFormItem item = creatableFormItemsList.get(i);
			if (!item.getName().equals("agreed")) {
	            View view = inflater.inflate(R.layout.form_item, null, false);
                setupItemView(view, item, i);
				views.add(view);
	            wrapper.addView(view);
			}
        }
	}

    /**
     * An "account" row gets the "+7" prefix and the contact-picker button only when the category
     * alias is "phone". Phone and amount rows get a numeric keyboard that allows decimals, and
     * each row then receives its default value.
     */
    public void setupItemView(View view, final ProviderFormItem item, final int index) {
        TextView label = (TextView) view.findViewById(R.id.formItemLabel);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(Constants.NORMAL_LABEL_COLOR);
        label.setText(item.getLabel());

        boolean phoneFormItem = item.getName().equals("account")
                && category != null && category.getAlias().equals("phone");
        if (phoneFormItem) {
            TextView phonePrefix = (TextView) view.findViewById(R.id.formItemPrefix);
            phonePrefix.setVisibility(View.VISIBLE);
            phonePrefix.setText("+7");

            Button addressBook = (Button) view.findViewById(R.id.selectContactButton);
            addressBook.setVisibility(View.VISIBLE);
            addressBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Taken at press time as a position within wrapper, so rows added by
                    // preCreateForm are counted too; fillFieldsFromAddressBook reads the child at
                    // this position.
                    phoneViewIndex = wrapper.indexOfChild(view);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    startActivityForResult(intent, REQUEST_ADDRESS_BOOK);
                }
            });
        }

        EditText editText = (EditText) view.findViewById(R.id.formItemEdit);
        editText.setHint(item.getHint());
        if (phoneFormItem || item.getName().equals(AMOUNT_ALIAS)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        postSetupItemView(editText, item.getName(), index);
    }

    /**
     * The amount row gets defaultAmount unless that is null or empty. Any other row gets
     * defaultParameters[index] only if the array is long enough, so two defaults fill indexes 0
     * and 1 and leave index 2 empty.
     */
    protected void postSetupItemView(EditText editText, String alias, int index) {
        if (index == AMOUNT_INDEX && !Utils.isNullOrEmpty(defaultAmount)) {
            editText.setText(defaultAmount);
        } else if (index >= 0 && defaultParameters != null && defaultParameters.length > index) {
            editText.setText(defaultParameters[index]);
        }
    }

	private void addFooter(LayoutInflater inflater) {
        // The amount row is added before the footer, so it sits below every provider row.
        appendAmountField(inflater);

		viewFoot = inflater.inflate(R.layout.form_foot, null, false);

        View performPaymentButton = viewFoot.findViewById(R.id.performPaymentButton);
        performPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEnterButtonClick();
            }
        });

        checkBarcodeScanAvailable(provider.getAlias());

        TextView link = (TextView) viewFoot.findViewById(R.id.providerInfo);
        // The info link is hidden when there is no provider id, but its listener is set either
        // way.
        if (provider == null || provider.getId() == null) {
            link.setVisibility(View.GONE);
        }
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProviderInfoDialog dialog = ProviderInfoDialog.newInstance(provider.getId());
                dialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        wrapper.addView(viewFoot);
	}

    private void appendAmountField(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.form_item, null);

        // Искусственно формируем поле суммы и добавляем его во вью

        ProviderFormItem item = new ProviderFormItem();
        item.setLabel(getString(R.string.amount_label));
        item.setHint(getString(R.string.amount_hint));
        item.setName(AMOUNT_ALIAS);

        setupItemView(view, item, AMOUNT_INDEX);

        viewAmount = view;
        wrapper.addView(view);
    }

	protected void handleEnterButtonClick() {
		// A single & instead of && makes both checks run, so every bad label, the amount's
		// included, is recoloured in one press.
		boolean validData = isFormFilledValid() & checkAmount();

		if (!validData) {
			informer.showToastLong(getString(R.string.error_invalid_parameters));
		} else {
            // Only rows with index 0 and up contribute, each as its label paired with the typed
            // text, in form order.
            final ArrayList<Parameter> parameters = new ArrayList<Parameter>();
            iterateForm(new IFormIteratorCallback() {
                @Override
                public boolean action(int index, View view, EditText editText, ProviderFormItem item) {
                    if (index >= 0) {
                        parameters.add(new Parameter(item.getLabel(), editText.getText().toString()));
                    }
                    return true;
                }
            });
            if (isShowPaymentDialogAfterEnterButton()) {
                showPaymentDialog(parameters);
            }
		}
	}

    /**
     * Default false: the validated parameters are built and then dropped unless a subclass returns
     * true.
     */
    protected boolean isShowPaymentDialogAfterEnterButton() {
        return false;
    }

    private boolean isFormFilledValid() {
        return iterateForm(new IFormIteratorCallback() {
            @Override
            public boolean action(int index, View view, EditText editText, ProviderFormItem item) {
                // The "agreed" item arrives with index -1 and no views, so it always counts as
                // valid.
                return index < 0 ? true : isFormItemValueValid(view, item, editText.getText().toString());
            }
        });
    }

    private boolean isFormItemValueValid(View view, ProviderFormItem item, String value) {
        // Empty text is always invalid; non-empty text must match the whole validator regex if one
        // is set. The label turns to the error colour on failure and back to normal on success.
        boolean valid = !Utils.isNullOrEmpty(value);
        if (valid && !Utils.isNullOrEmpty(item.getValidator())) {
            final Pattern pattern = Pattern.compile(item.getValidator());
            valid = pattern.matcher(value).matches();
        }
        updateEditTextColor(view, valid);
        return valid;
    }

    protected void updateEditTextColor(View view, boolean valid) {
        TextView label = (TextView) view.findViewById(R.id.formItemLabel);
        label.setTextColor(valid ? Constants.NORMAL_LABEL_COLOR : Constants.ERROR_LABEL_COLOR);
    }

	protected boolean checkAmount() {
		if (viewAmount == null) {
			return true;
		}
        // A throwaway item that carries only AMOUNT_PATTERN. The limits are checked only after the
        // pattern passes, since BigDecimal throws on text such as "abc".
        ProviderFormItem item = new ProviderFormItem();
        item.setValidator(AMOUNT_PATTERN);
        String amount = getAmountValue();

        boolean valid = isFormItemValueValid(viewAmount, item, amount);
        if (valid) {
            valid = checkAmountLimits(amount);
        }
        return valid;
	}

    protected String getAmountValue() {
        EditText editValue = (EditText) viewAmount.findViewById(R.id.formItemEdit);
        // Comma becomes dot so "10,5" reads as "10.5" for both the pattern and BigDecimal.
        String value = editValue.getText().toString().replace(",", ".");
        return value;
    }

    protected void setAmountValue(String amount) {
        EditText editValue = (EditText) viewAmount.findViewById(R.id.formItemEdit);
        editValue.setText(amount);
    }

	/**
	 * Both bounds are inclusive, and a provider with neither bound accepts any amount. The message
	 * lists every bound the provider has, not only the one that failed. With min 10, max 15000 and
	 * amount "5", result is false and the toast reads error_amount, then the "from 10" text, then
	 * the "to 15000" text.
	 */
	private boolean checkAmountLimits(String value) {
		boolean result = true;
		final BigDecimal amount = new BigDecimal(value);
		final StringBuilder sb = new StringBuilder();
		final DecimalFormat amountFormat = Constants.createMoneyFullTextFormatter();
		if (provider.getMinAmount() != null) {
			sb.append(" ");
			sb.append(getString(R.string.error_amount_from, amountFormat.format(provider.getMinAmount())));
			result = result & (provider.getMinAmount().compareTo(amount) <= 0);
		}
		if (provider.getMaxAmount() != null) {
			sb.append(" ");
			sb.append(getString(R.string.error_amount_to, amountFormat.format(provider.getMaxAmount())));
			result = result & !(provider.getMaxAmount().compareTo(amount) < 0);
		}
		if (!result) {
			sb.insert(0, getString(R.string.error_amount));
			informer.showToastLong(sb.toString());
		}
		return result;
	}

    /**
     * Пробегает по всем полям формы: выполняет указанное действие для каждого поля, при этом кнопка соглашения
     * тоже включается в процесс - при этом формальный индекс текущей "области" = -1;
     * @param callback коллбэк
     * @return false, если коллбэк вернул false хотя бы для одного поля ввода
     */
    protected boolean iterateForm(IFormIteratorCallback callback) {
        // result &= still calls the callback for later rows after one returns false, so every row
        // is visited. The return value for "agreed" is ignored.
        boolean result = true;

        int index = 0;
        for (ProviderFormItem item : provider.getFormItems()) {
            if (item.getName().equals("agreed")) {
                callback.action(-1, null, null, item);
            } else {
                // views.get(index) relies on views holding exactly the non-"agreed" items in this
                // same order.
                EditText text = (EditText) views.get(index).findViewById(R.id.formItemEdit);
                result &= callback.action(index, views.get(index), text, item);
                index++;
            }
        }

        return result;
    }

    public void showPaymentDialog(ArrayList<Parameter> parameters) {
        PaymentConfirmationDialog dialog;
        // With a provider id the dialog gets the provider and category ids; otherwise it gets the
        // whole provider. The amount is re-read and parsed here, and this fragment is passed along
        // as well.
        if (provider.getId() != null) {
            dialog = PaymentConfirmationDialog.newInstance(provider.getId(), category.getId(), parameters,
                    new BigDecimal(getAmountValue()), this);
        } else {
            dialog = PaymentConfirmationDialog.newInstance(provider, parameters, new BigDecimal(getAmountValue()), this);
        }
        dialog.show(getActivity().getSupportFragmentManager(), "confirmation");
    }

    /**
     * Формируем кнопку для сканирования штрих-кода, кроме того, проверяем возможность вызова заданного скрипта в
     * отдельном потоке.
     */
    private void checkBarcodeScanAvailable(final String providerAlias) {
        // The script check runs off the UI thread. The activity is tested before the work, again
        // before posting, and once more on the UI thread, because the fragment may detach in the
        // meantime; the button stays hidden when no scan is available.
        final Runnable r = new Runnable() {
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    final boolean isBarcodeScanAvailable = BarcodeScripts.isBarcodeScanAvailable(getActivity(),
                            providerAlias);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || getActivity().isFinishing() || !isBarcodeScanAvailable) {
                                    return;
                                }

                                final Button scanBarcodeButton = (Button) viewFoot.findViewById(R.id.scan_barcode_button);
                                scanBarcodeButton.setVisibility(View.VISIBLE);
                                scanBarcodeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(AbstractPaymentFragment.this.getActivity(), CaptureActivity.class);
                                        startActivityForResult(intent, REQUEST_BARCODE_SCAN);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        };
        // Each call starts a new thread in a new group named "A" and asks for a 64 KiB stack, a
        // size the platform may treat only as a hint.
        final ThreadGroup group = new ThreadGroup("A");
        new Thread(group, r, "BarcodeScripts", 65536L).start();
    }


    private void processBarcode(final String providerAlias, final String barcode) {
        // The loading dialog is shown on the calling thread and dismissed on the UI thread after
        // the map has been applied.
        informer.showLoadingDialog();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    final Map<String, String> map = BarcodeScripts.processBarcode(getActivity(), providerAlias, barcode);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }

                                if (map == null) {
                                    informer.showToast(R.string.scan_barcode_parse_error);
                                } else {
                                    iterateForm(new IFormIteratorCallback() {
                                        @Override
                                        public boolean action(int index, View view, EditText editText, ProviderFormItem item) {
                                            if (index >= 0) {
                                                // Every provider row is overwritten from the map by
                                                // its field name, including rows whose name the map
                                                // lacks.
                                                String value = map.get(item.getName());
                                                editText.setText(value);
                                            }
                                            return true;
                                        }
                                    });
                                    String value = map.get("amount");
                                    // The amount row changes only when the map has an "amount"
                                    // entry.
                                    if (value != null) {
                                        setAmountValue(value);
                                    }
                                }
                                informer.dismissLoadingDialog();
                            }
                        });
                    }
                }
            }
        };
        final ThreadGroup group = new ThreadGroup("A");
        new Thread(group, r, "BarcodeScripts", 65536L).start();
    }

	/**
	 * Subclass payment step; nothing in this class calls it.
	 */
	public abstract void doPayment();

}
