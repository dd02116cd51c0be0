/*
 * Describes a bookable time slot read from JSON, with its availability, price and cleaners, and
 * makes it Parcelable. getCostDisplayString formats the price, getDurationAndPricingString puts
 * that text into a plural string resource, and toString calls it with the application context so
 * that a slot can be shown as text directly.
 */
package com.elleren.dryv_android_core.app.models.order;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.R;

import java.util.List;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvSlot implements Parcelable {

    public String name;
    public String note;
    public String start;
    public String end;
    public String type;
    public boolean available;

    @JsonProperty("unavailable_reason")
    public String unavailableReason;
    public double premium;
    public double amount;
    public String currency;

    @JsonProperty("first_ready_date")
    public String firstReadyDate;

    public List<DryvCleaner> cleaners;

    public DryvSlot(){

    }

    /**
     * Reads in the order writeToParcel writes, with note last on both sides.
     */
    protected DryvSlot(Parcel in) {
        name = in.readString();
        start = in.readString();
        end = in.readString();
        type = in.readString();
        available = in.readByte() != 0;
        unavailableReason = in.readString();
        premium = in.readDouble();
        amount = in.readDouble();
        currency = in.readString();
        firstReadyDate = in.readString();
        note = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(start);
        dest.writeString(end);
        dest.writeString(type);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(unavailableReason);
        dest.writeDouble(premium);
        dest.writeDouble(amount);
        dest.writeString(currency);
        dest.writeString(firstReadyDate);
        dest.writeString(note);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DryvSlot> CREATOR = new Creator<DryvSlot>() {
        @Override
        public DryvSlot createFromParcel(Parcel in) {
            return new DryvSlot(in);
        }

        @Override
        public DryvSlot[] newArray(int size) {
            return new DryvSlot[size];
        }
    };

    /**
     * Returns Free when amount is exactly zero. Otherwise it formats premium with two decimals in
     * the US locale, so a premium of 4.5 gives $4.50 and 12 gives $12.00. Locale.US keeps the dot
     * as the decimal separator on every device.
     */
    public String getCostDisplayString() {
        if (amount == 0) {
            return "Free";
        }

        return String.format(Locale.US, "$%.2f", premium);
    }

    public String getDurationAndPricingString(Context context) {

        // Fixed at one hour, so the plural form for one is chosen. The value 1 is the first format
        // argument, followed by the cost text.
        int durationHours = 1;

        return context.getResources().getQuantityString(R.plurals.slot_cost, durationHours, durationHours, getCostDisplayString());

    }

    @Override
    public String toString() {
        // Relies on CoreApplication to supply a context. The label comes from app resources, so it
        // follows the device language.
        return getDurationAndPricingString(CoreApplication.getContext());
    }
}
