/*
 * Builds the request that adds a new exchange to an existing order. The order id becomes a string
 * argument, and the new exchange is turned into a JSON body for ServiceBuilder's
 * createDeliveryForOrder. The delegate receives the created DryvExchange.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.order.DryvExchange;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class CreateExchangeForOrderCall
        extends BaseServiceCall<DryvExchange>
{
    public CreateExchangeForOrderCall(DryvOrder dryvOrder, DryvExchange newDelivery, ResponseDelegate<DryvExchange> delegate) {
        this.serviceCall = ServiceBuilder.getInstance()
                .createDeliveryForOrder(String.valueOf(dryvOrder.id), getDeliveryExchangePost(newDelivery));
        this.delegate = delegate;
    }

    /**
     * Unlike the cancel body, status is PENDING and there are no barcodes or trip_id. The trip
     * object is always written, so the exchange must carry a trip, a location and a location
     * address. exclude_from_routing is always false, and notes is always an empty string.
     */
    private static ObjectNode getDeliveryExchangePost(DryvExchange dryvExchange) {
        ObjectNode exchangePickupPostNode = JsonNodeFactory.instance.objectNode();
        exchangePickupPostNode.put("status", "PENDING");
        exchangePickupPostNode.put("location_id", String.valueOf(dryvExchange.location.id));
        exchangePickupPostNode.put("notes", "");
        exchangePickupPostNode.put("location_type", dryvExchange.locationType.toString());
        exchangePickupPostNode.put("type", dryvExchange.type.toString());

        ObjectNode tripNode = JsonNodeFactory.instance.objectNode();
        exchangePickupPostNode.set("trip", tripNode);
        tripNode.put("address_id", dryvExchange.location.address.id);
        tripNode.put("requested_start", dryvExchange.trip.requestedStart);
        tripNode.put("requested_end", dryvExchange.trip.requestedEnd);
        tripNode.put("exclude_from_routing", false);

        return exchangePickupPostNode;
    }
}
