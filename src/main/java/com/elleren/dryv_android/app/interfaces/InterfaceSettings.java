/*
 * Per-screen settings: a modal flag, a custom-transition flag, and animator resources for entrance
 * and exit.
 */
package com.elleren.dryv_android.app.interfaces;

import android.support.annotation.AnimatorRes;

public interface InterfaceSettings {
	boolean isModalFragment();
	boolean hasCustomTransitions();
	@AnimatorRes
	int entranceAnimation();
	@AnimatorRes
	int exitAnimation();
}
