/*
 * Base activity for the wallet screens that shares injected login, balance, catalog, informer and
 * fragment-switching services with its subclasses. It handles the back key, builds dialogs, resets
 * a tab's fragment stack when the tab is tapped again, and controls a credential-cleaning service
 * across pause and resume. onPause starts CleanCredentialsService when the whole application goes
 * to the background. onResume stops that service if the user is still logged in. Otherwise it
 * closes the screen, or the TabbedActivity hosting it, with a result code that LoginActivity
 * reads.
 */
package ru.pelraro.money.wallet.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.google.inject.Inject;

import javax.annotation.Nullable;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.CleanCredentialsService;
import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.fragment.PaymentFragment;
import ru.pelraro.money.wallet.mixin.AccountInfo;
import ru.pelraro.money.wallet.mixin.FragmentSwitcher;
import ru.pelraro.money.wallet.mixin.Informer;
import ru.pelraro.money.wallet.service.IBalanceService;
import ru.pelraro.money.wallet.service.ICatalogService;
import ru.pelraro.money.wallet.service.ILoginService;
import ru.pelraro.money.wallet.utils.Utils;

@ContentView(R.layout.layout_fragment_container_layout)
public abstract class AbstractAsyncActivity extends RoboFragmentActivity {

  public static final String TAG = Utils.logTag(AbstractAsyncActivity.class);

  @Inject
  protected ILoginService loginService;
  @Inject
  protected IBalanceService balanceService;
  @Inject
  protected FragmentSwitcher fragmentSwitcher;
  /**
   * Not every layout contains the balance bar, so this may stay null and accountInfo is then never
   * created.
   */
  @Nullable
  @InjectView(R.id.view_balance_bar)
  protected View accountInfoBar;
  protected AccountInfo accountInfo;
  @Inject
  protected Informer informer;
  @Inject
  protected ICatalogService catalogService;
  private boolean isAccountInfoBarRendered;
  
  /**
   * Set through setOnKeyListener and checked first in onKeyUp; if it returns true, the default
   * back handling is skipped.
   */
  private View.OnKeyListener onKeyListener = null;
  
  private boolean isPaused;

  public boolean isAccountInfoBarRendered() {
    return isAccountInfoBarRendered;
  }
  
  public void setAccountInfoBarRendered( boolean isRendered ) {
    this.isAccountInfoBarRendered = isRendered;
  }

  public AccountInfo getAccountInfo() {
    return accountInfo;
  }
  
  public View getAccountInfoBar() {
    return accountInfoBar;
  }
  
  @Override
  public boolean onKeyUp( int keyCode, KeyEvent keyEvent ) {

    boolean res = false;
    // The listener is given a null view, so implementations must not rely on that argument.
    if( onKeyListener != null && onKeyListener.onKey( null, keyCode, keyEvent ) ) {
      res = true;
    } else {
      // Back is handled here only when no fragment is on the back stack; otherwise the framework
      // pops the top fragment.
      if( keyCode == KeyEvent.KEYCODE_BACK && !( this instanceof SearchableActivity )
          && getSupportFragmentManager().getBackStackEntryCount() < 1 ) {
        // Inside a tab host, back with an empty stack normally closes the whole tabbed screen with
        // quit_exit_code. The exception is a screen started from search that shows a
        // PaymentFragment: only this activity finishes.
        if( getParent() instanceof TabbedActivity ) {
          if( ((TabbedActivity)getParent()).isStartedFromSearch() ) {
            String paymentTag = PaymentFragment.class.getSimpleName();
            Fragment f = getSupportFragmentManager().findFragmentByTag( paymentTag );
            if( f != null && f.isVisible() ) {
              finish();
              return true;
            }
            
          }
          // The resource id itself is used as the result code; LoginActivity.onActivityResult
          // compares against the same ids.
          getParent().setResult( R.integer.quit_exit_code );
          getParent().finish();
          res = true;
        } else {
          if( this instanceof AbstractAsyncActivity ) {
            res = super.onKeyUp( keyCode, keyEvent );
          } else {
            finish();
            res = true;
          }
        }
      } else {
        res = super.onKeyUp( keyCode, keyEvent );
      }
    }
    return res;
  }
  /**
   * 
   * Allows the concrete activity to add the custom onKeyListener
   */
  public void setOnKeyListener( View.OnKeyListener callback ) {
    this.onKeyListener = callback;
  }
  /**
   * 
   * Creates a full-width, non-cancelable dialog with the given layout and title
   */
  protected Dialog createDialog( int layoutId, int titleId ) {
    Dialog dialog = null;

    // Back dismisses the dialog only on the first key event, so a held key does not repeat the
    // action. Search is consumed so the search UI cannot open over the dialog. Back still closes
    // the dialog although it is non-cancelable.
    dialog = new Dialog( this ) {
      @Override
      public boolean onKeyDown( int keyCode, KeyEvent event ) {

        boolean res = false;
        switch( keyCode ) {
          case KeyEvent.KEYCODE_BACK: {
            if( event.getRepeatCount() == 0 ) {
              dismiss();
              res = true;
            }
            break;
          }
          case KeyEvent.KEYCODE_SEARCH: {
            res = true;
            break;
          }
        }
        return res;
      }
    };
    dialog.setContentView( layoutId );

    dialog.setTitle( titleId );

    dialog.setCancelable( false );
    
    // Changed after setContentView and before show, so the width applies when the window is first
    // laid out.
    dialog.getWindow().getAttributes().width = LayoutParams.FILL_PARENT;

    return dialog;
  }

  public boolean isPaused() {
    return isPaused;
  }
  
  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    // In a tab, messages are bound to the hosting TabbedActivity rather than to the embedded child
    // activity.
    informer.init( getParent() instanceof TabbedActivity ? getParent() : this );
    if (accountInfoBar != null) {
      // The bar starts hidden; AccountInfo uses this view, and isAccountInfoBarRendered tracks
      // whether it has been shown.
      accountInfoBar.setVisibility( View.GONE );
    }
    if (accountInfoBar != null && accountInfo == null) {
      accountInfo = new AccountInfo( this, loginService, balanceService, informer,
          accountInfoBar );
    }
    
    if (getParent() instanceof TabbedActivity) {
      // The tab index is captured once, so each child activity's listener refers to its own tab.
      final int tabNumber = ((TabbedActivity)getParent()).getTabHost().getCurrentTab();
      ((TabbedActivity)getParent()).getTabWidget().getChildTabViewAt( tabNumber )
        .setOnClickListener( new View.OnClickListener() {
          @Override
          public void onClick( View v ) {
            // Tapping the tab that is already selected returns it to its root fragment; tapping
            // another tab just switches to it.
            if (((TabbedActivity)getParent()).getTabHost().getCurrentTab() == tabNumber)
              goHome();
            else
              ((TabbedActivity)getParent()).getTabHost().setCurrentTab( tabNumber );
          }
        }
      );
    }
  }

  public void goHome() {
    if (getParent() instanceof TabbedActivity) {
      if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
        // Popping the first entry inclusively removes every fragment on the stack. For example,
        // with three entries all three are popped.
        FragmentManager.BackStackEntry bse = getSupportFragmentManager().getBackStackEntryAt( 0 );
        getSupportFragmentManager().popBackStack( bse.getName(),
            FragmentManager.POP_BACK_STACK_INCLUSIVE );
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    isPaused = true;
    
    // Credentials are cleared by a service only when the whole application leaves the foreground,
    // not when switching between its own screens.
    if (DMRWalletApplication.isApplicationSentToBackground(this)) {
      Intent i = new Intent( getApplicationContext(), CleanCredentialsService.class );
      startService( i );
    }
  } 
  
  @Override
  protected void onResume() {
    super.onResume();
    isPaused = false;

    // A session lost while away sends the user back to login: the search screen finishes and
    // raises a static flag, and other screens close their tab host with weak_logout_exit_code.
    if( !loginService.isLoggedIn() && !( this instanceof LoginActivity ) ) {
      if( this instanceof SearchableActivity ) {
        TabbedActivity.searchReturnedWithWeakLogout = true;
        finish();
      } else {
        getParent().setResult( R.integer.weak_logout_exit_code );
        getParent().finish();
      }
    } else {
      // Still logged in, so any clearing that onPause scheduled is cancelled.
      stopService( new Intent( getApplicationContext(), CleanCredentialsService.class ) );
    }
    
  }
}
