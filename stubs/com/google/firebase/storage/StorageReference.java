/* Stand-in for Firebase Storage's StorageReference (not served here): a path in the bucket,
   backed by a file. Written for this app from its calls. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.firebase.stubsupport.MainLooperTasks;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path; // "/a/b"; "" for the root

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Resolves a relative path such as "points/uid/id"; empty segments are dropped. */
    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) { sb.append('/').append(segment); }
        }
        if (sb.length() == path.length()) { throw new IllegalArgumentException("childName cannot be null or empty"); }
        return new StorageReference(storage, sb.toString());
    }

    public String getPath() { return path.isEmpty() ? "/" : path; }

    /** Writes the bytes now; the task completes on the main looper. */
    public UploadTask putBytes(byte[] bytes) {
        // Writes on the calling thread; the real upload runs in the background.
        return new UploadTask(MainLooperTasks.run(() -> {
            File file = new File(storage.root, path);
            if (path.isEmpty() || !(file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
                throw new IOException("Cannot store an object at " + getPath());
            }
            try (OutputStream out = new FileOutputStream(file)) { out.write(bytes); }
            return new UploadTask.TaskSnapshot(bytes.length);
        }));
    }

    /** Reads the stored object; fails when it is missing or larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return MainLooperTasks.run(() -> {
            File file = new File(storage.root, path);
            // Fails with IOExceptions; the real client fails with StorageException.
            if (!file.isFile()) { throw new FileNotFoundException("Object does not exist at location " + getPath()); }
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("The maximum allowed buffer size was exceeded.");
            }
            byte[] data = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) { in.readFully(data); }
            return data;
        });
    }
}
