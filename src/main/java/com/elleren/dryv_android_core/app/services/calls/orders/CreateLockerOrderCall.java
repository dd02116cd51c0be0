/*
 * Builds the request that submits an order to a locker. The constructor assembles one JSON body
 * from three inputs: the custom instructions, an optional promotion code, and the chosen cleaning
 * types with their selected instruction options. It hands that body, with the locker id as a
 * string, to ServiceBuilder's submitLockerOrder. hasInstructions decides whether an instructions
 * array is written at all.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.Locker;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.InstructionOption;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.models.order.DryvPromotion;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateLockerOrderCall
        extends BaseServiceCall<DryvOrder>
{
    public CreateLockerOrderCall(Locker locker, List<CleaningType> cleaningTypes, DryvPromotion promotion, ArrayList<CustomInstruction> customInstructions, ResponseDelegate<DryvOrder> delegate) {
        ObjectNode exchangePostNode = JsonNodeFactory.instance.objectNode();

        // notes is always present and is an empty array when there are no custom instructions; the
        // list itself must be non-null because it is iterated. Each instruction becomes one
        // SUBMITTED note, and photo is added only when a photo id exists.
        ArrayNode notesArray = JsonNodeFactory.instance.arrayNode();
        exchangePostNode.set("notes", notesArray);

        for(CustomInstruction customInstruction:customInstructions){
            ObjectNode noteObject = JsonNodeFactory.instance.objectNode();
            noteObject.put("status", "SUBMITTED");
            noteObject.put("description",  customInstruction.note);
            if (customInstruction.photoId != null) {
                noteObject.put("photo", customInstruction.photoId);
            }
            notesArray.add(noteObject);
        }

        // promo_code is left out of the body entirely when there is no promotion or when its code
        // is null.
        if (promotion != null) {
            if (promotion.code != null)
                exchangePostNode.put("promo_code", promotion.code);
        }

        // requested_cleaning_types is always set, as an empty array when the list is empty. The
        // list must be non-null, since size() is called on it.
        ArrayNode cleaningTypeArray = JsonNodeFactory.instance.arrayNode();
        exchangePostNode.set("requested_cleaning_types", cleaningTypeArray);
        if (cleaningTypes.size() > 0) {
            for (CleaningType ct : cleaningTypes) {
                cleaningTypeArray.add(ct.id);
            }

            // The instructions key is written only if at least one cleaning type has a non-empty
            // selectedOptions map. Otherwise the key is absent rather than an empty array.
            if (hasInstructions(cleaningTypes)) {
                ArrayNode instructionsArrayNode = JsonNodeFactory.instance.arrayNode();
                exchangePostNode.set("instructions", instructionsArrayNode);

                for (CleaningType cleaningType : cleaningTypes) {
                    if (cleaningType.selectedOptions == null) {
                        continue;
                    }
                    // Each map entry becomes one object: the key is the instruction category id,
                    // and the ids of its options form the array. For example, an entry 3 → [option
                    // 7, option 9] adds {selected_instruction_category_id: 3,
                    // selected_instruction_option_ids: [7, 9]}. An entry with an empty option list
                    // still adds an object with an empty array. Entries from all cleaning types go
                    // into the one shared array.
                    for (Map.Entry<Integer, List<InstructionOption>> entry : cleaningType.selectedOptions.entrySet()) {
                        ObjectNode node = JsonNodeFactory.instance.objectNode();
                        node.put("selected_instruction_category_id", entry.getKey());

                        ArrayNode optionEntry = JsonNodeFactory.instance.arrayNode();
                        node.set("selected_instruction_option_ids", optionEntry);

                        for (InstructionOption instruction : entry.getValue()) {
                            optionEntry.add(instruction.id);
                        }
                        instructionsArrayNode.add(node);
                    }
                }
            }
        }

        this.serviceCall = ServiceBuilder.getInstance().submitLockerOrder(String.valueOf(locker.id), exchangePostNode);
        this.delegate = delegate;
    }

    /**
     * Returns true at the first cleaning type whose selectedOptions is non-null and non-empty. An
     * empty list, or one holding only null or empty maps, gives false.
     */
    private boolean hasInstructions(List<CleaningType> cleaningTypes) {

        boolean hasInstructions = false;
        for (CleaningType ct : cleaningTypes) {
            if (ct.selectedOptions != null) {
                if (ct.selectedOptions.size() > 0) {
                    hasInstructions = true;
                    break;
                }
            }
        }

        return hasInstructions;
    }
}
