package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a delivery reschedule: the newly chosen delivery slot and an optional note, which is
 * left out when null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RescheduleOrder {

    @JsonProperty("delivery_slot_id")
    public String deliverySlotId;

    @JsonProperty("delivery_notes")
    public String deliveryNote;

    public RescheduleOrder() {
    }

    public RescheduleOrder(String deliverySlotId, String deliveryNote) {
        this.deliverySlotId = deliverySlotId;
        this.deliveryNote = deliveryNote;
    }
}
