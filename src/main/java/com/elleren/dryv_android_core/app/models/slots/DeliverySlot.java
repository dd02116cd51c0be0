/*
 * DeliverySlot is a delivery-time Slot whose only addition is Parcel support, so lists of it can
 * be passed between Android components. Jackson fills the inherited fields from JSON.
 */
package com.elleren.dryv_android_core.app.models.slots;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * Parcels only the Slot fields, previousExchangeNotes among them.
 */
public class DeliverySlot extends Slot implements Parcelable {
    public DeliverySlot() {
        super();
    }

    //region Parcelable Support
    protected DeliverySlot(Parcel in) {
        // Same order as writeToParcel: id, start, end, cleaners, fees, previous exchange notes.
        id = in.readString();
        start = (DateTime) in.readSerializable();
        end = (DateTime) in.readSerializable();
        // Nested lists are rebuilt through each element type's CREATOR, which matches
        // writeTypedList on the write side. A null list written there reads back as null.
        cleaners = in.createTypedArrayList(Cleaner.CREATOR);
        fees = in.createTypedArrayList(Fee.CREATOR);
        previousExchangeNotes = in.readString();
    }

    public static final Creator<DeliverySlot> CREATOR = new Creator<DeliverySlot>() {
        @Override
        public DeliverySlot createFromParcel(Parcel in) {
            return new DeliverySlot(in);
        }

        @Override
        public DeliverySlot[] newArray(int size) {
            return new DeliverySlot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must go at the same position in both this method and the Parcel
        // constructor.
        dest.writeString(id);
        dest.writeSerializable(start);
        dest.writeSerializable(end);
        dest.writeTypedList(cleaners);
        dest.writeTypedList(fees);
        dest.writeString(previousExchangeNotes);
    }
    //endregion
}
