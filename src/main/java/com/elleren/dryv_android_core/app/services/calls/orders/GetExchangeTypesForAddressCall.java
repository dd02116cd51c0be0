/*
 * Asks which exchange types are available for an address, given the selected cleaning types. The
 * address id and the cleaning type ids, each turned into a string, go to ServiceBuilder's
 * getExchangeTypesForAddressCall. The delegate receives a list of strings.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.util.LinkedList;
import java.util.List;

public class GetExchangeTypesForAddressCall
        extends BaseServiceCall<List<String>>
{
    public GetExchangeTypesForAddressCall(DryvAddress address, List<CleaningType> selectedCleaningTypes, ResponseDelegate<List<String>> delegate) {
        this.serviceCall = ServiceBuilder.getInstance().getExchangeTypesForAddressCall(String.valueOf(address.id), getCleaningTypeIds(selectedCleaningTypes));
        this.delegate = delegate;
    }

    /**
     * Keeps the input order and any duplicates; an empty input gives an empty list. The list must
     * be non-null, since it is iterated.
     */
    private List<String> getCleaningTypeIds(List<CleaningType> cleaningTypes) {
        LinkedList<String> cleaningTypeIdList = new LinkedList<>();
        for(CleaningType cleaningType : cleaningTypes)
            cleaningTypeIdList.add(String.valueOf(cleaningType.id));

        return cleaningTypeIdList;
    }
}
