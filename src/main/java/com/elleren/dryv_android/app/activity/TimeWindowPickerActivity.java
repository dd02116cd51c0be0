/*
 * Hosts a pickup- or delivery-window picker for an order and hands the chosen pickup and delivery
 * slots back to the caller. onCreate reads the order location, cleaning types, exchange type,
 * starting pickup slot and picker type from the launching intent. It then shows the first
 * TimeWindowPickerFragment through switchToFragment, which also retitles the toolbar. Later
 * switches may go on the back stack, and back or up pops them or closes the screen when none are
 * left. finishWithResults reads the public slot and note fields, of which only pickupSlot is
 * assigned in this class.
 */
package com.elleren.dryv_android.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.fragments.order.TimeWindowPickerFragment;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.order.DryvSuggestedSlotCombo;
import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
import com.elleren.dryv_android_core.app.models.slots.PickupSlot;

import java.util.ArrayList;

public class TimeWindowPickerActivity extends DryvActivity {

    public static final String PICKUP_SLOT_KEY = "pickup_slot";
    public static final String DELIVERY_SLOT_KEY = "delivery_slot";
    public static final String PICKUP_WINDOW_KEY = "pickup_window";
    public static final String DELIVERY_WINDOW_KEY = "delivery_window";
    public static final String PICKER_TYPE_KEY = "picker_type";
    public static final int TYPE_PICKUP = 1001;
    public static final int TYPE_DELIVERY = 1002;
    public static final String EXCHANGE_TYPE_KEY = "exchange_type_key";
    public String pickupNote;
    public String deliveryNote;
    public PickupSlot pickupSlot;
    public DeliverySlot deliverySlot;
    public static final String SLOT_COMBO_EXTRA = "SLOT_COMBO_EXTRA";
    private ArrayList<CleaningType> selectedCleaningTypes;
    private SearchableLocation location;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private FrameLayout contentFrame;
    private String exchangeType;
    private PickerType currentPickerType;
    private String pickupInstructions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_window_picker);

        // Null when the caller sent no pickup slot; it is passed straight to the first fragment
        // and later into the result combo.
        pickupSlot =  getIntent().getParcelableExtra(PICKUP_SLOT_KEY);
        location =  getIntent().getParcelableExtra("order_location");
        exchangeType = getIntent().getStringExtra(EXCHANGE_TYPE_KEY);
        selectedCleaningTypes = getIntent().getParcelableArrayListExtra("selected_cleaning_types");
        // A missing extra yields -1, which fromInt maps to Delivery, so a caller that omits the
        // type gets the delivery picker.
        int typeValue = getIntent().getIntExtra(PICKER_TYPE_KEY,-1);
        currentPickerType = PickerType.fromInt(typeValue);

        toolbar = findViewById(R.id.slot_picker_toolbar);
        appBarLayout = findViewById(R.id.slot_picker_app_bar_layout);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Applies only on API 19 exactly, not on versions above or below it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            toolbar.setFitsSystemWindows(true);
        }

        String rescheduleOrderId = getIntent().getStringExtra("reschdule_order_id");
        String rescheduleDeliveryTime = getIntent().getStringExtra("reschedule_delivery_time");

        // The first fragment is not on the back stack and has no animations (0, 0), so a back
        // press from it finds nothing to pop and closes the screen.
        switchToFragment(currentPickerType,pickupSlot,rescheduleOrderId,rescheduleDeliveryTime,0,0,false);

        setupUIForType();
    }

    /**
     * Builds a fragment from the shared location, cleaning types and exchange type plus the
     * per-call slot and reschedule values. It adds the fragment into content_frame rather than
     * replacing it, so earlier fragments stay beneath it. When addToBackStack is set, the entry is
     * named by the enum name, e.g. "Delivery".
     */
    public void switchToFragment(PickerType type, @Nullable PickupSlot pickupSlot, @Nullable String rescheduleOrderId,@Nullable String rescheduleDeliveryTime, @AnimRes int inAnim, @AnimRes int outAnim, boolean addToBackStack) {
        TimeWindowPickerFragment newFragment = TimeWindowPickerFragment.getInstance(location,type,selectedCleaningTypes,exchangeType,pickupSlot,rescheduleOrderId,rescheduleDeliveryTime);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (addToBackStack) {
            transaction.addToBackStack(type.name());
        }

        // Custom enter and exit animations are used only if the fragment asks for them and the
        // switch is going on the back stack.
        if (newFragment.hasCustomTransitions() && addToBackStack) {
            transaction.setCustomAnimations(R.anim.fragment_anim_in,R.anim.fragmin_anim_out,R.anim.fragment_anim_in, R.anim.fragmin_anim_out);
        }

        transaction.add(R.id.content_frame, newFragment);
        transaction.commit();

        // commit is asynchronous, so the title changes before the fragment may actually be
        // attached.
        currentPickerType = type;
        setupUIForType();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                // app icon in action bar clicked; go back
                handleBack();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled here, so they are treated as
        // consumed.
        return true;
    }

    /**
     * popBackStackImmediate returns false when the back stack is empty, which ends the screen with
     * results. After a successful pop the title is set back to the pickup text whichever entry was
     * removed.
     */
    private void handleBack() {
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finishWithResults();
        } else {
            currentPickerType = PickerType.Pickup;
            setupUIForType();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    public enum PickerType {
        Pickup,
        Delivery;

        /**
         * Maps each constant to the int code used in the PICKER_TYPE_KEY extra: Pickup to 1001,
         * Delivery to 1002.
         */
        public int getTypeInt() {
            int i;
            switch (this) {
                case Pickup:
                    i = TYPE_PICKUP;
                    break;
                case Delivery:
                    i = TYPE_DELIVERY;
                    break;
                default:
                    i = TYPE_DELIVERY;
                    break;
            }
            return i;
        }

        /**
         * Inverse of getTypeInt; any value other than 1001 or 1002 gives Delivery.
         */
        public static PickerType fromInt(int value) {
            switch (value) {
                case TYPE_PICKUP :
                    return PickerType.Pickup;
                case TYPE_DELIVERY:
                    return PickerType.Delivery;
                default:
                    return PickerType.Delivery;
            }
        }

        @Override
        public String toString() {
            String s;
            switch (this) {
                case Pickup:
                    s = "pickup";
                    break;
                case Delivery:
                    s = "delivery";
                    break;
                default:
                    s = "pickup";
            }
            return s;
        }
    }

    /**
     * Picks the toolbar title from currentPickerType, so callers must update that field first, as
     * switchToFragment and handleBack do.
     */
    private void setupUIForType() {
        String title;
        switch (this.currentPickerType) {
            case Pickup:
                title = "Select a pickup window";
                break;
            case Delivery:
                title = "Select a delivery window";
                break;
            default:
                title = "Select a pickup window";
        }

        setToolbarTitle(title);
    }

    /**
     * Reports RESULT_OK with both slots and both notes only when a delivery slot is set. A set
     * pickup slot alone still reports a cancel.
     */
    public void finishWithResults() {
        if (deliverySlot != null) {
            Intent resultData = new Intent();
            resultData.putExtra(SLOT_COMBO_EXTRA, new DryvSuggestedSlotCombo(pickupSlot,deliverySlot,pickupNote,deliveryNote));
            setResult(RESULT_OK, resultData);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
	}

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_none,R.anim.anim_out_bottom_back);
    }
}
