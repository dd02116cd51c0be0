package com.elleren.dryv_android_core.app.models.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
import com.elleren.dryv_android_core.app.models.slots.PickupSlot;

/**
 * A pickup slot with a delivery slot that fits it, as suggested by the server or picked by the
 * user. The notes are the user's and never come from the server. pickup is null when only a
 * delivery is being rescheduled.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvSuggestedSlotCombo implements Parcelable {

    @JsonProperty("pickup")
    public PickupSlot pickup;

    @JsonProperty("delivery")
    public DeliverySlot delivery;

    @JsonIgnore
    public String pickupNote;

    @JsonIgnore
    public String deliveryNote;

    public DryvSuggestedSlotCombo() {
    }

    public DryvSuggestedSlotCombo(PickupSlot pickup, DeliverySlot delivery, String pickupNote, String deliveryNote) {
        this.pickup = pickup;
        this.delivery = delivery;
        this.pickupNote = pickupNote;
        this.deliveryNote = deliveryNote;
    }

    //region Parcelable Support
    protected DryvSuggestedSlotCombo(Parcel in) {
        // Same order as writeToParcel: pickup, delivery, pickupNote, deliveryNote.
        pickup = in.readParcelable(PickupSlot.class.getClassLoader());
        delivery = in.readParcelable(DeliverySlot.class.getClassLoader());
        pickupNote = in.readString();
        deliveryNote = in.readString();
    }

    public static final Creator<DryvSuggestedSlotCombo> CREATOR = new Creator<DryvSuggestedSlotCombo>() {
        @Override
        public DryvSuggestedSlotCombo createFromParcel(Parcel in) {
            return new DryvSuggestedSlotCombo(in);
        }

        @Override
        public DryvSuggestedSlotCombo[] newArray(int size) {
            return new DryvSuggestedSlotCombo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pickup, flags);
        dest.writeParcelable(delivery, flags);
        dest.writeString(pickupNote);
        dest.writeString(deliveryNote);
    }
    //endregion
}
