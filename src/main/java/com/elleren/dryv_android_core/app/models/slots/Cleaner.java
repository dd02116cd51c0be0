/*
 * Carries one cleaner option from the API, bound to JSON by Jackson, with its ready and
 * deliverable times and its fees, and writes it to and reads it back from an Android Parcel. The
 * slot classes parcel lists of it through CREATOR.
 */
package com.elleren.dryv_android_core.app.models.slots;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.joda.time.DateTime;

public class Cleaner implements Parcelable {
    @JsonProperty("id")                 public Integer      id;
    @JsonProperty("name")               public String       name;
    @JsonProperty("slot_id")            public String       slotId;
    @JsonProperty("ready_at")           public DateTime     readyAt;
    @JsonProperty("deliverable_at")     public DateTime     deliverableAt;
    @JsonProperty("fees")               public List<Fee>    fees;

    public Cleaner() { }

    //region Parcelable Support
    protected Cleaner(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. A Parcel has no field
        // names, so swapping two lines shifts every later value.
        id              = in.readInt();
        name            = in.readString();
        slotId          = in.readString();
        // DateTime travels through Java serialization, so a null time is written as null and read
        // back as null.
        readyAt         = (DateTime) in.readSerializable();
        deliverableAt   = (DateTime) in.readSerializable();
        fees            = in.createTypedArrayList(Fee.CREATOR);
    }

    public static final Creator<Cleaner> CREATOR = new Creator<Cleaner>() {
        @Override
        public Cleaner createFromParcel(Parcel in) {
            return new Cleaner(in);
        }

        @Override
        public Cleaner[] newArray(int size) {
            return new Cleaner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(slotId);
        dest.writeSerializable(readyAt);
        dest.writeSerializable(deliverableAt);
        dest.writeTypedList(fees);
    }
    //endregion
}
