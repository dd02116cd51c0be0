package com.elleren.dryv_android_core.app.models.order.location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;

/**
 * Where an exchange happens. The concrete class follows the location's own "type": "Locker"
 * gives a DryvLocker, any other value (or none) a DryvLocation. No extra type key is written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = DryvLocation.class)
@JsonSubTypes({
    @JsonSubTypes.Type(value = DryvLocker.class, name = "Locker")
})
public abstract class LocationAbs {

    @JsonProperty("id")
    public int id;

    // For a locker, its number.
    @JsonProperty("name")
    public String name;

    @JsonProperty("notes")
    public String notes;

    @JsonProperty("address")
    public DryvAddress address;

    // Left out when null, so a location without a type reads back as a DryvLocation.
    @JsonProperty("type")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public DryvLocationType type;

    public LocationAbs() {
    }
}
