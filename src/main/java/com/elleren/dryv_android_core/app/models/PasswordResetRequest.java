/*
 * Holds one email address, which Jackson writes under the JSON key "email".
 */
package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PasswordResetRequest {

    @JsonProperty("email")
    public String email;

    public PasswordResetRequest() {
    }

    public PasswordResetRequest(String email) {
        this.email = email;
    }
}
