/*
 * Wraps ServiceBuilder's saveUserCreditCard request in a service call and stores the delegate that
 * receives the saved DryvCreditCard.
 */
package com.elleren.dryv_android_core.app.services.calls.payment;

import com.elleren.dryv_android_core.app.models.payment.DryvCreditCard;
import com.elleren.dryv_android_core.app.models.payment.DryvStripeToken;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class SaveUserCreditCardCall extends BaseServiceCall<DryvCreditCard> {

    public SaveUserCreditCardCall(String userId, String cardToken, ResponseDelegate<DryvCreditCard> delegate) {
        // The raw card token string is wrapped in a DryvStripeToken to form the request body.
        this.serviceCall = ServiceBuilder.getInstance().saveUserCreditCard(userId, new DryvStripeToken(cardToken));
        this.delegate = delegate;
    }

}
