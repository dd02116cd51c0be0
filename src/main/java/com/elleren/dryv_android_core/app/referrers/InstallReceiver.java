/*
 * Handles an install broadcast that carries a referrer extra; intents without one are ignored. It
 * splits the referrer query into key/value pairs, picks the analytics id, then stores and
 * identifies it. It then passes the same intent on to the Mixpanel and AppsFlyer install
 * receivers. Finally it records an Install event and sets the remaining pairs as people
 * properties.
 */
package com.elleren.dryv_android_core.app.referrers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;
import com.elleren.dryv_android_core.app.utils.SecureStorageManager;

import java.util.HashMap;
import java.util.Map;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        MixpanelManager mixpanelManager = new MixpanelManager(context);

        Map<String, Object> peopleProperties = new HashMap<>();

        if (intent.hasExtra("referrer")) {
            String[] referrers = intent.getStringExtra("referrer").split("&");
            String id = null;
            for (String referrer : referrers) {
                // For "mp_id=42&plan=a&utm_source=x&flag", this keeps id 42 and plan=a and drops
                // the utm key. Pieces without a value, such as flag or k=, are skipped because
                // split drops trailing empty strings.
                String[] keyval = referrer.split("=");

                if (keyval.length > 1) {
                    String key = keyval[0];
                    String val = keyval[1];

                    if (key.equals("mp_id")) {
                        id = val;
                    } else if (!key.equals("utm_campaign") && !key.equals("utm_source") && !key.equals("utm_content") && !key.equals("utm_medium")) {
                        peopleProperties.put(key, val);
                    }
                }
            }
            peopleProperties.put("referrer", intent.getExtras().getString("referrer"));

            if (id == null) {
                // When the referrer has no mp_id, the id the manager already holds is stored and
                // identified instead.
                id = mixpanelManager.getId();
            }
            SecureStorageManager.putString("UserUniqueMixpanelIdentifier", id);
            mixpanelManager.identify(id);

            InstallReferrerReceiver mixpanelReceiver = new InstallReferrerReceiver();
            mixpanelReceiver.onReceive(context, intent);

            SingleInstallBroadcastReceiver appsflyerReceiver = new SingleInstallBroadcastReceiver();
            appsflyerReceiver.onReceive(context, intent);

            mixpanelManager.track("Install", null);
            mixpanelManager.setPeople(peopleProperties);
        }
    }
}
