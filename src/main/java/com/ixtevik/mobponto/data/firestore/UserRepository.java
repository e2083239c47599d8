/*
 * Reads and writes user profiles in the users collection through asynchronous Firestore tasks
 * whose results arrive in callbacks. Query results are mapped to UserProfile objects by the small
 * listener classes of this package. Writes go through UserProfileMapper as a merge, so document
 * fields absent from the map are kept. Token registration and removal run as chains: fetch the
 * device token, fetch the user's document, edit its token list, then save.
 */
package com.ixtevik.mobponto.data.firestore;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.mapper.UserProfileMapper;
import com.ixtevik.mobponto.models.UserProfile;
import com.ixtevik.mobponto.utils.FcmTokenManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Fetch and save user in firestore.
 */
public final class UserRepository implements CollectionRepository<UserProfile> {
    @Override
    public String getCollectionName() {
        return "users";
    }

    /**
     * Adds the device's current notification token to the signed-in user's document if the token
     * is not already listed. Nothing happens when no token manager instance exists, when the
     * fetched token is null, or when the user document is missing.
     */
    public final void registerNotificationToken(com.google.firebase.auth.FirebaseUser user) {
        FcmTokenManager fcmTokenManager = FcmTokenManager.Companion.getInstance();
        if (fcmTokenManager != null) {
            // Adds the fetched token to the user's document when it is not there yet
            final class NotificationTokenAdder extends Lambda<Unit> implements Function1<String, Unit> {
                NotificationTokenAdder() {
                    super(1);
                }

                @Override
                public Unit invoke(String token) {
                    addToken(token);
                    return Unit.INSTANCE;
                }

                public final void addToken(String token) {
                    if (token == null) {
                        return;
                    }
                    // The user's document is looked up by the Firebase Auth uid.
                    DocumentReference userRef = UserRepository.this.getCollectionReference().document(user.getUid());
                    UserRepository.this.fetchUser(userRef, new ResultCallback<UserProfile>() {
                        @Override
                        public void onResult(UserProfile profile) {
                            // The contains check keeps the token list free of duplicates: with
                            // tokens [a] and token a, no write is made.
                            if (profile != null && !profile.getNotificationTokens().contains(token)) {
                                profile.getNotificationTokens().add(token);
                                // saveUser only hands failures to ExceptionLogger, so this chain
                                // gives the caller no completion signal.
                                UserRepository.this.saveUser(profile);
                            }
                        }
                    });
                }
            }
            fcmTokenManager.fetchToken(new NotificationTokenAdder());
        }
    }

    /**
     * Tells whether any document in the given query has employeeReference inside its jobs array.
     * Success gives true for at least one match and false for none. A failed read also gives
     * false, so false does not prove absence.
     */
    public final void hasJobs(
            Query query,
            DocumentReference employeeReference,
            final ResultCallback<Boolean> callbackService) {
        query.whereArrayContains("jobs", employeeReference)
                .get()
                .addOnSuccessListener(new EmptyCheckListener<>(callbackService))
                .addOnFailureListener(new EmptyCheckFailureListener(callbackService));
    }

    /**
     * Profiles are delivered on success; a failed read delivers null.
     */
    public void fetchUsers(Query selection, ResultCallback<List<UserProfile>> callbackService) {
        // Each call builds a fresh ArrayList because QueryResultListener appends into the list it
        // is given.
        selection.get().addOnSuccessListener(new QueryResultListener<>(new ArrayList<>(), callbackService)).addOnFailureListener(e -> callbackService.onResult(null));
    }

    /**
     * Only a success listener is attached: the callback receives the profile, or null for a
     * missing document, and a failed read invokes no callback.
     */
    public final void fetchUser(DocumentReference documentReference, ResultCallback<UserProfile> callbackService) {
        documentReference.get().addOnSuccessListener(new DocumentSnapshotListener<>(callbackService));
    }

    public void saveUser(UserProfile user) {
        String id;

        if (user.getId() != null) {
            id = user.getId();
        } else {
            // document() with no argument builds a reference with a random id locally; no read or
            // write happens here.
            DocumentReference docRef = getFirestore().collection(getCollectionName()).document();
            id = docRef.getId();
        }
        Map<String, Object> map = new UserProfileMapper().toMap(user);
        getFirestore().collection(getCollectionName()).document(id == null ? "" : id)
                .set(map, SetOptions.merge()).addOnFailureListener(ExceptionLogger.INSTANCE);
    }

    /**
     * The callback runs on completion whether the write succeeded or failed.
     */
    public final void saveUserWithCallback(UserProfile user, Function0<Unit> callback) {
        String documentId;

        if (user.getId() != null) {
            documentId = user.getId();
        } else {
            // As in saveUser, a missing id yields a new random document id that the profile object
            // never receives.
            DocumentReference documentReference = getFirestore().collection(getCollectionName()).document();
            documentId = documentReference.getId();
        }
        Map<String, Object> map = new UserProfileMapper().toMap(user);
        getFirestore().collection(getCollectionName()).document(documentId == null ? "" : documentId)
                .set(map, SetOptions.merge())
                .addOnCompleteListener(new VoidCompleteListener<>(callback));
    }

    /**
     * Starts the removal chain in UserReferenceHandler for the user at the given document path. If
     * no token manager instance exists, nothing runs and the callback is never invoked.
     */
    public final void removeNotificationToken(String userReference, Function0<Unit> callback) {
        FcmTokenManager fcmTokenManager = FcmTokenManager.Companion.getInstance();
        if (fcmTokenManager != null) {
            fcmTokenManager.fetchToken(new UserReferenceHandler(this, userReference, callback));
        }
    }

    public final void findUsersByEmail(String email, ResultCallback<List<UserProfile>> callbackService) {
        // Exact-match query on the email field, built on a fresh repository's collection
        // reference. Results pass through ListCallbackAdapter unchanged, and a failed read
        // delivers null as in fetchUsers.
        fetchUsers(new UserRepository().getCollectionReference().whereEqualTo("email", email), new ListCallbackAdapter(callbackService));
    }

    public CollectionReference getCollectionReference() {
        return CollectionRepository.FirestoreDefaults.collectionOf(this);
    }

    /**
     * Alias of getCollectionReference.
     */
    public CollectionReference getUsersCollection() {
        return getCollectionReference();
    }

    @Override
    public FirebaseFirestore getFirestore() {
        return CollectionRepository.FirestoreDefaults.defaultFirestore(this);
    }
}
