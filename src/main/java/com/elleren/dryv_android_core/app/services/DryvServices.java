/*
 * Declares the app's REST API for Retrofit. Each method maps to one HTTP call relative to
 * ServiceBuilder's base URL, and the caller runs the returned Call, either with execute or with
 * enqueue. Responses become model types through the Jackson converter that ServiceBuilder
 * installs. Every request passes through its interceptor, which adds the bearer token, User-Agent
 * and Accept headers.
 */
package com.elleren.dryv_android_core.app.services;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.Locker;
import com.elleren.dryv_android_core.app.models.LockerBank;
import com.elleren.dryv_android_core.app.models.Message;
import com.elleren.dryv_android_core.app.models.OAuthRequest;
import com.elleren.dryv_android_core.app.models.OAuthResponse;
import com.elleren.dryv_android_core.app.models.PaginatedResponse;
import com.elleren.dryv_android_core.app.models.PasswordResetRequest;
import com.elleren.dryv_android_core.app.models.RescheduleOrder;
import com.elleren.dryv_android_core.app.models.SupportTicket;
import com.elleren.dryv_android_core.app.models.UpgradeCheck;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.UserLocation;
import com.elleren.dryv_android_core.app.models.order.DryvExchange;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.models.order.DryvPromotion;
import com.elleren.dryv_android_core.app.models.order.DryvSuggestedSlotCombo;
import com.elleren.dryv_android_core.app.models.payment.DryvCreditCard;
import com.elleren.dryv_android_core.app.models.payment.DryvStripeToken;
import com.elleren.dryv_android_core.app.models.product.ProductCategory;
import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
import com.elleren.dryv_android_core.app.models.slots.PickupSlot;
import com.elleren.dryv_android_core.app.models.slots.StartTime;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DryvServices {

    // region - Non-Core Methods

    @GET("v4/locker-banks")
    @Headers("Accept: application/json")
    Call<List<LockerBank>> lockerBanksAroundGeolocation(
        @Query("latitude") double latitude,
        @Query("longitude") double longitude,
        @Query("radius") double km
    );

    /**
     * Retrofit URL-encodes path values such as lockerBankId and substitutes them into the braces.
     * A null path value makes Retrofit throw when the request is built.
     */
    @GET("v4/locker-banks/{locker_bank_id}/lockers")
    Call<List<Locker>> lockersForLockerBank(
        @Path("locker_bank_id") String lockerBankId
    );

    /**
     * Three methods share v4/addresses/query. This one looks an address up by place id alone, and
     * the next two look it up by its parts.
     */
    @GET("v4/addresses/query")
    Call<DryvAddress> queryAddressByPlaceId(
        @Query("place_id") String placeId
    );

    @GET("v4/addresses/query")
    Call<DryvAddress> query(
        @Query("address") String address,
        @Query("city") String city,
        @Query("state") String state,
        @Query("zip") String zip
    );

    /**
     * Same request and parameters as query, with an explicit Accept header added.
     */
    @GET("v4/addresses/query")
    @Headers("Accept: application/json")
    Call<DryvAddress> address_details(
        @Query("address") String address,
        @Query("city") String city,
        @Query("state") String state,
        @Query("zip") String zip
    );

    @GET("v4/addresses/{address_id}/locker-banks")
    Call<List<LockerBank>> lockerBanksForAddress(
        @Path("address_id") String addressId
    );

    /**
     * Creates an order for one locker. The body is a free-form ObjectNode, so nothing here checks
     * its fields.
     */
    @POST("v4/lockers/{locker_id}/orders")
    Call<DryvOrder> submitLockerOrder(
        @Path("locker_id") String lockerId,
        @Body ObjectNode body
    );

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment in the base URL, unlike the relative paths elsewhere.
     */
    @GET("/v4/upgrade-check")
    Call<UpgradeCheck> upgradeCheck();

    /**
     * Multipart upload of a single photo part. The caller builds the MultipartBody.Part with its
     * own part name, filename and media type.
     */
    @Multipart
    @POST("v4/support/uploads")
    Call<ObjectNode> uploadPhoto(
        @Part MultipartBody.Part photo
    );

    @POST("v4/support/tickets")
    Call<ObjectNode> createSupportTicket(
        @Body SupportTicket ticket
    );

    /**
     * Cancelling is a PATCH of the exchange with a caller-built body, not a DELETE.
     */
    @PATCH("v4/exchanges/{exchange_id}")
    Call<DryvExchange> cancelPickup(
        @Path("exchange_id") String exchangeId,
        @Body ObjectNode body
    );

    @POST("v4/orders/{order_id}/exchanges")
    Call<DryvExchange> createDeliveryForOrder(
        @Path("order_id") String orderId,
        @Body ObjectNode body
    );
    // endregion

    // region - Authentication
    @Headers("Accept: application/json")
    @POST("v4/auth/password/email")
    Call<Message> password_reset(@Body PasswordResetRequest request);

    /**
     * Two registration variants post to the same endpoint. One serializes a User model and the
     * other takes any JSON body.
     */
    @POST("v4/users")
    @Headers("Accept: application/json")
    Call<User> registration(@Body User user);

    @POST("v4/users")
    @Headers("Accept: application/json")
    Call<User> registerWithEmail(@Body ObjectNode user);

    /**
     * This is the token endpoint. ServiceBuilder recognises its access-token URL, sends it without
     * a bearer token, stores the tokens it returns and never retries it on a 401.
     */
    @POST("v4/oauth/access-token")
    Call<OAuthResponse> oauth_login(@Body OAuthRequest oauth_login);
    // endregion

    @GET("v4/users/~")
    @Headers("Accept: application/json")
    Call<User> current_user();

    /**
     * Partial update: only the fields present in fieldsToUpdate are sent.
     */
    @PATCH("v4/users/{user_id}")
    Call<User> updateUserModel(
        @Path("user_id") String userId,
        @Body ObjectNode fieldsToUpdate
    );

    @GET("v4/addresses/{address_id}/suggested-slots")
    Call<DryvSuggestedSlotCombo> getSuggestedSlotsForAddress(
        @Path("address_id") String addressId,
        @Query("start") String startTime,
        @Query("end") String endTime,
        @Query("cleaning_types") List<String> types,
        @Query("location_type") String locationType
    );

    @GET("v4/promotions/{promo_code}")
    Call<DryvPromotion> getPromotion(@Path("promo_code") String promoCode);

    @GET("v4/addresses/{address_id}/categories")
    Call<List<ProductCategory>> getProducts(@Path("address_id") String addressID);

    @GET("v4/addresses/{address_id}/exchange-types")
    Call<List<String>> getExchangeTypesForAddressCall(
        @Path("address_id") String addressId,
        @Query("cleaning_types") List<String> cleaningTypes
    );

    /**
     * The fixed query string in the path sorts by id descending and asks only for open statuses.
     * The result comes wrapped in PaginatedResponse.
     */
    @GET("v4/users/{user_id}/orders?order=id:desc&open_statuses=1")
    Call<PaginatedResponse<List<DryvOrder>>> getInProgressOrders(@Path("user_id") String userId);

    /**
     * Order submission uses the v4.1 API, while most calls here use v4.
     */
    @POST("v4.1/orders")
    Call<DryvOrder> submitOrder(@Body ObjectNode body);

    /**
     * Saves a card from a token object rather than from raw card data.
     */
    @POST("v4/users/{user_id}/credit-cards")
    Call<DryvCreditCard> saveUserCreditCard(
        @Path("user_id") String userId,
        @Body DryvStripeToken token
    );

    /**
     * Void calls carry no parsed body, so callers can judge the outcome only from the response
     * status.
     */
    @DELETE("v4/users/{user_id}/credit-cards/{credit_card_id}")
    Call<Void> deleteCreditCard(
        @Path("user_id") String userId,
        @Path("credit_card_id") String creditCardId
    );

    @GET("v4/users/{user_id}/credit-cards")
    Call<List<DryvCreditCard>> getUserCreditCards(@Path("user_id") String userId);

    @POST("v4/users/{user_id}/locations")
    Call<UserLocation> getOrCreateLocation(
        @Path("user_id") String userId,
        @Body ObjectNode body
    );

    @POST("v4/users/{user_id}/phone-numbers")
    Call<Void> updateUserPhoneNumber(
        @Path("user_id") String userId,
        @Body ObjectNode body
    );

    @POST("v4/users/{user_id}/phone-numbers/verify")
    Call<Void> verifyPhoneNumber(
            @Path("user_id") String userId,
            @Body ObjectNode body
    );

    @POST("v4/addresses/{address_id}/service-subscriptions")
    Call<Void> subscribeForUpdatesForAddress(
        @Path("address_id") String addressId,
        @Body ObjectNode body
    );

    /**
     * start, type, pickup_slot_id and services are all plain strings. Passing null for any of them
     * drops that parameter from the URL.
     */
    @GET("v4.1/residences/{residence}/exchange-start-times")
    Call<List<StartTime>> getResidentialExchangeStartTimes(
        @Path("residence") Integer residence,
        @Query("start") String start,
        @Query("type") String type,
        @Query("pickup_slot_id") String pickupSlot,
        @Query("services") String services
    );

    /**
     * type=delivery is fixed in the path, and Retrofit appends start after it.
     */
    @GET("v4.1/orders/{order}/exchange-start-times?type=delivery")
    Call<List<StartTime>> getRescheduleExchangeStartTimes(
        @Path("order") String order,
        @Query("start") String start
    );

    @POST("v4.1/orders/{order}/deliveries/reschedule")
    Call<DryvExchange> createReschedule(
        @Path("order") String order,
        @Body RescheduleOrder reschedule
    );

    /**
     * The residence and doorman slot lists differ only in the path segment and id. Pickup lists
     * filter by services and delivery lists by the chosen pickup slot.
     */
    @GET("v4.1/residences/{residence}/delivery-slots")
    Call<List<DeliverySlot>> getResidentialDeliverySlots(
        @Path("residence") Integer residence,
        @Query("start") String start,
        @Query("pickup_slot_id") String pickupSlot
    );

    @GET("v4.1/residences/{residence}/pickup-slots")
    Call<List<PickupSlot>> getResidentialPickupSlots(
        @Path("residence") Integer residence,
        @Query("start") String start,
        @Query("services") String services
    );

    @GET("v4.1/doormen/{doorman}/pickup-slots")
    Call<List<PickupSlot>> getDoormanPickupSlots(
        @Path("doorman") Integer doorman,
        @Query("start") String start,
        @Query("services") String services
    );

    @GET("v4.1/doormen/{doorman}/delivery-slots")
    Call<List<DeliverySlot>> getDoormanDeliverySlots(
        @Path("doorman") Integer doorman,
        @Query("start") String start,
        @Query("pickup_slot_id") String pickupSlot
    );

    /**
     * Lists delivery slots for an existing order by its string id instead of by a residence or
     * doorman number.
     */
    @GET("v4.1/orders/{order}/delivery-slots")
    Call<List<DeliverySlot>> getRescheduleDeliverySlots(
        @Path("order") String order,
            @Query("start") String start
    );
}
