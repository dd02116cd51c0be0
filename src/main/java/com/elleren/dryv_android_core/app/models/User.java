package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The signed-in customer. Sent whole when registering, so only fields that differ from a new
 * User are written: no id 0 and no nulls. Also embedded in DryvOrder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class User {

    @JsonProperty("id")
    public int id;

    @JsonProperty("email")
    public String email;

    // Set only when registering; the server never returns it.
    @JsonProperty("password")
    public String password;

    @JsonProperty("first_name")
    public String firstName;

    @JsonProperty("last_name")
    public String lastName;

    // Null or empty until the number has been verified.
    @JsonProperty("phone")
    public String phone;

    @JsonProperty("mp_id")
    public String mpId;

    @JsonProperty("referral_code")
    public String referralCode;

    // Dollars, shown as "$" + value, e.g. "5".
    @JsonProperty("referral_value")
    public String referralValue;

    public User() {
    }
}
