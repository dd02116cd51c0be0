/*
 * Requests the start times for an exchange at a residence on a target date via ServiceBuilder's
 * getResidentialExchangeStartTimes. It passes the residence id, the formatted date, the type and
 * services strings and a pickup slot id. The delegate receives a list of StartTime.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.slots.StartTime;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GetExchangeStartTimes
        extends BaseServiceCall<List<StartTime>>
{
    public GetExchangeStartTimes(SearchableLocation residence, DateTime targetDate, String type, String services, String pickupSlotId, ResponseDelegate<List<StartTime>> delegate) {
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
        // Unlike the slot calls, the date is not moved to the default zone first, so the offset
        // written is the one the DateTime already carries.
        String targetDateString = targetDate.toString(dateTimeFormatter);

        // pickupSlotId is passed before services here, the reverse of the constructor's parameter
        // order.
        this.serviceCall = ServiceBuilder.getInstance().getResidentialExchangeStartTimes(residence.id, targetDateString, type, pickupSlotId, services);
        this.delegate = delegate;
    }
}
