/*
 * Navigation contract: show a BaseFragment, optionally choosing whether it joins the back stack,
 * or dismiss.
 */
package com.elleren.dryv_android.app.interfaces;

import com.elleren.dryv_android.app.fragments.BaseFragment;

public interface NavigationDelegate {
	void navigateToFragment(BaseFragment fragment);
	void navigateToFragment(BaseFragment fragment, boolean addToFragmentBackStack);
	void dismiss();
}
