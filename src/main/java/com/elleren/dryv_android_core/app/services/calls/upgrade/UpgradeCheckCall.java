/*
 * Wraps the upgrade-check request as a service call. The request object comes from the shared
 * ServiceBuilder instance and is stored, along with the caller's UpgradeCheck delegate, in fields
 * inherited from BaseServiceCall.
 */
package com.elleren.dryv_android_core.app.services.calls.upgrade;

import com.elleren.dryv_android_core.app.models.UpgradeCheck;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class UpgradeCheckCall extends BaseServiceCall<UpgradeCheck> {

    public UpgradeCheckCall(ResponseDelegate<UpgradeCheck> upgradeCheckDelegate) {
        serviceCall = ServiceBuilder.getInstance().upgradeCheck();
        delegate = upgradeCheckDelegate;
    }

}
