/*
 * Subscribes an email to updates for an address. The email goes into a one-field JSON body, which
 * is sent with the address id as a string to ServiceBuilder's subscribeForUpdatesForAddress. The
 * response type is Void, so the delegate learns only the outcome and the code.
 */
package com.elleren.dryv_android_core.app.services.calls.login;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class NoServiceSubscriptionCall extends BaseServiceCall<Void> {
    public NoServiceSubscriptionCall(DryvAddress address, String email, ResponseDelegate<Void> delegate) {

        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        ObjectNode payload = nodeFactory.objectNode();
        payload.put("email", email);

        serviceCall = ServiceBuilder.getInstance().subscribeForUpdatesForAddress(String.valueOf(address.id), payload);
        this.delegate = delegate;
    }
}
