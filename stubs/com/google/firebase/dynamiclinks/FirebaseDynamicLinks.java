/* Stand-in for Firebase Dynamic Links (not served here): reads the link carried by the intent
   itself, with no service lookup. Written for this app from its calls. */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.stubsupport.MainLooperTasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() { }

    public static FirebaseDynamicLinks getInstance() { return INSTANCE; }

    /** The intent's data URI, or its "link" parameter for a long dynamic link; a null result without data. */
    public Task<PendingDynamicLinkData> getDynamicLink(final Intent intent) {
        return MainLooperTasks.run(() -> {
            Uri data = intent != null ? intent.getData() : null;
            if (data == null) { return null; }
            // Short links come back as they are; Firebase would resolve them remotely.
            String deep = data.isHierarchical() ? data.getQueryParameter("link") : null;
            return new PendingDynamicLinkData(deep != null ? Uri.parse(deep) : data);
        });
    }
}
