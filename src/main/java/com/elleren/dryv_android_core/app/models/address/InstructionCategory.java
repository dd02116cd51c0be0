/*
 * Describes one instruction group for a cleaning type: its selectable options and the minimum and
 * maximum number of options to pick, as in the JSON shown on CleaningType. It is parcelled inside
 * CleaningType's category list. Its Parcel constructor reads fields in the order writeToParcel
 * writes them.
 */
package com.elleren.dryv_android_core.app.models.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstructionCategory implements Parcelable {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("cleaning_type_id")
    public Integer cleaningTypeId;

    @JsonProperty("cleaner_id")
    public Integer cleanerId;

    @JsonProperty("name")
    public String name;

    @JsonProperty("options")
    public ArrayList<InstructionOption> options;

    @JsonProperty("overrides")
    public Integer overrides;

    @JsonProperty("overrider_type")
    public String overriderType;

    @JsonProperty("overrider_id")
    public Integer overriderId;

    /**
     * CleaningType.getRequiredInstructions treats a value above zero as marking a required
     * category.
     */
    @JsonProperty("min_selection")
    public Integer minSelection;

    @JsonProperty("max_selection")
    public Integer maxSelection;

    public InstructionCategory() {}

    /**
     * id, cleanerId and cleaningTypeId go through readInt, so they always come back non-null. The
     * other Integers use readValue, which returns null when null was written.
     */
    protected InstructionCategory(Parcel in) {
        id = in.readInt();
        cleanerId = in.readInt();
        cleaningTypeId = in.readInt();
        name = in.readString();
        options = in.createTypedArrayList(InstructionOption.CREATOR);
        overrides = (Integer) in.readValue(Integer.class.getClassLoader());
        overriderType = in.readString();
        overriderId = (Integer) in.readValue(Integer.class.getClassLoader());
        minSelection = (Integer) in.readValue(Integer.class.getClassLoader());
        maxSelection = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<InstructionCategory> CREATOR = new Creator<InstructionCategory>() {
        @Override
        public InstructionCategory createFromParcel(Parcel in) {
            return new InstructionCategory(in);
        }

        @Override
        public InstructionCategory[] newArray(int size) {
            return new InstructionCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes, so id, cleanerId and cleaningTypeId must be non-null here, whereas the
        // writeValue calls below also accept null.
        dest.writeInt(id);
        dest.writeInt(cleanerId);
        dest.writeInt(cleaningTypeId);
        dest.writeString(name);
        dest.writeTypedList(options);
        dest.writeValue(overrides);
        dest.writeString(overriderType);
        dest.writeValue(overriderId);
        dest.writeValue(minSelection);
        dest.writeValue(maxSelection);
    }
}
