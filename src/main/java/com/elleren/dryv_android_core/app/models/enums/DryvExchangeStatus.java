/*
 * Lists the states of an exchange, keyed by the status text Jackson reads, such as NO SHOW or USER
 * CANCELED.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvExchangeStatus {
    /**
     * Has no JsonProperty, so by default Jackson matches it by its own constant name.
     */
    DRYVExchangeStatusNone,
    @JsonProperty("PENDING")DRYVExchangeStatusPending,
    @JsonProperty("COMPLETE")DRYVExchangeStatusComplete,
    @JsonProperty("NO SHOW")DRYVExchangeStatusNoShow,
    @JsonProperty("USER CANCELED")DRYVExchangeStatusUserCancelled,
    @JsonProperty("DRYV CANCELED") DRYVExchangeStatusDRYVCancelled;


}
