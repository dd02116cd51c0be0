/*
 * Holds one named group of products and parcels it as id, name, then the product list. Each
 * product goes through ClothingProduct's own writeToParcel and CREATOR, and ProductCategory nests
 * a list of these subcategories in its own parcel in the same way.
 */
package com.elleren.dryv_android_core.app.models.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A group of products within a price category, e.g. "Shirts".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductSubcategory implements Parcelable {

    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("products")
    public List<ClothingProduct> products;

    public ProductSubcategory() {
    }

    //region Parcelable Support
    protected ProductSubcategory(Parcel in) {
        // Same order as writeToParcel: id, name, products.
        id = in.readInt();
        name = in.readString();
        // The CREATOR must be ClothingProduct's, so each element is read with the field order it
        // was written in; a null products list round-trips as null.
        products = in.createTypedArrayList(ClothingProduct.CREATOR);
    }

    public static final Creator<ProductSubcategory> CREATOR = new Creator<ProductSubcategory>() {
        @Override
        public ProductSubcategory createFromParcel(Parcel in) {
            return new ProductSubcategory(in);
        }

        @Override
        public ProductSubcategory[] newArray(int size) {
            return new ProductSubcategory[size];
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
        dest.writeTypedList(products);
    }
    //endregion
}
