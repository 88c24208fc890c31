/*
 * Screen whose content is a single MenuFragment, placed by the fragment switcher when the activity
 * is created and not added to the back stack.
 */
package ru.pelraro.money.wallet.activities;

import android.os.Bundle;

import ru.pelraro.money.wallet.fragment.MenuFragment;

public class MenuActivity
    extends AbstractAsyncActivity {

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    MenuFragment menuFragment = new MenuFragment();
    
    fragmentSwitcher.switchFragment( this, menuFragment, false );
  }
}
