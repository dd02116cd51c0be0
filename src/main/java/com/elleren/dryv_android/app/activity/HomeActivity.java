/*
 * Hosts the main screen's bottom navigation, swapping a home, pricing or account fragment into one
 * content frame and remembering the one shown in currentFragment. Tab taps map to
 * HomeActivityContent values and go through navigateToFragment, which skips the swap when that
 * content is already active. Fragments can also push other fragments through the
 * NavigationDelegate methods. currentFragment then drives the rest: back presses, activity results
 * and order updates are forwarded to it when it implements the matching interface, and the menu
 * shows search only while it is a PricingFragment. Search opens a full-screen address
 * autocomplete, and a picked place is passed to the pricing fragment.
 */
package com.elleren.dryv_android.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.fragments.home.AccountFragment;
import com.elleren.dryv_android.app.fragments.home.HomeFragment;
import com.elleren.dryv_android.app.fragments.home.PricingFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;
import com.elleren.dryv_android.app.interfaces.OrderUpdateDelegate;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;

public class HomeActivity extends DryvActivity implements NavigationDelegate, OrderUpdateDelegate {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Request code matched in onActivityResult to recognise results from the autocomplete screen.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 226;
    public static final int REQUEST_NEW_ORDER = 501;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Null until onCreate's first navigation, which is why that first call always goes ahead. Only
     * the enum overload of navigateToFragment updates it.
     */
    private HomeActivityContent activeContent;
    private BaseFragment currentFragment;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    HomeActivity.this.navigateToFragment(HomeActivityContent.Home, false);
                    break;
                case R.id.navigation_pricing:
                    HomeActivity.this.navigateToFragment(HomeActivityContent.Pricing, false);
                    break;
                case R.id.navigation_account:
                    HomeActivity.this.navigateToFragment(HomeActivityContent.Account, false);
                    break;
            }
            // Returning true marks the tapped tab as selected.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        this.toolbar = (Toolbar) findViewById(R.id.home_toolbar);
        this.appBarLayout = findViewById(R.id.home_app_bar_layout);
        setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.coordinatorLayout = findViewById(R.id.home_coordinator_layout);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // On KitKat only, the toolbar fits the system windows.
            this.toolbar.setFitsSystemWindows(true);
        }

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Home is the active content from the start, so tapping its tab keeps the fragment.
        navigateToFragment(HomeActivityContent.Home, false);
    }

    @Override
    public void navigateToFragment(BaseFragment fragment) {
        this.navigateToFragment(fragment, false);
    }

    @Override
    public void navigateToFragment(BaseFragment fragment, boolean shouldAddToBackStack) {
        // Records the fragment and makes this activity its navigation delegate so it can navigate
        // further. replace removes whatever was in the frame, and a back stack entry is named
        // after the fragment's class. The menu is invalidated so onPrepareOptionsMenu re-evaluates
        // search visibility for the new fragment.
        this.currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment.navigationDelegate = this;
        transaction.replace(R.id.content_frame, fragment);
        if (shouldAddToBackStack) {
            transaction.addToBackStack(fragment.getClass().getCanonicalName());
        }
        transaction.commit();
        this.supportInvalidateOptionsMenu();
    }

    /**
     * Builds a fresh fragment only when content differs from activeContent, so tapping the current
     * tab keeps the existing fragment and its state. Home is the default branch. Navigating with a
     * BaseFragment directly leaves activeContent unchanged.
     */
    public void navigateToFragment(HomeActivityContent content, boolean shouldAddToBackStack) {
        if (this.activeContent != content) {
            this.activeContent = content;
            BaseFragment fragment;
            switch (content) {
                case Pricing:
                    fragment = new PricingFragment();
                    break;
                case Account:
                    fragment = new AccountFragment();
                    break;
                default:
                    fragment = new HomeFragment();
                    break;
            }
            this.navigateToFragment(fragment, shouldAddToBackStack);
        }
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onBackPressed() {
        // Gives the current fragment first chance at back. Normal back handling runs only if the
        // fragment is not a BackDelegate or returns false.
        if (this.currentFragment instanceof BackDelegate) {
            boolean wasHandled = ((BackDelegate) this.currentFragment).onBackButtonPressed();
            if (wasHandled) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first forwarded to the current fragment, whatever the request code. The
        // autocomplete result is then also handled here.
        if (this.currentFragment != null) {
            this.currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The place reaches the fragment only if pricing is still shown when the
                    // result arrives. It is logged either way.
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    if (this.currentFragment instanceof PricingFragment) {
                        ((PricingFragment) this.currentFragment).onPlacePicked(place);
                    }
                    Log.i(TAG, "Place: " + place.getName());
                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    // On an autocomplete error, only the status message is logged and no fragment
                    // is told.
                    Status status = PlaceAutocomplete.getStatus(this, data);
                    Log.i(TAG, status.getStatusMessage());
                }

                break;
        }
    }

    public void setToolbarElevation(final float elevationDP) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Converts dp to pixels with the screen density; for example, 4 dp on a density-2.0
            // screen becomes 8 px. Below Lollipop the method does nothing.
            final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, elevationDP, getResources().getDisplayMetrics());
            appBarLayout.setElevation(px);
        }
    }

    //region OrderUpdateDelegate
    @Override
    public void didCreateOrder() {
        // Each order callback is passed on only when the shown fragment implements
        // OrderUpdateDelegate.
        if (this.currentFragment instanceof OrderUpdateDelegate) {
            ((OrderUpdateDelegate) this.currentFragment).didCreateOrder();
        }
    }

    @Override
    public void didCancelOrder(DryvOrder order) {
        if (this.currentFragment instanceof OrderUpdateDelegate) {
            ((OrderUpdateDelegate) this.currentFragment).didCancelOrder(order);
        }
    }

    @Override
    public void didRescheduleOrder(DryvOrder order) {
        if (this.currentFragment instanceof OrderUpdateDelegate) {
            ((OrderUpdateDelegate) this.currentFragment).didRescheduleOrder(order);
        }
    }
    //endregion

    //region onCreateOptionsMenu & onOptionsItemSelected Methods
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The search item exists because onCreateOptionsMenu inflates home_activity_menu.
        MenuItem searchItem = menu.findItem(R.id.home_menu_search);
        boolean showSearch = this.currentFragment instanceof PricingFragment;
        searchItem.setVisible(showSearch);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clearing first keeps repeated calls from duplicating menu items.
        menu.clear();
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.home_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home_menu_search:
                this.launchSearchActivity();
                break;
        }
        return true;
    }
    //endregion

    private void launchSearchActivity() {
        try {
            // Restricts suggestions to addresses and opens the picker full screen, sliding in from
            // the bottom.
            AutocompleteFilter filter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(filter)
                            .build(this);
            this.startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
            this.overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_none);
        } catch (GooglePlayServicesRepairableException e) {

        } catch (GooglePlayServicesNotAvailableException e) {

        }
    }

    private enum HomeActivityContent {
        Home,
        Pricing,
        Account
    }
}
