/*
 * Holds one order with its user, promotion, total, status, delivery and pickup exchanges, cleaner
 * and notes, and converts it to and from JSON with Jackson. Two orders are equal when their ids
 * match, so sets and maps treat two copies with the same id as one order even if other fields
 * differ.
 */
package com.elleren.dryv_android_core.app.models.order;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elleren.dryv_android_core.app.models.DryvMoney;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.enums.DryvOrderStatus;

import java.io.IOException;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvOrder {

    public int id;
    public int userId;

    public User user;
    public DryvPromotion promo;

    public Date requestedReadyDate;

    // Total
    public DryvMoney total;

    // Status
    public String statusString;
    public DryvOrderStatus status;

    // Exchange
    public DryvExchange delivery;
    public DryvExchange pickup;

    public DryvCleaner cleaner;

    @JsonProperty("requested_cleaning_types")
    public List<CleaningType> cleaningTypes;

    public String externalOrderIdString;

    public List<OrderNote> notes;

    public String orderIdDisplayString;

    public boolean hasBeenRated;
    public String pickupInstruction;

    public DryvOrder(){

    }

    @Nullable
    public String toJSONString() {
        // A new ObjectMapper is built on each call, so no state is shared. On a
        // JsonProcessingException the stack trace is printed and null is returned.
        ObjectMapper objectMapper = new ObjectMapper();

        String stringValue = null;

        try {
            stringValue  = objectMapper.writeValueAsString(this);
        }
        catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return stringValue;
    }

    @Nullable
    public static DryvOrder fromJSON(String string) {
        // The class annotation makes Jackson skip unknown JSON properties. On a parse or I/O error
        // the stack trace is printed and null is returned, so callers must check for null.
        ObjectMapper objectMapper = new ObjectMapper();
        DryvOrder order = null;

        try {
            order = objectMapper.readValue(string, DryvOrder.class);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return order;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DryvOrder)) return false;
        DryvOrder order = (DryvOrder)o;

        return order.id == this.id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals, because equal ids give equal hashes.
        return id;
    }
}
