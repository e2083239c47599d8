/* Stand-in for Firebase Storage (not served here): objects kept as files under the app's files
   dir. Written for this app from its calls. */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final FirebaseApp app;
    final File root;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        root = new File(app.getApplicationContext().getFilesDir(), "firebase-storage");
    }

    /** Needs FirebaseApp.initializeApp(Context) first, as the real service does. */
    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() { return new StorageReference(this, ""); }
}
