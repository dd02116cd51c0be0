/*
 * Checks three model rules under Robolectric, which supplies a working Parcel. An address must
 * come back from a Parcel with its locker count and coordinates intact. Order statuses must map to
 * and from their spaced JSON names, both through DryvOrder.fromJSON and through a plain Jackson
 * ObjectMapper. Two orders that share an id must count as one HashSet entry.
 */
package com.elleren.dryv_android_core.app.models;

import android.os.Parcel;

import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.enums.DryvOrderStatus;
import com.elleren.dryv_android_core.app.models.order.DryvExchange;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How the models travel: through a Parcel between screens, and as the server's JSON. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void addressKeepsItsCoordinatesThroughAParcel() {
        DryvAddress address = new DryvAddress();
        address.address = "100 Main St";
        address.nearbyLockerBankCount = 2;
        address.latitude = 40.7128;
        address.longitude = -74.006;
        Parcel parcel = Parcel.obtain();
        address.writeToParcel(parcel, 0);
        // Rewinding is required, because without it createFromParcel would start reading where
        // writing ended, past all the written data.
        parcel.setDataPosition(0);
        DryvAddress copy = DryvAddress.CREATOR.createFromParcel(parcel);
        assertEquals(2, copy.nearbyLockerBankCount);
        // A delta of 0 demands the exact double back, so the coordinates must travel at full
        // double precision.
        assertEquals(40.7128, copy.latitude, 0);
        assertEquals(-74.006, copy.longitude, 0);
    }

    @Test
    public void statusesParseAndWriteByTheirOwnNames() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        assertEquals(DryvOrderStatus.DRYVOrderStatusPickupArriving, DryvOrder.fromJSON("{\"status\":\"PICKUP ARRIVING\"}").status);
        assertEquals(DryvOrderStatus.DRYVOrderStatusPickupNoShow, DryvOrder.fromJSON("{\"status\":\"PICKUP NO SHOW\"}").status);
        assertEquals("\"PICKUP ARRIVING\"", mapper.writeValueAsString(DryvOrderStatus.DRYVOrderStatusPickupArriving));
        // Reading into DryvExchange shows that the same spaced-name mapping holds there, and that
        // USER CANCELED counts as cancelled.
        assertTrue(mapper.readValue("{\"status\":\"USER CANCELED\"}", DryvExchange.class).isCancelled());
    }

    @Test
    public void ordersWithTheSameIdAreOneSetEntry() {
        Set<DryvOrder> orders = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            DryvOrder order = new DryvOrder();
            order.id = 7;
            orders.add(order);
        }
        // Size 1 means equals and hashCode treat the two separately built orders as equal, whereas
        // Object's identity equality would leave 2 entries.
        assertEquals(1, orders.size());
    }
}
