/*
 * Holds a service address read from JSON, along with the cleaning types offered there, linked
 * place ids, a locker count and coordinates, and carries it between Android components as a
 * Parcelable. The nested CleaningType and PlaceId lists are parcelled through their own CREATORs,
 * so their field-order rules apply inside this class's order. hasService and getFullAddressLine
 * derive an availability flag and a display line from the fields.
 */
package com.elleren.dryv_android_core.app.models.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvAddress implements Parcelable {

    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("address")
    public String address;

    @JsonProperty("address2")
    public String addressLineTwo;

    @JsonProperty("city")
    public String city;

    @JsonProperty("state")
    public String state;

    @JsonProperty("zip")
    public String zip;

    @JsonProperty("available_cleaning_types")
    public List<CleaningType> availableCleaningTypes;

    @JsonProperty("place_ids")
    public List<PlaceId> placeIds;

    /**
     * A primitive, so it stays 0 when the JSON omits it.
     */
    @JsonProperty("nearby_locker_bank_count")
    public int nearbyLockerBankCount;

    @JsonProperty("timezone")
    public String timezone;

    /**
     * Boxed so a missing coordinate stays null; the parcel code uses writeValue and readValue,
     * which keep that null.
     */
    @JsonProperty("latitude")
    public Double latitude;

    @JsonProperty("longitude")
    public Double longitude;

    public DryvAddress() {}

    /**
     * Must read in the same order as writeToParcel: id, five strings, timezone, the two typed
     * lists, the locker count, then latitude and longitude.
     */
    protected DryvAddress(Parcel in) {
        id = in.readInt();
        name = in.readString();
        address = in.readString();
        addressLineTwo = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        timezone = in.readString();
        availableCleaningTypes = in.createTypedArrayList(CleaningType.CREATOR);
        placeIds = in.createTypedArrayList(PlaceId.CREATOR);
        nearbyLockerBankCount = in.readInt();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Creator<DryvAddress> CREATOR = new Creator<DryvAddress>() {
        @Override
        public DryvAddress createFromParcel(Parcel in) {
            return new DryvAddress(in);
        }

        @Override
        public DryvAddress[] newArray(int size) {
            return new DryvAddress[size];
        }
    };

    /**
     * True only when at least one cleaning type is listed; a null list and an empty list both
     * count as no service.
     */
    public boolean hasService() {
        return availableCleaningTypes != null && availableCleaningTypes.size() > 0;
    }

    /**
     * Puts the second line first when it has text: address "12 Main St" with line two "Apt 4"
     * gives "Apt 4, 12 Main St". A null or empty line two returns address unchanged, which may
     * itself be null.
     */
    public String getFullAddressLine() {
        String addressLine = address;
        if (addressLineTwo != null && !addressLineTwo.isEmpty()) {
            addressLine = String.format("%s, %s", addressLineTwo, address);
        }
        return addressLine;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(addressLineTwo);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(timezone);
        // writeTypedList writes a marker for a null list, and createTypedArrayList reads that
        // marker back as null.
        dest.writeTypedList(availableCleaningTypes);
        dest.writeTypedList(placeIds);
        // The locker count and the coordinates are written last, in the constructor's order.
        dest.writeInt(nearbyLockerBankCount);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }
}
