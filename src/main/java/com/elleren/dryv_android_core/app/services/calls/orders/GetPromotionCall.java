/*
 * Looks up a promotion by its code. The code goes unchanged to ServiceBuilder's getPromotion, with
 * no check for empty or null, and the delegate receives the DryvPromotion.
 */
package com.elleren.dryv_android_core.app.services.calls.orders;

import com.elleren.dryv_android_core.app.models.order.DryvPromotion;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class GetPromotionCall
        extends BaseServiceCall<DryvPromotion>
{
    public GetPromotionCall(String promoCode, ResponseDelegate<DryvPromotion> delegate) {
        this.serviceCall = ServiceBuilder.getInstance().getPromotion(promoCode);
        this.delegate = delegate;
    }
}
