/*
 * Shows a list of payments for one history mode, loaded in the background, and offers per-payment
 * actions: info, copy, e-mail and, when allowed, repeat the payment. On resume a preference flag
 * decides the path. Until the flag is set, UpdateHistoryTask fetches from the network, sets the
 * flag and asks a HistoryActivity host to reload its fragments. Once the flag is set,
 * LoadingHistoryTask reads the stored payments for the mode and fills the list. The mode travels
 * in the arguments bundle and is read back each time the view is created.
 */
package ru.pelraro.money.wallet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.inject.Inject;

import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.activities.AbstractAsyncActivity;
import ru.pelraro.money.wallet.activities.HistoryActivity;
import ru.pelraro.money.wallet.activities.TabbedActivity;
import ru.pelraro.money.wallet.dialog.PaymentInfoDialog;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.user.Payment;
import ru.pelraro.money.wallet.fragment.adapter.HistoryArrayAdapter;
import ru.pelraro.money.wallet.network.history.list.DMRApiHistoryListRequest;
import ru.pelraro.money.wallet.network.history.list.HistoryMode;
import ru.pelraro.money.wallet.service.IHistoryService;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.utils.Preferences;
import ru.pelraro.money.wallet.utils.Utils;
import ru.pelraro.money.wallet.widgets.PullToRefresh;
import ru.pelraro.money.wallet.widgets.QuickActionBar;
import ru.pelraro.money.wallet.widgets.QuickActionShaded;
import ru.pelraro.money.wallet.widgets.QuickActionWidget;

public class HistoryFragment extends AbstractTabContentFragment {

	public static final String TAG = Utils.logTag(HistoryFragment.class);

	@Inject
	protected IHistoryService historyService;

	@InjectView(R.id.list_view_content)
	protected PullToRefresh listView;

	/**
	 * Becomes true only at the end of onViewCreated, after both list listeners are attached, so
	 * callers can check it before asking this fragment to reload.
	 */
	private boolean isInitialized = false;

	/**
	 * Set from the arguments in onCreateView; getMode and getHistoryMode both return this same
	 * value.
	 */
	private HistoryMode historyMode;

	public boolean isInitialized() {
		return isInitialized;
	}

	public HistoryMode getHistoryMode() {
		return historyMode;
	}

	public static HistoryFragment newInstance(HistoryMode mode) {
		HistoryFragment fragment = new HistoryFragment();
		// The mode is kept in the arguments bundle, so a fragment the system recreates keeps it.
		Bundle args = new Bundle();
		args.putSerializable("mode", mode);
		fragment.setArguments(args);
		return fragment;
	}

	public void setMode(HistoryMode mode) {
		this.historyMode = mode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Relies on the arguments written by newInstance, so the fragment should be created
		// through that factory.
		setMode((HistoryMode) getArguments().getSerializable("mode"));
		return inflater.inflate(R.layout.layout_fragment_history, container,
				false);
	}

	@Override
	public boolean onPostCreate() {
		setAccountInfoVisible();
		return false;
	}

	public HistoryMode getMode() {
		return historyMode;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows hold Payment objects because LoadingHistoryTask builds the adapter from a
				// List of Payment.
				Payment payment = (Payment) parent.getItemAtPosition(position);
				showActionBar(view, payment);
			}
		});
		listView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A new request and task are made for each pull, since an AsyncTask instance can
				// be executed only once.
				new UpdateHistoryTask().execute(new DMRApiHistoryListRequest(
						getMode()));
			}
		});
		isInitialized = true;
	}

	public void reloadData() {
		new LoadingHistoryTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// First visit goes to the network; UpdateHistoryTask sets the flag, so later resumes read
		// the stored data instead.
		if (!Preferences.isHistoryUpdated(getActivity()))
			new UpdateHistoryTask().execute(new DMRApiHistoryListRequest(
					getMode()));
		else
			new LoadingHistoryTask().execute();
	}

	protected void showActionBar(View view, final Payment payment) {
		QuickActionBar actionBar = new QuickActionBar(getActivity());
		actionBar.addAction(new QuickActionShaded(getActivity(),
				R.drawable.icon_info, R.string.info));
		actionBar.addAction(new QuickActionShaded(getActivity(),
				R.drawable.icon_pastebuffer, R.string.pastebuffer));
		actionBar.addAction(new QuickActionShaded(getActivity(),
				R.drawable.icon_email, R.string.mail));
		// Repay is added fourth, so it is the only action that can report index 3; the switch
		// below depends on this add order.
		if (isRepayEnabled(payment))
			actionBar.addAction(new QuickActionShaded(getActivity(),
					R.drawable.icon_repay, R.string.repay));
		actionBar
				.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {

					@Override
					public void onQuickActionClicked(QuickActionWidget widget,
							int position) {
						switch (position) {
						case 0:
							showPaymentInfoDialog(payment);
							break;
						case 1:
							copyToClipboard(payment);
							break;
						case 2:
							sendAnEmail(payment);
							break;
						case 3:
							repay(payment);
							break;
						}
					}
				});

		actionBar.show(view);
	}

	/**
	 * Check if repay functionality is enabled.
	 * 
	 * Returns true if:
	 * 
	 * 1. Payment is not income
	 * 
	 * 2. signature and payment provider are set OR signature and payee are
	 * set
	 * 
	 * 3. payment provider is not "card_payment"
	 * 
	 * 4. payment provider is defined in a shop catalog
	 * 
	 * 5. payment provider has no external URL
	 */
	protected boolean isRepayEnabled(Payment payment) {
		boolean hasSignature = (!Utils.isNullOrEmpty(payment.getSignature()));
		boolean hasProvider = (!Utils.isNullOrEmpty(payment.getProvider()));
		boolean hasPayee = (!Utils.isNullOrEmpty(payment.getPayee()));
		boolean isIncome = payment.getIncome();
		// The catalog lookup runs before the checks below, so it happens even for income payments.
		Provider catalogProvider = catalogService.findProviderByAlias(payment
				.getProvider());
		// && binds tighter than ||, so the two signature clauses form one group: repay is refused
		// only when the signature lacks both a provider and a payee. Example: a non-income payment
		// with signature "a;b", provider found in the catalog and an empty external URL makes
		// every clause false, so the result is true; any income payment gives false.
		return isIncome
				|| (!hasSignature || !hasProvider)
				&& (!hasSignature || !hasPayee)
				|| "card_payment".equals(payment.getProvider())
				|| (catalogProvider == null)
				|| !Utils.isNullOrEmpty(catalogProvider.getExternalUrl()) ? false
				: true;
	}

	protected void showPaymentInfoDialog(Payment payment) {
		PaymentInfoDialog dialog = PaymentInfoDialog.newInstance(payment);
		// Allowing state loss lets the dialog be shown even after the activity has saved its
		// state.
		dialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(),
				"info");
	}

	protected void copyToClipboard(Payment payment) {
		ClipboardManager clipboard = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(generatePaymentSummary(payment));
		informer.showToastLong(R.string.clipboard_success);
	}

	/**
	 * Each part ends with a newline; the details line is left out when details are null or empty,
	 * so a summary has four or five lines.
	 */
	protected String generatePaymentSummary(Payment payment) {
		StringBuilder summary = new StringBuilder();
		summary.append(getString(R.string.payment_summary_date, Constants.createDateFormatter()
				.format(payment.getDate())));
		summary.append("\n");
		summary.append(getString(R.string.payment_summary_type, payment.getName()));
		summary.append("\n");
		summary.append(getString(R.string.payment_summary_amount,
				Constants.createMoneyFullTextFormatter().format(
						payment.getAmount())));
		summary.append("\n");
		if (!Utils.isNullOrEmpty(payment.getDetails())) {
			summary.append(getString(R.string.payment_summary_details,
					payment.getDetails()));
			summary.append("\n");
		}
		summary.append(getString(R.string.payment_summary_transaction,
				payment.getId()));
		summary.append("\n");
		return summary.toString();
	}

	protected void sendAnEmail(Payment payment) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { getString(R.string.support_email) });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.support_email_subject, payment.getId()));
		emailIntent.putExtra(Intent.EXTRA_TEXT, generatePaymentSummary(payment));
		// The toast is shown before the chooser opens, so it appears whatever app the user picks
		// or if they back out.
		informer.showToastLong(R.string.support_email_success);

		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.support_send_an_email)));
	}

	/**
	 * Switches to the payment tab and opens a payment fragment filled in
	 * from the given payment.
	 */
	private void repay(Payment payment) {
		String amount = Constants.createMoneyFormatter().format(
				payment.getAmount());
		Provider provider = catalogService.findProviderByAlias(payment
				.getProvider());
		// A provider with no catalog item cannot be opened in the payment screen, so both cases
		// stop here and record a handled exception holding the payment text.
		if (provider == null || provider.getCatalogItem() == null) {
			informer.showToast(R.string.shop_not_found);
			ExceptionHandler.saveException(
					new Exception(Utils.generateNonCrashMessage(payment
							.toString())), null);
			return;
		}
		// String.split drops trailing empty strings: "a;b" gives two parameters, "" gives one
		// empty parameter, and ";;" gives a zero-length array, which is the case caught below.
		String[] parameters = payment.getSignature().split(";");
		if (parameters == null || parameters.length == 0) {
			informer.showToast(R.string.payment_parameters_not_defined);
			return;
		}

		((TabbedActivity) getActivity().getParent()).getTabHost()
				.setCurrentTab(2);
		PaymentFragment fragment = PaymentFragment.newInstance(provider,
				provider.getCatalogItem(), amount, parameters);
		// The tab was switched to index 2 just before, so the parent's current activity is read
		// after that switch.
		fragmentSwitcher.switchFragment(
				((AbstractAsyncActivity) ((TabbedActivity) getActivity()
						.getParent()).getCurrentActivity()), fragment);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view field is only filled once the view has been created and injected, hence the
		// null check.
		if (listView != null)
			listView.onDestroy();
	}

	protected class LoadingHistoryTask extends
			AsyncTask<Void, Void, List<Payment>> {

		@Override
		protected void onPreExecute() {
			// Skips the setup when a pull-to-refresh is already showing progress; when the list is
			// at its first row it is pinned to offset 0.
			if (!listView.isRefreshing()) {
				listView.setRefreshing();
				if (listView.getCount() != 0
						&& listView.getFirstVisiblePosition() == 0)
					listView.setSelectionFromTop(0, 0);
			}
		}

		@Override
		protected List<Payment> doInBackground(Void... params) {
			// Runs off the main thread; reads stored payments for the current mode, not the
			// network.
			return historyService.findAllPaymentByMode(getMode());
		}

		@Override
		protected void onPostExecute(List<Payment> payments) {
			// Progress is stopped before the activity check, so the spinner ends even if the
			// fragment was detached meanwhile.
			listView.onRefreshComplete();
			if (getActivity() == null)
				return;

			// A null result keeps whatever adapter the list already had.
			if (payments != null) {
				HistoryArrayAdapter adapter = new HistoryArrayAdapter(
						getActivity(), R.layout.list_item_history, payments);
				listView.setAdapter(adapter);
			}
		}
	}

	protected class UpdateHistoryTask extends
			AsyncTask<DMRApiHistoryListRequest, Void, Void> {

		@Override
		protected void onPreExecute() {
			// cancel(true) here, before the background step starts, keeps the network update from
			// running, and AsyncTask skips onPostExecute for a cancelled task.
			if (!Utils.isOnline(getActivity())) {
				informer.showToast(R.string.offline_error);
				listView.onRefreshComplete();
				cancel(true);
			} else {
				listView.setRefreshing();
				// The flag is set when the update starts, before the network call, so a later
				// resume loads local data even if this call fails.
				Preferences.setHistoryUpdated(getActivity(), true);
			}
		}

		@Override
		protected Void doInBackground(DMRApiHistoryListRequest... params) {
			historyService.update(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (getActivity() == null) {
				return;
			}
			// Only a HistoryActivity host is asked to reload; under any other host the fetched
			// data shows up on the next LoadingHistoryTask.
			if (getActivity() instanceof HistoryActivity) {
				HistoryActivity activity = (HistoryActivity) getActivity();
				activity.reloadAllFragments(getMode());
			}
		}
	}

}
