package com.elleren.dryv_android_core.app.models.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a save-card request: the token the card processor issued for the typed card.
 */
public class DryvStripeToken {

    @JsonProperty("token")
    public String token;

    public DryvStripeToken() {
    }

    public DryvStripeToken(String cardToken) {
        this.token = cardToken;
    }
}
