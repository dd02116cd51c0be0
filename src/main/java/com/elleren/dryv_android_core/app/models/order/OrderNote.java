package com.elleren.dryv_android_core.app.models.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.models.enums.DryvOrderNoteStatus;

/**
 * A custom note of an order as the server keeps it; photo is the uploaded photo's name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderNote {

    @JsonProperty("id")
    public int id;

    @JsonProperty("status")
    public DryvOrderNoteStatus status;

    @JsonProperty("description")
    public String description;

    @JsonProperty("photo")
    public String photo;

    public OrderNote() {
    }
}
