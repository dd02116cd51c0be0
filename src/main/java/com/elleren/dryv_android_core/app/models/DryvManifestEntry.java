/*
 * Maps one manifest entry from the server's JSON, binding each field to its snake_case key; keys
 * not listed here are skipped instead of failing the read.
 */
package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.models.enums.DryvManifestEntryStatus;
import com.elleren.dryv_android_core.app.models.enums.DryvParcelType;
import com.elleren.dryv_android_core.app.models.enums.DryvPossessorType;

/**
 * One parcel (a bag or an invoice) handed over in an exchange, and who holds it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvManifestEntry {

    @JsonProperty("id")
    public int id;

    @JsonProperty("barcode")
    public String barcode;

    @JsonProperty("status")
    public DryvManifestEntryStatus status;

    @JsonProperty("parcel_type")
    public DryvParcelType parcelType;

    @JsonProperty("possessor_type")
    public DryvPossessorType possessorType;

    /**
     * Jackson builds the object through this no-argument constructor, then fills the public
     * fields.
     */
    public DryvManifestEntry() {
    }
}
