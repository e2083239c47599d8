/* Stand-in for Firebase Instance ID's InstanceIdResult (not served here). Written for this app from its calls. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
