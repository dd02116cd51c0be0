package com.elleren.dryv_android_core.app.models.slots;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A charge on a slot or a cleaner; amount is in cents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Fee implements Parcelable {
    @JsonProperty("amount")     public int      amount;
    @JsonProperty("currency")   public String   currency;
    @JsonProperty("name")       public String   name;

    public Fee() { }

    /**
     * The amount in dollars, e.g. 250 gives 2.5.
     */
    @JsonIgnore
    public double getDecimalAmount() {
        return amount / 100.0;
    }

    //region Parcelable Support
    protected Fee(Parcel in) {
        // Same order as writeToParcel: amount, currency, name.
        amount      = in.readInt();
        currency    = in.readString();
        name        = in.readString();
    }

    public static final Creator<Fee> CREATOR = new Creator<Fee>() {
        @Override
        public Fee createFromParcel(Parcel in) {
            return new Fee(in);
        }

        @Override
        public Fee[] newArray(int size) {
            return new Fee[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeString(currency);
        dest.writeString(name);
    }
    //endregion
}
