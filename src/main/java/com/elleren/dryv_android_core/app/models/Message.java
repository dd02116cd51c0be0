package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A plain text reply, e.g. to a password reset request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {

    @JsonProperty("message")
    public String message;

    public Message() {
    }
}
