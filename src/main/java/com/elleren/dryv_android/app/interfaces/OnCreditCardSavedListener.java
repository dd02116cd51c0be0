/*
 * Callbacks for a saved DryvCreditCard, which is passed in, and for cancellation.
 */
package com.elleren.dryv_android.app.interfaces;

import com.elleren.dryv_android_core.app.models.payment.DryvCreditCard;

public interface OnCreditCardSavedListener {
	void onCreditCardSaved(DryvCreditCard newCard);
	void onCanceled();
}
