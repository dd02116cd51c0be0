package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the token request. ServiceBuilder reads the same two keys from the raw body.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OAuthResponse {

    @JsonProperty("access_token")
    public String accessToken;

    @JsonProperty("refresh_token")
    public String refreshToken;

    public OAuthResponse() {
    }
}
