/*
 * Sends the one-line address, city, state and zip to ServiceBuilder's address_details and reports
 * the resulting DryvAddress to the delegate. It takes the same inputs as QueryForAddressCall's
 * first constructor but calls a different service method.
 */
package com.elleren.dryv_android_core.app.services.calls.login;

import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class CheckServiceCall extends BaseServiceCall<DryvAddress> {
    public CheckServiceCall(String one_line, String city, String state, String zip, ResponseDelegate<DryvAddress> delegate) {
        serviceCall = ServiceBuilder.getInstance().address_details(one_line, city, state, zip);
        this.delegate = delegate;
    }
}
