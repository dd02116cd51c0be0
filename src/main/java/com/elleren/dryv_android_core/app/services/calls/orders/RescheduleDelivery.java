/*
 * Submits a reschedule for an existing order. The order id and the RescheduleOrder object go to
 * ServiceBuilder's createReschedule as they are, with no JSON built here, and the delegate
 * receives the resulting DryvExchange.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.RescheduleOrder;
import com.elleren.dryv_android_core.app.models.order.DryvExchange;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class RescheduleDelivery
        extends BaseServiceCall<DryvExchange>
{
    public RescheduleDelivery(String orderId, RescheduleOrder rescheduleOrder, ResponseDelegate<DryvExchange> delegate) {
        this.serviceCall = ServiceBuilder.getInstance().createReschedule(orderId, rescheduleOrder);
        this.delegate = delegate;
    }
}
