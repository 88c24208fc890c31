/*
 * Base for tab fragments. It injects shared services and hides the activity's account-info bar on
 * create and on every resume, then calls onPostCreate so a subclass can show it again via
 * setAccountInfoVisible. The balance is refreshed or re-rendered only while the bar is visible. A
 * subclass that returns a ListView from getListView has its scroll state saved on pause and
 * restored through restoreListViewState. The static finishFlag makes a resuming payment fragment
 * pop itself off the back stack.
 */
package ru.pelraro.money.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;

import ru.pelraro.money.wallet.activities.AbstractAsyncActivity;
import ru.pelraro.money.wallet.mixin.AccountInfo;
import ru.pelraro.money.wallet.mixin.FragmentSwitcher;
import ru.pelraro.money.wallet.mixin.Informer;
import ru.pelraro.money.wallet.service.IBalanceService;
import ru.pelraro.money.wallet.service.ICatalogService;
import ru.pelraro.money.wallet.service.IImageCache;
import ru.pelraro.money.wallet.service.IInvoicesService;
import ru.pelraro.money.wallet.service.ILoginService;
import ru.pelraro.money.wallet.utils.Utils;

/**
 * Базовый фрагмент содержимого таба.<br/>
 * Создает общие объекты (сервисы, строку аккаунта, состояние списка), которые используются наследниками,
 * что упрощает их код.
 */
public abstract class AbstractTabContentFragment extends RoboFragment {
	public static final String TAG = Utils.logTag(AbstractTabContentFragment.class);

    /**
     * Static, so it is shared by every instance. A payment fragment that resumes while it is set
     * clears it and pops itself off the back stack; any other fragment resuming clears it.
     */
    protected static boolean finishFlag = false;

	@Inject protected IBalanceService balanceService;
	@Inject protected ICatalogService catalogService;
	@Inject protected IInvoicesService invoicesService;
	@Inject protected ILoginService loginService;
	@Inject protected FragmentSwitcher fragmentSwitcher;
	@Inject protected Informer informer;
	@Inject protected IImageCache imageCache;

	private AccountInfo accountInfo;
	private View accountInfoBar;

	private Parcelable listViewState;

    /**
     * Результат фрагмента (null - если setResult не вызывался)
     */
    protected Intent fragmentResult = null;

    /**
     * Параметр фрагмента
     */
    protected int fragmentResultParameter = 0;

    /**
     * Stores both values together; fragmentResult stays null and the parameter stays 0 until this
     * is called.
     */
    public final void setResult(int parameter, Intent result) {
        fragmentResult = result;
        fragmentResultParameter = parameter;
    }

	@Override
	public void onResume() {
		super.onResume();
        // Returns early after the pop, so a payment fragment skips all account-bar work on that
        // resume.
        if (this instanceof AbstractPaymentFragment && finishFlag) {
            finishFlag = false;
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        // Cleared on every resume, so one set flag pops at most one payment fragment.
        finishFlag = false;
        if (getActivity() instanceof AbstractAsyncActivity) {
            if (accountInfoBar == null) {
                accountInfoBar = ((AbstractAsyncActivity) getActivity()).getAccountInfoBar();
            }
            if (accountInfo == null) {
                accountInfo = ((AbstractAsyncActivity) getActivity()).getAccountInfo();
            }
            accountInfo = ((AbstractAsyncActivity) getActivity()).getAccountInfo();
            if (accountInfoBar != null) {
                accountInfoBar.setVisibility(View.GONE);
            }
        }
        // The bar is hidden before onPostCreate, so it ends up visible only if the subclass calls
        // setAccountInfoVisible there.
        if (accountInfoBar != null) {
            accountInfoBar.setVisibility(View.GONE);
        }
        onPostCreate();
        if (accountInfo != null && accountInfoBar != null && accountInfoBar.getVisibility() == View.VISIBLE) {
            // When the balance is marked as updated, a fresh balance is fetched; otherwise the
            // cached values are drawn again.
            if (AccountInfo.isBalanceUpdated()) {
                accountInfo.updateBalance();
            } else {
                accountInfo.render();
            }
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Binds the informer to the current activity before any subclass code uses it for toasts
        // or dialogs.
        informer.init(getActivity());

		if (getActivity() instanceof AbstractAsyncActivity) {
			accountInfoBar = ((AbstractAsyncActivity) getActivity()).getAccountInfoBar();
			accountInfo = ((AbstractAsyncActivity) getActivity()).getAccountInfo();
			if (accountInfoBar != null) {
				accountInfoBar.setVisibility(View.GONE);
			}
		}
		onPostCreate();
        // renderUpdate runs once per activity; the rendered flag is set right after, so later
        // fragments skip it.
        if (accountInfoBar != null && accountInfoBar.getVisibility() == View.VISIBLE
                && !((AbstractAsyncActivity) getActivity()).isAccountInfoBarRendered()) {
            accountInfo.renderUpdate();
			((AbstractAsyncActivity) getActivity()).setAccountInfoBarRendered(true);
		}
	}

	/**
	 * Hook called after the bar is hidden, in onCreate and on each onResume; its return value is
	 * ignored here.
	 */
	protected boolean onPostCreate() {
        return false;
    }

	@Override
	public void onPause() {
		super.onPause();

        // getListView returns null by default, so nothing is saved unless a subclass supplies a
        // list.
        if (getListView() != null) {
            listViewState = getListView().onSaveInstanceState();
        }
	}

    protected ListView getListView() {
		return null;
	}

	/**
	 * Does nothing until onPause has saved some state; subclasses call it once their list is
	 * filled again.
	 */
	protected void restoreListViewState() {
		if (getListView() != null && listViewState != null) {
			getListView().onRestoreInstanceState(listViewState);
		}
	}

	protected void setAccountInfoVisible() {
		if (accountInfoBar != null) {
			accountInfoBar.setVisibility(View.VISIBLE);
		}
	}

}
