package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.firebase.firestore.ab;
import com.google.firebase.firestore.f_2;
import com.google.firebase.firestore.g_2;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;

/**
 * Repository for shifts, stored under the company path followed by "shifts".
 */
public final class ShiftRepository implements FirestoreRepository2<WorkSchedule> {
    private Context context;

    @Override
    public String getCollectionName() {
        return "shifts";
    }

    public void listenToDocument(com.google.firebase.firestore.b_2 reference, ResultCallback<WorkSchedule> callbackService) {
        reference.a((g_2) new ShiftRepository.ShiftDocumentListener(callbackService));
    }

    public void saveShift(WorkSchedule item) {
        String id;
        if (item.getId() != null) {
            id = item.getId();
        } else {
            // A fresh id is drawn from a top-level "shifts" reference, while the write goes to the
            // company path.
            com.google.firebase.firestore.b_2 doc = this.getFirestore().a(this.getCollectionName()).a();
            id = doc.c();
        }

        String path = AppPreferences.getCompanyReference(this.context) + File.separator + this.getCollectionName();
        this.getFirestore().a(path).a(id != null ? id : "").a(item, ab.c()).a(ShiftRepository.ShiftSaveErrorLogger.INSTANCE);
    }

    public final com.google.android.gms.f.j<f_2> fetchDocument(com.google.firebase.firestore.b_2 reference, ResultCallback<WorkSchedule> callbackService) {
        com.google.android.gms.f.j<f_2> task = reference.f()
                .a(new ShiftRepository.ShiftTaskCompleteListener(callbackService))
                .a((com.google.android.gms.f.f) (new ShiftRepository.ShiftFailureListener(callbackService)));
        return task;
    }

    // Passes a null callback when bit 2 of the mask is set.
    public static com.google.android.gms.f.j fetchDocument$default(ShiftRepository repository, com.google.firebase.firestore.b_2 reference, ResultCallback callbackService, int mask, Object handler) {
        if ((mask & 2) != 0) {
            callbackService = (ResultCallback)null;
        }

        return repository.fetchDocument(reference, callbackService);
    }

    public String generateId() {
        return FirestoreRepository2.FirestoreDefaults.newDocumentId((FirestoreRepository2)this);
    }

    /**
     * Always writes as a new document and returns its id, so the caller can refer to the shift it
     * just created.
     */
    public final String addShift(WorkSchedule item) {
        String id;

        com.google.firebase.firestore.b_2 doc = this.getFirestore().a(this.getCollectionName()).a();
        id = doc.c();

        String path = AppPreferences.getCompanyReference(this.context) + File.separator + this.getCollectionName();
        this.getFirestore().a(path).a(id).a(item, ab.c()).a(ShiftRepository.ShiftAddErrorLogger.INSTANCE);
        return id;
    }

    @Override
    public com.google.firebase.firestore.k getFirestore() {
        return FirestoreRepository2.FirestoreDefaults.defaultFirestore(this);
    }

    public ShiftRepository(Context context) {
        this.context = context;
    }

    static final class ShiftSaveErrorLogger implements com.google.android.gms.f.f {
        public static final ShiftRepository.ShiftSaveErrorLogger INSTANCE = new ShiftRepository.ShiftSaveErrorLogger();

        @Override
        public final void a(Exception it) {
            String localizedMessage = it.getLocalizedMessage();
        }

        ShiftSaveErrorLogger() {
        }
    }

    static final class ShiftAddErrorLogger implements com.google.android.gms.f.f {
        public static final ShiftRepository.ShiftAddErrorLogger INSTANCE = new ShiftRepository.ShiftAddErrorLogger();

        @Override
        public final void a(Exception it) {
            String localizedMessage = it.getLocalizedMessage();
        }

        ShiftAddErrorLogger() {
        }
    }

    static final class ShiftDocumentListener<T> implements g_2<f_2> {
        final ResultCallback callback;

        ShiftDocumentListener(ResultCallback callback) {
            super();
            this.callback = callback;
        }

        /**
         * Unlike the rules listener, this one maps the snapshot without checking that the document
         * exists, and the error is ignored.
         */
        @Override
        public final void a(f_2 snapshot, com.google.firebase.firestore.m error) {

            WorkSchedule shift;
            ResultCallback resultCallback;

            if (snapshot != null) {

                shift = snapshot.a(WorkSchedule.class);
                if (shift != null) {
                    shift.setId(snapshot.a());
                }

                resultCallback = callback;
            } else {
                shift = null;
                resultCallback = callback;
            }

            resultCallback.onResult(shift);
        }
    }

    static final class ShiftTaskCompleteListener<TResult> implements com.google.android.gms.f.e<f_2> {
        final ResultCallback callback;

        ShiftTaskCompleteListener(ResultCallback callback) {
            super();
            this.callback = callback;
        }

        /**
         * A failed task and a missing document both deliver null, while a null snapshot returns
         * without calling back at all.
         */
        @Override
        public final void a(com.google.android.gms.f.j<f_2> it) {
            WorkSchedule shift;
            ResultCallback resultCallback;

            if (!it.b()) {

                resultCallback = callback;
                if (resultCallback == null) {
                    return;
                }

                resultCallback.onResult(null);

            } else {
                f_2 documentSnapshot = it.d();
                if (documentSnapshot == null) {
                    return;
                }

                if (documentSnapshot.c()) {

                    shift = documentSnapshot.a(WorkSchedule.class);
                    if (shift != null) {
                        shift.setId(documentSnapshot.a());
                    }

                    resultCallback = callback;
                    if (resultCallback == null) {
                        return;
                    }

                    resultCallback.onResult(shift);

                    return;
                }

                resultCallback = callback;

                if (resultCallback == null) {
                    return;
                }

                resultCallback.onResult(null);
            }

        }
    }

    /**
     * Reports null on failure, so a caller cannot tell a failure apart from a missing document.
     */
    static final class ShiftFailureListener implements com.google.android.gms.f.f {
        final ResultCallback callback;

        ShiftFailureListener(ResultCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public final void a(Exception it) {
            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
                resultCallback.onResult(null);
            }
        }
    }
}
