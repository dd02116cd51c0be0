package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An amount in cents and its currency, e.g. an order total.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvMoney {

    @JsonProperty("amount")
    public int amount;

    @JsonProperty("currency")
    public String currency;

    public DryvMoney() {
    }
}
