package com.elleren.dryv_android.app.fragments.checkservice;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elleren.dryv_android.app.AddressSearchActivity;
import com.elleren.dryv_android.app.MainActivity;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.databinding.FragmentCheckServiceBinding;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.fragments.authentication.LoginFragment;
import com.elleren.dryv_android.app.fragments.authentication.NoServiceFragment;
import com.elleren.dryv_android.app.fragments.registration.SelectRegistrationFragment;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.utils.UserUtils;

/**
 * Start screen after the upgrade check. A signed-in user goes straight to HomeActivity; otherwise
 * the user logs in, or checks an address for service: a served address is saved and registration
 * opens, an unserved one leads to the no-service sign-up.
 */
public class LoginLandingFragment extends BaseFragment {

    public LoginLandingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentCheckServiceBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_check_service, container, false);

        // Stored tokens mean a session exists, so the landing is skipped.
        if (UserUtils.isLoggedIn(getContext())) {
            transitionToHomeActivity();
            return binding.getRoot();
        }

        binding.checkServiceLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationDelegate.navigateToFragment(new LoginFragment());
            }
        });

        binding.checkServiceAddressEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's own startActivityForResult, so the result comes back to
                // onActivityResult below through MainActivity.
                Intent addressSearchIntent = new Intent(getContext(), AddressSearchActivity.class);
                startActivityForResult(addressSearchIntent, MainActivity.LOCATION_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_none);
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search leaves the landing as it is.
        if (requestCode == MainActivity.LOCATION_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            SearchableLocation location = data.getParcelableExtra(AddressSearchActivity.EXTRA_LOCATION);
            if (location == null || location.address == null) {
                return;
            }

            if (location.address.hasService()) {
                // Saved so Home offers this address once the user has registered.
                UserUtils.saveLocation(location);

                SelectRegistrationFragment selectRegistrationFragment = new SelectRegistrationFragment();
                selectRegistrationFragment.setNavigationDelegate(navigationDelegate);
                selectRegistrationFragment.show(getActivity().getFragmentManager(), SelectRegistrationFragment.class.getCanonicalName());
            } else {
                navigationDelegate.navigateToFragment(NoServiceFragment.newInstance(location));
            }
        }
    }
}
