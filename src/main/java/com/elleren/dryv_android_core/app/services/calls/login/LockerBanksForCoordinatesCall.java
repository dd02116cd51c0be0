/*
 * Requests the locker banks around a latitude and longitude within a radius through
 * ServiceBuilder's lockerBanksAroundGeolocation. All three doubles pass through unchanged, and the
 * list goes to the delegate.
 */
package com.elleren.dryv_android_core.app.services.calls.login;

import com.elleren.dryv_android_core.app.models.LockerBank;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.util.List;

public class LockerBanksForCoordinatesCall extends BaseServiceCall<List<LockerBank>> {
    public LockerBanksForCoordinatesCall(double lat, double lng, double radius, ResponseDelegate<List<LockerBank>> delegate) {
        serviceCall = ServiceBuilder.getInstance().lockerBanksAroundGeolocation(lat, lng, radius);
        this.delegate = delegate;
    }
}
