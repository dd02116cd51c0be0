/*
 * Receives the edited UserLocation and a boolean flag when custom address editing finishes.
 */
package com.elleren.dryv_android.app.interfaces;

import com.elleren.dryv_android_core.app.models.address.UserLocation;

public interface CustomAddressEditingListener {
	void onCustomAddressFinished(UserLocation location, boolean isScheduledOrDefaultLocation);
}
