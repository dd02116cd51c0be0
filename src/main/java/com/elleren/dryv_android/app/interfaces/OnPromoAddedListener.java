/*
 * Single callback that receives a DryvPromotion when one is added.
 */
package com.elleren.dryv_android.app.interfaces;

import com.elleren.dryv_android_core.app.models.order.DryvPromotion;

public interface OnPromoAddedListener {
	void onPromoAdded(DryvPromotion promotion);
}
