/*
 * Lets the user choose which cleaning types to order for the location passed in the fragment
 * arguments, then asks the server which exchange types apply before moving on to the pickup and
 * delivery step. The CleaningType list on location.address is the shared state. The adapter
 * renders it, taps flip each type's selected flag in place, and the notes activity writes
 * instructions and options back into it by the remembered row index. The arrange button is kept in
 * step with the selection by updateNextButtonState and is disabled while a request is in flight.
 * The two static helpers gather the selected types and their instructions for the next fragment.
 */
package com.elleren.dryv_android.app.fragments.order;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.AddNotesActivity;
import com.elleren.dryv_android.app.activity.DryvActivity;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.orders.GetExchangeTypesForAddressCall;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OrderServicesFragment extends BaseOrderFragment implements BackDelegate {
    /**
     * Ties the intent started in showAddNotesActivity to the branch in onActivityResult; the two
     * only need to agree on the value.
     */
    private static final int NOTES_REQUEST_CODE = 109;

    /**
     * Read from the "order_location" argument in onCreate; its address.availableCleaningTypes list
     * is the model that every other method reads and mutates.
     */
    private SearchableLocation location;
    private RecyclerView orderServicesRecyclerView;
    private OrderServicesRecyclerViewAdapter recyclerViewAdapter;
    private Button arrangePDButton;
    /**
     * Row position of the cleaning type whose notes screen is open, with -1 meaning none;
     * handleNotesResult ignores results while it is -1 and resets it after applying one.
     */
    private int selectedAddNoteIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            location = getArguments().getParcelable("order_location");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.fragment_order_services, container, false);
        arrangePDButton = layout.findViewById(R.id.arrange_pickup_delivery_button);
        // Starts disabled; onResume then calls updateNextButtonState, which enables it if some
        // type is already selected, for example when returning to this screen with earlier
        // choices.
        arrangePDButton.setEnabled(false);
        arrangePDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButtonTapped();
            }
        });

        recyclerViewAdapter = new OrderServicesRecyclerViewAdapter();
        orderServicesRecyclerView = layout.findViewById(R.id.order_services_recyclerview);
        orderServicesRecyclerView.setLayoutManager(new LinearLayoutManager(orderServicesRecyclerView.getContext()));
        orderServicesRecyclerView.setAdapter(recyclerViewAdapter);
        return layout;
    }

    @Override
    public String getToolbarTitle() {
        return getActivity().getString(R.string.toolbar_title_new_order);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void submitButtonTapped() {
        // Disabled before the request so a second tap cannot enqueue a duplicate call; the success
        // path and the shared error handler each turn it back on.
        arrangePDButton.setEnabled(false);
        showProgressDialog(getString(R.string.picking_your_services));

        // Snapshot of the selection taken before the async call; the success callback forwards
        // this same list rather than re-reading the flags.
        List<CleaningType> selectedCleaningTypes = getSelectedCleaningTypes(location.address);

        // The response body is a list of exchange type strings for the address and chosen types,
        // handed unchanged to the next fragment along with the instructions of the selected types.
        final GetExchangeTypesForAddressCall call = new GetExchangeTypesForAddressCall(location.address,
                selectedCleaningTypes, new ResponseDelegate<List<String>>() {
            @Override
            public void onSuccess(int statusCode, Response<List<String>> response) {
                hideProgressDialog();
                OrderPickupDeliveryFragment fragment = OrderPickupDeliveryFragment.newInstance(location,
                        selectedCleaningTypes, response.body(), getCleaningTypeNotes(location.address));
                ((NavigationDelegate) getActivity()).navigateToFragment(fragment, true);
                arrangePDButton.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Response<List<String>> response) {
                // Failure, offline mode and transport errors all route to the same handler, so the
                // user sees one retry dialog whatever went wrong.
                handleFetchExchangesError();
            }

            @Override
            public void onOfflineMode(int statusCode, Response<List<String>> response) {
                handleFetchExchangesError();
            }

            @Override
            public void onError(Call<List<String>> call, Throwable t) {
                handleFetchExchangesError();
            }
        });
        call.enqueue();
    }

    private void handleFetchExchangesError() {
        hideProgressDialog();
        arrangePDButton.setEnabled(true);
        // The dialog button calls submitButtonTapped again, which re-reads the current selection
        // and starts a fresh request.
        DisplayUtils.showErrorDialog(getContext(), "Error", "We had an issue setting up your chosen services, please try again.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                submitButtonTapped();
            }
        });
    }

    /**
     * Stops at the first selected type; for types [unselected, selected, unselected] the loop ends
     * on the second element and the button is enabled.
     */
    private void updateNextButtonState() {
        boolean enabled = false;
        for (CleaningType cleaningType : location.address.availableCleaningTypes) {
            if (cleaningType.selected) {
                enabled = true;
                break;
            }
        }
        arrangePDButton.setEnabled(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume because the notes activity can clear a type's selected flag
        // while it is on top.
        updateNextButtonState();
        DryvActivity activity = (DryvActivity) getActivity();
        activity.setToolbarTitle(R.string.toolbar_title_new_order);
        HashMap<String, Object> data = new HashMap<>();
        data.put("Page Title", "Services");
        MixpanelManager mixpanel = new MixpanelManager(getActivity());
        mixpanel.track("Page View", data);
    }

    @Override
    public boolean isModalFragment() {
        return false;
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the notes request is handled; a cancelled notes screen leaves the type's notes and
        // selection as they were.
        switch (requestCode) {
            case NOTES_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    handleNotesResult(data);
                }
                break;
        }
    }

    /**
     * Replaces rather than merges the type's instructions and selectedOptions with the "note_list"
     * and "instruction_options_list" extras; a missing extra sets the field to null, which the
     * binder treats as no notes.
     */
    private void handleNotesResult(Intent data) {
        if (selectedAddNoteIndex >= 0) {
            ArrayList<CustomInstruction> instructions = data.getParcelableArrayListExtra("note_list");
            HashMap selectedOptions = (HashMap) data.getSerializableExtra("instruction_options_list");
            CleaningType cleaningType = location.address.availableCleaningTypes.get(selectedAddNoteIndex);
            cleaningType.instructions = instructions;
            cleaningType.selectedOptions = selectedOptions;
            // This flag can only clear the selection here, never set it.
            boolean shouldDisableType = data.getBooleanExtra("should_disable_cleaning_type", false);
            if (shouldDisableType) {
                cleaningType.selected = false;
            }
            selectedAddNoteIndex = -1;
            // Rebinds every row so the notes label count and selected styling refresh; the next
            // button is not recomputed here, but onResume does that.
            recyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads straight from location.address.availableCleaningTypes with no copy, so flag changes
     * made by clicks or the notes result show on the next bind.
     */
    private final class OrderServicesRecyclerViewAdapter extends RecyclerView.Adapter<OrderServiceViewHolder> {
        @Override
        public OrderServiceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_order_service_item, parent, false);
            return new OrderServiceViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(final OrderServiceViewHolder holder, int position) {
            // getItem returns null for a position outside the list, and such a row is left
            // unbound.
            final CleaningType cleaningType = getItem(position);
            if (cleaningType != null) {
                holder.serviceTypeTextView.setText(cleaningType.name);
                updateCellForSelectedState(holder, cleaningType);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks the type up again by the holder's current adapter position at
                        // click time, because the position given to onBindViewHolder may be stale
                        // once rows change.
                        CleaningType cleaningType = location.address.availableCleaningTypes.get(holder.getAdapterPosition());
                        // Two cases go through a confirmation dialog instead of toggling directly.
                        // One is an unselected Repairs/Alterations type with no instructions. The
                        // other is any type whose getRequiredInstructions is non-empty, and that
                        // includes deselecting it.
                        if (needsToShowAlterationsDialog(cleaningType) || cleaningType.getRequiredInstructions().size() > 0) {
                            verifyRequiredInstructions(holder, cleaningType);
                        } else {
                            cleaningType.selected = !cleaningType.selected;
                            updateCellForSelectedState(holder, cleaningType);
                            updateNextButtonState();
                        }

                        // In the dialog path the toggle happens later, on the positive button, so
                        // the "Selected" value logged here is the state from before the dialog.
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("Cleaning Type", cleaningType.name);
                        data.put("Selected", cleaningType.selected);
                        MixpanelManager mixpanel = new MixpanelManager(getActivity());
                        mixpanel.track("Selected Cleaning Type", data);
                    }
                });

                String notesString;
                // The label counts instructions plus selected options. For example, 2 instructions
                // and 1 option give 3, which is passed both as the plural quantity and as the
                // format argument.
                if ((cleaningType.instructions != null && !cleaningType.instructions.isEmpty()) ||
                        (cleaningType.selectedOptions != null && !cleaningType.selectedOptions.isEmpty())) {
                    int instructionCount = (cleaningType.instructions != null ? cleaningType.instructions.size() : 0)
                            + (cleaningType.selectedOptions != null ? cleaningType.selectedOptions.size() : 0);
                    notesString = getActivity().getResources().getQuantityString(R.plurals.instructions_added, instructionCount, instructionCount);
                } else {
                    notesString = getActivity().getString(R.string.add_instructions);
                }
                holder.addNotesButton.setText(notesString);
                holder.addNotesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddNotesActivity(holder);
                    }
                });
            }
        }

        private void verifyRequiredInstructions(final OrderServiceViewHolder holder, final CleaningType cleaningType) {
            String message;
            // Repairs/Alterations gets its own message; every other type that reaches this dialog
            // shares the generic one.
            if(cleaningType.id == CleaningType.TYPE_REPAIRS_ALTERATIONS) {
                message = getString(R.string.required_instructions_repairs);
            } else {
                message = getString(R.string.required_instructions_other);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(R.string.add_instructions_title)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.add_instructions_title).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming toggles the flag and then opens the notes screen, so a
                            // type with required instructions that was already selected becomes
                            // deselected here. Cancel changes nothing.
                            cleaningType.selected = !cleaningType.selected;
                            updateCellForSelectedState(holder, cleaningType);
                            updateNextButtonState();
                            showAddNotesActivity(holder);
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Passes the type and a new ArrayList holding its current instructions; the row position
         * is stored afterwards so the result can be written back to the same row.
         */
        private void showAddNotesActivity(final OrderServiceViewHolder holder) {
            CleaningType cleaningType = location.address.availableCleaningTypes.get(holder.getAdapterPosition());
            Intent intent = new Intent(getContext(), AddNotesActivity.class);
            intent.putExtra("cleaning_type", cleaningType);
            if (cleaningType.instructions != null) {
                intent.putParcelableArrayListExtra("note_list", new ArrayList<>(cleaningType.instructions));
            }
            startActivityForResult(intent, NOTES_REQUEST_CODE);
            // Swaps in a slide-from-bottom enter animation with no exit animation for this screen.
            getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_none);
            selectedAddNoteIndex = holder.getAdapterPosition();
        }

        private void animateInNotesButton(final OrderServiceViewHolder holder) {
            // With a single value, ofFloat animates from the current translationX to this absolute
            // target. For a button 120px wide it settles at -120 when the type is selected; the
            // counterpart below sends it to +120 when the type is not selected.
            ObjectAnimator animator = ObjectAnimator.ofFloat(holder.addNotesButton, "translationX", -holder.addNotesButton.getWidth());
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        private void animateOutNotesButton(final OrderServiceViewHolder holder) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(holder.addNotesButton, "translationX", holder.addNotesButton.getWidth());
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        /**
         * Runs on every bind as well as on each toggle, so rebinding after notifyDataSetChanged
         * replays the slide toward the position for the current state.
         */
        private void updateCellForSelectedState(final OrderServiceViewHolder holder, CleaningType cleaningType) {
            int textColor;
            int backgroundResource;

            holder.icon.setImageResource(DisplayUtils.serviceIconResourceForCleaningType(cleaningType));

            if (cleaningType.selected) {
                backgroundResource = R.drawable.exchange_item_background_selected;
                // These are colour resource ids, resolved to actual colours through
                // ContextCompat.getColor below.
                textColor = android.R.color.black;

                animateInNotesButton(holder);
            } else {
                backgroundResource = R.drawable.exchange_item_background_disabled;
                textColor = R.color.disabled_text;

                animateOutNotesButton(holder);
            }
            holder.serviceTypeTextView.setTextColor(ContextCompat.getColor(getContext(), textColor));
            holder.backgroundContainer.setBackgroundResource(backgroundResource);
        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero rows rather than failing.
            return location.address.availableCleaningTypes == null ? 0 : location.address.availableCleaningTypes.size();
        }

        @Nullable
        public CleaningType getItem(int position) {
            // Guards against a null list and positions past the end, returning null instead of
            // throwing.
            return (location.address.availableCleaningTypes == null || location.address.availableCleaningTypes.size() <= position) ?
                    null : location.address.availableCleaningTypes.get(position);
        }

        /**
         * True only when selecting a Repairs/Alterations type that has no instructions yet, which
         * forces the user toward adding them.
         */
        private boolean needsToShowAlterationsDialog(CleaningType cleaningType) {
            return cleaningType.id == CleaningType.TYPE_REPAIRS_ALTERATIONS && !cleaningType.selected &&
                    (cleaningType.instructions == null || cleaningType.instructions.size() == 0);
        }
    }

    /**
     * Caches the four child views found once per inflated cell, so binding does not repeat the
     * lookups.
     */
    private static class OrderServiceViewHolder extends RecyclerView.ViewHolder {
        final TextView serviceTypeTextView;
        final Button addNotesButton;
        final LinearLayout backgroundContainer;
        final ImageView icon;

        OrderServiceViewHolder(View layout) {
            super(layout);
            serviceTypeTextView = layout.findViewById(R.id.order_service_name);
            addNotesButton = layout.findViewById(R.id.add_notes_button);
            backgroundContainer = layout.findViewById(R.id.order_service_background_container);
            icon = layout.findViewById(R.id.order_service_icon);
        }
    }

    /**
     * Keeps list order and returns a new list, which is empty when the address has no cleaning
     * types or none are selected.
     */
    public static List<CleaningType> getSelectedCleaningTypes(DryvAddress address) {
        List<CleaningType> allAvailableTypes = new ArrayList<>();

        if (address.availableCleaningTypes != null) {
            for (CleaningType type : address.availableCleaningTypes) {
                if (type.selected) {
                    allAvailableTypes.add(type);
                }
            }
        }

        return allAvailableTypes;
    }

    /**
     * Flattens the instructions of selected types, in list order, into one list and ignores
     * unselected types even if they carry notes. With selected A holding 2 notes, unselected B
     * holding 1 and selected C holding 1, the result has 3 entries.
     */
    public static List<CustomInstruction> getCleaningTypeNotes(DryvAddress address) {
        List<CustomInstruction> notes = new ArrayList<>();
        if(address.availableCleaningTypes != null) {
            for (CleaningType type : address.availableCleaningTypes) {
                if (type.selected && type.instructions != null && !type.instructions.isEmpty()) {
                    notes.addAll(type.instructions);
                }
            }
        }
        return notes;
    }
}
