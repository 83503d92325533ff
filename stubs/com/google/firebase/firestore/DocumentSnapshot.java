// Stands in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore SDK): a document's
// fields as read from the in-memory database at one moment.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference mReference;

    /** The fields, or null when the document does not exist. */
    final Map<String, Object> mData;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        mReference = reference;
        mData = data;
    }

    public String getId() {
        return mReference.getId();
    }

    public DocumentReference getReference() {
        return mReference;
    }

    public Object get(String field) {
        return mData == null ? null : mData.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    /** The fields mapped onto a new bean, or null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return mData == null ? null : FirebaseFirestore.toBean(mData, valueType);
    }
}
