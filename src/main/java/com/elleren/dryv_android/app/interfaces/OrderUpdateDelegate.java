/*
 * Callbacks for a rescheduled or cancelled DryvOrder, and a no-argument callback for order
 * creation.
 */
package com.elleren.dryv_android.app.interfaces;

import com.elleren.dryv_android_core.app.models.order.DryvOrder;

public interface OrderUpdateDelegate {
	void didRescheduleOrder(DryvOrder dryvOrder);
	void didCancelOrder(DryvOrder dryvOrder);
	void didCreateOrder();
}
