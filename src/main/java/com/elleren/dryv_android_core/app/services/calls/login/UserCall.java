/*
 * Fetches the current user through ServiceBuilder's current_user, with no arguments, and reports
 * it to the delegate. LoginCall enqueues one after a successful login.
 */
package com.elleren.dryv_android_core.app.services.calls.login;

import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class UserCall extends BaseServiceCall<User> {
    public UserCall(ResponseDelegate<User> delegate) {
        serviceCall = ServiceBuilder.getInstance().current_user();
        this.delegate = delegate;
    }
}
