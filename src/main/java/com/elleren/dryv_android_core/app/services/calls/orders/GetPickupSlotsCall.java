/*
 * Requests the pickup slots for a location from a start time, filtered by a string of service ids.
 * The start is shifted to the device's default time zone and formatted. configureServiceCall then
 * chooses the residential or doorman endpoint from Type. Both endpoints get the location id, the
 * formatted start and the service ids string exactly as supplied.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.slots.PickupSlot;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;

public class GetPickupSlotsCall
        extends BaseServiceCall<List<PickupSlot>> {
    public enum Type {
        RESIDENTIAL, DOORMAN
    }

    public GetPickupSlotsCall(Type type, SearchableLocation location, DateTime startTime, String serviceIdsUrlString, ResponseDelegate<List<PickupSlot>> delegate) {
        // The instant is unchanged and only the written offset follows the device zone. For
        // example, 09:30 UTC in a UTC+02:00 zone becomes 11:30:00+0200.
        String startString = startTime
                .withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()))
                .toString(getDateTimeFormatter());

        this.serviceCall = configureServiceCall(type, location, startString, serviceIdsUrlString);
        this.delegate = delegate;
    }

    private Call<List<PickupSlot>> configureServiceCall(Type type, SearchableLocation location, String start, String serviceIdsUrlString) {
        // If type is null, switching on it throws a NullPointerException, so no call is built.
        Call<List<PickupSlot>> call = null;
        switch (type) {
            case RESIDENTIAL:
                call = configureResidentialCall(location, start, serviceIdsUrlString);
                break;
            case DOORMAN:
                call = configureDoormanCall(location, start, serviceIdsUrlString);
                break;
        }
        return call;
    }

    private Call<List<PickupSlot>> configureResidentialCall(SearchableLocation residence, String start, String serviceIdsUrlString) {
        return ServiceBuilder.getInstance().getResidentialPickupSlots(residence.id, start, serviceIdsUrlString);
    }

    private Call<List<PickupSlot>> configureDoormanCall(SearchableLocation doorman, String start, String serviceIdsUrlString) {
        return ServiceBuilder.getInstance().getDoormanPickupSlots(doorman.id, start, serviceIdsUrlString);
    }

    /**
     * Same pattern as the delivery slot request, so both requests format their start times
     * identically. A fresh formatter is created each time.
     */
    private DateTimeFormatter getDateTimeFormatter() {
        return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    }
}
