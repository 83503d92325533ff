// Stands in for com.google.firebase.firestore.DocumentChange (Cloud Firestore SDK): one document
// added to, changed in or removed from a listened query's result.
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final QueryDocumentSnapshot mDocument;
    private final Type mType;
    private final int mOldIndex;
    private final int mNewIndex;

    DocumentChange(QueryDocumentSnapshot document, Type type, int oldIndex, int newIndex) {
        mDocument = document;
        mType = type;
        mOldIndex = oldIndex;
        mNewIndex = newIndex;
    }

    public QueryDocumentSnapshot getDocument() {
        return mDocument;
    }

    public Type getType() {
        return mType;
    }

    /** Index before the change, -1 for ADDED. */
    public int getOldIndex() {
        return mOldIndex;
    }

    /** Index after the change, -1 for REMOVED. */
    public int getNewIndex() {
        return mNewIndex;
    }
}
