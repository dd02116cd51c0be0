/*
 * Holds a cleaner read from JSON, with unknown properties ignored, and lets it pass between
 * Android components as a Parcelable. Three JSON flags say which tabs are enabled. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.elleren.dryv_android_core.app.models.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvCleaner implements Parcelable {

    public DryvAddress address;
    @JsonProperty("timezone")
    public String timeZone;
    public String name;
    public int    id;

    @JsonProperty("image_url")
    public String imageURLString;

    @JsonProperty("building_tab_enabled")
    public boolean hasBuildingsTab;

    @JsonProperty("on_demand_tab_enabled")
    public boolean hasOnDemandTab;

    @JsonProperty("routing_tab_enabled")
    public boolean hasRoutingTab;

    public DryvCleaner(){

    }

    /**
     * Reads in the order they were written: id, name, image URL, time zone, address, then the
     * routing, buildings and on-demand flags. Swapping two reads would shift every later value.
     */
    protected DryvCleaner(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imageURLString = in.readString();
        timeZone = in.readString();
        // The class loader of DryvAddress is passed so that Android can rebuild the nested
        // address.
        address = in.readParcelable(DryvAddress.class.getClassLoader());
        // Each boolean travels as one byte, 1 for true and 0 for false.
        hasRoutingTab = in.readByte() != 0;
        hasBuildingsTab = in.readByte() != 0;
        hasOnDemandTab = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageURLString);
        dest.writeString(timeZone);
        dest.writeParcelable(address, flags);
        dest.writeByte((byte) (hasRoutingTab ? 1 : 0));
        dest.writeByte((byte) (hasBuildingsTab ? 1 : 0));
        dest.writeByte((byte) (hasOnDemandTab ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DryvCleaner> CREATOR = new Creator<DryvCleaner>() {
        @Override
        public DryvCleaner createFromParcel(Parcel in) {
            return new DryvCleaner(in);
        }

        @Override
        public DryvCleaner[] newArray(int size) {
            return new DryvCleaner[size];
        }
    };
}
