/*
 * Builds the request that cancels an exchange. The constructor turns a DryvExchange into a JSON
 * patch body and passes it to ServiceBuilder's cancelPickup, together with the exchange id as a
 * string. It then keeps the delegate, which receives the resulting DryvExchange.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.order.DryvExchange;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class CancelExchangeCall
        extends BaseServiceCall<DryvExchange>
{
    public CancelExchangeCall(DryvExchange dryvExchange, ResponseDelegate<DryvExchange> delegate) {
        this.serviceCall = ServiceBuilder.getInstance()
                .cancelPickup(String.valueOf(dryvExchange.id), getExchangePickupPatchNode(dryvExchange));
        this.delegate = delegate;
    }

    /**
     * Every body carries status USER CANCELED, an empty barcodes array and empty notes, plus the
     * location type, location id as a string and exchange type via toString. The trip object and
     * trip_id are added only when the exchange has a trip. The location must always be non-null,
     * but its address is read only in that branch.
     */
    private static ObjectNode getExchangePickupPatchNode(DryvExchange dryvExchange) {
        ObjectNode exchangePickupPostNode = JsonNodeFactory.instance.objectNode();

        exchangePickupPostNode.put("status", "USER CANCELED");

        ArrayNode barcodesArrayNode = JsonNodeFactory.instance.arrayNode();
        exchangePickupPostNode.set("barcodes", barcodesArrayNode);

        if (dryvExchange.trip != null) {
            ObjectNode tripNode = JsonNodeFactory.instance.objectNode();
            // The trip node is attached before its fields are put. Jackson's set stores the node
            // itself, so the puts that follow still show up in the body.
            exchangePickupPostNode.set("trip", tripNode);
            tripNode.put("address_id", dryvExchange.location.address.id);
            tripNode.put("requested_start", dryvExchange.trip.requestedStart);
            tripNode.put("requested_end", dryvExchange.trip.requestedEnd);
            tripNode.put("exclude_from_routing", false);
            exchangePickupPostNode.put("trip_id", dryvExchange.tripId);
        }

        exchangePickupPostNode.put("notes", "");
        exchangePickupPostNode.put("location_type", dryvExchange.locationType.toString());
        exchangePickupPostNode.put("location_id", String.valueOf(dryvExchange.location.id));
        exchangePickupPostNode.put("type", dryvExchange.type.toString());

        return exchangePickupPostNode;
    }
}
