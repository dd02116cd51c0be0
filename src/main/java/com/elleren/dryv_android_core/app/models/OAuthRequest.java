package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the token request. A "password" grant carries username and password, a
 * "refresh_token" grant carries refresh_token; unset fields are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OAuthRequest {

    @JsonProperty("grant_type")
    public String grantType;

    @JsonProperty("username")
    public String username;

    @JsonProperty("password")
    public String password;

    @JsonProperty("refresh_token")
    public String refresh_token;

    public OAuthRequest() {
    }

    public OAuthRequest(String grantType) {
        this.grantType = grantType;
    }
}
