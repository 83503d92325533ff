package ai.message.interfaces;

import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Callback that receives one Firestore document snapshot.
 */
public interface DocumentSnapshotInterface {
    public void onDocumentSnapshot(DocumentSnapshot document);
}
