// Stands in for com.google.firebase.firestore.DocumentReference (Cloud Firestore SDK): one document
// path of the in-memory database: writes, subcollections and a live listener.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {

    final FirebaseFirestore mDb;

    /** Full path, e.g. users/u1/messages/abc. */
    final String mPath;

    DocumentReference(FirebaseFirestore db, String path) {
        mDb = db;
        mPath = path;
    }

    public String getId() {
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(mDb, mPath + "/" + collectionPath);
    }

    /** Replaces the whole document with the object's fields. */
    public Task<Void> set(Object data) {
        return mDb.commit(Collections.singletonList(new Object[]{mPath, FirebaseFirestore.toData(data), false}), null);
    }

    /** Changes the given fields; fails when the document does not exist. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return mDb.commit(Collections.singletonList(new Object[]{mPath, FirebaseFirestore.fields(field, value, moreFieldsAndValues), true}), null);
    }

    public Task<Void> delete() {
        return mDb.commit(Collections.singletonList(new Object[]{mPath, null, false}), null);
    }

    /** The listener gets the document as it is, then once per write that changes it. */
    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        return mDb.watch(new FirebaseFirestore.Watch(mDb) {
            private boolean mFirst = true;
            private Map<String, Object> mLast;

            @Override
            void check() {
                Map<String, Object> data = mDb.read(mPath);
                if (!mFirst && (data == null ? mLast == null : data.equals(mLast))) {
                    return;
                }
                mFirst = false;
                mLast = data;
                final DocumentSnapshot snapshot = new DocumentSnapshot(DocumentReference.this, data);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
        });
    }
}
