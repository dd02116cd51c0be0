/*
 * Tells what kind of item a parcel is, a bag or an invoice, from backslash-separated type names in
 * JSON.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvParcelType {
    @JsonProperty("NONE")                       DRYVParcelTypeNone,
    @JsonProperty("Dryv\\\\Bags\\\\Bag")        DRYVParcelTypeBag,
    @JsonProperty("Dryv\\\\Orders\\\\Invoice")  DRYVParcelTypeInvoice;

}
