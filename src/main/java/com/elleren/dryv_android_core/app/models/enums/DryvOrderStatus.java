/*
 * Lists the states an order can be in, keyed by the upper-case text Jackson reads and writes. The
 * constants follow the order's life: dispatch failures, then the pickup trip, processing, cleaning
 * and billing, then the delivery trip, and finally delivered. Invalid credit card is a separate
 * state. Jackson matches constants by name, so their declaration order only affects ordinal and
 * compareTo.
 */
package com.elleren.dryv_android_core.app.models.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DryvOrderStatus {
    @JsonProperty("NONE")                   DRYVOrderStatusNone,

    @JsonProperty("NO DRYVERS AVAILABLE")   DRYVOrderStatusNoDriversAvilable,
    @JsonProperty("NO DRYVERS IN RANGE")    DRYVOrderStatusNoDriversInRange,
    @JsonProperty("PICKUP REQUESTED")       DRYVOrderStatusPickupRequested,
    @JsonProperty("PICKUP SCHEDULED")       DRYVOrderStatusPickupScheduled,
    @JsonProperty("PICKUP EN ROUTE")        DRYVOrderStatusPickupEnRoute,
    @JsonProperty("PICKUP NO SHOW")         DRYVOrderStatusPickupNoShow,
    @JsonProperty("PICKUP ARRIVING")        DRYVOrderStatusPickupArriving,
    /**
     * Unlike the pickup and delivery no-show states around it, this one has no trip prefix.
     */
    @JsonProperty("NO SHOW")                DRYVOrderStatusNoShow,
    @JsonProperty("PICKUP CANCELED")        DRYVOrderStatusPickupCanceled,
    @JsonProperty("PROCESSING")             DRYVOrderStatusProcessing,
    @JsonProperty("CLEANING")               DRYVOrderStatusCleaning,
    @JsonProperty("READY TO BILL")          DRYVOrderStatusReadyToBill,
    @JsonProperty("READY")                  DRYVOrderStatusReady,
    @JsonProperty("DELIVERY REQUESTED")     DRYVOrderStatusDeliveryRequested,
    @JsonProperty("DELIVERY SCHEDULED")     DRYVOrderStatusDeliveryScheduled,
    @JsonProperty("DELIVERY EN ROUTE")      DRYVOrderStatusDeliveryEnRoute,
    @JsonProperty("DELIVERY ARRIVING")      DRYVOrderStatusDeliveryArriving,
    @JsonProperty("DELIVERY NO SHOW")       DRYVOrderStatusDeliveryNoShow,
    @JsonProperty("DELIVERY CANCELED")      DRYVOrderStatusDeliveryCanceled,
    @JsonProperty("DELIVERED")              DRYVOrderStatusDelivered,

    @JsonProperty("INVALID CREDIT CARD")    DRYVOrderStatusInvalidCreditCard;


}
