/*
 * Login screen that checks email and password, then asks for a payment password in a dialog before
 * running GetApiKeyTask. A successful login opens TabbedActivity for a result. That result code,
 * read in onActivityResult, sets a flag that onResume acts on: finish, full logout, or forgetting
 * the user. onResume then fills in stored credentials and may start login by itself when a
 * password is present.
 */
package ru.pelraro.money.wallet.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Function;

import java.util.regex.Pattern;

import net.hockeyapp.android.ExceptionHandler;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.CleanCredentialsService;
import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.asynctasks.GetApiKeyTask;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.user.User;
import ru.pelraro.money.wallet.error.DMRApiError;
import ru.pelraro.money.wallet.network.login.DMRApiLoginRequest;
import ru.pelraro.money.wallet.utils.Preferences;
import ru.pelraro.money.wallet.utils.Utils;
import ru.pelraro.money.wallet.widgets.PointsGallery;

@ContentView(R.layout.view_login)
public class LoginActivity
    extends AbstractAsyncActivity {

  @InjectView(R.id.label_restore)
  private TextView labelRestore;
  @InjectView(R.id.register)
  private Button buttonRegister;
  @InjectView(R.id.enter)
  private Button buttonEnter;
  @InjectView(R.id.login_gallery)
  private PointsGallery gallery;
  @InjectView(R.id.login_email_edit)
  private EditText loginEmailEdit;
  @InjectView(R.id.login_password_edit)
  private EditText loginPasswordEdit;
  @InjectView(R.id.remember_login)
  private CheckBox rememberLogin;
  /**
   * The stored password text written into the field by fillSavedCredentials; touching the field
   * while it still holds this value clears it.
   */
  private String passwordHash = "";
  /**
   * True while the password field holds the stored value rather than one the user typed; passed to
   * GetApiKeyTask.
   */
  private boolean savedPassword;
  /**
   * These flags are set in onActivityResult, which runs before onResume, where each is cleared
   * after it is handled.
   */
  private boolean attemptToFinish = false;
  private boolean attemptToLogout = false;
  private boolean attemptToWeakLogout = false;
  private boolean attemptToWeakFinish = false;
  /**
   * Reset on every password edit and on resume; three failed logins in a row clear the password
   * field.
   */
  private int wrongLoginAttempts;
  private User restoredUser;
  private Dialog paymentPasswordDialog;

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult( requestCode, resultCode, data );
    if( resultCode == R.integer.quit_exit_code ) {
      attemptToFinish = true;
    } else {
      if( resultCode == R.integer.weak_logout_exit_code ) {
        attemptToWeakLogout = true;
      } else {
        if( resultCode == R.integer.logout_exit_code ) {
          attemptToLogout = true;
        } else {
          // Any other code, including a plain cancel when TabbedActivity closed without setting a
          // result, makes the login screen finish.
          attemptToFinish = true;
        }
      }
    }
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    // When the database reports a restored user, that user replaces the service's user in
    // fillSavedCredentials. Failures are saved as non-fatal reports instead of crashing the
    // screen.
    loginService.setOnUserBackedUpListener( new DBHelper.OnUserBackedUpListener() {
      @Override
      public void userBackedUp() {
        try {
          restoredUser = DMRWalletApplication.getCurrentUser();
        } catch( Exception e ) {
          ExceptionHandler.saveException( new RuntimeException( Utils.generateNonCrashMessage( e
              .getMessage() ), e ), null );
        }
      }
    } );
    
    labelRestore.setText( Html.fromHtml( getString( R.string.restore ) ) );
    labelRestore.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( getString(
            R.string.m_restore_uri ) ) );
        startActivity( browserIntent );
      }
    } );
    buttonRegister.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( getString(
            R.string.m_register_uri ) ) );
        startActivity( browserIntent );
      }
    } );
    buttonEnter.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        try {
          if( Utils.isOnline( LoginActivity.this ) ) {
            startLoginProcess();
          } else
            informer.showToast( R.string.offline_error );
        } catch( Exception e ) {
          informer.showToast( e.getMessage() );
        }
      }
    } );
    gallery.setVisibility( View.GONE );
    loginPasswordEdit.addTextChangedListener( new TextWatcher() {
      @Override
      public void onTextChanged( CharSequence s, int start, int before, int count ) {
        wrongLoginAttempts = 0;
      }

      @Override
      public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
        // Inserting characters into a non-empty field means it no longer holds the stored
        // password.
        if (s.length() != 0 && after > 0) savedPassword = false;
      }

      @Override
      public void afterTextChanged( Editable s ) {}
    } );
  }

  /**
   * Validation failures are thrown with a localized message, which every caller shows as a toast.
   */
  private void startLoginProcess()
      throws Exception {
    String email = loginEmailEdit.getText().toString();
    String password = loginPasswordEdit.getText().toString();
    if( Utils.isNullOrEmpty( email ) || Utils.isNullOrEmpty( password ) ) {
      throw new Exception( getString( R.string.validation_error_empty_email_password ) );
    }
    Pattern emailAddressPattern = Pattern.compile( getString( R.string.transfer_item_email_validator ) );
    if( !emailAddressPattern.matcher( email ).matches() ) {
      throw new Exception( getString( R.string.validation_error_email ) );
    }
    showPaymentPasswordDialog();
  }

  private void showPaymentPasswordDialog() {
    // A second dialog is not created while one is already showing, so repeated taps on Enter do
    // not stack dialogs.
    if( paymentPasswordDialog == null || !paymentPasswordDialog.isShowing() ) {
      paymentPasswordDialog = createDialog( R.layout.dialog_password, R.string.password_title );
      Button button = (Button)paymentPasswordDialog.findViewById( R.id.passwordButtonEnter );
      button.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
          String email = loginEmailEdit.getText().toString();
          String password = loginPasswordEdit.getText().toString();
          String paymentPassword = ((EditText)paymentPasswordDialog
              .findViewById( R.id.passwordEditPaymentPassword )).getText().toString();
          boolean saveLogin = rememberLogin.isChecked();

          if( Utils.isNullOrEmpty( paymentPassword ) ) {
            informer.showToast( getResources().getString( R.string.validation_error_empty_payment_password ) );
          } else {
        	  // Closed before the network call, so a failed login needs a new tap on Enter to try
        	  // again.
        	  paymentPasswordDialog.dismiss();
            
            if (Utils.isOnline( LoginActivity.this ) ) {
              new GetApiKeyTask( 
                  LoginActivity.this,
                  informer, 
                  loginService,
                  new Function<DMRApiError, Void>() {
                    @Override
                    public Void apply( DMRApiError dmrApiError ) {
                      // Success is judged by the login service's state, not by dmrApiError; an
                      // error alone does not mean failure.
                      if( loginService.isLoggedIn() ) {
                        Intent intent = new Intent( getApplicationContext(), TabbedActivity.class );
                        startActivityForResult( intent, 0 );
                        restoredUser = null;
                      } else {
                        wrongLoginAttempts++;
                        // For example, on the third failure the counter goes from 2 to 3, which
                        // passes the check: the counter returns to 0, the password is cleared and
                        // a warning shows.
                        if( wrongLoginAttempts > 2 ) {
                          wrongLoginAttempts = 0;
                          loginPasswordEdit.setText( "" );
                          informer.showToastLong( R.string.login_warning );
                        }
                        if( dmrApiError != null ) {
                          informer.showToast( dmrApiError.getErrorDetailsResId().intValue() );
                        } else {
                          informer.showToast( getString( R.string.password_error_unknown ) );
                        }
                      }
                      return null;
                    }
                  }, savedPassword
              ).execute( new DMRApiLoginRequest( email, password, paymentPassword, saveLogin ) );
            } else {
              informer.showToast( R.string.offline_error );
            }
          }
        }
      } );
      paymentPasswordDialog.show();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    wrongLoginAttempts = 0;
    // Both flags are reset so history and invoices are loaded again after the next login.
    Preferences.setHistoryUpdated( this, false );
    Preferences.setInvoicesUpdated( this, false );
    

    if( attemptToFinish ) {
      // When quitting, credentials are cleared by the service and the service is not stopped
      // afterwards.
      Intent intent = new Intent( getApplicationContext(), CleanCredentialsService.class );
      startService( intent );      
      finish();
      attemptToFinish = false;
    } else {
      if( attemptToWeakFinish ) {
        loginService.forgetUser();
        attemptToWeakFinish = false;
        finish();
      } else {
        if( attemptToLogout ) {
          loginService.logout();
          attemptToLogout = false;
        } else {
          if( attemptToWeakLogout ) {
            loginService.forgetUser();
            attemptToWeakLogout = false;
          }
        }
      }
      // Cancels any clearing started when the app went to the background, since the user is back
      // on this screen.
      stopService( new Intent( getApplicationContext(), CleanCredentialsService.class ) );
      savedPassword = false;
      fillSavedCredentials();
      loginPasswordEdit.setOnTouchListener( new View.OnTouchListener() {
        @Override
        public boolean onTouch( View v, MotionEvent motionEvent ) {
          EditText et = (EditText)v;
          
          // Touching a field that still shows the stored value clears it so the user types afresh;
          // passwordHash is the stored value that fillSavedCredentials put there.
          if (et.getText().toString().equals( passwordHash )) {
            loginPasswordEdit.setText( "" );
            savedPassword = false;
          }
          
          return false;
        }
      } );
    }
  }
  
  /**
   * Fills the form from the restored user if there is one, else from the login service's user. A
   * remembered user who is still logged in goes straight to TabbedActivity. Otherwise, if a
   * password is filled in, the payment password dialog opens by itself.
   */
  private void fillSavedCredentials() {

    User user = loginService.getUser();
    if( restoredUser != null ) {
      user = restoredUser;
    }
    // Detached after the first fill, so a later backup cannot replace the user shown in the form.
    loginService.setOnUserBackedUpListener( null );
    if( user != null ) {
      if( user.isRemember() ) {
        rememberLogin.setChecked( true );
        loginEmailEdit.setText( user.getName() );
        loginPasswordEdit.setText( user.getPassword() );
        passwordHash = user.getPassword();
        savedPassword = true;
        if( loginService.isLoggedIn() ) {
          Intent intent = new Intent( getApplicationContext(), TabbedActivity.class );
          startActivityForResult( intent, 0 );
          restoredUser = null;
          // Returns early so the automatic login below is not started for an active session.
          return;
        }
      } else {
        loginEmailEdit.setText( user.getName() );
        loginPasswordEdit.setText( "" );
        if( paymentPasswordDialog != null ) {
          paymentPasswordDialog.dismiss();
        }
      }
    } else {
      loginEmailEdit.setText( "" );
      loginPasswordEdit.setText( "" );
      if( paymentPasswordDialog != null ) {
        paymentPasswordDialog.dismiss();
      }
    }
    if( loginEmailEdit.getText().length() > 0 ) {
      loginPasswordEdit.requestFocus();
    } else {
      loginEmailEdit.requestFocus();
    }
    // A remembered password on a logged-out account leads directly to the payment password prompt
    // without tapping Enter.
    if( !loginService.isLoggedIn() && loginPasswordEdit.getText().length() > 0 ) {
      try {
        if( Utils.isOnline( LoginActivity.this ) ) {
          startLoginProcess();
        } else
          informer.showToast( R.string.offline_error );
      } catch( Exception e ) {
        informer.showToast( e.getMessage() );
      }

    }
  }
}
