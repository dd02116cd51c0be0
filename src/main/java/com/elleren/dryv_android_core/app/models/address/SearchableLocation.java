/*
 * Wraps a DryvAddress with an id, name, notes and DryvLocationType for location search. An
 * instance is built directly, from a LocationAbs, or from a Parcel. The address is parcelled as a
 * nested Parcelable and the type as a Serializable, and the Parcel constructor reads both in
 * writeToParcel's order.
 */
package com.elleren.dryv_android_core.app.models.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;
import com.elleren.dryv_android_core.app.models.order.location.LocationAbs;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchableLocation implements Parcelable {

    public int id;
    public String name;
    public String notes;
    public DryvAddress address;
    public DryvLocationType type;

    public SearchableLocation() {
    }

    /**
     * Uses id 0 for a location that has none; name and notes stay null.
     */
    public SearchableLocation(DryvAddress address, DryvLocationType type) {
        this(0, address, type);
    }

    public SearchableLocation(int id, DryvAddress address, DryvLocationType type) {
        this.id = id;
        this.address = address;
        this.type = type;
    }

    /**
     * Copies the fields by reference, so the address object is shared with the source LocationAbs.
     */
    public SearchableLocation(LocationAbs locationAbs) {
        address = locationAbs.address;
        id = locationAbs.id;
        notes = locationAbs.notes;
        type = locationAbs.type;
        name = locationAbs.name;
    }

    protected SearchableLocation(Parcel in) {
        id = in.readInt();
        name = in.readString();
        notes = in.readString();
        // Passing DryvAddress's class loader lets the nested CREATOR be found. An address written
        // as null reads back as null.
        address = in.readParcelable(DryvAddress.class.getClassLoader());
        type = (DryvLocationType) in.readSerializable();
    }

    public static final Creator<SearchableLocation> CREATOR = new Creator<SearchableLocation>() {
        @Override
        public SearchableLocation createFromParcel(Parcel in) {
            return new SearchableLocation(in);
        }

        @Override
        public SearchableLocation[] newArray(int size) {
            return new SearchableLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(notes);
        parcel.writeParcelable(address, i);
        parcel.writeSerializable(type);
    }
}
