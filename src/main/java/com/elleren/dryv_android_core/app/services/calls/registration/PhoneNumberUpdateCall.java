/*
 * Builds a JSON body holding only phone_number and wraps ServiceBuilder's updateUserPhoneNumber
 * request for the given user. No response body is expected, and the stored delegate receives the
 * outcome.
 */
package com.elleren.dryv_android_core.app.services.calls.registration;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class PhoneNumberUpdateCall extends BaseServiceCall<Void> {
    public  PhoneNumberUpdateCall(User user, String phoneNumber, ResponseDelegate<Void> delegate) {
        JsonNodeFactory factory = JsonNodeFactory.instance;
        ObjectNode body = factory.objectNode();
        body.put("phone_number", phoneNumber);
        // The numeric user id is converted with String.valueOf because the request takes it as a
        // string.
        this.serviceCall = ServiceBuilder.getInstance().updateUserPhoneNumber(String.valueOf(user.id), body);
        this.delegate = delegate;
    }

}
