/*
 * Fetches the device's Firebase instance-ID token asynchronously and hands it to a Kotlin
 * callback. A single manager is created lazily through the companion's getInstance; the static
 * getInstance returns null until that has run.
 */
package com.ixtevik.mobponto.utils;

import com.google.firebase.iid.FirebaseInstanceId;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FcmTokenManager {
    private static FcmTokenManager instance;
    public static final FcmTokenManager.FcmTokenManagerCompanion companion = new FcmTokenManager.FcmTokenManagerCompanion();
    public static final FcmTokenManager.FcmTokenManagerCompanion Companion = companion;

    public final void fetchToken(Function1<? super String, Unit> completion) {
        FirebaseInstanceId id = FirebaseInstanceId.getInstance();
        // Returns at once; TokenCallback later calls completion with the token, or with null when
        // the task fails or yields no result.
        id.getInstanceId().addOnCompleteListener(new TokenCallback(completion));
    }

    public static final FcmTokenManager getInstance() {
        return instance;
    }

    public static final void setInstance(FcmTokenManager manager) {
        instance = manager;
    }

    private FcmTokenManager() {
    }

    public static final class FcmTokenManagerCompanion {
        public final FcmTokenManager getInstance() {
            if (FcmTokenManager.getInstance() == null) {
                FcmTokenManager.setInstance(new FcmTokenManager());
            }

            return FcmTokenManager.getInstance();
        }

        private FcmTokenManagerCompanion() {
        }

    }
}
