/*
 * Holds one priced product read from JSON and passes it between Android components as a Parcel.
 * The name and the cent amount are written and read in the same order, name then amount.
 */
package com.elleren.dryv_android_core.app.models.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One priced item of the price list; amount is in cents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClothingProduct implements Parcelable {

    @JsonProperty("name")
    public String name;

    @JsonProperty("amount")
    public int amount;

    public ClothingProduct() {
    }

    //region Parcelable Support
    protected ClothingProduct(Parcel in) {
        // Reads must follow writeToParcel's order exactly, a string and then an int; reading them
        // in another order would misread the parcel.
        name = in.readString();
        amount = in.readInt();
    }

    /**
     * ProductSubcategory passes this CREATOR to createTypedArrayList to rebuild its product list
     * from a parcel.
     */
    public static final Creator<ClothingProduct> CREATOR = new Creator<ClothingProduct>() {
        @Override
        public ClothingProduct createFromParcel(Parcel in) {
            return new ClothingProduct(in);
        }

        @Override
        public ClothingProduct[] newArray(int size) {
            return new ClothingProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(amount);
    }
    //endregion
}
