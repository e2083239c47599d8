/* Stand-in for the Firebase Firestore client (not served here): one in-memory document store for the
   process, with batched writes and snapshot listeners. It starts with the server's own documents, which
   the app only reads, from server-documents.json beside this file. Written for this app from its calls. */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.TreeMap;

public class FirebaseFirestore {
    /**
     * The data lives only in this process's memory and is lost with it; Firestore on Android also
     * keeps a disk cache by default.
     */
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();
    private static volatile boolean loggingEnabled;
    /** Path whose reads and writes the server's rules deny (test hook), or null. */
    private static volatile String deniedPath;

    /** Document data by full path; sorted, so each collection's documents come in id order. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseFirestore() {
        loadServerDocuments();
    }

    /**
     * Needs no FirebaseApp here; Firestore's getInstance() throws when the default FirebaseApp has
     * not been initialized.
     */
    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /** Test hook: forgets every listener and every document but the server's own, as the store starts. */
    public static void clearForTests() {
        synchronized (INSTANCE) {
            INSTANCE.documents.clear();
            for (Watch w : INSTANCE.watches) w.active = false;
            INSTANCE.watches.clear();
            INSTANCE.loadServerDocuments();
            deniedPath = null;
        }
    }

    /** Test hook: gets and writes of this document or collection, and of all below it, fail as the server's rules deny them. */
    public static void denyForTests(String path) {
        deniedPath = path;
    }

    /** The error the server gives for a get or write of this path, or null when its rules allow it. */
    static FirebaseFirestoreException denied(String path) {
        String denied = deniedPath;
        boolean deny = denied != null && (path.equals(denied) || path.startsWith(denied + "/"));
        return deny ? new FirebaseFirestoreException("PERMISSION_DENIED: Missing or insufficient permissions.") : null;
    }

    /** server-documents.json: a JSON object of document path to document data. */
    private void loadServerDocuments() {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("server-documents.json")) {
            JSONObject all = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> paths = all.keys(); paths.hasNext(); ) {
                String path = paths.next();
                documents.put(checkPath(path, true), Values.encodeDocument(fromJson(all.get(path))));
            }
        } catch (Exception e) {
            throw new IllegalStateException("server-documents.json not read", e);
        }
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(fromJson(((JSONArray) value).get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, false));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, checkPath(documentPath, true));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** The store is always reachable, so this only completes. */
    public Task<Void> enableNetwork() {
        return deliver(null, null);
    }

    static String checkPath(String path, boolean document) {
        if (path == null) throw new NullPointerException("Provided path must not be null.");
        String[] segments = path.split("/", -1);
        boolean empty = false;
        for (String s : segments) empty |= s.isEmpty();
        if (empty || (segments.length % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection") + " path: '" + path + "'");
        }
        return path;
    }

    static String autoId() {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 20) sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return sb.toString();
    }

    // ---- delivery on the main looper, as on a device ----

    static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> Task<T> deliver(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        onMainThread(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }

    // ---- reads ----

    synchronized DocumentSnapshot read(DocumentReference ref) {
        return new DocumentSnapshot(ref, documents.get(ref.getPath()));
    }

    /** The query's collection's own documents (not sub-collections) that pass its filters. */
    synchronized QuerySnapshot run(Query query) {
        String prefix = query.collectionPath + "/";
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            String path = e.getKey();
            if (!path.startsWith(prefix)) break;
            if (path.indexOf('/', prefix.length()) < 0 && query.matches(e.getValue())) {
                found.add(new QueryDocumentSnapshot(new DocumentReference(this, path), e.getValue()));
            }
        }
        query.sort(found);
        return new QuerySnapshot(found);
    }

    // ---- writes: all of a batch or nothing ----

    synchronized void apply(List<WriteBatch.Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> staged = new HashMap<>(); // null value = deleted
        for (WriteBatch.Write w : writes) {
            FirebaseFirestoreException refused = denied(w.path);
            if (refused != null) throw refused;
            Map<String, Object> current = staged.containsKey(w.path) ? staged.get(w.path) : documents.get(w.path);
            if (w.kind == WriteBatch.Kind.SET || (w.kind == WriteBatch.Kind.MERGE && current == null)) {
                staged.put(w.path, w.data);
            } else if (w.kind == WriteBatch.Kind.MERGE) {
                staged.put(w.path, Values.merge(current, w.data));
            } else if (w.kind == WriteBatch.Kind.UPDATE) {
                if (current == null) throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + w.path);
                for (Map.Entry<String, Object> f : w.data.entrySet()) current = Values.withField(current, f.getKey(), f.getValue());
                staged.put(w.path, current);
            } else {
                staged.put(w.path, null);
            }
        }
        for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
            if (e.getValue() == null) documents.remove(e.getKey());
            else documents.put(e.getKey(), e.getValue());
        }
        if (loggingEnabled) Log.d("FirebaseFirestore", "committed " + writes.size() + " write(s) to " + staged.keySet());
        for (Watch w : new ArrayList<>(watches)) w.refresh(false);
    }

    // ---- snapshot listeners ----

    synchronized ListenerRegistration watch(DocumentReference doc, Query query, EventListener<?> listener) {
        Watch w = new Watch(doc, query, listener);
        watches.add(w);
        w.refresh(true);
        return w;
    }

    private final class Watch implements ListenerRegistration {
        final DocumentReference doc; // either doc or query is set
        final Query query;
        final EventListener<Object> listener;
        volatile boolean active = true;
        Object lastState;

        @SuppressWarnings("unchecked")
        Watch(DocumentReference doc, Query query, EventListener<?> listener) {
            this.doc = doc;
            this.query = query;
            this.listener = (EventListener<Object>) listener;
        }

        /** Posts a snapshot when forced (the first event) or when the watched data changed. */
        void refresh(boolean force) {
            // Refreshes never check denyForTests paths, so a listener on a denied path still gets
            // data; Firestore would send PERMISSION_DENIED to its listener instead.
            final Object snapshot;
            Object state;
            if (doc != null) {
                DocumentSnapshot s = read(doc);
                snapshot = s;
                state = s.data;
            } else {
                QuerySnapshot s = run(query);
                List<Object> pathsAndData = new ArrayList<>();
                for (DocumentSnapshot d : s) {
                    pathsAndData.add(d.getReference().getPath());
                    pathsAndData.add(d.data);
                }
                snapshot = s;
                state = pathsAndData;
            }
            if (!force && (state == null ? lastState == null : state.equals(lastState))) return;
            lastState = state;
            onMainThread(() -> {
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                watches.remove(this);
            }
        }
    }
}
