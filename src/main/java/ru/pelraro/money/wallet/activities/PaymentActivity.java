/*
 * Screen that opens on a CategoriesListFragment, placed by the fragment switcher as its first
 * fragment when created and not added to the back stack.
 */
package ru.pelraro.money.wallet.activities;

import android.os.Bundle;

import ru.pelraro.money.wallet.fragment.CategoriesListFragment;

public class PaymentActivity
    extends AbstractAsyncActivity {

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    
    CategoriesListFragment categoriesListFragment = new CategoriesListFragment();

    fragmentSwitcher.switchFragment( this, categoriesListFragment, false );
  }
}
