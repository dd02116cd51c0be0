/*
 * Maps location kinds from mixed-case JSON names and turns them into upper-case labels in
 * toString. By default Jackson uses the JsonProperty names rather than toString.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvLocationType {
    @JsonProperty("None")
    DRYVLocationTypeNone,
    @JsonProperty("Residence")
    DRYVLocationTypeResidential,
    @JsonProperty("Locker")
    DRYVLocationTypeLocker,
    @JsonProperty("Locker Bank")
    DRYVLocationTypeLockerBank,
    /**
     * A second constant lets both spellings, with and without the space, deserialize, and toString
     * labels both as LOCKER BANK.
     */
    @JsonProperty("LockerBank")
    DRYVLocationTypeLockerBank2,
    @JsonProperty("Doorman")
    DRYVLocationTypeDoorman,
    @JsonProperty("Commercial")
    DRYVLocationTypeCommercial;


    @Override
    public String toString() {

        String type = "";

        switch(this) {
            case DRYVLocationTypeResidential:
                type = "RESIDENTIAL";
                break;
            case DRYVLocationTypeLocker:
                type = "LOCKER";
                break;
            case DRYVLocationTypeLockerBank:
            case DRYVLocationTypeLockerBank2:
                type = "LOCKER BANK";
                break;
            case DRYVLocationTypeDoorman:
                type = "DOORMAN";
                break;
            case DRYVLocationTypeCommercial:
                type = "COMMERCIAL";
                break;
            // None keeps the empty start value, so its label is an empty string.
            case DRYVLocationTypeNone:
                break;
        }

        return type;
    }

}
