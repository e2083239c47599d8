/* Stand-in for Firebase Messaging's RemoteMessage (not served here): a message's data payload.
   Written for this app from its calls. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    /** The data is every String entry of the bundle except the reserved "google."/"gcm." ones and "from". */
    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            // Unlike the real class, "collapse_key" and "message_type" are kept in the data.
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")) {
                data.put(key, value);
            }
        }
    }

    public Map<String, String> getData() { return data; }
}
