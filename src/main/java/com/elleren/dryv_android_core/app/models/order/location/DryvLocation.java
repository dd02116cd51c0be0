package com.elleren.dryv_android_core.app.models.order.location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Any exchange location that is not a locker: a residence, a doorman building, a locker bank.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvLocation extends LocationAbs {

    public DryvLocation() {
    }
}
