/*
 * Wraps ServiceBuilder's deleteCreditCard request for one card of one user in a service call with
 * no response body (Void), and keeps the delegate that is told the outcome.
 */
package com.elleren.dryv_android_core.app.services.calls.payment;

import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class DeleteCreditCardCall  extends BaseServiceCall<Void> {

    public DeleteCreditCardCall(String userId, String creditCardId, ResponseDelegate<Void> delegate) {
        this.serviceCall = ServiceBuilder.getInstance().deleteCreditCard(userId, creditCardId);
        this.delegate = delegate;
    }

}
