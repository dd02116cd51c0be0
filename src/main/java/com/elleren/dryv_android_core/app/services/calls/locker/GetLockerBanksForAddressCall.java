/*
 * Asks ServiceBuilder's lockerBanksForAddress for the locker banks of an address, keyed by the
 * address id, and reports the list to the delegate.
 */
package com.elleren.dryv_android_core.app.services.calls.locker;

import com.elleren.dryv_android_core.app.models.LockerBank;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.util.List;

public class GetLockerBanksForAddressCall extends BaseServiceCall<List<LockerBank>> {
    public GetLockerBanksForAddressCall(DryvAddress address, ResponseDelegate<List<LockerBank>> delegate) {
        super();
        // String.valueOf turns the id into text, so an id of 42 is sent as "42".
        serviceCall = ServiceBuilder.getInstance().lockerBanksForAddress(String.valueOf(address.id));
        this.delegate = delegate;
    }
}
