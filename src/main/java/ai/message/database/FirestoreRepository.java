/*
 * Gives one user access to their Firestore data under users/<userID>: a messages subcollection and
 * a selected_apps subcollection. The constructor configures the shared Firestore instance and
 * builds the two references that every other method reuses. Reads either pass raw query results to
 * a FirestoreInterface's listeners or, for the live message feed, turn snapshot events into typed
 * MessageFirestoreWrapper lists posted to LiveData the caller supplies. Deleting a message is
 * mostly soft: a nonzero remove_at timestamp hides it from every query here that filters on
 * remove_at == 0, and only deleteMessagePermanent removes message documents.
 */
package ai.message.database;

import ai.message.constants.Constants;
import ai.message.interfaces.DocumentSnapshotInterface;
import ai.message.interfaces.FirestoreInterface;
import ai.message.model.Apps;
import ai.message.model.MessageFirestore;
import ai.message.model.MessageFirestoreWrapper;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public class FirestoreRepository {

    private final String TAG = getClass().getSimpleName();

    /**
     * Replaceable through setFirestoreDB; the batches in deleteMessages and setSelectedApps are
     * created from whatever instance this holds at the time.
     */
    public FirebaseFirestore firestoreDB;

    /**
     * Points at users/<userID>; it is built once in the constructor and is not rebuilt if userID
     * or firestoreDB change later.
     */
    public DocumentReference userDocumentReference;

    public CollectionReference messagesCollectionReference;

    public String userID = "";

    /**
     * Gains one entry for each call of the live getMessages; the document listener from
     * getMessageCount is not added here, so removeMessagesListener leaves it running.
     */
    public ArrayList<ListenerRegistration> messagesListenerRegistrations = new ArrayList<>();

    /**
     * The user ID must be set before the references are built, because both document paths are
     * derived from it.
     */
    public FirestoreRepository(Context context, String mUserID) {
        this.userID = mUserID;
        if (firestoreDB == null) {
            firestoreDB = FirebaseFirestore.getInstance();

            // Enables offline persistence with no cache size limit; Firestore accepts settings
            // only before any other call on the shared instance, so this has to run before the
            // instance is used elsewhere.
            FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                    .setPersistenceEnabled(true)
                    .setCacheSizeBytes(FirebaseFirestoreSettings.CACHE_SIZE_UNLIMITED)
                    .build();
            firestoreDB.setFirestoreSettings(settings);

            // Every message path below resolves to users/<userID>/messages.
            userDocumentReference = firestoreDB.collection("users").document(userID);
            messagesCollectionReference = userDocumentReference.collection("messages");
        }
    }

    /**
     * Hands the raw QuerySnapshot to the caller's listeners without checking remove_at, so a
     * soft-deleted message with this text can still be returned.
     */
    public void getMessage(String message, final FirestoreInterface firestoreInterface) {
        messagesCollectionReference
                .whereEqualTo("message", message)
                .limit(1)
                .get()
                .addOnSuccessListener(firestoreInterface.getSuccessListener())
                .addOnFailureListener(firestoreInterface.getFailureListener());
    }

    /**
     * Unlike the overload above, this one ignores soft-deleted messages and unwraps the first
     * matching document before calling back.
     */
    public void getMessage(String message, final DocumentSnapshotInterface documentSnapshotInterface) {
        messagesCollectionReference
                .whereEqualTo("message", message)
                .whereEqualTo("remove_at", 0)
                .limit(1)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        // On an empty result the callback is never invoked, so a caller waiting on
                        // it gets no signal and only the log shows it.
                        if (!querySnapshot.isEmpty()) {
                            documentSnapshotInterface.onDocumentSnapshot(querySnapshot.getDocuments().get(0));
                        } else {
                            Log.e(TAG, "Failure: Empty");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Failure: " + e);
                    }
                });
    }

    /**
     * Opens a live listener over one window of messages, ordered newest first by create_at, from
     * createAt down to just before endBeforeCreateAt. The first snapshot is posted whole to
     * mCreatedList and each later one is split by change type into the other lists. All results go
     * out through postValue, so this works from any thread, but several posts before the main
     * thread runs deliver only the last value.
     */
    public MutableLiveData<List<MessageFirestoreWrapper>> getMessages(final MutableLiveData<List<MessageFirestoreWrapper>> mData,
                                                                      final MutableLiveData<List<MessageFirestoreWrapper>> mCreatedList,
                                                                      final MutableLiveData<List<MessageFirestoreWrapper>> mAddedList,
                                                                      final MutableLiveData<List<MessageFirestoreWrapper>> mModifiedList,
                                                                      final MutableLiveData<List<MessageFirestoreWrapper>> mMovedList,
                                                                      final MutableLiveData<List<MessageFirestoreWrapper>> mRemovedList,
                                                                      final MutableLiveData<List<MessageFirestoreWrapper>> mEmptyList,
                                                                      final long createAt,
                                                                      final long endBeforeCreateAt,
                                                                      final int limit,
                                                                      final long user_id) {

        // Each call gets its own flag, captured by its listener, so each listener can tell its own
        // first snapshot apart from later ones.
        final AtomicBoolean firstTime = new AtomicBoolean(true);

        Query query = messagesCollectionReference
                .orderBy("create_at", Query.Direction.DESCENDING)
                .startAt(createAt)
                .endBefore(endBeforeCreateAt)
                .whereEqualTo("remove_at", 0);

        // Any limit from 0 to 10000 is used as given; anything else is capped, so a limit of 20
        // stays 20 while -1 or 50000 becomes 10000.
        if (limit >= 0 && limit <= 10000) {
            query = query.limit(limit);
        } else {
            query = query.limit(10000L);
        }

        // A user_id of 0 or less leaves the filter off and returns messages from every user.
        if (user_id > 0) {
            query = query.whereEqualTo("user_id", user_id);
        }

        messagesListenerRegistrations.add(query.addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {

                        // The flag flips on the first event even if it is an error with a null
                        // snapshot, so in that case no CREATED list is posted for this listener.
                        if (firstTime.get()) {
                            firstTime.set(false);
                            Log.d(TAG, "First Get");

                            if (querySnapshot != null) {

                                Log.d(TAG, String.valueOf(querySnapshot.toObjects(MessageFirestore.class)));

                                // The whole first result goes out as a single wrapper holding the
                                // full list of messages, inside a one-element list.
                                mCreatedList.postValue(Collections.singletonList(new MessageFirestoreWrapper(MessageFirestoreWrapper.MessageFirestoreType.CREATED, querySnapshot.toObjects(MessageFirestore.class))));

                                // Only the first page, where endBeforeCreateAt is 0, can signal
                                // the end of data. Fewer than MESSAGE_LIMIT results, the page size
                                // the view model uses, means nothing older remains.
                                if (endBeforeCreateAt == 0 && querySnapshot.size() < Constants.MESSAGE_LIMIT) {
                                    mEmptyList.postValue(Collections.singletonList(new MessageFirestoreWrapper(MessageFirestoreWrapper.MessageFirestoreType.EMPTY, new MessageFirestore())));
                                }

                                long seconds = new Date().getTime() / 1000;
                                int randomNumber = new Random().nextInt(100);
                                Log.d("Get Messages " + seconds, String.valueOf(randomNumber));
                            }

                        } else {
                            // Later events carry only the changes since the previous snapshot,
                            // which are sorted below into the four kinds.
                            if (querySnapshot != null) {

                                Log.d(TAG, String.valueOf(querySnapshot.toObjects(MessageFirestore.class)));

                                List<MessageFirestoreWrapper> mAddedItems = new ArrayList<>();
                                List<MessageFirestoreWrapper> mModifiedItems = new ArrayList<>();
                                List<MessageFirestoreWrapper> mMovedItems = new ArrayList<>();
                                List<MessageFirestoreWrapper> mRemovedItems = new ArrayList<>();

                                for (DocumentChange dc : querySnapshot.getDocumentChanges()) {
                                    // Additions are only reported for paged queries (endBeforeCreateAt != 0)
                                    if (dc.getType() == DocumentChange.Type.ADDED && endBeforeCreateAt != 0) {
                                        Log.d(TAG, "Added: " + dc.getDocument().getString("message"));
                                        mAddedItems.add(new MessageFirestoreWrapper(MessageFirestoreWrapper.MessageFirestoreType.ADDED, dc.getDocument().toObject(MessageFirestore.class)));
                                    } else if (dc.getType() == DocumentChange.Type.MODIFIED) {
                                        // A MODIFIED change whose position in the ordered result
                                        // stays the same is treated as a plain edit; one whose
                                        // position changes, for example after
                                        // updateMessageCreateAt, is reported as a move.
                                        if (dc.getOldIndex() == dc.getNewIndex()) {
                                            Log.d(TAG, "Modified: " + dc.getDocument().getString("message"));
                                            mModifiedItems.add(new MessageFirestoreWrapper(MessageFirestoreWrapper.MessageFirestoreType.MODIFIED, dc.getDocument().toObject(MessageFirestore.class)));
                                        } else {
                                            Log.d(TAG, "Moved: " + dc.getDocument().getString("message"));
                                            mMovedItems.add(new MessageFirestoreWrapper(MessageFirestoreWrapper.MessageFirestoreType.MOVED, dc.getDocument().toObject(MessageFirestore.class)));
                                        }
                                    } else if (dc.getType() == DocumentChange.Type.REMOVED) {
                                        Log.d(TAG, "Removed: " + dc.getDocument().getString("message"));
                                        mRemovedItems.add(new MessageFirestoreWrapper(MessageFirestoreWrapper.MessageFirestoreType.REMOVED, dc.getDocument().toObject(MessageFirestore.class)));
                                    }
                                }

                                // Only lists with entries are posted, so observers never receive
                                // an empty change list.
                                if (!mAddedItems.isEmpty()) {
                                    mAddedList.postValue(mAddedItems);
                                }
                                if (!mModifiedItems.isEmpty()) {
                                    mModifiedList.postValue(mModifiedItems);
                                }
                                if (!mMovedItems.isEmpty()) {
                                    mMovedList.postValue(mMovedItems);
                                }
                                if (!mRemovedItems.isEmpty()) {
                                    mRemovedList.postValue(mRemovedItems);
                                }

                                long seconds = new Date().getTime() / 1000;
                                int randomNumber = new Random().nextInt(100);
                                Log.d("Get Messages " + seconds, String.valueOf(randomNumber));
                            }
                        }
                    }
                })
        );

        query.get();
        // Returns the same LiveData object that was passed in.
        return mData;
    }

    /**
     * Detaches every live message listener registered so far; the list itself is not cleared.
     */
    public void removeMessagesListener() {
        for (ListenerRegistration listenerRegistration : messagesListenerRegistrations) {
            listenerRegistration.remove();
        }
    }

    /**
     * One-shot page query over messages that are not soft-deleted, newest first; limit is passed
     * straight to Firestore without the clamping that the live variant applies.
     */
    public void getMessages(final DocumentSnapshot documentSnapshot,
                            final int limit,
                            final FirestoreInterface firestoreInterface) {

        Query query = messagesCollectionReference
                .orderBy("create_at", Query.Direction.DESCENDING)
                .whereEqualTo("remove_at", 0)
                .limit(limit);
        // A null snapshot starts at the newest message; otherwise the page begins just after the
        // given document.
        if (documentSnapshot != null) {
            query = query.startAfter(documentSnapshot);
        }
        query.get().
                addOnSuccessListener(firestoreInterface.getSuccessListener())
                .addOnFailureListener(firestoreInterface.getFailureListener());
    }

    /**
     * Listens for changes to the user document and posts its message_count field, narrowed from
     * long to int, each time it changes.
     */
    public MutableLiveData<Integer> getMessageCount(final MutableLiveData<Integer> messageCount) {
        userDocumentReference.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                // Events with no snapshot or without the field post nothing, so the LiveData keeps
                // its previous value.
                if (snapshot != null && snapshot.get("message_count") != null) {
                    messageCount.postValue(snapshot.getLong("message_count").intValue());
                }
            }
        });
        return messageCount;
    }

    /**
     * Firestore generates the document ID, which reaches the caller through the DocumentReference
     * passed to its success listener.
     */
    public void addMessage(final MessageFirestore messageFirestore,
                           final FirestoreInterface firestoreInterface) {

        messagesCollectionReference
                .add(messageFirestore)
                .addOnSuccessListener(firestoreInterface.getSuccessListener())
                .addOnFailureListener(firestoreInterface.getFailureListener());
    }

    public void updateMessage(MessageFirestore messageFirestore,
                              final String documentID) {

        // set replaces the whole document with this object's fields, so any field absent from it
        // is dropped.
        messagesCollectionReference.document(documentID).set(messageFirestore);
    }

    public void updateMessageField(String documentID,
                                   String field,
                                   Object data) {

        // update only changes the named field and fails if no document with this ID exists.
        messagesCollectionReference.document(documentID).update(field, data);
    }

    public void updateMessageCreateAt(String documentID) {

        // Sets create_at to the current Unix time in seconds, which moves the message to the top
        // of the newest-first order.
        long seconds = new Date().getTime() / 1000;
        messagesCollectionReference.document(documentID).update("create_at", seconds);
    }

    public void deleteMessage(String documentID) {

        long seconds = new Date().getTime() / 1000;
        // A soft delete: the document stays, but a nonzero remove_at excludes it from every query
        // here that filters on remove_at == 0.
        messagesCollectionReference.document(documentID).update("remove_at", seconds);
    }

    /**
     * Hard-deletes every document whose message text matches, soft-deleted ones included, with a
     * separate delete call for each rather than a batch.
     */
    public void deleteMessagePermanent(String message) {
        messagesCollectionReference
                .whereEqualTo("message", message)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        for (DocumentSnapshot documentSnaphot : querySnapshot) {
                            messagesCollectionReference.document(documentSnaphot.getId()).delete();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Failure: " + e);
                    }
                });
    }

    /**
     * Soft-deletes all visible messages in rounds of at most 500 documents, one batch per round.
     */
    public void deleteMessages() {

        final int limit = 500;
        // No cursor is needed: once a batch commits, its documents have a nonzero remove_at and
        // drop out of the query, so each new round starts again from the newest remaining message.
        getMessages(null, limit, new FirestoreInterface() {
            @Override
            public OnSuccessListener getSuccessListener() {
                return new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(final QuerySnapshot querySnapshot) {

                        // An empty page ends the rounds without committing a batch.
                        if (!querySnapshot.isEmpty()) {

                            long seconds = new Date().getTime() / 1000;
                            WriteBatch batch = firestoreDB.batch();
                            for (QueryDocumentSnapshot document : querySnapshot) {
                                // Besides stamping remove_at, the three data fields are cleared in
                                // the same write.
                                batch.update(document.getReference(), "remove_at", seconds, "data1", null, "data2", null, "data3", null);
                            }
                            // The next round starts once the commit has succeeded; a failed commit
                            // ends the rounds.
                            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // A full batch means more messages may remain
                                    if (task.isSuccessful() && querySnapshot.size() >= limit) {
                                        deleteMessages();
                                    }
                                }
                            });
                        }
                    }
                };
            }

            @Override
            public OnFailureListener getFailureListener() {
                return new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "Failure: " + e);
                    }
                };
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Passes the raw selected_apps QuerySnapshot to the caller's listeners.
     */
    public void getSelectedApps(final FirestoreInterface firestoreInterface) {
        userDocumentReference.collection("selected_apps").get()
                .addOnSuccessListener(firestoreInterface.getSuccessListener())
                .addOnFailureListener(firestoreInterface.getFailureListener());
    }

    /**
     * Replaces the stored selection. Apps no longer in the list are deleted and every listed app
     * is written, all in one atomic batch.
     */
    public void setSelectedApps(final ArrayList<Apps> appsArrayList, final FirestoreInterface firestoreInterface) {
        userDocumentReference.collection("selected_apps")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        WriteBatch batch = firestoreDB.batch();
                        for (Apps app : querySnapshot.toObjects(Apps.class)) {
                            if (!appsArrayList.contains(app)) {
                                // App documents are keyed by package name, so deletion and the
                                // writes below target the same IDs.
                                batch.delete(userDocumentReference.collection("selected_apps").document(app.getPackage_name()));
                            }
                        }
                        for (Apps app : appsArrayList) {
                            // Each listed app is written in full with set, overwriting any stored
                            // version with the same package name.
                            batch.set(firestoreDB.collection("users").document(userID).collection("selected_apps").document(app.getPackage_name()), app);
                        }
                        // firestoreInterface.onSuccess runs only after the batch commits; a failed
                        // commit is only logged, and a failed initial read reaches no listener at
                        // all.
                        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                firestoreInterface.onSuccess();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(TAG, "Failure: " + e);
                            }
                        });
                    }
                });
    }

    public FirebaseFirestore getFirestoreDB() {
        return firestoreDB;
    }

    /**
     * Only later batch creation uses the new instance; the references built in the constructor
     * still belong to the original one.
     */
    public void setFirestoreDB(FirebaseFirestore firestoreDB) {
        this.firestoreDB = firestoreDB;
    }
}
