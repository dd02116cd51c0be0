/*
 * Shows one active order as a static map of the pickup address above a pickup, cleaning, delivery
 * and delivered timeline, and lets the user cancel the pickup or reschedule the delivery. The
 * order travels as JSON in the fragment arguments and is rebuilt in onCreate; onCreateView binds
 * the views, starts the map and calls setupUI, which picks the active section from the order
 * status and decides which buttons show. A one-shot layout listener then stretches a gradient view
 * down to the section setupUI chose. Cancelling passes through a confirmation dialog and a network
 * call whose success is reported to the host activity. Rescheduling opens a time window picker,
 * and its result drives a network call whose returned delivery replaces the order's own, re-runs
 * setupUI and is then reported to the host.
 */
package com.elleren.dryv_android.app.fragments.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.TimeWindowPickerActivity;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.OrderUpdateDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.models.RescheduleOrder;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvExchangeLocationType;
import com.elleren.dryv_android_core.app.models.enums.DryvExchangeType;
import com.elleren.dryv_android_core.app.models.enums.DryvOrderStatus;
import com.elleren.dryv_android_core.app.models.order.DryvExchange;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.models.order.DryvSuggestedSlotCombo;
import com.elleren.dryv_android_core.app.models.slots.PickupSlot;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.orders.CancelExchangeCall;
import com.elleren.dryv_android_core.app.services.calls.orders.RescheduleDelivery;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;
import com.elleren.dryv_android_core.app.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class ActiveOrderFragment extends BaseFragment implements OnMapReadyCallback {
    private static final String TAG = ActiveOrderFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the order JSON and onCreate reads it back.
     */
    private static final String ORDER_EXTRA = "order";
    /**
     * Tags the picker launched by rescheduleDelivery so onActivityResult can recognise its result;
     * other request codes fall through that switch untouched.
     */
    private static final int RESCHEDULE_REQUEST_CODE = 401;
    /**
     * Rebuilt from the arguments in onCreate; handleRescheduleSuccess later swaps in a new
     * delivery and re-renders from it.
     */
    private DryvOrder order;

    // UI
    private MapView mapView;
    private GoogleMap map;
    private View gradientView;
    /**
     * Chosen by the status switch in setupUI; it stays null for any status that switch does not
     * list, and then setGradientLength leaves the gradient at its layout size.
     */
    private View gradientTargetView;

    // Order details
    // Pickup
    private TextView pickupTitleTextView;
    private TextView pickupAddressTextView;
    private TextView pickupDateTextView;
    private TextView pickupTimeLockerTitleTextView;
    private TextView pickupTimeLockerTextView;

    // Cleaning
    private TextView cleaningTitleTextView;

    // Delivery
    private TextView deliveryTitleTextView;
    private TextView deliveryAddressTitleTextView;
    private TextView deliveryDateTitleTextView;
    private TextView deliveryAddressTextView;
    private TextView deliveryDateTextView;
    private TextView deliveryTimeLockerTextView;
    private TextView deliveryTimeLockerTitle;

    // Delivered
    private TextView deliveredTitleTextView;

    // Call-to-action
    private TextView cancelTextView;
    private TextView rescheduleTextView;

    // Cleaner logo
    private ImageView cleanerLogoImageView;

    /**
     * The order is stored as a JSON string so it can live in the arguments bundle and be restored
     * when the fragment is recreated; order must not be null, because toJSONString is called on it
     * directly.
     */
    public static ActiveOrderFragment newInstance(DryvOrder order) {
        ActiveOrderFragment fragment = new ActiveOrderFragment();
        Bundle args = new Bundle();
        args.putString(ORDER_EXTRA, order.toJSONString());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments that newInstance sets; a fragment built any other way has no
        // arguments, so getArguments returns null and this line throws.
        order = DryvOrder.fromJSON(getArguments().getString(ORDER_EXTRA));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_active_order, container, false);

        mapView = view.findViewById(R.id.mapview);
        mapView.setClickable(false); // We don't let the user interact with the map
        gradientView = view.findViewById(R.id.gradient_view);

        // Pickup
        pickupTitleTextView = view.findViewById(R.id.pickup_section_title);
        pickupAddressTextView = view.findViewById(R.id.pickup_address);
        pickupDateTextView = view.findViewById(R.id.pickup_date);
        pickupTimeLockerTitleTextView = view.findViewById(R.id.pickup_locker_date_title);
        pickupTimeLockerTextView = view.findViewById(R.id.pickup_locker_date);

        // Cleaning
        cleaningTitleTextView = view.findViewById(R.id.cleaning_section_title);

        // Delivery
        deliveryTitleTextView = view.findViewById(R.id.delivery_section_title);
        deliveryAddressTextView = view.findViewById(R.id.delivery_address);
        deliveryDateTextView = view.findViewById(R.id.delivery_date);
        deliveryTimeLockerTitle = view.findViewById(R.id.delivery_locker_or_date_title);
        deliveryTimeLockerTextView = view.findViewById(R.id.delviery_locker_or_date);
        deliveryAddressTitleTextView = view.findViewById(R.id.delivery_address_title);
        deliveryDateTitleTextView = view.findViewById(R.id.delivery_date_title);

        // Delivered
        deliveredTitleTextView = view.findViewById(R.id.delivered_section_title);

        // Call-to-action
        cancelTextView = view.findViewById(R.id.cancel_pickup_textview);
        // Cancel does not act straight away; it first asks for confirmation through
        // confirmCancelOrder.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancelOrder();
            }
        });
        // Whether this button can be seen at all is decided at the end of setupUI, not here.
        rescheduleTextView = view.findViewById(R.id.reschedule_delivery_textview);
        rescheduleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rescheduleDelivery();
            }
        });

        // We want to set the length of the gradient when the views are laid out, so we wait for a callback
        ViewTreeObserver treeObserver = view.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass so the gradient is measured
                // once; if the fragment's view is already gone the removal is skipped, but
                // setGradientLength still runs.
                if (getView() != null && getView().getViewTreeObserver() != null) {
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Set the gradient length
                setGradientLength();
            }
        });

        // Cleaner logo
        cleanerLogoImageView = view.findViewById(R.id.cleaner_logo);
        // order.cleaner must be present; a null or empty URL skips the load and the image view
        // keeps whatever its layout gives it.
        String logoURL = order.cleaner.imageURLString;
        if (logoURL != null && !logoURL.isEmpty()) {
            Picasso.with(getContext()).load(logoURL).into(cleanerLogoImageView);
        }

        // Setup the map view
        initializeMapView();

        // Update the UI
        setupUI();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume records a page view under the title "Orders" before the resume is forwarded
        // to the MapView, which needs the fragment's lifecycle calls passed on to it.
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("Page Title", "Orders");
        new MixpanelManager(getActivity()).track("Page View", props);
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView does not follow the fragment lifecycle on its own, so pause and destroy are
        // forwarded by hand as well.
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void setupUI() {
        // Assume no events have occurred yet
        boolean pickupIsActive = false;
        // Each flag starts false, and every status in the switch below can only turn some of them
        // on; the same-day check further down can then only turn deliveryCanBeRescheduled off
        // again.
        boolean deliveryCanBeRescheduled = false;
        boolean deliveryIsActive = false;
        boolean pickupCanBeCancelled = false;

        // Colors are resolved once here and reused; every section title starts disabled so that
        // exactly one title, the one matching the status, ends up black.
        int disabledColor = ContextCompat.getColor(getContext(), R.color.disabled_text);
        int activeColor = ContextCompat.getColor(getContext(), android.R.color.black);

        // Set all section titles to disabled color
        pickupTitleTextView.setTextColor(disabledColor);
        cleaningTitleTextView.setTextColor(disabledColor);
        deliveryTitleTextView.setTextColor(disabledColor);
        deliveredTitleTextView.setTextColor(disabledColor);

        // Pick the section the gradient reaches to based on the order status
        switch (order.status) {
            // Pickup
            case DRYVOrderStatusPickupRequested:
            case DRYVOrderStatusPickupScheduled:
            case DRYVOrderStatusPickupEnRoute:
            case DRYVOrderStatusPickupNoShow:
            case DRYVOrderStatusPickupArriving:
                pickupIsActive = true;
                // Cancelling is only offered before a driver is on the way, that is while
                // requested or scheduled. Rescheduling starts allowed when there is no delivery
                // yet or when the delivery is not a locker drop-off.
                pickupCanBeCancelled = (order.status == DryvOrderStatus.DRYVOrderStatusPickupRequested ||
                        order.status == DryvOrderStatus.DRYVOrderStatusPickupScheduled);
                deliveryCanBeRescheduled = (order.delivery == null || order.delivery != null &&
                        order.delivery.locationType != DryvExchangeLocationType.DRYVLocationTypeLocker);
                pickupTitleTextView.setTextColor(activeColor);
                gradientTargetView = pickupTitleTextView;
                break;
            case DRYVOrderStatusPickupCanceled:
                // Because the status here is PickupCanceled, both comparisons below are false, so
                // pickupCanBeCancelled is always false in this branch.
                pickupIsActive = true;
                pickupCanBeCancelled = (order.status == DryvOrderStatus.DRYVOrderStatusPickupRequested ||
                        order.status == DryvOrderStatus.DRYVOrderStatusPickupScheduled);
                deliveryCanBeRescheduled = (order.delivery == null || order.delivery != null &&
                        order.delivery.locationType != DryvExchangeLocationType.DRYVLocationTypeLocker);
                pickupTitleTextView.setTextColor(activeColor);
                gradientTargetView = pickupTitleTextView;
                break;
            // Processing
            case DRYVOrderStatusProcessing:
            case DRYVOrderStatusCleaning:
            case DRYVOrderStatusReady:
            case DRYVOrderStatusReadyToBill:
                cleaningTitleTextView.setTextColor(activeColor);
                gradientTargetView = cleaningTitleTextView;
                // During processing, rescheduling is allowed at this stage, though it can still be
                // switched off by the locker and same-day checks below.
                deliveryCanBeRescheduled = true;
                break;
            // Shipping
            case DRYVOrderStatusDeliveryRequested:
            case DRYVOrderStatusDeliveryScheduled:
            case DRYVOrderStatusDeliveryEnRoute:
            case DRYVOrderStatusDeliveryArriving:
            case DRYVOrderStatusDeliveryNoShow:
            case DRYVOrderStatusDeliveryCanceled:
                deliveryIsActive = true;
                // Only a delivery that is still requested or scheduled, and not going to a locker,
                // can be moved; order.delivery is read without a null check in this branch.
                deliveryCanBeRescheduled = (order.status == DryvOrderStatus.DRYVOrderStatusDeliveryRequested ||
                        order.status == DryvOrderStatus.DRYVOrderStatusDeliveryScheduled) &&
                        order.delivery.locationType != DryvExchangeLocationType.DRYVLocationTypeLocker;
                deliveryTitleTextView.setTextColor(activeColor);
                gradientTargetView = deliveryTitleTextView;
                break;
            // Done
            case DRYVOrderStatusDelivered:
                // Delivered sets no flags, so both the cancel and reschedule buttons end up
                // hidden.
                deliveredTitleTextView.setTextColor(activeColor);
                gradientTargetView = deliveredTitleTextView;
                break;
        }

        // First, the pickup
        setupPickupSection(order.pickup, pickupIsActive);

        // Then delivery
        if(order.pickup.hasLocker()) {
            // When the pickup used a locker, the delivery is shown as a locker return to the same
            // location, built here as a new exchange rather than taken from order.delivery.
            DryvExchange exchange = new DryvExchange();
            exchange.locationType = DryvExchangeLocationType.DRYVLocationTypeLocker;
            exchange.type = DryvExchangeType.Delivery;
            exchange.location = order.pickup.location;
            deliveryCanBeRescheduled = false; // You cannot reschedule if you don't know what you are rescheduling
            setupDeliverySection(exchange, deliveryIsActive);
        } else if(order.delivery != null) {
            // Neither locker nor delivery: the delivery section shows the pickup address with a
            // date still to be decided.
            setupDeliverySection(order.delivery, deliveryIsActive);
        } else {
            setupNoDeliverySection(order.pickup);
        }

        // Current time in the default time zone
        DateTime defaultTime = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        // Defaults to now, so the value is only compared when a delivery trip exists; without a
        // trip the branch below turns rescheduling off in any case.
        DateTime deliveryEndDate = defaultTime;
        if(order.delivery != null && order.delivery.trip != null) {
            // A delivery not yet made has no arrival time, so its requested start stands in.
            deliveryEndDate = new DateTime(order.delivery.trip.actualArrivalTime != null ?
                    order.delivery.trip.actualArrivalTime : order.delivery.trip.requestedStart);
            deliveryEndDate.withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        }

        // Only show the reschedule button if delivery is not today
        if(order.delivery != null && order.delivery.trip != null) {
            // Days are compared by day of year; for example a delivery on day 150 checked on day
            // 150 hides the button, while the same delivery checked on day 149 keeps it.
            boolean isSameDay = deliveryEndDate.getDayOfYear() == defaultTime.getDayOfYear();
            deliveryCanBeRescheduled = !isSameDay && deliveryCanBeRescheduled;
        } else {
            deliveryCanBeRescheduled = false;
        }

        // Handle button visibility
        cancelTextView.setVisibility(pickupCanBeCancelled ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE keeps the buttons' space in the layout. With no delivery, this replaces the
        // GONE that setupNoDeliverySection set with INVISIBLE.
        rescheduleTextView.setVisibility(deliveryCanBeRescheduled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Requires exchange.location.address to be present. The date comes from the trip's requested
     * start, or from the exchange's creation time before a trip exists.
     */
    private void setupPickupSection(DryvExchange exchange, boolean active) {
        DryvAddress address = exchange.location.address;
        pickupAddressTextView.setText(address.getFullAddressLine());
        String dateString = (exchange.trip != null) ? TimeUtils.getActiveOrderDateString(exchange.trip.requestedStart) :
                TimeUtils.getActiveOrderDateString(exchange.created);
        pickupDateTextView.setText(dateString);

        // A locker pickup shows the locker name in place of a time window.
        if (exchange.locationType == DryvExchangeLocationType.DRYVLocationTypeLocker) {
            pickupTimeLockerTitleTextView.setText(R.string.locker_number);
            pickupTimeLockerTextView.setText(exchange.location.name);
        } else {
            pickupTimeLockerTitleTextView.setText(R.string.time);
            if (exchange.trip != null) {
                // Joins the start and end of the requested window with " - ", giving for example
                // "9:00 AM - 11:00 AM" in whatever format TimeUtils produces.
                String timeString = String.format("%s - %s", TimeUtils.getActiveOrderTimeString(exchange.trip.requestedStart),
                                                            TimeUtils.getActiveOrderTimeString(exchange.trip.requestedEnd));
                pickupTimeLockerTextView.setText(timeString);
            } else {
                String dateTimeString = TimeUtils.getActiveOrderTimeString(exchange.created);
                pickupTimeLockerTextView.setText(dateTimeString);
            }
        }

        int disabledColor = ContextCompat.getColor(getContext(), R.color.disabled_text);
        // Colors only ever change to disabled here; an active section keeps the color its views
        // already had from the layout or an earlier call.
        if (!active) {
            pickupAddressTextView.setTextColor(disabledColor);
            pickupDateTextView.setTextColor(disabledColor);
            pickupTimeLockerTextView.setTextColor(disabledColor);
        }
    }

    /**
     * There are three display cases: a locker gives a "to be decided" date and a notification
     * note, a trip gives its date and time window, and anything else gives only a "to be decided"
     * date with the time row hidden.
     */
    private void setupDeliverySection(DryvExchange exchange, boolean active) {
        DryvAddress address = exchange.location.address;
        deliveryAddressTextView.setText(address.getFullAddressLine());

        if (exchange.locationType == DryvExchangeLocationType.DRYVLocationTypeLocker) {
            deliveryDateTextView.setText(R.string.active_order_tbd);
            deliveryTimeLockerTitle.setText(R.string.locker_number);
            deliveryTimeLockerTextView.setText(R.string.active_order_delivery_notified);

        } else if (exchange.trip != null) {
            deliveryDateTextView.setText(TimeUtils.getActiveOrderDateString(exchange.trip.requestedStart));
            deliveryTimeLockerTitle.setText(R.string.time);
            String timeString = String.format("%s - %s", TimeUtils.getActiveOrderTimeString(exchange.trip.requestedStart),
                    TimeUtils.getActiveOrderTimeString(exchange.trip.requestedEnd));
            deliveryTimeLockerTextView.setText(timeString);
        } else {
            deliveryDateTextView.setText(getResources().getString(R.string.active_order_tbd));
            // Visibility is changed only in this branch; the locker and trip branches set text but
            // leave visibility as it already is.
            deliveryTimeLockerTitle.setVisibility(View.GONE);
            deliveryTimeLockerTextView.setVisibility(View.GONE);
        }

        int disabledColor = ContextCompat.getColor(getContext(), R.color.disabled_text);
        if (!active) {
            deliveryAddressTextView.setTextColor(disabledColor);
            deliveryDateTextView.setTextColor(disabledColor);
            deliveryTimeLockerTextView.setTextColor(disabledColor);
        }
    }

    /**
     * Used when the order has no delivery and no locker pickup; the pickup's address is shown as
     * the delivery address.
     */
    private void setupNoDeliverySection(DryvExchange exchange) {
        deliveryAddressTextView.setText(exchange.location.address.getFullAddressLine());
        deliveryDateTextView.setText(R.string.active_order_tbd);
        deliveryTimeLockerTitle.setVisibility(View.GONE);
        deliveryTimeLockerTextView.setVisibility(View.GONE);
        // Hides the reschedule button here, although setupUI sets its visibility again right after
        // this runs.
        rescheduleTextView.setVisibility(View.GONE);
    }


    /**
     * Turns the delivery address line into a tappable prompt that opens the same picker as the
     * reschedule button, and hides the date, time and title rows around it.
     */
    private void setupScheduleDeliverySection() {
        deliveryAddressTextView.setText(R.string.schedule_delivery_instructions);
        deliveryAddressTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        deliveryAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rescheduleDelivery();
            }
        });

        rescheduleTextView.setText(R.string.schedule_button_title);

        deliveryTimeLockerTitle.setVisibility(View.INVISIBLE);
        deliveryTimeLockerTextView.setVisibility(View.INVISIBLE);
        deliveryDateTextView.setVisibility(View.INVISIBLE);
        deliveryDateTitleTextView.setVisibility(View.INVISIBLE);
        deliveryAddressTitleTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Heights are measured in window coordinates, so the new height is the target's bottom minus
     * the gradient's top; for example a gradient top at 200 and a target top at 600 with a height
     * of 40 gives 440. The gradient's layout params must be FrameLayout params for the cast to
     * succeed.
     */
    private void setGradientLength() {
        if (gradientTargetView != null) {
            // Set the height of the gradient view to reach the bottom of the target view
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gradientView.getLayoutParams();
            int[] gradientLocation = new int[2];
            gradientView.getLocationInWindow(gradientLocation);
            int[] targetLocation = new int[2];
            gradientTargetView.getLocationInWindow(targetLocation);
            layoutParams.height = targetLocation[1] + gradientTargetView.getHeight() - gradientLocation[1];
            gradientView.setLayoutParams(layoutParams);
        }
    }

    //<editor-fold desc="Map View">
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is delivered asynchronously, so the fragment may already be detached when it
        // arrives; in that case it does nothing.
        if(isAdded()) {
            MapsInitializer.initialize(getActivity().getApplicationContext());

            map = googleMap;
            map.getUiSettings().setAllGesturesEnabled(false); // Remove all interactivity, only display
            map.getUiSettings().setMapToolbarEnabled(false);
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style_json));

            // The camera is centered on the pickup address at zoom level 18, whatever the order
            // status is.
            DryvAddress address = order.pickup.location.address;

            LatLng latLng = new LatLng(address.latitude, address.longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        }
    }

    private void initializeMapView() {
        if (mapView != null) {
            // Passing null gives the MapView no saved state to restore; getMapAsync later calls
            // onMapReady on this fragment.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Button Actions">
    private void rescheduleDelivery() {
        // Open the time window picker to choose a new delivery time
        if(order != null && order.pickup != null && order.pickup.location != null
                && order.pickup.location.address != null) {
            // The picker needs the pickup address and location type; if any link in the chain up
            // to order.pickup.location.address is null, an error dialog is shown instead.
            SearchableLocation location = new SearchableLocation(order.pickup.location.address,
                    order.pickup.location.type);

            // The slot is left empty when the pickup has no trip; otherwise its start and end are
            // parsed from the trip's requested strings.
            PickupSlot slot = new PickupSlot();
            if(order.pickup.trip != null) {
                slot.start = DateTime.parse(order.pickup.trip.requestedStart);
                slot.end = DateTime.parse(order.pickup.trip.requestedEnd);
            }
            Intent intent = new Intent(getContext(), TimeWindowPickerActivity.class);
            intent.putExtra("picker_type", TimeWindowPickerActivity.TYPE_DELIVERY);
            intent.putExtra("order_location", location);
            // Along with the order id, the cleaning type ids and the current delivery start, these
            // extras let the picker offer delivery windows for this order; order.delivery.trip is
            // read without a null check.
            intent.putExtra("exchange_type_key", order.pickup.locationType.toString());
            intent.putExtra("pickup_slot", slot);
            intent.putExtra("selected_cleaning_types", CleaningType.getIdsForCleaningTypes(order.cleaningTypes));
            intent.putExtra("reschdule_order_id", String.valueOf(order.id));
            intent.putExtra("reschedule_delivery_time", order.delivery.trip.requestedStart);
            // The chosen slot comes back through onActivityResult under RESCHEDULE_REQUEST_CODE.
            startActivityForResult(intent, RESCHEDULE_REQUEST_CODE);
        } else {
            // The error dialog has no click action, so dismissing it simply returns to this
            // screen.
            DisplayUtils.showErrorDialog(getContext(), getString(R.string.error),
                    "Cannot reschedule at this time, please contact support or try again later.", null);
        }
    }

    private void confirmCancelOrder() {
        // Only the positive button carries on to cancelOrder; the negative button just closes the
        // dialog.
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.cancel_order)
                .setMessage(R.string.cancel_order_confirmation_message)
                .setPositiveButton(R.string.yes_cancel_order, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelOrder();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog confirmationDialog = confirmationDialogBuilder.create();
        confirmationDialog.show();
    }

    private void cancelOrder() {
        // The cancel event is tracked on every attempt, including retries started from the failure
        // dialog.
        new MixpanelManager(getActivity()).track("Canceled Order", null);

        showProgressDialog(getString(R.string.canceling_order));
        // Cancelling sends only the pickup exchange to the server; on success the host activity,
        // when it implements OrderUpdateDelegate, is told which order was cancelled, and otherwise
        // nothing more happens here.
        CancelExchangeCall cancelPickupCall = new CancelExchangeCall(order.pickup, new ResponseDelegate<DryvExchange>() {
            @Override
            public void onSuccess(int statusCode, Response<DryvExchange> response) {
                hideProgressDialog();
                // Notify the parent that the order was canceled
                Activity activity = getActivity();
                if(activity instanceof OrderUpdateDelegate) {
                    ((OrderUpdateDelegate)activity).didCancelOrder(order);
                }
            }

            @Override
            public void onFailure(int statusCode, Response<DryvExchange> response) {
                // Server failure, offline mode and transport error are all handled the same way.
                handleCancelOrderFailure();
            }

            @Override
            public void onOfflineMode(int statusCode, Response<DryvExchange> response) {
                handleCancelOrderFailure();
            }

            @Override
            public void onError(Call<DryvExchange> call, Throwable t) {
                handleCancelOrderFailure();
            }
        });
        cancelPickupCall.enqueue();
    }

    private void handleCancelOrderFailure() {
        // Does nothing if the fragment is no longer attached, since there is no context left to
        // show a dialog in.
        if(!isAdded()) return;
        hideProgressDialog();
        DisplayUtils.showErrorDialog(getContext(), getString(R.string.cancel_request_failed),
                getString(R.string.cancel_order_failure_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retrying calls cancelOrder again, which tracks the event once more and
                        // brings back the progress dialog.
                        cancelOrder();
                    }
                });
    }
    //</editor-fold>

    //<editor-fold desc="Reschedule Orders">
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled; a cancelled picker leaves the order unchanged,
        // and data must carry extras.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESCHEDULE_REQUEST_CODE: {
                    // A result without a slot combo is ignored, and no call is made.
                    DryvSuggestedSlotCombo slotCombo = data.getExtras().getParcelable("SLOT_COMBO_EXTRA");
                    if (slotCombo != null) {
                        // Only the chosen delivery slot's id and the delivery note are sent, keyed
                        // to this order's id.
                        RescheduleOrder rescheduleOrder = new RescheduleOrder(slotCombo.delivery.id, slotCombo.deliveryNote);
                        showProgressDialog("Rescheduling Delivery...");
                        RescheduleDelivery call = new RescheduleDelivery(Integer.toString(order.id), rescheduleOrder, new ResponseDelegate<DryvExchange>() {
                            @Override
                            public void onSuccess(int statusCode, Response<DryvExchange> response) {
                                // On success the returned delivery is applied before the progress
                                // dialog is hidden.
                                handleRescheduleSuccess(response.body());
                                hideProgressDialog();
                            }

                            @Override
                            public void onFailure(int statusCode, Response<DryvExchange> response) {
                                handleRescheduleFailure();
                                hideProgressDialog();
                            }

                            @Override
                            public void onOfflineMode(int statusCode, Response<DryvExchange> response) {
                                handleRescheduleFailure();
                                hideProgressDialog();
                            }

                            @Override
                            public void onError(Call<DryvExchange> call, Throwable t) {
                                handleRescheduleFailure();
                                hideProgressDialog();
                            }
                        });
                        call.enqueue();
                    }
                    break;
                }
            }
        }
    }

    private void handleRescheduleFailure() {
        // Hides progress even when detached, but shows the error only while the fragment is still
        // added.
        hideProgressDialog();
        if(isAdded()) {
            DisplayUtils.showErrorDialog(getContext(), getString(R.string.error), getString(R.string.cant_reschedule_order_error_msg), null);
        }
    }

    private void handleRescheduleSuccess(DryvExchange delivery) {
        // Applies nothing if the fragment has been detached in the meantime.
        if(!isAdded()) return;
        hideProgressDialog();
        // The returned delivery's location is overwritten with the pickup's, so
        // setupDeliverySection has an address to show. setupUI then recomputes the sections and
        // buttons from the new delivery before the host is told.
        delivery.location = order.pickup.location;
        order.delivery = delivery;
        setupUI();

        // Notify the parent that the order was actually rescheduled
        Activity activity = getActivity();
        if(activity instanceof OrderUpdateDelegate) {
            ((OrderUpdateDelegate)activity).didRescheduleOrder(order);
        }
    }
    //</editor-fold>
}
