/*
 * Sends a new order to the server by building its JSON body by hand and wrapping the resulting
 * request. The constructor passes its inputs to createOrderNode, hands the finished node to
 * ServiceBuilder's submitOrder, and stores the delegate that receives the returned DryvOrder.
 * createOrderNode writes the delivery slot, the current user, optional promo and slot notes,
 * grouped cleaning instructions and custom notes. hasInstructions decides whether the instructions
 * array is written at all.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.InstructionOption;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.models.order.DryvPromotion;
import com.elleren.dryv_android_core.app.models.order.DryvSuggestedSlotCombo;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubmitOrderCall extends BaseServiceCall<DryvOrder> {

    public SubmitOrderCall(final User user, final SearchableLocation address, final DryvSuggestedSlotCombo slotCombo, final List<CleaningType> selectedCleaningTypes, final String usersMPAccountUrl, final DryvPromotion promotion, final ArrayList<CustomInstruction> notes, final ResponseDelegate<DryvOrder> delegate) {
        // The body must be complete before submitOrder is called, because the request is created
        // from it here.
        ObjectNode jsonOrder = createOrderNode(usersMPAccountUrl, address, slotCombo, promotion, notes, selectedCleaningTypes);

        this.serviceCall = ServiceBuilder.getInstance().submitOrder(jsonOrder);

        this.delegate = delegate;
    }

    /**
     * slotCombo, slotCombo.delivery, notes and selectedCleaningTypes are dereferenced or iterated
     * without null checks, so they must be non-null. promo may be null. The user id comes from
     * CoreApplication's current user.
     */
    private static ObjectNode createOrderNode(String usersMPAccountUrl, SearchableLocation address, DryvSuggestedSlotCombo slotCombo, DryvPromotion promo, ArrayList<CustomInstruction> notes, List<CleaningType> selectedCleaningTypes) {
        JsonNodeFactory rootNodeFactory = JsonNodeFactory.instance;
        ObjectNode rootNode = rootNodeFactory.objectNode();
        rootNode.put("delivery_slot_id", slotCombo.delivery.id);
        rootNode.put("user_id", CoreApplication.get(CoreApplication.getContext()).getCurrentUser().id);
        // promo_code is written only when both the promotion and its code are non-null.
        if (promo != null && promo.code != null) {
            rootNode.put("promo_code",promo.code);
        }
        // TextUtils.isEmpty is true for both null and "", so a blank pickup or delivery note
        // leaves the key out instead of sending an empty string.
        if (!TextUtils.isEmpty(slotCombo.pickupNote)) {
            rootNode.put("pickup_notes",slotCombo.pickupNote);
        }
        if (!TextUtils.isEmpty(slotCombo.deliveryNote)) {
            rootNode.put("delivery_notes",slotCombo.deliveryNote);
        }
        // CLEANING INSTRUCTIONS
        if (hasInstructions(selectedCleaningTypes)) {
            {
                // The array is attached to rootNode before it is filled, and the later adds still
                // appear in the output because the node is mutable.
                ArrayNode multipleNodes = rootNodeFactory.arrayNode();
                rootNode.set("instructions", multipleNodes);
                for (CleaningType cleaningType : selectedCleaningTypes) {
                    // hasInstructions only guarantees that at least one type has options, so types
                    // with a null map are still skipped here.
                    if (cleaningType.selectedOptions == null) {
                        continue;
                    }
                    // Each category entry becomes one object in a single flat array shared by all
                    // cleaning types. For example, key 3 with options 10 and 12 gives
                    // {"selected_instruction_category_id":3,"selected_instruction_option_ids":[10,12]}.
                    for (Map.Entry<Integer, List<InstructionOption>> entry : cleaningType.selectedOptions.entrySet()) {
                        ObjectNode node = rootNodeFactory.objectNode();
                        node.put("selected_instruction_category_id", entry.getKey());
                        ArrayNode options = rootNodeFactory.arrayNode();
                        node.set("selected_instruction_option_ids", options);
                        for (InstructionOption option : entry.getValue()) {
                            options.add(option.id);
                        }
                        multipleNodes.add(node);
                    }
                }
            }
        }
        // CUSTOM NOTES
        {
            // Unlike instructions, notes is always written: an empty list yields "notes": [].
            ArrayNode multipleNodes = rootNodeFactory.arrayNode();
            rootNode.set("notes", multipleNodes);
            for (CustomInstruction instruction : notes) {
                ObjectNode node = rootNodeFactory.objectNode();
                node.put("status", "SUBMITTED");
                node.put("description", instruction.note);
                // The photo key is added only when the note has a photo id.
                if (instruction.photoId != null) {
                    node.put("photo", instruction.photoId);
                }
                multipleNodes.add(node);
            }
        }
        return rootNode;
    }

    /**
     * Returns true at the first type whose selectedOptions is non-null and non-empty. An empty
     * list gives false, so the instructions key is omitted.
     */
    private static boolean hasInstructions(List<CleaningType> selectedCleaningTypes) {
        boolean has = false;
        for (CleaningType cleaningType : selectedCleaningTypes) {
            if (cleaningType.selectedOptions != null && cleaningType.selectedOptions.size() > 0) {
                has = true;
                break;
            }
        }
        return has;
    }

}
