/*
 * Builds a JSON body from the address id, the name and the location type. It sends that body, with
 * the user's id as a string, through ServiceBuilder's getOrCreateLocation, and the resulting
 * UserLocation goes to the delegate.
 */
package com.elleren.dryv_android_core.app.services.calls.address;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.UserLocation;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class GetOrCreateLocationCall extends BaseServiceCall<UserLocation> {
    public GetOrCreateLocationCall(User u, String locationType, DryvAddress address, String name, ResponseDelegate<UserLocation> delegate) {
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        ObjectNode payload = nodeFactory.objectNode();
        // The address must be non-null, since reading address.id throws before any request is
        // built.
        payload.put("address_id", address.id);
        // Both location_id and name take the name argument, so the two fields always match in the
        // body.
        payload.put("location_id", name);
        payload.put("name", name);
        payload.put("location_type", locationType);

        serviceCall = ServiceBuilder.getInstance().getOrCreateLocation(String.valueOf(u.id), payload);
        this.delegate = delegate;
    }
}
