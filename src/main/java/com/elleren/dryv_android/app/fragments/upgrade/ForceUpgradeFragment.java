/*
 * Shows a blocking upgrade screen built from an UpgradeCheck. The layout is inflated through data
 * binding, the check's message is shown with every "DRYV" replaced by the installed app's label,
 * and a button opens the store listing. The button first tries a market URI and, if no activity
 * can handle it, opens the check's appStoreUrl instead. setUpgradeCheck must be called before the
 * view is created, because onCreateView reads the check directly.
 */
package com.elleren.dryv_android.app.fragments.upgrade;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.databinding.FragmentForceUpgradeBinding;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android_core.app.models.UpgradeCheck;

public class ForceUpgradeFragment extends BaseFragment {

	private Button openAppStore;
	private TextView message;
	private ImageView logo;

	/**
	 * Supplied by setUpgradeCheck and read twice: when the view is built and again each time the
	 * button is tapped.
	 */
	private UpgradeCheck upgradeCheck;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		FragmentForceUpgradeBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_force_upgrade, container, false);
		logo = binding.dryvLogo;
		message = binding.forceUpgradeMessage;
		message.setText(replaceDryv(upgradeCheck.message));
		openAppStore = binding.updateNow;
		openAppStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.elleren.dryv_android.app")));
				} catch (ActivityNotFoundException anfe) {
					// No store app installed, fall back to the web store page
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(upgradeCheck.appStoreUrl)));
				}
			}
		});
		return binding.getRoot();
	}

	public void setUpgradeCheck(UpgradeCheck upgradeCheck) {
		this.upgradeCheck = upgradeCheck;
	}

	/**
	 * Looks up the label through the hosting activity, so it only works while the fragment is
	 * attached; e.g. with the label "MyApp", "Update DRYV now" becomes "Update MyApp now".
	 */
	private String replaceDryv(String message) {
		return message.replace("DRYV", getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()).toString());
	}
}
