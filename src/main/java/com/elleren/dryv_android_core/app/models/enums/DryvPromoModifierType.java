/*
 * Names the kinds of promotion modifier, fixed or percent, as Jackson reads them.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvPromoModifierType {
    @JsonProperty("NONE")       DRYVPromoModifierTypeNone,
    @JsonProperty("FIXED")      DRYVPromoModifierTypeFixed,
    @JsonProperty("PERCENT")    DRYVPromoModifierTypePercentage;

}
