/*
 * Contract for receiving a back-button press and returning a boolean outcome.
 */
package com.elleren.dryv_android.app.interfaces;

public interface BackDelegate {
	boolean onBackButtonPressed();
}
