/*
 * Sends a phone number together with a token to ServiceBuilder's verifyPhoneNumber for the given
 * user. The request has no response body, and the stored delegate is told the outcome.
 */
package com.elleren.dryv_android_core.app.services.calls.registration;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class VerifyPhoneNumberCall extends BaseServiceCall<Void> {

    public VerifyPhoneNumberCall(User user, String phoneNumber, String token, ResponseDelegate<Void> delegate) {
        JsonNodeFactory factory = JsonNodeFactory.instance;
        ObjectNode body = factory.objectNode();
        body.put("phone_number", phoneNumber);
        body.put("token", token);

        // The user id is passed as a string, and the body carries exactly the phone_number and
        // token keys.
        this.serviceCall = ServiceBuilder.getInstance().verifyPhoneNumber(String.valueOf(user.id), body);
        this.delegate = delegate;
    }

}
