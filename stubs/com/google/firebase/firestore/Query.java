// Stands in for com.google.firebase.firestore.Query (Cloud Firestore SDK): equality filters, ordering,
// cursors and a limit, run over the in-memory collection; get() and live snapshot listeners.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore mDb;

    /** Path of the collection the query reads. */
    final String mPath;

    private final List<Object[]> mFilters = new ArrayList<>();
    private final List<String> mOrderFields = new ArrayList<>();
    private final List<Direction> mDirections = new ArrayList<>();
    private Object[] mStart;
    private Object[] mEnd;
    private boolean mStartAfter;
    private boolean mEndBefore;
    private long mLimit = -1;

    Query(FirebaseFirestore db, String path) {
        mDb = db;
        mPath = path;
    }

    private Query copy() {
        Query query = new Query(mDb, mPath);
        query.mFilters.addAll(mFilters);
        query.mOrderFields.addAll(mOrderFields);
        query.mDirections.addAll(mDirections);
        query.mStart = mStart;
        query.mEnd = mEnd;
        query.mStartAfter = mStartAfter;
        query.mEndBefore = mEndBefore;
        query.mLimit = mLimit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.mFilters.add(new Object[]{field, value});
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.mOrderFields.add(field);
        query.mDirections.add(direction);
        return query;
    }

    /** Starts at the documents whose orderBy fields equal these values (in the query's order). */
    public Query startAt(Object... fieldValues) {
        Query query = copy();
        // Values beyond the orderBy fields are all compared with the document id here; the SDK
        // throws IllegalArgumentException when given more values than orderBy clauses.
        query.mStart = fieldValues;
        query.mStartAfter = false;
        return query;
    }

    /** Starts right after this document: its orderBy fields, then its id. */
    public Query startAfter(DocumentSnapshot snapshot) {
        Object[] values = new Object[mOrderFields.size() + 1];
        for (int i = 0; i < mOrderFields.size(); i++) {
            values[i] = snapshot.get(mOrderFields.get(i));
        }
        values[mOrderFields.size()] = snapshot.getId();
        Query query = copy();
        query.mStart = values;
        query.mStartAfter = true;
        return query;
    }

    public Query endBefore(Object... fieldValues) {
        Query query = copy();
        query.mEnd = fieldValues;
        query.mEndBefore = true;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Zero gives an empty result and a negative value lifts the limit here; the SDK's limit
        // throws IllegalArgumentException for any value not above zero.
        query.mLimit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = run();
        return FirebaseFirestore.deliver(new QuerySnapshot(documents, changes(null, documents)), null);
    }

    /**
     * The listener gets the current result, then one snapshot per write that changes it, with the
     * changes: removed first, then added, then modified, each in query order; the indexes are
     * counted on the list as it stands when the change is applied.
     */
    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        return mDb.watch(new FirebaseFirestore.Watch(mDb) {
            private List<QueryDocumentSnapshot> mLast;

            @Override
            void check() {
                List<QueryDocumentSnapshot> documents = run();
                List<DocumentChange> changes = changes(mLast, documents);
                if (mLast != null && changes.isEmpty()) {
                    return;
                }
                mLast = documents;
                final QuerySnapshot snapshot = new QuerySnapshot(documents, changes);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
        });
    }

    /** The value at position i of the sort key: the orderBy fields, then the document id. */
    private Object key(String id, Map<String, Object> data, int i) {
        return i < mOrderFields.size() ? data.get(mOrderFields.get(i)) : id;
    }

    /** Compares a document with sort key values (or a whole other key), in the query's order. */
    private int compare(String id, Map<String, Object> data, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            int c = FirebaseFirestore.compare(key(id, data, i), FirebaseFirestore.normalize(values[i]));
            boolean descending = i < mDirections.size() ? mDirections.get(i) == Direction.DESCENDING
                    : !mDirections.isEmpty() && mDirections.get(mDirections.size() - 1) == Direction.DESCENDING;
            if (c != 0) {
                return descending ? -c : c;
            }
        }
        return 0;
    }

    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        Object[] values = new Object[mOrderFields.size() + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = key(b.getId(), b.mData, i);
        }
        return compare(a.getId(), a.mData, values);
    }

    private boolean matches(String id, Map<String, Object> data) {
        for (Object[] filter : mFilters) {
            if (!data.containsKey(filter[0]) || !FirebaseFirestore.equal(data.get(filter[0]), filter[1])) {
                return false;
            }
        }
        for (String field : mOrderFields) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        if (mStart != null) {
            int c = compare(id, data, mStart);
            if (c < 0 || (c == 0 && mStartAfter)) {
                return false;
            }
        }
        if (mEnd != null) {
            int c = compare(id, data, mEnd);
            if (c > 0 || (c == 0 && mEndBefore)) {
                return false;
            }
        }
        return true;
    }

    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        synchronized (mDb) {
            for (Map.Entry<String, Map<String, Object>> entry : mDb.documents(mPath).entrySet()) {
                if (matches(entry.getKey(), entry.getValue())) {
                    documents.add(new QueryDocumentSnapshot(new DocumentReference(mDb, mPath + "/" + entry.getKey()), entry.getValue()));
                }
            }
        }
        Collections.sort(documents, new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                return Query.this.compare(a, b);
            }
        });
        return mLimit >= 0 && documents.size() > mLimit ? new ArrayList<>(documents.subList(0, (int) mLimit)) : documents;
    }

    private static int indexOf(List<QueryDocumentSnapshot> documents, String id) {
        for (int i = 0; i < documents.size(); i++) {
            if (documents.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private int insert(List<QueryDocumentSnapshot> documents, QueryDocumentSnapshot document) {
        int i = 0;
        while (i < documents.size() && compare(documents.get(i), document) < 0) {
            i++;
        }
        documents.add(i, document);
        return i;
    }

    /** Changes from the old result to the new one; with no old result, every document is ADDED. */
    private List<DocumentChange> changes(List<QueryDocumentSnapshot> old, List<QueryDocumentSnapshot> documents) {
        List<DocumentChange> changes = new ArrayList<>();
        if (old == null) {
            for (int i = 0; i < documents.size(); i++) {
                changes.add(new DocumentChange(documents.get(i), DocumentChange.Type.ADDED, -1, i));
            }
            return changes;
        }
        List<QueryDocumentSnapshot> tracker = new ArrayList<>(old);
        for (QueryDocumentSnapshot document : old) {
            if (indexOf(documents, document.getId()) < 0) {
                int oldIndex = indexOf(tracker, document.getId());
                tracker.remove(oldIndex);
                changes.add(new DocumentChange(document, DocumentChange.Type.REMOVED, oldIndex, -1));
            }
        }
        for (QueryDocumentSnapshot document : documents) {
            if (indexOf(old, document.getId()) < 0) {
                changes.add(new DocumentChange(document, DocumentChange.Type.ADDED, -1, insert(tracker, document)));
            }
        }
        for (QueryDocumentSnapshot document : documents) {
            int before = indexOf(old, document.getId());
            if (before >= 0 && !old.get(before).mData.equals(document.mData)) {
                int oldIndex = indexOf(tracker, document.getId());
                tracker.remove(oldIndex);
                changes.add(new DocumentChange(document, DocumentChange.Type.MODIFIED, oldIndex, insert(tracker, document)));
            }
        }
        return changes;
    }
}
