/*
 * Tells what kind of party holds an item (cleaner, dryver or user) from backslash-separated type
 * names in JSON.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvPossessorType {
    @JsonProperty("NONE")                           DRYVPossessorTypeNone,
    @JsonProperty("Dryv\\\\Cleaners\\\\Cleaner")    DRYVPossessorTypeCleaner,
    @JsonProperty("Dryv\\\\Users\\\\Dryver")        DRYVPossessorTypeDryver,
    @JsonProperty("Dryv\\\\Users\\\\User")          DRYVPossessorTypeUser;

}
