package com.elleren.dryv_android_core.app.models.order.location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An exchange location of type "Locker"; DryvExchange.hasLocker tells it apart.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvLocker extends LocationAbs {

    public DryvLocker() {
    }
}
