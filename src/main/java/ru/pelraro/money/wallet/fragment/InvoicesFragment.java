/*
 * Lists either the user's active incoming invoices or all invoices whose status is not "NEW", and
 * lets the user confirm or reject an invoice. The view setup calls updateInvoicesList. It either
 * loads stored invoices or first updates them from the network, and that update then triggers the
 * load. Tapping a row stores the invoice and row view in fields that the quick-action bar reads
 * later. Confirm and reject run InvoiceOperationTask, which reports the outcome, refreshes the
 * account info and runs the update and load again. An active list that comes back empty sends the
 * user to tab 2 and home.
 */
package ru.pelraro.money.wallet.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.math.BigDecimal;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.activities.AbstractAsyncActivity;
import ru.pelraro.money.wallet.activities.TabbedActivity;
import ru.pelraro.money.wallet.dialog.InvoiceInfoDialog;
import ru.pelraro.money.wallet.domain.user.Invoice;
import ru.pelraro.money.wallet.error.InvoiceErrorBuilder;
import ru.pelraro.money.wallet.fragment.adapter.InvoiceArrayAdapter;
import ru.pelraro.money.wallet.mixin.AccountInfo;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.invoices.operation.DMRApiInvoiceOperationRequest;
import ru.pelraro.money.wallet.network.invoices.operation.InvoiceOperationType;
import ru.pelraro.money.wallet.service.IInvoiceOperation;
import ru.pelraro.money.wallet.utils.Preferences;
import ru.pelraro.money.wallet.utils.StatusConverter;
import ru.pelraro.money.wallet.utils.Utils;
import ru.pelraro.money.wallet.widgets.PullToRefresh;
import ru.pelraro.money.wallet.widgets.QuickActionBar;
import ru.pelraro.money.wallet.widgets.QuickActionShaded;
import ru.pelraro.money.wallet.widgets.QuickActionWidget;

@ContentView(R.layout.layout_fragment_history)
public class InvoicesFragment extends AbstractTabContentFragment {

	public static final String TAG = Utils.logTag(InvoicesFragment.class);

	/**
	 * These indexes match the order of addAction calls in showActionBar; reordering one requires
	 * reordering the other.
	 */
	private static final int WIDGET_POSITION_INFO = 0;
	private static final int WIDGET_POSITION_CONFIRM = 1;
	private static final int WIDGET_POSITION_REJECT = 2;

	@InjectView(R.id.list_view_content)
	private PullToRefresh listView;

	/**
	 * Read from the arguments that newInstance sets, so a fragment the system recreates keeps its
	 * mode.
	 */
	private boolean activeInvoices;

	/**
	 * Set on each row tap; the action listener reads them when an action is tapped, not when the
	 * bar was built.
	 */
	private Invoice currentInvoice;
	private View currentView;

	public static InvoicesFragment newInstance(boolean active) {
		InvoicesFragment invoicesFragment = new InvoicesFragment();
		Bundle args = new Bundle();
		args.putBoolean("active_invoices", active);
		invoicesFragment.setArguments(args);
		return invoicesFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The flag is re-read from the arguments on every view creation, so it survives recreation
		// by the system.
		activeInvoices = getArguments().getBoolean("active_invoices");
		return inflater.inflate(R.layout.layout_fragment_history, null);
	}

	@Override
	public boolean onPostCreate() {
		setAccountInfoVisible();
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentView = view;
				currentInvoice = (Invoice) parent.getItemAtPosition(position);
				//Show action bar only for invoices that allow actions
				if (isActionEnabled(currentInvoice))
					showActionBar();
				else
					showInvoiceInfoDialog(currentInvoice);
			}
		});
		listView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new UpdateInvoicesTask().execute();
			}
		});
		// Loading starts as soon as the view exists, not on resume.
		updateInvoicesList();
	}

	/**
	 * A compareTo result below zero means a strictly negative amount. Example: -150 with a new
	 * status shows the bar, while 0 or 150 opens the info dialog instead.
	 */
	private boolean isActionEnabled(Invoice currentInvoice) {
		//show action bar for NEW status with negative amount only
		return currentInvoice.getAmount().compareTo(BigDecimal.ZERO) < 0
				&& StatusConverter.isNew(currentInvoice.getStatus());
	}

	private void showActionBar() {
		QuickActionBar actionBar = new QuickActionBar(getActivity());
		actionBar.addAction(new QuickActionShaded(getActivity(),
				R.drawable.icon_info, R.string.info));
		actionBar.addAction(new QuickActionShaded(getActivity(),
				R.drawable.icon_confirm, R.string.confirm));
		actionBar.addAction(new QuickActionShaded(getActivity(),
				R.drawable.icon_reject, R.string.reject));
		actionBar
				.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {

					@Override
					public void onQuickActionClicked(QuickActionWidget widget,
							int position) {
						switch (position) {
						case WIDGET_POSITION_INFO: {
							showInvoiceInfoDialog(currentInvoice);
							break;
						}
						case WIDGET_POSITION_CONFIRM:
						case WIDGET_POSITION_REJECT: {
							// Confirm maps to ACCEPT and reject to REJECT; the id comes from the
							// invoice stored by the latest row tap.
							InvoiceOperationType operation = position == WIDGET_POSITION_CONFIRM ? InvoiceOperationType.ACCEPT
									: InvoiceOperationType.REJECT;
							new InvoiceOperationTask(currentInvoice.getId(),
									operation).execute();
							break;
						}
						}
					}

				});
		actionBar.show(currentView);
	}

	private void showInvoiceInfoDialog(Invoice invoice) {
		InvoiceInfoDialog dialog = InvoiceInfoDialog.newInstance(invoice);
		//confirm and reject operations are offered for active invoices only
		if (activeInvoices) {
			dialog.setInvoiceOperation(new IInvoiceOperation() {

				@Override
				public void accept(String id) {
					new InvoiceOperationTask(id, InvoiceOperationType.ACCEPT)
							.execute();
				}

				@Override
				public void reject(String id) {
					new InvoiceOperationTask(id, InvoiceOperationType.REJECT)
							.execute();
				}
			});
		}
		// Allowing state loss lets the dialog be shown even after the activity has saved its
		// state.
		dialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(),
				"info");
	}

	protected void updateInvoicesList() {
		// Without an activity the flag cannot be read, so this falls back to a network update. On
		// first use the flag is unset, so the network update runs; it sets the flag and then
		// loads.
		if (getActivity() != null
				&& Preferences.isInvoicesUpdated(getActivity()))
			new LoadInvoicesTask().execute();
		else
			new UpdateInvoicesTask().execute();
	}

	private class LoadInvoicesTask extends
			AsyncTask<Void, Void, List<Invoice>> {

		@Override
		protected void onPreExecute() {
			listView.setRefreshing();
		}

		@Override
		protected List<Invoice> doInBackground(Void... params) {
			// Active mode reads incoming invoices; otherwise every invoice except those with
			// status "NEW".
			return activeInvoices ? invoicesService.findIncomingInvoices()
					: invoicesService.findInvoiceExceptStatus("NEW");
		}

		@Override
		protected void onPostExecute(List<Invoice> result) {
			listView.onRefreshComplete();
			// A null or empty active list moves the user to tab 2 and home. An empty list still
			// falls through and is set as the adapter below.
			if (activeInvoices && getActivity() != null
					&& (result == null || result
							.size() < 1)) {
				((TabbedActivity) getActivity().getParent())
						.getTabHost().setCurrentTab(2);
				((AbstractAsyncActivity) getActivity()).goHome();
			}
			if (result != null) {
				InvoiceArrayAdapter adapter = new InvoiceArrayAdapter(
						getActivity(), R.layout.list_item_history, result);
				listView.setAdapter(adapter);
			}
		}
	}

	private class UpdateInvoicesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (!Utils.isOnline(getActivity())) {
				informer.showToast(R.string.offline_error);
				listView.onRefreshComplete();
				// For a cancelled task AsyncTask skips onPostExecute, so the flag stays unset and
				// no load follows.
				cancel(true);
			} else {
				listView.setRefreshing();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			invoicesService.update();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() == null) {
				return;
			}
			// The flag is set only after a completed update with an activity present, then the
			// stored data is loaded.
			Preferences.setInvoicesUpdated(getActivity(), true);
			new LoadInvoicesTask().execute();
		}
	}

	private class InvoiceOperationTask extends
			AsyncTask<DMRApiInvoiceOperationRequest, Void, DMRApiOperationResponse> {

		private String invoiceId;
		private InvoiceOperationType op;

		private InvoiceOperationTask(String invoiceId,
				InvoiceOperationType operation) {
			this.invoiceId = invoiceId;
			this.op = operation;
		}

		@Override
		protected void onPreExecute() {
			if (!Utils.isOnline(getActivity())) {
				informer.showToast(R.string.offline_error);
				listView.onRefreshComplete();
				cancel(true);
			} else {
				informer.showLoadingDialog();
			}
		}

		@Override
		protected DMRApiOperationResponse doInBackground(
				DMRApiInvoiceOperationRequest... params) {
			// The operation runs with the id and type passed to the constructor.
			return invoicesService.performOperation(invoiceId, op);
		}

		@Override
		protected void onPostExecute(DMRApiOperationResponse result) {
			// The loading dialog is dismissed before the activity check, so it never stays up
			// after a detach.
			informer.dismissLoadingDialog();
			// The user may have left the screen while the operation ran.
			if (getActivity() == null) {
				return;
			}
			if (result != null) {
				// A non-empty result string counts as success. Otherwise the error code is mapped
				// to a message for the "accept" or "reject" operation.
				if (!Utils.isNullOrEmpty(result.getResult())) {
					String message = getString(
							op == InvoiceOperationType.ACCEPT ? R.string.operation_invoice_confirm_success
									: R.string.operation_invoice_reject_success,
							invoiceId);
					informer.showToast(message);
				} else {
					informer.showToast(
							new InvoiceErrorBuilder().getMsgResId(
									op == InvoiceOperationType.ACCEPT ? "accept"
											: "reject", result.getErrorCode()));
				}
			} else {
				informer.showToastLong(R.string.err_api_unknown);
			}
			// Whatever the outcome, the account info is refreshed and the invoices are fetched
			// again, so a changed status shows in the list.
			AbstractAsyncActivity activity = (AbstractAsyncActivity) getActivity();
			if (activity != null) {
				AccountInfo accountInfo = activity.getAccountInfo();
				if (accountInfo != null)
					accountInfo.performUpdateClick();
			}
			new UpdateInvoicesTask().execute();
		}
	}
}
