// Stands in for com.google.firebase.firestore.FirebaseFirestoreException (Cloud Firestore SDK): the
// error of a failed write.
package com.google.firebase.firestore;

/**
 * Keeps only a message; the SDK's exception also carries a Code, returned by getCode().
 */
public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
