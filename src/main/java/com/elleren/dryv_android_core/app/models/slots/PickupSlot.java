/*
 * PickupSlot is a Slot that adds two times, read from ready_at and deliverable_at, and flattens
 * itself into an Android Parcel. Its parcel layout puts the two extra times between end and the
 * cleaner list. That makes it differ from DeliverySlot's layout, so each parcel must be read back
 * with its own class's CREATOR.
 */
package com.elleren.dryv_android_core.app.models.slots;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

public class PickupSlot extends Slot implements Parcelable {
    @JsonProperty("ready_at") public DateTime readyAt;
    @JsonProperty("deliverable_at") public DateTime deliverableAt;

    public PickupSlot() {
        super();
    }

    //region Parcelable Support
    protected PickupSlot(Parcel in) {
        // Order must match writeToParcel: id, start, end, readyAt, deliverableAt, cleaners, fees,
        // previous exchange notes.
        id = in.readString();
        start = (DateTime) in.readSerializable();
        end = (DateTime) in.readSerializable();
        readyAt = (DateTime) in.readSerializable();
        deliverableAt = (DateTime) in.readSerializable();
        cleaners = in.createTypedArrayList(Cleaner.CREATOR);
        fees = in.createTypedArrayList(Fee.CREATOR);
        previousExchangeNotes = in.readString();
    }

    public static final Creator<PickupSlot> CREATOR = new Creator<PickupSlot>() {
        @Override
        public PickupSlot createFromParcel(Parcel in) {
            return new PickupSlot(in);
        }

        @Override
        public PickupSlot[] newArray(int size) {
            return new PickupSlot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeSerializable(start);
        dest.writeSerializable(end);
        // readyAt and deliverableAt may be null. writeSerializable records the null and
        // readSerializable returns it.
        dest.writeSerializable(readyAt);
        dest.writeSerializable(deliverableAt);
        dest.writeTypedList(cleaners);
        dest.writeTypedList(fees);
        dest.writeString(previousExchangeNotes);
    }
    //endregion
}
