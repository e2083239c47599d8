/*
 * Exposes the "subscriptions" collection for Subscription models. It takes no Context, and both
 * its collection reference and its Firestore instance come from the shared
 * CollectionRepository.FirestoreDefaults helpers, with no company path built here.
 */
package com.ixtevik.mobponto.data.firestore;

import com.ixtevik.mobponto.models.Subscription;

public final class SubscriptionRepository implements CollectionRepository<Subscription> {

    @Override
    public String getCollectionName() {
        return "subscriptions";
    }

    public com.google.firebase.firestore.CollectionReference getCollectionReference() {
        return CollectionRepository.FirestoreDefaults.collectionOf((CollectionRepository)this);
    }

    @Override
    public com.google.firebase.firestore.FirebaseFirestore getFirestore() {
        return CollectionRepository.FirestoreDefaults.defaultFirestore(this);
    }

    public SubscriptionRepository() {
    }
}
