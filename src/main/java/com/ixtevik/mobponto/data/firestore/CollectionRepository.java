/*
 * Declares the contract the Firestore repositories share, a collection name and a database handle,
 * plus static helpers that build on those two methods.
 */
package com.ixtevik.mobponto.data.firestore;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixtevik.mobponto.models.BaseEntity;

import kotlin.jvm.internal.Intrinsics;

public interface CollectionRepository<T extends BaseEntity> {

    /**
     * Bare collection name; implementations prefix it with the company path when building their
     * own references.
     */
    String getCollectionName();

    FirebaseFirestore getFirestore();

    /** Default implementations shared by the repositories. */
    final class FirestoreDefaults {
        /**
         * The repository argument is not read; every caller gets the default FirebaseFirestore
         * instance.
         */
        public static <T extends BaseEntity> FirebaseFirestore defaultFirestore(
                CollectionRepository<T> repository) {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(firestore, "FirebaseFirestore.getInstance()");
            return firestore;
        }

        public static <T extends BaseEntity> CollectionReference collectionOf(CollectionRepository<T> repository) {
            // Resolves the name at the database root, without any company prefix.
            CollectionReference collectionReference = repository.getFirestore().collection(repository.getCollectionName());
            Intrinsics.checkExpressionValueIsNotNull(collectionReference, "db.collection(collection)");
            return collectionReference;
        }

        public static <T extends BaseEntity> String newDocumentId(CollectionRepository<T> repository) {
            // document() with no path gives a random id on the client; no document is created.
            DocumentReference document = repository.getFirestore().collection(repository.getCollectionName()).document();
            Intrinsics.checkExpressionValueIsNotNull(document, "db.collection(collection).document()");
            String id = document.getId();
            Intrinsics.checkExpressionValueIsNotNull(id, "db.collection(collection).document().id");
            return id;
        }
    }
}
