/*
 * Wraps the email in a PasswordResetRequest, sends it through ServiceBuilder's password_reset and
 * reports the Message result to the delegate.
 */
package com.elleren.dryv_android_core.app.services.calls.login;

import com.elleren.dryv_android_core.app.models.Message;
import com.elleren.dryv_android_core.app.models.PasswordResetRequest;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class ForgotPasswordCall extends BaseServiceCall<Message> {
    /**
     * The delegate is a raw ResponseDelegate, so the compiler does not check that it accepts
     * Message responses.
     */
    public ForgotPasswordCall(String email, ResponseDelegate delegate) {
        serviceCall = ServiceBuilder.getInstance().password_reset(new PasswordResetRequest(email));
        this.delegate = delegate;
    }
}
