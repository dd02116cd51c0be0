/*
 * Wraps ServiceBuilder's getUserCreditCards request for the given user id in a service call whose
 * response is parsed as a list of DryvCreditCard, and keeps the delegate that receives it.
 */
package com.elleren.dryv_android_core.app.services.calls.payment;

import com.elleren.dryv_android_core.app.models.payment.DryvCreditCard;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.util.List;

public class GetUserCreditCardsCall  extends BaseServiceCall<List<DryvCreditCard>> {

    public GetUserCreditCardsCall(String userId, ResponseDelegate<List<DryvCreditCard>> delegate) {
        this.serviceCall = ServiceBuilder.getInstance().getUserCreditCards(userId);
        this.delegate = delegate;
    }

}
