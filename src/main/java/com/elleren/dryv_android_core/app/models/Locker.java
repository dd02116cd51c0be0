package com.elleren.dryv_android_core.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.enums.DryvLockerStatus;

/**
 * One locker of a locker bank. Lockers listed inside a LockerBank point back to it; the bank is
 * written without its lockers (JSON and Parcel), so the two never recurse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Locker implements Parcelable {

    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("status")
    public DryvLockerStatus status;

    @JsonProperty("locker_bank")
    @JsonIgnoreProperties({"lockers"})
    public LockerBank lockerBank;

    public Locker() {
    }

    //region Parcelable Support
    protected Locker(Parcel in) {
        // Same order as writeToParcel: id, name, status, then the bank without its lockers.
        id = in.readInt();
        name = in.readString();
        status = (DryvLockerStatus) in.readSerializable();
        if (in.readByte() != 0) {
            lockerBank = new LockerBank();
            lockerBank.id = in.readInt();
            lockerBank.name = in.readString();
            lockerBank.address = in.readParcelable(DryvAddress.class.getClassLoader());
        }
    }

    public static final Creator<Locker> CREATOR = new Creator<Locker>() {
        @Override
        public Locker createFromParcel(Parcel in) {
            return new Locker(in);
        }

        @Override
        public Locker[] newArray(int size) {
            return new Locker[size];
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
        dest.writeSerializable(status);
        // The bank travels with the locker (a picked locker is passed on alone) but its lockers
        // are left out.
        dest.writeByte((byte) (lockerBank != null ? 1 : 0));
        if (lockerBank != null) {
            dest.writeInt(lockerBank.id);
            dest.writeString(lockerBank.name);
            dest.writeParcelable(lockerBank.address, flags);
        }
    }
    //endregion
}
