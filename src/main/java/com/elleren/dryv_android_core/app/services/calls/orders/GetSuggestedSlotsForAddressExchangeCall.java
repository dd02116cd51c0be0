/*
 * Requests a suggested slot combination for an exchange at an address. The time window is fixed by
 * the code, not the caller: it runs from TimeUtils' current timestamp to its end-of-day timestamp,
 * both formatted with its ISO helper. The address id, cleaning type ids and exchange type complete
 * the request.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.order.DryvSuggestedSlotCombo;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.utils.TimeUtils;

import java.util.List;

public class GetSuggestedSlotsForAddressExchangeCall
        extends BaseServiceCall<DryvSuggestedSlotCombo>
{
    public GetSuggestedSlotsForAddressExchangeCall(DryvAddress address, String exchangeType, List<String> cleaningTypeIds, ResponseDelegate<DryvSuggestedSlotCombo> delegate) {
        // Both bounds are computed while the object is constructed, so the window reflects
        // construction time, not the moment the request is later sent.
        this.serviceCall = ServiceBuilder.getInstance().getSuggestedSlotsForAddress(
                String.valueOf(address.id),
                TimeUtils.getISOFormattedString(TimeUtils.getCurrentTimestamp()),
                TimeUtils.getISOFormattedString(TimeUtils.getEndOfDayTimestamp()),
                cleaningTypeIds, exchangeType
        );
        this.delegate = delegate;
    }
}
