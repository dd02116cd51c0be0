/*
 * Models one cleaning service read from JSON by Jackson and passed between Android components as a
 * Parcelable. The JSON "instructions" array fills instructionCategories, and each category holds
 * its InstructionOptions. writeToParcel and the Parcel constructor must use one field order.
 * selectedOptions travels as a Serializable map, which is why InstructionOption is Serializable.
 */
package com.elleren.dryv_android_core.app.models.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * {
 *  "id": "5",
 *  "name": "Drycleaning",
 *  "photo": null,
 *  "instructions": [
 *      {
 *          "id": "5",
 *          "cleaning_type_id": "3",
 *          "cleaner_id": "1",
 *          "name": "First Instruction",
 *          "options": [
 *              {
 *                  "id": "6",
 *                  "instruction_category_id": null,
 *                  "amount": "0",
 *                  "unit": "$",
 *                  "name": "No Starch"
 *              },
 *              {
 *                  "id": "7",
 *                  "instruction_category_id": null,
 *                  "amount": "0",
 *                  "unit": "$",
 *                  "name": "Optional Starch"
 *              },
 *              {
 *                  "id": "8",
 *                  "instruction_category_id": null,
 *                  "amount": "200",
 *                  "unit": "$",
 *                  "name": "Forced Starch"
 *              }
 *          ],
 *          "overrides": "1",
 *          "overrider_type": "textile_type",
 *          "overrider_id": "1",
 *          "min_selection": "1",
 *          "max_selection": "1"
 *      }
 *  ]
 * },
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleaningType implements Parcelable {

    public static final int TYPE_PRESSED_SHIRTS = 1;
    public static final int TYPE_LAUNDRY = 2;
    public static final int TYPE_DRY_CLEAN = 3;
    public static final int TYPE_REPAIRS_ALTERATIONS = 4;

    /**
     * Reads fields in exactly the order writeToParcel writes them. The unchecked cast of
     * selectedOptions relies on writeToParcel always writing a HashMap, so an unparcelled instance
     * never has a null map.
     */
    protected CleaningType(Parcel in) {
        id = in.readInt();
        name = in.readString();
        photo = in.readString();
        selected = in.readByte() != 0x00;
        instructionCategories = in.createTypedArrayList(InstructionCategory.CREATOR);
        instructions = in.createTypedArrayList(CustomInstruction.CREATOR);
        selectedOptions = (HashMap<Integer, List<InstructionOption>>) in.readSerializable();
    }

    @JsonProperty("id")
    public int id;
    @JsonProperty("name")
    public String name;
    @JsonProperty("photo")
    public String photo;
    @JsonProperty("instructions")
    public ArrayList<InstructionCategory> instructionCategories;
    public List<CustomInstruction> instructions;
    //We use this to manage which instructionCategories are selected and what options we've selected
    public HashMap<Integer, List<InstructionOption>> selectedOptions;
    /**
     * Parcelled as a single byte, 0x01 for true and 0x00 for false, and read back by testing for
     * non-zero.
     */
    public boolean selected;

    public CleaningType() {

    }

    /**
     * Collects, in their original order, the categories whose minSelection is above zero, meaning
     * at least one option must be chosen; in the sample JSON the category with min_selection 1
     * qualifies. Returns an empty list, never null, when instructionCategories is null or when no
     * category qualifies.
     */
    public List<InstructionCategory> getRequiredInstructions() {
        LinkedList<InstructionCategory> requiredInstructions = new LinkedList<>();
        if(instructionCategories != null) {
            for(InstructionCategory instruction : instructionCategories) {
                if(instruction.minSelection > 0) {
                    requiredInstructions.add(instruction);
                }
            }
        }
        return requiredInstructions;
    }

    public static final Creator<CleaningType> CREATOR = new Creator<CleaningType>() {
        @Override
        public CleaningType createFromParcel(Parcel in) {
            return new CleaningType(in);
        }

        @Override
        public CleaningType[] newArray(int size) {
            return new CleaningType[size];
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
        dest.writeString(photo);
        dest.writeByte((byte) (selected ? 0x01 : 0x00));
        dest.writeTypedList(instructionCategories);
        dest.writeTypedList(instructions);
        // A null map is replaced by an empty HashMap, so after a round trip the constructor's cast
        // and later reads always get a non-null map.
        dest.writeSerializable(selectedOptions == null ? new HashMap<Integer, List<InstructionOption>>() : selectedOptions);
    }

    /**
     * Maps each cleaning type to its id as decimal text, in list order; ids 1 and 3 give ["1",
     * "3"]. Duplicates are kept, and an empty input gives an empty list.
     */
    public static ArrayList<String> getIdsForCleaningTypes(List<CleaningType> cleaningTypes) {
        ArrayList<String> cleaningTypeIds = new ArrayList<>();
        for(CleaningType cleaningType : cleaningTypes) {
            cleaningTypeIds.add(String.valueOf(cleaningType.id));
        }
        return cleaningTypeIds;
    }
}
