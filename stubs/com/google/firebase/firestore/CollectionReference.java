// Stands in for com.google.firebase.firestore.CollectionReference (Cloud Firestore SDK): a collection
// of the in-memory database; a query over all its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Random;

public class CollectionReference extends Query {

    private static final String AUTO_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final Random sRandom = new Random();

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(mDb, mPath + "/" + documentPath);
    }

    /** Stores the object under a new 20-character id. */
    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(AUTO_ID_CHARS.charAt(sRandom.nextInt(AUTO_ID_CHARS.length())));
        }
        DocumentReference reference = document(id.toString());
        return mDb.commit(Collections.singletonList(new Object[]{reference.mPath, FirebaseFirestore.toData(data), false}), reference);
    }
}
