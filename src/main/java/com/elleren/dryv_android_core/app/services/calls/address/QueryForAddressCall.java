/*
 * Looks up an address by one of two keys. One constructor passes a one-line address with city,
 * state and zip to ServiceBuilder's query; the other passes a place id to queryAddressByPlaceId.
 * Either one sets the delegate that receives the DryvAddress.
 */
package com.elleren.dryv_android_core.app.services.calls.address;

import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class QueryForAddressCall extends BaseServiceCall<DryvAddress> {
    public QueryForAddressCall(String one_line, String city, String state, String zip, final ResponseDelegate<DryvAddress> d) {
        serviceCall = ServiceBuilder.getInstance().query(one_line, city, state, zip);
        delegate = d;
    }
    public QueryForAddressCall(String placeID, final ResponseDelegate<DryvAddress> d) {
        serviceCall = ServiceBuilder.getInstance().queryAddressByPlaceId(placeID);
        delegate = d;
    }
}
