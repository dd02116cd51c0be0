package com.elleren.dryv_android_core.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;

import java.util.List;

/**
 * A group of lockers at one address. Its address carries the coordinates the map pins use.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LockerBank implements Parcelable {

    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("address")
    public DryvAddress address;

    @JsonProperty("lockers")
    public List<Locker> lockers;

    public LockerBank() {
    }

    /**
     * Each locker is pointed back at this bank, so a locker picked from the list knows its bank.
     */
    @JsonSetter("lockers")
    public void setLockers(List<Locker> lockers) {
        this.lockers = lockers;
        linkLockers();
    }

    private void linkLockers() {
        if (lockers != null) {
            for (Locker locker : lockers) {
                if (locker != null) {
                    locker.lockerBank = this;
                }
            }
        }
    }

    //region Parcelable Support
    protected LockerBank(Parcel in) {
        // Same order as writeToParcel: id, name, address, lockers.
        id = in.readInt();
        name = in.readString();
        address = in.readParcelable(DryvAddress.class.getClassLoader());
        lockers = in.createTypedArrayList(Locker.CREATOR);
        // Each locker read its own copy of the bank; point them at this one instead.
        linkLockers();
    }

    public static final Creator<LockerBank> CREATOR = new Creator<LockerBank>() {
        @Override
        public LockerBank createFromParcel(Parcel in) {
            return new LockerBank(in);
        }

        @Override
        public LockerBank[] newArray(int size) {
            return new LockerBank[size];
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
        dest.writeParcelable(address, flags);
        dest.writeTypedList(lockers);
    }
    //endregion
}
