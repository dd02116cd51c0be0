/*
 * Maps the state of a locker (none, empty or occupied) from its upper-case JSON names.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvLockerStatus {
    @JsonProperty("NONE")
    DRYVLockerStatusNone,
    @JsonProperty("EMPTY")
    DRYVLockerStatusEmpty,
    @JsonProperty("OCCUPIED")
    DRYVLockerStatusOccupied;

}
