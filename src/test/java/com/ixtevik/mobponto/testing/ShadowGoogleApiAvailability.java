package com.ixtevik.mobponto.testing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host has no Play services: report them present, as on a device that has them. */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Returns SUCCESS for every context, so every availability check in tests passes.
        return ConnectionResult.SUCCESS;
    }
}
