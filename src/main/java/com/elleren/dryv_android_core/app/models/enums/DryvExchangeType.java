/*
 * Names the two exchange directions, delivery and pickup, plus None, which has no JSON name of its
 * own.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum DryvExchangeType {
    @JsonProperty("DELIVERY")Delivery,
    @JsonProperty("PICKUP")Pickup,
    None;

    @Override
    public String toString() {
        // None has no case in the switch, so toString returns null for it, and callers that print
        // the type must handle that.
        String ret = null;

        switch(this) {
            case Delivery:
                ret = "DELIVERY";
                break;
            case Pickup:
                ret = "PICKUP";
                break;
        }

        return ret;
    }
}
