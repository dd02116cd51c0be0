/*
 * Requests the delivery slots for a location, starting from a given time and tied to a pickup slot
 * id. The constructor converts the start time to the device's default time zone and formats it.
 * configureServiceCall then picks the residential or doorman endpoint by Type. Both endpoints
 * receive the location id, the formatted start and the pickup slot id unchanged.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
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

public class GetDeliverySlotsCall
        extends BaseServiceCall<List<DeliverySlot>>
{
    public enum Type
    { RESIDENTIAL, DOORMAN }

    public GetDeliverySlotsCall(Type type, SearchableLocation location, DateTime startTime, String pickupSlotId, ResponseDelegate<List<DeliverySlot>> delegate) {
        // Converting to the default zone keeps the same instant but changes the written offset.
        // For example, 15:00 UTC on a device in a UTC-05:00 zone is written as 10:00:00-0500.
        String startString = startTime
                .withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()))
                .toString(getDateTimeFormatter());

        this.serviceCall = configureServiceCall(type, location, startString, pickupSlotId);
        this.delegate = delegate;
    }

    private Call<List<DeliverySlot>> configureServiceCall(Type type, SearchableLocation location, String start, String pickupSlotId) {
        // A null type makes the switch throw a NullPointerException before either case runs.
        Call<List<DeliverySlot>> call = null;
        switch (type) {
            case RESIDENTIAL:
                call = configureResidentialDeliveryCall(location, start, pickupSlotId);
                break;
            case DOORMAN:
                call = configureDoormanDeliveryCall(location, start, pickupSlotId);
                break;
        }
        return call;
    }

    private Call<List<DeliverySlot>> configureResidentialDeliveryCall(SearchableLocation location, String start, String pickupSlotId) {
        return ServiceBuilder.getInstance().getResidentialDeliverySlots(location.id, start, pickupSlotId);
    }

    private Call<List<DeliverySlot>> configureDoormanDeliveryCall(SearchableLocation location, String start, String pickupSlotId) {
        return ServiceBuilder.getInstance().getDoormanDeliverySlots(location.id, start, pickupSlotId);
    }

    /**
     * The Z pattern letter writes the offset without a colon, such as -0500, and the output has
     * whole-second precision. A new formatter is built on each call.
     */
    private DateTimeFormatter getDateTimeFormatter(){
        return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    }
}
