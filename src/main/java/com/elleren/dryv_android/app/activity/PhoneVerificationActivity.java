/*
 * Runs phone number verification as a stack of fragments in one content frame, starting with the
 * number entry screen. A LinkedList mirrors the added fragments with the newest at its head;
 * navigateToFragment pushes onto it and onBackPressed pops from it. When the activity is
 * recreated, no new entry screen is added. Instead, the mirror stack is refilled from the
 * fragments the fragment manager already holds.
 */
package com.elleren.dryv_android.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.fragments.phoneverification.VerificationPhoneNumEntryFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;

import java.util.LinkedList;

public class PhoneVerificationActivity extends DryvActivity implements NavigationDelegate {

    private LinkedList<BaseFragment> fragmentStack;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        fragmentStack = new LinkedList<>();
        // The caller sees RESULT_CANCELED unless a later step sets another result.
        setResult(RESULT_CANCELED);

        toolbar = (Toolbar) findViewById(R.id.phone_verification_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.phone_verification_app_bar_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.order_coordinator_layout);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            toolbar.setFitsSystemWindows(true);
        }

        // A recreated activity gets its fragments back from the saved state, so only the stack is
        // rebuilt from them, oldest first.
        if (savedInstanceState != null) {
            // push puts each fragment at the head, so walking the manager's list front to back
            // leaves its last fragment on top; a list A, B gives a stack reading B then A.
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                fragmentStack.push((BaseFragment) restored);
            }
            return;
        }
        // Only a fresh start reaches this point, and the entry screen is added without a back
        // stack entry.
        VerificationPhoneNumEntryFragment fragment = new VerificationPhoneNumEntryFragment();
        navigateToFragment(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Up in the toolbar runs the same path as the back button; only that item is reported handled.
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
     * Every fragment placed on the stack must implement BackDelegate, since the top one is cast
     * without a check. A true return stops the press there. Otherwise the entry is popped and the
     * toolbar takes the new top fragment's title. The default handling then pops the back stack or
     * finishes.
     */
    @Override
    public void onBackPressed() {

        if( ! fragmentStack.isEmpty() ) {
            BaseFragment currentFragment = fragmentStack.peek();
            boolean drilldownMenu = ((BackDelegate) currentFragment).onBackButtonPressed();
            if (drilldownMenu) {
                return;
            }
            fragmentStack.pop();
        }

        if( ! fragmentStack.isEmpty() ) {
            setToolbarTitle(fragmentStack.peek().getToolbarTitle());
        }

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void navigateToFragment(BaseFragment fragment) {
        navigateToFragment(fragment, false);
    }

    @Override
    public void navigateToFragment(BaseFragment fragment, boolean addToBackStack) {

        fragmentStack.push(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getCanonicalName());
        }
        transaction.add(R.id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    public void dismiss() {

    }
}
