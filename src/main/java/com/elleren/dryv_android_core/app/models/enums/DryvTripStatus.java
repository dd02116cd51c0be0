/*
 * Lists the states of a trip, keyed by upper-case JSON names: scheduled, en route and arriving
 * lead to complete, canceled or no show.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvTripStatus {
    @JsonProperty("NONE")           DRYVTripStatusNone,
    @JsonProperty("SCHEDULED")      DRYVTripStatusScheduled,
    @JsonProperty("EN ROUTE")       DRYVTripStatusEnRoute,
    @JsonProperty("ARRIVING")       DRYVTripStatusArriving,
    @JsonProperty("CANCELED")       DRYVTripStatusCanceled,
    @JsonProperty("NO SHOW")        DRYVTripStatusNoShow,
    @JsonProperty("COMPLETE")       DRYVTripStatusComplete;

}
