/* Stand-in for OneSignal (not served here): init records its settings; no push service. Written
   for this app from its calls. */
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    static volatile String settings; // the settings of the last init()

    public static Builder startInit(Context context) { return new Builder(); }

    public static class Builder {
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribe;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribe = set;
            return this;
        }

        /**
         * Only records the settings; the real SDK registers the device for push here.
         */
        public void init() {
            settings = "inFocusDisplaying=" + displayOption + ", unsubscribeWhenNotificationsAreDisabled=" + unsubscribe;
            Log.d("OneSignal", "init: " + settings);
        }
    }
}
