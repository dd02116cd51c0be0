/*
 * Runs the order flow as a stack of fragments added one on top of another in a single content
 * frame, starting with the services screen built from the location in the launch intent. A
 * LinkedList mirrors the added fragments with the newest at its head. navigateToFragment pushes
 * onto it, and onBackPressed pops from it after letting the top fragment consume the press.
 * Activity results go to whichever fragment is on top. The address, credit card and promo
 * callbacks also go to the top fragment, but only when it implements the matching interface. Files
 * in the app's external pictures folder are deleted each time the activity is created.
 */
package com.elleren.dryv_android.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.fragments.order.OrderServicesFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.CustomAddressEditingListener;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;
import com.elleren.dryv_android.app.interfaces.OnCreditCardSavedListener;
import com.elleren.dryv_android.app.interfaces.OnPromoAddedListener;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.address.UserLocation;
import com.elleren.dryv_android_core.app.models.order.DryvPromotion;
import com.elleren.dryv_android_core.app.models.payment.DryvCreditCard;

import java.io.File;
import java.util.LinkedList;

public class OrderActivity extends DryvActivity implements NavigationDelegate, CustomAddressEditingListener, OnCreditCardSavedListener, OnPromoAddedListener {

    private static final String TAG = OrderActivity.class.getSimpleName();

    /**
     * Intent extra key for the SearchableLocation that starts the flow; the same key is reused in
     * the arguments bundle given to the services fragment.
     */
    public static final String LOCATION_EXTRA = "order_location";
    public static final String EXCHANGE_TYPE_EXTRA = "exchange_type";
    public static final String SELECTED_LOCKER_EXTRA = "selected_locker";
    public static final String SELECTED_CLEANING_TYPES_EXTRA = "selected_cleaning_types";

    private SearchableLocation location;
    /**
     * Mirror of the fragments added through navigateToFragment. push and peek both work on the
     * first element, so peek returns the fragment most recently added and not yet popped.
     */
    private LinkedList<BaseFragment> fragmentStack;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order);
        // Because this runs on every creation, each new order starts with the pictures folder
        // emptied of earlier note photos.
        deleteNoteImages();
        // The result stays RESULT_CANCELED unless replaced later, so leaving by back or up reports
        // a cancel to the caller.
        setResult(RESULT_CANCELED);

        location = getIntent().getParcelableExtra(LOCATION_EXTRA);
        fragmentStack = new LinkedList<>();

        // Without a location neither the toolbar nor any fragment is set up and fragmentStack
        // stays empty, so a back press falls straight through to the default handling.
        if( location != null ) {

            toolbar = (Toolbar) findViewById(R.id.order_toolbar);
            appBarLayout = (AppBarLayout) findViewById(R.id.order_app_bar_layout);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.home_coordinator_layout);
            // The toolbar is made to fit system windows only on API level 19 exactly; other
            // versions leave it as laid out.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                toolbar.setFitsSystemWindows(true);
            }

            // The first screen receives the location through its arguments under LOCATION_EXTRA
            // and is added without a fragment back stack entry.
            OrderServicesFragment orderServicesFragment = new OrderServicesFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(LOCATION_EXTRA, location);
            orderServicesFragment.setArguments(bundle);
            navigateToFragment(orderServicesFragment);
        }
    }

    /**
     * Deletes each file directly inside the app-specific external pictures folder. success starts
     * true and is ANDed with each delete result, with the delete evaluated first so one failure
     * does not skip the remaining files. The debug line is logged only if every delete returned
     * true. A null or missing folder skips all of this.
     */
    private void deleteNoteImages() {

        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        boolean success = true;
        if( dir != null && dir.exists() ) {
            String[] children = dir.list();
            for (String child : children) {

                File file = new File(dir, child);
                success = file.delete() && success;
            }

            if( success ) {
                Log.d(TAG, "Deleted old note photos");
            }
        }
    }

    /**
     * The toolbar up arrow takes the same path as the back button and is reported as handled; any
     * other item returns false so the framework keeps looking.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                onBackPressed();
                break;
        }

        return result;
    }

    /**
     * The top fragment gets the press first if it implements BackDelegate, and a true return ends
     * handling there. Otherwise the top entry is popped, and the toolbar takes the title of the
     * fragment now on top. The default handling then pops the fragment back stack or finishes the
     * activity if that stack is empty. Example: with only the services screen added and not
     * consuming the press, the mirror stack empties, no title is set, and the activity finishes.
     */
    @Override
    public void onBackPressed() {

        if( ! fragmentStack.isEmpty() ) {

            BaseFragment currentFragment = fragmentStack.peek();
            if (currentFragment != null && currentFragment instanceof BackDelegate) {
                boolean inDrilldownMenu = ((BackDelegate) currentFragment).onBackButtonPressed();
                if (inDrilldownMenu) {
                    return;
                }
            }
            fragmentStack.pop();
        }

        if( ! fragmentStack.isEmpty() ) {
            setToolbarTitle(fragmentStack.peek().getToolbarTitle());
        }

        super.onBackPressed();
    }

    /**
     * Results of activities started from here reach the top fragment after the framework's own
     * dispatch, whether or not it implements any listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( ! fragmentStack.isEmpty() ) {

            BaseFragment currentFragment = fragmentStack.peek();
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clearing the mirror stack drops the activity's references to its fragments.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentStack.clear();
    }

    @Override
    public void navigateToFragment(BaseFragment fragment) {
        navigateToFragment(fragment, false);
    }

    @Override
    public void navigateToFragment(BaseFragment fragment, boolean addToBackStack) {

        fragmentStack.push(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        if (fragment.hasCustomTransitions() && addToBackStack) {
            transaction.setCustomAnimations(R.anim.fragment_anim_in, R.anim.fragmin_anim_out, R.anim.fragment_anim_in, R.anim.fragmin_anim_out);
        }
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getCanonicalName());
        }
        transaction.add(R.id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    public void dismiss() {

    }

    /**
     * From here on, each callback hands the event to the top fragment only if it implements the
     * matching listener; with an empty stack or another kind of fragment on top, the event is
     * dropped.
     */
    @Override
    public void onCustomAddressFinished(UserLocation userLocation, boolean isDoorman) {

        if( ! fragmentStack.isEmpty() ) {

            BaseFragment currentFragment = fragmentStack.peek();
            if( currentFragment instanceof CustomAddressEditingListener ) {
                ( (CustomAddressEditingListener) currentFragment).onCustomAddressFinished(userLocation, isDoorman);
            }
        }
    }

    @Override
    public void onCreditCardSaved(DryvCreditCard creditCard) {

        if( ! fragmentStack.isEmpty() ) {

            BaseFragment currentFragment = fragmentStack.peek();
            if( currentFragment instanceof OnCreditCardSavedListener ) {
                ( (OnCreditCardSavedListener) currentFragment).onCreditCardSaved(creditCard);
            }
        }
    }

    /**
     * A cancel from card entry is routed to the same listener type as onCreditCardSaved.
     */
    @Override
    public void onCanceled() {

        if( ! fragmentStack.isEmpty() ) {

            BaseFragment currentFragment = fragmentStack.peek();
            if( currentFragment instanceof OnCreditCardSavedListener ) {
                ( (OnCreditCardSavedListener) currentFragment).onCanceled();
            }
        }
    }

    /**
     * Every finish, including one reached through the default back handling, overrides the
     * transition with these two animations.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_none, R.anim.anim_out_bottom_back);
    }

    @Override
    public void onPromoAdded(DryvPromotion promotion) {
        if( ! fragmentStack.isEmpty() ) {

            BaseFragment currentFragment = fragmentStack.peek();
            if( currentFragment instanceof OnPromoAddedListener ) {
                ( (OnPromoAddedListener) currentFragment).onPromoAdded(promotion);
            }
        }
    }
}
