package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric (not served here). with() starts the given kits once per process, on the
 * application context; later calls return the same instance and start nothing.
 */
public class Fabric {

    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
            for (Kit kit : instance.kits) {
                kit.onStart(appContext);
            }
        }
        return instance;
    }
}
