/*
 * Lists the states of a manifest entry, from pending through scanned to complete or canceled,
 * keyed by their upper-case JSON names.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvManifestEntryStatus {
    @JsonProperty("NONE")
    DRYVManifestEntryStatusNone,
    @JsonProperty("PENDING")
    DRYVManifestEntryStatusPending,
    @JsonProperty("SCANNED")
    DRYVManifestEntryStatusScanned,
    @JsonProperty("COMPLETE")
    DRYVManifestEntryStatusComplete,
    @JsonProperty("CANCELED")
    DRYVManifestEntryStatusCancelled;

}
