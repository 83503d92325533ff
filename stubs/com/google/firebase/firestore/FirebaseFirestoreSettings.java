// Stands in for com.google.firebase.firestore.FirebaseFirestoreSettings (Cloud Firestore SDK). The
// in-memory database has no disk cache, so the settings hold nothing.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {

    public static final long CACHE_SIZE_UNLIMITED = -1;

    public static class Builder {

        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public Builder setCacheSizeBytes(long bytes) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
