/*
 * Shows payment history in four swipeable pages (all, income, outcome, invoices), linked to a
 * segmented tab bar. Selecting a page moves the tab highlight, and selecting a tab moves the
 * pager. Page fragments are kept in memory until the activity finishes, so a reload can reach
 * them.
 */
package ru.pelraro.money.wallet.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.fragment.AbstractTabContentFragment;
import ru.pelraro.money.wallet.fragment.HistoryFragment;
import ru.pelraro.money.wallet.fragment.InvoicesFragment;
import ru.pelraro.money.wallet.network.history.list.HistoryMode;
import ru.pelraro.money.wallet.utils.Utils;
import ru.pelraro.money.wallet.widgets.NopicTabbar;

@ContentView(R.layout.layout_fragment_history_tabbar)
public class HistoryActivity
  extends AbstractAsyncActivity {
  
  public static final String TAG = Utils.logTag( HistoryActivity.class );
  
  @InjectView(R.id.tab_history_content)
  private ViewPager viewPager;
  @InjectView(R.id.tab_bar_history)
  private NopicTabbar tabbar;

  private HistoryFragmentsAdapter adapter;
  
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    
    // Segment order must match the positions in HistoryFragmentsAdapter.getItem (0 all, 1 income,
    // 2 outcome, 3 invoices).
    tabbar.addSegment( getString( R.string.history_all ) );
    tabbar.addSegment( getString( R.string.history_income ) );
    tabbar.addSegment( getString( R.string.history_outcome ) );
    tabbar.addSegment( getString( R.string.history_invoices ) );
    
    adapter = new HistoryFragmentsAdapter( getSupportFragmentManager() );
    viewPager.setAdapter( adapter );
    viewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
      
      @Override
      public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {}
      
      @Override
      public void onPageSelected( int position ) {
        tabbar.setCurrentTab( position );
      }
      
      @Override
      public void onPageScrollStateChanged( int state ) {}
    } );
    
    tabbar.setOnTabSelectedListener( new NopicTabbar.OnTabSelectedListener() {
      @Override
      public void onTabSelected( int position ) {
        // Tab selections arriving while paused are ignored, so the pager is not changed when no
        // one can see it.
        if( !isPaused() ) {
          viewPager.setCurrentItem( position );
        }
      }
    } );
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // Only once the activity is really finishing does the adapter let pages be destroyed; a plain
    // pause keeps them.
    if( isFinishing() ) {
      if( adapter != null ) {
        adapter.onDestroy();
      }
    }
  }
  
  public void reloadAllFragments( HistoryMode except ) {
    Fragment currFrag = null;
    for( int i = 0; i < adapter.getCount(); ++i ) {
      // instantiateItem returns the page already attached for that position, or creates it. The
      // loop reloads only HistoryFragment pages that have finished initializing.
      currFrag = (Fragment)adapter.instantiateItem( viewPager, i );
      if( currFrag != null
          && currFrag instanceof HistoryFragment
          && ((HistoryFragment)currFrag).isInitialized() ) {
        ((HistoryFragment)currFrag).reloadData();
      }
    }
  }
  
  public static class HistoryFragmentsAdapter
    extends FragmentPagerAdapter {
    
    private boolean isDestroied;

    public HistoryFragmentsAdapter( FragmentManager fm ) {
      super( fm );
    }
    
    @Override
    public int getCount() {
      // Must equal the number of tab segments added in onCreate.
      return 4;
    }
    
    // Pages are kept alive until the activity is finishing
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Until onDestroy sets the flag, removal requests from the pager are dropped, so the
      // fragments survive being scrolled off screen.
      if(isDestroied){
        super.destroyItem(container, position, object);
      }
    }
    
    @Override
    public Fragment getItem( int position ) {
      AbstractTabContentFragment result;
      switch( position ) {
        case 3:
          result = InvoicesFragment.newInstance( false );
          break;
        case 2: {
          result = HistoryFragment.newInstance( HistoryMode.OUTCOME );
          break;
        }
        case 1: {
          result = HistoryFragment.newInstance( HistoryMode.INCOME );
          break;
        }
        case 0:
        // Any position outside 1 to 3 falls back to the full history list.
        default: {
          result = HistoryFragment.newInstance( HistoryMode.ALL );
          break;
        }
      }
      return result;
    }
    
    public void onDestroy(){
      isDestroied = true;
    }
    
  }
}
