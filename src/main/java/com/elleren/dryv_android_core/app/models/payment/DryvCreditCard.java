package com.elleren.dryv_android_core.app.models.payment;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A saved card: its brand (type, e.g. "Visa"), its last four digits and whether it is the one
 * charged.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvCreditCard {

    @JsonProperty("id")
    public int id;

    @JsonProperty("type")
    public String type;

    @JsonProperty("last4")
    public String last4;

    @JsonProperty("is_default")
    public boolean isDefault;

    public DryvCreditCard() {
    }

    @JsonIgnore
    public boolean isDefault() {
        return isDefault;
    }
}
