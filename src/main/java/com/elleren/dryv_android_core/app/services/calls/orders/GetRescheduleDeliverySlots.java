/*
 * The constructor formats start with TimeUtils.dryvTimestampFormat, keeping start's own zone
 * instead of converting to the device default. It passes that string and the unchanged order id to
 * ServiceBuilder's getRescheduleDeliverySlots, and the delegate receives the list of DeliverySlot.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.utils.TimeUtils;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Fetches the slots available for rescheduling the delivery of an existing order, identified by
 * the order's id.
 */
public class GetRescheduleDeliverySlots
        extends BaseServiceCall<List<DeliverySlot>>
{
    public GetRescheduleDeliverySlots(String orderId, DateTime start, ResponseDelegate<List<DeliverySlot>> delegate) {
        this.serviceCall = ServiceBuilder.getInstance()
                .getRescheduleDeliverySlots(orderId, start.toString(TimeUtils.dryvTimestampFormat));
        this.delegate = delegate;
    }
}
