package com.elleren.dryv_android_core.app.models.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.models.enums.DryvTripStatus;

/**
 * The visit of an exchange. Times are ISO-8601 strings such as "2018-05-01T09:00:00-0500";
 * actualArrivalTime stays null until the visit has happened.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvTrip {

    @JsonProperty("id")
    public int id;

    @JsonProperty("requested_start")
    public String requestedStart;

    @JsonProperty("requested_end")
    public String requestedEnd;

    @JsonProperty("actual_arrival_time")
    public String actualArrivalTime;

    @JsonProperty("status")
    public DryvTripStatus status;

    public DryvTrip() {
    }
}
