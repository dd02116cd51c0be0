/*
 * Holds one price-list category and its subcategories as read from JSON, and parcels the whole
 * tree. writeTypedList calls each ProductSubcategory's writeToParcel, which writes its own
 * ClothingProduct list in turn, and the parcel constructor rebuilds the tree through the matching
 * CREATORs. getFlatClothingList flattens the tree into one product list.
 */
package com.elleren.dryv_android_core.app.models.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the price list (laundry, dry cleaning, wash & fold) with its subcategories.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductCategory implements Parcelable {

    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("subcategories")
    public List<ProductSubcategory> subcategories;

    public ProductCategory() {
    }

    /**
     * Every product of every subcategory, in order; empty, never null, when there are none.
     */
    @JsonIgnore
    public List<ClothingProduct> getFlatClothingList() {
        List<ClothingProduct> products = new ArrayList<>();
        // Null subcategory lists, null subcategories and null product lists are skipped, so
        // subcategories with 2 products, null products and 3 products give a list of 5.
        if (subcategories != null) {
            for (ProductSubcategory subcategory : subcategories) {
                if (subcategory != null && subcategory.products != null) {
                    products.addAll(subcategory.products);
                }
            }
        }
        return products;
    }

    //region Parcelable Support
    protected ProductCategory(Parcel in) {
        // Same order as writeToParcel: id, name, subcategories.
        id = in.readInt();
        name = in.readString();
        // Must come after id and name, as in writeToParcel; a null subcategories list written by
        // writeTypedList reads back as null rather than empty.
        subcategories = in.createTypedArrayList(ProductSubcategory.CREATOR);
    }

    public static final Creator<ProductCategory> CREATOR = new Creator<ProductCategory>() {
        @Override
        public ProductCategory createFromParcel(Parcel in) {
            return new ProductCategory(in);
        }

        @Override
        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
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
        dest.writeTypedList(subcategories);
    }
    //endregion
}
