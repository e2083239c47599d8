/*
 * Reads and writes Firestore data for Company documents and for the holiday list, and turns task
 * results into ResultCallback calls. The target collection is chosen per instance: companyMode
 * picks the literal "companies" name, and otherwise the name comes from CollectionNames. Both
 * collectionReference and save resolve through that name. Holidays come from the fixed
 * config/holidays document. A single company is read once with loadItem or followed live with
 * listenItem, and both map the snapshot to a Company whose id is the document id. loadUsersByRole
 * queries the rules collection and returns references into the user collection.
 */
package com.ixtevik.mobponto.data.firestore

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Holiday

class FirestoreRepository(private var companyMode: Boolean = false) : CollectionRepository<Company> {
    override fun getCollectionName(): String = if (companyMode) "companies" else CollectionNames.INSTANCE.companiesCollection
    override fun getFirestore(): FirebaseFirestore = CollectionRepository.FirestoreDefaults.defaultFirestore(this)
    val collectionReference get() = CollectionRepository.FirestoreDefaults.collectionOf(this)

    /**
     * When the document is missing, the callback receives an empty list.
     */
    class HolidaysSuccessListener(private val callback: ResultCallback<ArrayList<Holiday>>) : OnSuccessListener<DocumentSnapshot> {
        override fun onSuccess(documentSnapshot: DocumentSnapshot) {
            if (!documentSnapshot.exists())
                return callback.onResult(ArrayList())
            // The holiday array is read from the "brasil" field, where each entry is a map whose
            // "date" and "name" values build one Holiday; a field of any other shape fails this
            // unchecked cast.
            val array = documentSnapshot["brasil"] as List<HashMap<String, String>>
            val holidays = ArrayList<Holiday>()
            for (map: HashMap<String, String> in array) {
                holidays.add(Holiday(map["date"], map["name"]))
            }
            callback.onResult(holidays)
        }
    }

    /**
     * A failed read is reported the same way as a missing document, as an empty list, so callers
     * cannot tell the two cases apart.
     */
    class HolidaysFailureListener(private val callback: ResultCallback<ArrayList<Holiday>>) : OnFailureListener {
        override fun onFailure(exception: Exception) {
            callback.onResult(ArrayList())
        }
    }

    /**
     * Uses FirebaseFirestore.getInstance() directly instead of getFirestore(), and returns the
     * task so callers can chain more listeners.
     */
    fun loadHolidays(callbackService: ResultCallback<ArrayList<Holiday>>): Task<DocumentSnapshot> {
        return FirebaseFirestore.getInstance().document("config/holidays").get()
                .addOnSuccessListener(HolidaysSuccessListener(callbackService))
                .addOnFailureListener(HolidaysFailureListener(callbackService))
    }

    /**
     * Looks up rule documents with role 1 and reuses each rule's document id as a user document
     * id. The callback receives a map from that id to the user reference. It is called once per
     * query and gets an empty map when nothing matches.
     */
    fun loadUsersByRole(context:Context,callback: (Map<String, DocumentReference>) -> Unit) {
        val rulesCollection = RulesRepository(context).collection
        val usersRef = mutableMapOf<String, DocumentReference>()

        rulesCollection.whereEqualTo("role", 1).get().addOnCompleteListener { task ->
            // A failed query gathers no one.
            val documents = (if (task.isSuccessful) task.result?.documents else null) ?: listOf()
            for (document in documents) {
                val idAdmin = document.id
                val adminDocRef = firestore.document("${UserRepository().collectionName}/${idAdmin}")
                usersRef[idAdmin] = adminDocRef
            }
            callback(usersRef)
        }
    }

    /**
     * Every snapshot event, including later changes, calls back with the Company, or with null
     * when the document is absent or the event carries only an error.
     */
    class ItemSnapshotListener(private val callback: ResultCallback<Company?>)  : EventListener<DocumentSnapshot> {
        override fun onEvent(documentSnapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
            var data: Company? = null
            if (documentSnapshot != null && documentSnapshot.exists()) {
                data = documentSnapshot.toObject(Company::class.java)
                data?.id = documentSnapshot.id
            }
            callback.onResult(data)
        }
    }

    class ItemCompleteListener(private val callback: ResultCallback<Company?>) : OnCompleteListener<DocumentSnapshot> {
        override fun onComplete(task: Task<DocumentSnapshot>) {
            // A failed read returns without ever calling the callback, so a caller waiting on it
            // gets no result. A successful read of a missing document still calls back with null.
            if (!task.isSuccessful)
                return
            val documentSnapshot = task.result
            var data: Company? = null
            if (documentSnapshot != null && documentSnapshot.exists()) {
                data = documentSnapshot.toObject(Company::class.java)
                data?.id = documentSnapshot.id
            }
            callback.onResult(data)
        }
    }

    class LogErrorListener : OnFailureListener {
        override fun onFailure(exception: Exception) {
            exception.localizedMessage
        }
    }

    /**
     * The listener stays active until the returned registration is removed.
     */
    fun listenItem(reference: DocumentReference, callbackService: ResultCallback<Company?>): ListenerRegistration {
        return reference.addSnapshotListener(ItemSnapshotListener(callbackService))
    }

    fun loadItem(reference: DocumentReference, callbackService: ResultCallback<Company?>): Task<DocumentSnapshot> {
        return reference.get().addOnCompleteListener(ItemCompleteListener(callbackService))
    }

    fun save(item: Company) {
        // Without an id, a fresh document id is generated and written back to the item, so later
        // saves of that item update the same document.
        val id = item.id ?: firestore.collection(collectionName).document().id
        item.id = id
        // SetOptions.merge writes the item's fields over the stored document and leaves unchanged
        // any stored fields the item does not carry.
        firestore.collection(collectionName).document(id)
            .set(item, SetOptions.merge())
            .addOnFailureListener(LogErrorListener())
    }
}
