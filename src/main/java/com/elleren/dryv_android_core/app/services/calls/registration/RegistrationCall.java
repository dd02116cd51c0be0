/*
 * Registers a user, either from a User model or from separate name, email and password fields, and
 * logs the new user in when registration succeeds. Both constructors keep the email and password,
 * and onSuccess uses them for a password-grant login.
 */
package com.elleren.dryv_android_core.app.services.calls.registration;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.OAuthRequest;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.login.LoginCall;

import retrofit2.Response;

public class RegistrationCall extends BaseServiceCall<User> {

    /**
     * Kept only for the login in onSuccess; both constructors set them.
     */
    private String password;
    private String email;

    /**
     * A non-null mpId overwrites the user's mpId before sending; null keeps the existing value.
     */
    public RegistrationCall(User user, String mpId, ResponseDelegate<User> delegate) {
        if( mpId != null) {
            user.mpId = mpId;
        }
        this.email = user.email;
        this.password = user.password;

        serviceCall = ServiceBuilder.getInstance().registration(user);
        this.delegate = delegate;
    }

    /**
     * Builds the JSON body by hand. The mp_id key is included only when mpId is non-null.
     */
    public RegistrationCall(String firstName, String lastName, String email, String password, String mpId, ResponseDelegate<User> delegate) {
        this.email = email;
        this.password = password;

        JsonNodeFactory factory = JsonNodeFactory.instance;
        ObjectNode body = factory.objectNode();
        body.put("first_name", firstName);
        body.put("last_name", lastName);
        body.put("email", email);
        body.put("password", password);

        if(mpId != null)
            body.put("mp_id", mpId);

        this.serviceCall = ServiceBuilder.getInstance().registerWithEmail(body);
        this.delegate = delegate;
    }

    /**
     * The registration response body is ignored. A LoginCall with the "password" grant and the
     * saved credentials is enqueued with the same delegate, so the delegate receives the login
     * result rather than the registration result.
     */
    @Override
    public void onSuccess(int statusCode, Response<User> response) {

        final OAuthRequest oAuthRequest = new OAuthRequest("password");
        oAuthRequest.username = email;
        oAuthRequest.password = password;

        LoginCall loginCall = new LoginCall(oAuthRequest, delegate);
        loginCall.enqueue();

    }
}
