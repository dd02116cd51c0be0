package com.elleren.dryv_android_core.app.models.address;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A location saved for a user (a residence or a doorman building). location.name holds the
 * apartment or unit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLocation {

    @JsonProperty("id")
    public int id;

    @JsonProperty("location")
    public SearchableLocation location;

    public UserLocation() {
    }
}
