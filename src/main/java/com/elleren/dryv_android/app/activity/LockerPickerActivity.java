/*
 * Lets the user pick a locker from the locker banks passed in the launching intent, reporting
 * RESULT_CANCELED unless another result is set before it finishes. With exactly one bank it goes
 * straight to that bank's lockers; with more, it first shows a bank picker. Fragments are added on
 * top of one another in the content frame and mirrored in fragmentStack. onBackPressed pops that
 * stack and restores the toolbar title of the fragment beneath before letting the system handle
 * back.
 */
package com.elleren.dryv_android.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.fragments.locker.LockerBankPickerFragment;
import com.elleren.dryv_android.app.fragments.locker.LockerPickerFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;
import com.elleren.dryv_android_core.app.models.LockerBank;

import java.util.ArrayList;
import java.util.Stack;

public class LockerPickerActivity extends DryvActivity implements NavigationDelegate {
    public static final String LOCKER_BANKS_EXTRA_KEY = "locker_banks";
    private ArrayList<LockerBank> lockerBanks;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private Stack<BaseFragment> fragmentStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_locker_picker);
        this.toolbar = findViewById(R.id.locker_picker_toolbar);
        this.appBarLayout = findViewById(R.id.locker_picker_app_bar_layout);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set before anything else so an early finish, including the missing-extra case below,
        // reports a cancel.
        this.setResult(RESULT_CANCELED);
        this.fragmentStack = new Stack<>();

        /*
            Get locker bank data from intent.
         */

        this.lockerBanks = getIntent().getParcelableArrayListExtra(LOCKER_BANKS_EXTRA_KEY);
        // Without the extra there is nothing to show, so the screen closes at once.
        if (this.lockerBanks == null) {
            finish();
        } else {
            this.coordinatorLayout = findViewById(R.id.locker_picker_coordinator_layout);

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // On KitKat only, the toolbar fits the system windows.
                this.toolbar.setFitsSystemWindows(true);
            }

            /*
                If we have more than one locker bank, we need to allow the user to pick a locker bank.
                If not, we can automatically use the one we have.
             */
            BaseFragment fragment;
            if (this.lockerBanks.size() == 1) {
                // Copies the single bank's lockers into a new ArrayList for the fragment.
                fragment = LockerPickerFragment.newInstance(new ArrayList<>(this.lockerBanks.get(0).lockers));
            } else {
                fragment = LockerBankPickerFragment.newInstance(this.lockerBanks);
            }
            this.navigateToFragment(fragment, false);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the mirror stack when the activity is destroyed.
        this.fragmentStack.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed so it behaves like back, including fragment handling and
        // stack popping. Other items return false.
        boolean consumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                consumed = true;
                this.onBackPressed();
                break;
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        if (!this.fragmentStack.isEmpty()) {
            BaseFragment currentFragment = this.fragmentStack.peek();
            // The top fragment gets first chance at back; if it reports the press handled, nothing
            // is popped.
            if (currentFragment != null && currentFragment instanceof BackDelegate) {
                boolean wasHandled = ((BackDelegate) currentFragment).onBackButtonPressed();
                if (wasHandled) {
                    return;
                }
            }
            // Popped before super so the stack matches the fragment the system removes. When the
            // fragment manager has no back stack entry, super finishes the activity instead.
            this.fragmentStack.pop();
            if (!this.fragmentStack.isEmpty()) {
                this.setToolbarTitle(this.fragmentStack.peek().getToolbarTitle());
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void navigateToFragment(BaseFragment fragment) {
        this.navigateToFragment(fragment, false);
    }

    @Override
    public void navigateToFragment(BaseFragment fragment, boolean shouldAddToBackStack) {
        this.fragmentStack.push(fragment);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (shouldAddToBackStack) {
            transaction.addToBackStack(fragment.getClass().getCanonicalName());
        }
        // add rather than replace, so earlier fragments stay in the frame under the new one. The
        // fragment is pushed on fragmentStack whether or not shouldAddToBackStack is set.
        transaction.add(R.id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    public void dismiss() {

    }
}
