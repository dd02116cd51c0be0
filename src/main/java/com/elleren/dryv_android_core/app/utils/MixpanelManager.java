/*
 * Wraps one MixpanelAPI instance to send analytics events and profile properties. Each track call
 * first ties the event to the current user's email if one is known. It then adds the platform and
 * package name to the caller's properties, sends the event and flushes at once.
 * trackAddressSearched builds its properties from an address and goes through track.
 */
package com.elleren.dryv_android_core.app.utils;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelManager {

    private final MixpanelAPI mixpanel;

    public MixpanelManager(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
    }

    public String getId() {
        return mixpanel.getDistinctId();
    }

    public void identify(String distinctId) {
        mixpanel.identify(distinctId);
        mixpanel.getPeople().identify(distinctId);
    }

    public void track(String event, HashMap<String, Object> properties) {
        User user = CoreApplication.get(CoreApplication.getContext()).getCurrentUser();
        // Identifying on every call keeps events tied to the email even if the user signed in
        // after this manager was made; with no user or no email, identify is skipped.
        if (user != null && user.email != null) {
            identify(user.email);
        }

        JSONObject props = new JSONObject();
        try {
            props.put("platform", "android");
            props.put("application", CoreApplication.getContext().getPackageName());
            if (properties != null) {
                // Caller keys are put after the defaults, so a caller key named platform or
                // application replaces the default value.
                for (String key : properties.keySet()) {
                    props.put(key, properties.get(key));
                }
            }
        } catch (JSONException e) {
            // If a put fails, the remaining properties are skipped, but the event is still sent
            // with whatever was added before the failure.
            e.printStackTrace();
        }
        mixpanel.track(event, props);
        mixpanel.flush();
    }

    public void setPeople(Map<String, Object> properties) {
        mixpanel.getPeople().setMap(properties);
        mixpanel.flush();
    }

    /**
     * address must be non-null. A null field drops that key from the sent properties, because
     * putting null into a JSONObject removes the key.
     */
    public void trackAddressSearched(DryvAddress address) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Searched Address", address.address);
        props.put("Searched City", address.city);
        props.put("Searched State", address.state);
        props.put("Searched Zip", address.zip);

        track("Checked Service for Address", props);
    }
}
