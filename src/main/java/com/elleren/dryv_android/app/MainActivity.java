/*
 * Starts the app: it sets up crash reporting, shows the main layout and asks the server for the
 * minimum app version. It then opens either the upgrade screen or the login landing screen. As the
 * fragments' NavigationDelegate, it adds each fragment to one shared container and records it in
 * fragmentStack. fragmentStack tracks what is shown so a back press can first be offered to the
 * top fragment. navigateToFragment pushes onto the stack; dismiss and onBackPressed pop from it.
 */
package com.elleren.dryv_android.app;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;
import com.crashlytics.android.Crashlytics;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.fragments.checkservice.LoginLandingFragment;
import com.elleren.dryv_android.app.fragments.upgrade.ForceUpgradeFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.UpgradeCheck;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.upgrade.UpgradeCheckCall;
import com.elleren.dryv_android_core.app.utils.VersionUtil;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Initial (MainActivity)
 */
public class MainActivity extends AppCompatActivity implements NavigationDelegate {

  public static final int LOCATION_REQUEST_CODE = 103;
  /**
   * The head of the list is the most recently shown fragment. Every navigated fragment is pushed
   * here, whether or not it was added to the FragmentManager back stack.
   */
  private LinkedList<BaseFragment> fragmentStack;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bugsnag.init(this);
    // Runs before each error report. It attaches the logged-in user's id, email and full name when
    // there is a current user. Returning true lets the report be sent.
    Bugsnag.beforeNotify(new BeforeNotify() {
      @Override
      public boolean run(com.bugsnag.android.Error error) {
        User user = CoreApplication.get(MainActivity.this).getCurrentUser();
        if (user != null) {
          error.setUser(Integer.toString(user.id), user.email, user.firstName + " " + user.lastName);
        }
        return true;
      }
    });

    Fabric.with(this, new Crashlytics());
    // Must be created before the upgrade check can call back into navigateToFragment, which pushes
    // onto it.
    fragmentStack = new LinkedList<>();

    // The layout holding R.id.fragment_container must be inflated before any fragment transaction
    // targets that container.
    DataBindingUtil.setContentView(this, R.layout.activity_main);

    //Determine which Fragment we'll show first.
    new UpgradeCheckCall(new ResponseDelegate<UpgradeCheck>() {
      @Override
      public void onSuccess(int httpCode, Response<UpgradeCheck> response) {
        UpgradeCheck upgradeCheck = response.body();
        String appVersion = BuildConfig.VERSION_NAME;
        // A result of 0 or more is treated as meeting the minimum. For example, app "1.4.0"
        // against minimum "1.5.0" compares negative, so the force-upgrade screen is shown with the
        // check data.
        int compareResult = VersionUtil.versionCompare(appVersion, upgradeCheck.minimumAppVersion);
        if (compareResult >= 0) {
          // The first screen is not put on the back stack. Pressing back from it then finishes the
          // activity rather than leaving an empty container.
          navigateToFragment(new LoginLandingFragment(), false);
        } else {
          ForceUpgradeFragment forceUpgradeFragment = new ForceUpgradeFragment();
          forceUpgradeFragment.setUpgradeCheck(upgradeCheck);
          navigateToFragment(forceUpgradeFragment, false);
        }
      }

      @Override
      public void onFailure(int httpCode, Response<UpgradeCheck> response) {
        // Every outcome other than success falls back to the login landing screen, so a failed
        // version check never blocks startup.
        navigateToFragment(new LoginLandingFragment(), false);
      }

      @Override
      public void onOfflineMode(int httpCode, Response<UpgradeCheck> response) {
        navigateToFragment(new LoginLandingFragment(), false);
      }

      @Override
      public void onError(Call<UpgradeCheck> call, Throwable t) {
        navigateToFragment(new LoginLandingFragment(), false);
      }
    }).enqueue();
  }

  @Override
  public void navigateToFragment(BaseFragment fragment) {
    navigateToFragment(fragment, true);
  }

  @Override
  public void navigateToFragment(BaseFragment fragment, boolean addToBackStack) {
    // Skips navigation once the activity is finishing, for example when the upgrade response
    // arrives after it was closed.
    if (!isFinishing()) {
      fragmentStack.push(fragment);
      FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
      // The four animations are for enter, exit, pop-enter and pop-exit.
      if (fragment.hasCustomTransitions()) {
        tx.setCustomAnimations(R.anim.fragment_anim_in, R.anim.fragmin_anim_out,
                R.anim.fragment_anim_in, R.anim.fragmin_anim_out);
      }
      // Set before the commit so the new fragment can navigate and dismiss through this activity.
      fragment.navigationDelegate = this;
      // Uses add rather than replace, so earlier fragments stay in the container beneath the new
      // one.
      tx.add(R.id.fragment_container, fragment);
      if (addToBackStack) {
        // The back stack entry is named after the fragment class's canonical name.
        tx.addToBackStack(fragment.getClass().getCanonicalName());
      }
      // Lets the commit go through even after state was saved, such as when a network callback
      // lands while the activity is in the background. The transaction can then be lost if the
      // activity is recreated.
      tx.commitAllowingStateLoss();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void dismiss() {
    // popBackStack runs asynchronously; fragmentStack is popped alongside it. LinkedList.pop
    // throws NoSuchElementException on an empty list, so dismiss needs at least one pushed
    // fragment.
    getSupportFragmentManager().popBackStack();
    fragmentStack.pop();
  }

  /**
   * Lets the top fragment of the Fragment stack handle the back press if it is a BackDelegate;
   * if it doesn't handle it, pop it from the Fragment stack.
   */
  @Override
  public void onBackPressed() {
    if (!fragmentStack.isEmpty()) {
      BaseFragment baseFragment = fragmentStack.peek();
      if (baseFragment != null) {
        if (baseFragment instanceof BackDelegate) {
          BackDelegate backDelegate = (BackDelegate) baseFragment;
          boolean isBackButtonHandled = backDelegate.onBackButtonPressed();
          if (isBackButtonHandled) {
            return;
          }
        }
      }
      // An empty stack skips this and goes straight to the default back handling.
      fragmentStack.pop();
    }
    super.onBackPressed();
  }
}
