package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.slots.StartTime;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.utils.TimeUtils;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Fetches the start times available for rescheduling an exchange of an existing order, identified
 * by the order's id.
 */
public class GetRescheduleExchangeStartTimes
        extends BaseServiceCall<List<StartTime>>
{
    public GetRescheduleExchangeStartTimes(String orderId, DateTime start, SearchableLocation searchableLocation, ResponseDelegate<List<StartTime>> delegate) {
        // start is formatted with TimeUtils.dryvTimestampFormat and keeps its own zone. Only
        // orderId and this string reach the request.
        this.serviceCall = ServiceBuilder.getInstance()
                .getRescheduleExchangeStartTimes(orderId, start.toString(TimeUtils.dryvTimestampFormat));
        this.delegate = delegate;
    }
}
