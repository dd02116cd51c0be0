/*
 * Represents one selectable option within an instruction category, with a price amount in
 * hundredths. It is Parcelable for CleaningType's category lists. It is also Serializable because
 * CleaningType writes its selectedOptions map of these options with writeSerializable.
 */
package com.elleren.dryv_android_core.app.models.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Currency;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstructionOption implements Parcelable, Serializable {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("instruction_category_id")
    public Integer instructionCategoryId;

    @JsonProperty("name")
    public String name;

    @JsonProperty("amount")
    public Integer amount;

    @JsonProperty("unit")
    public String unit;

    @JsonProperty("currency")
    public String currency;

    public InstructionOption() {}

    /**
     * currency is read before unit, here and in writeToParcel, which is the reverse of the field
     * declarations.
     */
    protected InstructionOption(Parcel in) {
        id = in.readInt();
        instructionCategoryId = in.readInt();
        name = in.readString();
        amount = in.readInt();
        currency = in.readString();
        unit = in.readString();
    }

    @JsonIgnore
    public String getAmount() {
        Currency userCurrency = Currency.getInstance(Locale.getDefault());
        return String.format(userCurrency.getSymbol() + "%." + userCurrency.getDefaultFractionDigits() + "f", amount / 100F);
    }

    public static final Creator<InstructionOption> CREATOR = new Creator<InstructionOption>() {
        @Override
        public InstructionOption createFromParcel(Parcel in) {
            return new InstructionOption(in);
        }

        @Override
        public InstructionOption[] newArray(int size) {
            return new InstructionOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(instructionCategoryId);
        dest.writeString(name);
        dest.writeInt(amount);
        dest.writeString(currency);
        dest.writeString(unit);
    }
}
