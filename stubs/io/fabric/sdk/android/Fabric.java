/* Stand-in for Fabric (not served here): keeps the started kits in memory; nothing is sent.
   Written for this app from its calls. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) { this.kits = kits; }

    /** The first call starts the given kits; later calls return that same Fabric. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            // Stores kits; real Fabric also initializes them.
            singleton = new Fabric(Arrays.asList(kits.clone()));
            Log.d("Fabric", "Started kits " + singleton.kits);
        }
        return singleton;
    }
}
