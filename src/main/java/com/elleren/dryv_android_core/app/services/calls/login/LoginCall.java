/*
 * Logs in by sending an OAuthRequest to ServiceBuilder's oauth_login. On success the OAuthResponse
 * is not passed on; a UserCall with the same delegate is enqueued instead. Failure, error and
 * offline mode still reach the delegate directly.
 */
package com.elleren.dryv_android_core.app.services.calls.login;

import com.elleren.dryv_android_core.app.models.OAuthRequest;
import com.elleren.dryv_android_core.app.models.OAuthResponse;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import retrofit2.Response;

public class LoginCall extends BaseServiceCall<OAuthResponse> {

    /**
     * The delegate is typed for User rather than OAuthResponse because a successful login is
     * answered by the follow-up UserCall.
     */
    public LoginCall(OAuthRequest o, ResponseDelegate<User> delegate) {
        serviceCall = ServiceBuilder.getInstance().oauth_login(o);
        this.delegate = delegate;
    }

    // On successful login, fetch the current user and report that to the delegate.
    @Override
    public void onSuccess(int responseCode, Response<OAuthResponse> r) {
        UserCall userCall = new UserCall(this.delegate);
        userCall.enqueue();
    }
}
