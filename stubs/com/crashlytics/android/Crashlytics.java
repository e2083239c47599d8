/* Stand-in for Crashlytics (not served here): a Fabric kit that reports nothing. Written for this app from its calls. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
}
