/*
 * Fetches the product categories for an address through ServiceBuilder's getProducts and reports
 * the list to the delegate. Unlike the calls that convert address.id themselves, it takes the
 * address id already as a string.
 */
package com.elleren.dryv_android_core.app.services.calls.login;

import com.elleren.dryv_android_core.app.models.product.ProductCategory;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.util.List;

public class ProductsCall extends BaseServiceCall<List<ProductCategory>> {
    public ProductsCall(String address_id, ResponseDelegate<List<ProductCategory>> delegate) {
        serviceCall = ServiceBuilder.getInstance().getProducts(address_id);
        this.delegate = delegate;
    }
}
