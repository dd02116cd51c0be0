/*
 * Holds a subject, reply address and body, written by Jackson under those three keys; with no
 * inclusion rule, unset fields are sent as null.
 */
package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SupportTicket {

    @JsonProperty("subject")
    public String subject;

    // The address replies go to.
    @JsonProperty("email")
    public String email;

    @JsonProperty("body")
    public String body;

    public SupportTicket() {
    }

    public SupportTicket(String subject, String email, String body) {
        this.subject = subject;
        this.email = email;
        this.body = body;
    }
}
