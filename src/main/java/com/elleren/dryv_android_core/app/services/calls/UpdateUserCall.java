/*
 * Updates a user: the id of u as a string and the given JSON payload go to ServiceBuilder's
 * updateUserModel, and the delegate receives the resulting User.
 */
package com.elleren.dryv_android_core.app.services.calls;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;

public class UpdateUserCall extends BaseServiceCall<User> {
    public UpdateUserCall(User u, ObjectNode payload, ResponseDelegate<User> delegate) {
        this.delegate = delegate;
        serviceCall = ServiceBuilder.getInstance().updateUserModel(String.valueOf(u.id), payload);
    }
}
