/*
 * Lists order note states keyed by their JSON names: submitted or cannot do, then in progress and
 * complete. Three separate cancellation states record which party canceled.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvOrderNoteStatus {
    @JsonProperty("NONE")       DRYVOrderNoteStatusNone,

    @JsonProperty("SUBMITTED") DRYVOrderNoteStatusSubmitted,
    @JsonProperty("CANNOT DO") DRYVOrderNoteStatusCannotDo,
    @JsonProperty("IN PROGRESS")DRYVOrderNoteStatusInProgress,

    @JsonProperty("COMPLETE")DRYVOrderNoteStatusComplete,

    @JsonProperty("USER CANCELED")   DRYVOrderNoteStatusCancelledUser,
    @JsonProperty("CLEANER CANCELED")DRYVOrderNoteStatusCancelledCleaner,
    @JsonProperty("DRYV CANCELED")   DRYVOrderNoteStatusCancelledDRYV;
}
