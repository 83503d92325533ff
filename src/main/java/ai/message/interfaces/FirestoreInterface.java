package ai.message.interfaces;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Exposes Play services task success and failure listeners plus a plain success callback.
 */
public interface FirestoreInterface {

    public void onSuccess();
    public OnSuccessListener getSuccessListener();
    public OnFailureListener getFailureListener();
}
