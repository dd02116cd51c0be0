/*
 * Maps exchange location kinds to upper-case JSON names for Jackson, and gives each constant a
 * readable label through toString. By default Jackson reads and writes the JsonProperty names, so
 * toString has no effect on JSON.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvExchangeLocationType {
    @JsonProperty("None")
    DRYVLocationTypeNone,
    @JsonProperty("RESIDENTIAL")
    DRYVLocationTypeResidential,
    @JsonProperty("LOCKER")
    DRYVLocationTypeLocker,
    @JsonProperty("LOCKER BANK")
    DRYVLocationTypeLockerBank,
    @JsonProperty("DOORMAN")
    DRYVLocationTypeDoorman,
    @JsonProperty("COMMERCIAL")
    DRYVLocationTypeCommercial;

    @Override
    public String toString() {

        // The start value and the default branch both give RESIDENTIAL, so any constant without a
        // case is labelled as residential.
        String type = "RESIDENTIAL";

        switch(this) {
            // Every case except None returns the same text as its JSON name, so
            // DRYVLocationTypeLockerBank gives LOCKER BANK.
            case DRYVLocationTypeResidential:
                type = "RESIDENTIAL";
                break;
            case DRYVLocationTypeLocker:
                type = "LOCKER";
                break;
            case DRYVLocationTypeLockerBank:
                type = "LOCKER BANK";
                break;
            case DRYVLocationTypeDoorman:
                type = "DOORMAN";
                break;
            case DRYVLocationTypeCommercial:
                type = "COMMERCIAL";
                break;
            case DRYVLocationTypeNone:
                type = "NONE";
                break;
            default:
                type = "RESIDENTIAL";
        }

        return type;
    }
}
