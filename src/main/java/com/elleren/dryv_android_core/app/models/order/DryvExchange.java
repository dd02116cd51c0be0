/*
 * Describes one pickup or delivery exchange as read from JSON, linking it to a trip, an order,
 * manifest entries and a location. Helper methods check the status to tell whether the exchange
 * was canceled, and check whether the location is a locker before casting it.
 */
package com.elleren.dryv_android_core.app.models.order;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.models.DryvManifestEntry;
import com.elleren.dryv_android_core.app.models.enums.DryvExchangeLocationType;
import com.elleren.dryv_android_core.app.models.enums.DryvExchangeStatus;
import com.elleren.dryv_android_core.app.models.enums.DryvExchangeType;
import com.elleren.dryv_android_core.app.models.order.location.DryvLocker;
import com.elleren.dryv_android_core.app.models.order.location.LocationAbs;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class DryvExchange {

    // Status
    public String statusString;
    @JsonProperty("status")
    public DryvExchangeStatus status;

    // Type
    @JsonProperty("type")
    public DryvExchangeType type;

    // Trip
    @JsonProperty("trip_id")
    public int tripId;
    /**
     * Jackson fills this only from a trip key; the numeric trip_id value goes to tripId.
     */
    public DryvTrip trip;
    public int id;

    // Order
    @JsonProperty("order_id")
    public int orderId;
    public DryvOrder order;

    @JsonProperty("created")
    public String created;

    @JsonProperty("manifest_entries")
    public List<DryvManifestEntry> manifestEntries;

    public LocationAbs location;

    @JsonProperty("location_id")
    public String locationId;

    @JsonProperty("location_type")
    public DryvExchangeLocationType locationType;

    public String locationTypeString;

    public String notes;

    /**
     * True for both canceled states. None, pending, complete, no show and a null status all give
     * false.
     */
    public boolean isCancelled() {
        return (status == DryvExchangeStatus.DRYVExchangeStatusDRYVCancelled || status == DryvExchangeStatus.DRYVExchangeStatusUserCancelled);
    }

    public boolean hasLocker(){
        // False when location is null, because instanceof rejects null.
        return location instanceof DryvLocker;
    }

    @Nullable
    public DryvLocker getLocker() {
        // Checking first keeps the cast from throwing ClassCastException when the location is some
        // other kind.
        if (hasLocker()) {
            return (DryvLocker)location;
        }
        else {
            return null;
        }
    }

}
