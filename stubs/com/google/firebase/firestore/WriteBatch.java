// Stands in for com.google.firebase.firestore.WriteBatch (Cloud Firestore SDK): writes collected and
// applied to the in-memory database together on commit, all or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore mDb;

    private final List<Object[]> mWrites = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        mDb = db;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        mWrites.add(new Object[]{documentRef.mPath, FirebaseFirestore.toData(data), false});
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        mWrites.add(new Object[]{documentRef.mPath, FirebaseFirestore.fields(field, value, moreFieldsAndValues), true});
        return this;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        mWrites.add(new Object[]{documentRef.mPath, null, false});
        return this;
    }

    /**
     * The batch stays usable after commit, so committing again reapplies its writes; the SDK
     * throws IllegalStateException on any use after commit.
     */
    public Task<Void> commit() {
        return mDb.commit(mWrites, null);
    }
}
