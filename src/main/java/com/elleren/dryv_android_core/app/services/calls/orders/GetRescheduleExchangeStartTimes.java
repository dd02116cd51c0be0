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
 * Fetches the start times available for rescheduling an existing exchange, identified by its id.
 */
public class GetRescheduleExchangeStartTimes
        extends BaseServiceCall<List<StartTime>>
{
    public GetRescheduleExchangeStartTimes(String exchangeId, DateTime start, SearchableLocation searchableLocation, ResponseDelegate<List<StartTime>> delegate) {
        // start is formatted with TimeUtils.dryvTimestampFormat and keeps its own zone. Only
        // exchangeId and this string reach the request.
        this.serviceCall = ServiceBuilder.getInstance()
                .getRescheduleExchangeStartTimes(exchangeId, start.toString(TimeUtils.dryvTimestampFormat));
        this.delegate = delegate;
    }
}
