package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.utils.TimeUtils;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Fetches the slots available for rescheduling an existing delivery, identified by its id.
 */
public class GetRescheduleDeliverySlots
        extends BaseServiceCall<List<DeliverySlot>>
{
    public GetRescheduleDeliverySlots(String deliveryId, DateTime start, ResponseDelegate<List<DeliverySlot>> delegate) {
        // start is formatted with TimeUtils.dryvTimestampFormat in its own zone, not with the
        // pattern and default-zone shift used by the slot calls.
        this.serviceCall = ServiceBuilder.getInstance()
                .getRescheduleDeliverySlots(deliveryId, start.toString(TimeUtils.dryvTimestampFormat));
        this.delegate = delegate;
    }
}
