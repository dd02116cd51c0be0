/*
 * Fetches a customer's in-progress orders by passing the customer id to ServiceBuilder's
 * getInProgressOrders. The delegate receives a PaginatedResponse that wraps a list of DryvOrder.
 * The constructor passes no page or size argument.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.PaginatedResponse;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.util.List;

public class RetrieveInProgressOrders
        extends BaseServiceCall<PaginatedResponse<List<DryvOrder>>>
{
    public RetrieveInProgressOrders(String customerId, ResponseDelegate<PaginatedResponse<List<DryvOrder>>> delegate) {
        this.serviceCall = ServiceBuilder.getInstance().getInProgressOrders(customerId);
        this.delegate = delegate;
    }
}
