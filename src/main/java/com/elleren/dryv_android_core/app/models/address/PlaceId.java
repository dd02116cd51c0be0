/*
 * Links an address to an external place identifier string, read from JSON and parcelled inside
 * DryvAddress's placeIds list.
 */
package com.elleren.dryv_android_core.app.models.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceId implements Parcelable {
    @JsonProperty("id")
    public Integer id;
    @JsonProperty("address_id")
    public Integer addressId;
    @JsonProperty("place_id")
    public String placeId;

    public PlaceId() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, then addressId, then placeId.
     */
    protected PlaceId(Parcel in) {
        id = in.readInt();
        addressId = in.readInt();
        placeId = in.readString();
    }

    public static final Creator<PlaceId> CREATOR = new Creator<PlaceId>() {
        @Override
        public PlaceId createFromParcel(Parcel in) {
            return new PlaceId(in);
        }

        @Override
        public PlaceId[] newArray(int size) {
            return new PlaceId[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and addressId are unboxed by writeInt, so both must be non-null before parcelling.
        dest.writeInt(id);
        dest.writeInt(addressId);
        dest.writeString(placeId);
    }
}
