/*
 * Holds a promotion read from JSON and lets it pass between Android components as a Parcelable.
 * isActive compares the status text with the ACTIVE field. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, with ACTIVE first.
 */
package com.elleren.dryv_android_core.app.models.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvPromotion implements Parcelable {
    public int id;
    public int userId;
    public int corporationId;
    public int campaignId;

    public String typeString;

    public String status;

    public String name;
    public String code;
    public int    credits;
    public int    quantity;
    public int    userCreditCount;

    public String targetTypeString;
    public int    targetId;

    public String modifierTypeString;
    public int    amount;
    public String currency;

    public DryvPromotion(){

    }

    /**
     * This is an instance field, so it is written to the parcel and restored with the other
     * fields, and isActive compares against whatever value it holds.
     */
    public String ACTIVE = "ACTIVE";

    protected DryvPromotion(Parcel in) {
        // This read must stay first to match writeToParcel, because every later read depends on
        // the order.
        ACTIVE = in.readString();
        id = in.readInt();
        userId = in.readInt();
        corporationId = in.readInt();
        campaignId = in.readInt();
        typeString = in.readString();
        status = in.readString();
        name = in.readString();
        code = in.readString();
        credits = in.readInt();
        quantity = in.readInt();
        userCreditCount = in.readInt();
        targetTypeString = in.readString();
        targetId = in.readInt();
        modifierTypeString = in.readString();
        amount = in.readInt();
        currency = in.readString();
    }

    public boolean isActive() {
        // A null status gives false. The comparison is case-sensitive, so the status active in
        // lower case also gives false.
        return (status != null && status.equals(ACTIVE));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order of these writes defines the parcel layout, which the protected constructor
        // mirrors.
        parcel.writeString(ACTIVE);
        parcel.writeInt(id);
        parcel.writeInt(userId);
        parcel.writeInt(corporationId);
        parcel.writeInt(campaignId);
        parcel.writeString(typeString);
        parcel.writeString(status);
        parcel.writeString(name);
        parcel.writeString(code);
        parcel.writeInt(credits);
        parcel.writeInt(quantity);
        parcel.writeInt(userCreditCount);
        parcel.writeString(targetTypeString);
        parcel.writeInt(targetId);
        parcel.writeString(modifierTypeString);
        parcel.writeInt(amount);
        parcel.writeString(currency);
    }

    public static final Creator<DryvPromotion> CREATOR = new Creator<DryvPromotion>() {
        @Override
        public DryvPromotion createFromParcel(Parcel in) {
            return new DryvPromotion(in);
        }

        @Override
        public DryvPromotion[] newArray(int size) {
            return new DryvPromotion[size];
        }
    };
}
