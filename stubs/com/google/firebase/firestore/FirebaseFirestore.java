// Stands in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore SDK): an in-memory
// database of collections of documents (maps), with bean mapping and live listeners.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore sInstance;

    /** Collection path (e.g. users/u1/messages) -> document id -> fields. Stored maps are never changed in place. */
    private final Map<String, TreeMap<String, Map<String, Object>>> mCollections = new HashMap<>();

    private final List<Watch> mWatches = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFirestore();
        }
        return sInstance;
    }

    /**
     * Test hook: empties the database and silences every listener, so each test starts clean.
     */
    public static synchronized void clearForTests() {
        FirebaseFirestore db = getInstance();
        synchronized (db) {
            for (Watch watch : db.mWatches) {
                watch.mActive = false;
            }
            db.mWatches.clear();
            db.mCollections.clear();
        }
    }

    /** The data lives in memory for the life of the process; there is no cache to configure. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    synchronized TreeMap<String, Map<String, Object>> documents(String collectionPath) {
        TreeMap<String, Map<String, Object>> documents = mCollections.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            mCollections.put(collectionPath, documents);
        }
        return documents;
    }

    synchronized Map<String, Object> read(String documentPath) {
        int slash = documentPath.lastIndexOf('/');
        return documents(documentPath.substring(0, slash)).get(documentPath.substring(slash + 1));
    }

    /**
     * Applies the writes ({document path, fields or null to delete, Boolean.TRUE for an update})
     * all or none, then lets every listener look at the new state.
     */
    synchronized <T> Task<T> commit(List<Object[]> writes, T result) {
        for (Object[] write : writes) {
            if (write[2] == Boolean.TRUE && read((String) write[0]) == null) {
                return deliver(null, new FirebaseFirestoreException("NOT_FOUND: No document to update: " + write[0]));
            }
        }
        for (Object[] write : writes) {
            String path = (String) write[0];
            int slash = path.lastIndexOf('/');
            TreeMap<String, Map<String, Object>> documents = documents(path.substring(0, slash));
            String id = path.substring(slash + 1);
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) write[1];
            if (data == null) {
                documents.remove(id);
            } else if (write[2] == Boolean.TRUE) {
                Map<String, Object> merged = new HashMap<>(documents.get(id));
                // A dotted name such as a.b is stored as one top-level key here, while the SDK's
                // update reads it as a path into a nested map.
                merged.putAll(data);
                documents.put(id, merged);
            } else {
                documents.put(id, data);
            }
        }
        for (Watch watch : new ArrayList<>(mWatches)) {
            watch.check();
        }
        return deliver(result, null);
    }

    synchronized ListenerRegistration watch(Watch watch) {
        mWatches.add(watch);
        watch.check();
        return watch;
    }

    /** Completes the task on the main thread after the caller has returned, as the SDK does. */
    static <T> Task<T> deliver(final T result, final Exception e) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    source.setResult(result);
                } else {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /** A snapshot listener: check() runs on registration and after every write, and posts an event when its result changed. */
    abstract static class Watch implements ListenerRegistration {
        final FirebaseFirestore mDb;
        boolean mActive = true;

        Watch(FirebaseFirestore db) {
            mDb = db;
        }

        abstract void check();

        void post(final Runnable event) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mActive) {
                        event.run();
                    }
                }
            });
        }

        @Override
        public void remove() {
            synchronized (mDb) {
                mActive = false;
                mDb.mWatches.remove(this);
            }
        }
    }

    // ---- Values: Firestore stores whole numbers as Long and fractions as Double.

    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    /** Firestore's value order: null, booleans, numbers (by value), strings, then the rest. */
    static int compare(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean || a instanceof String) {
            @SuppressWarnings("unchecked")
            Comparable<Object> comparable = (Comparable<Object>) a;
            return comparable.compareTo(b);
        }
        return 0;
    }

    static boolean equal(Object a, Object b) {
        return rank(a) < 4 ? compare(normalize(a), normalize(b)) == 0 : a.equals(b);
    }

    private static int rank(Object value) {
        // Timestamps, references, arrays and maps all take rank 4, after strings, and compare
        // returns 0 between any two of them; Firestore puts timestamps before strings and orders
        // each of these types by value.
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    /** Field pairs of update(field, value, moreFieldsAndValues...). */
    static Map<String, Object> fields(String field, Object value, Object[] moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, normalize(value));
        // A trailing field name with no value is dropped here; the SDK's update throws
        // IllegalArgumentException for an odd count.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], normalize(moreFieldsAndValues[i + 1]));
        }
        return data;
    }

    // ---- Bean mapping, by Firestore's names: getUser_id / setUser_id -> "user_id", isSelected -> "selected".

    /** The property of a getter (or setter), or null when the method is not one. */
    private static String property(Method method, boolean getter) {
        String name = method.getName();
        int prefix = getter ? (name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0) : (name.startsWith("set") ? 3 : 0);
        if (prefix == 0 || name.length() == prefix || Modifier.isStatic(method.getModifiers()) || method.isBridge()
                || method.getDeclaringClass() == Object.class || method.getParameterTypes().length != (getter ? 0 : 1)
                || (getter && method.getReturnType() == void.class)) {
            return null;
        }
        char[] chars = name.substring(prefix).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /** Properties marked @Exclude on a getter, setter or field. */
    private static Set<String> excluded(Class<?> type) {
        Set<String> names = new HashSet<>();
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(Exclude.class)) {
                names.add(property(method, true));
                names.add(property(method, false));
            }
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Exclude.class)) {
                    names.add(field.getName());
                }
            }
        }
        return names;
    }

    private static boolean mapped(Field field, Set<String> excluded) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !excluded.contains(field.getName());
    }

    /** A Map, or a bean's getters and public fields, as document fields. */
    static Map<String, Object> toData(Object object) {
        Map<String, Object> data = new HashMap<>();
        try {
            if (object instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                    data.put((String) entry.getKey(), normalize(entry.getValue()));
                }
                return data;
            }
            Set<String> excluded = excluded(object.getClass());
            for (Method method : object.getClass().getMethods()) {
                String property = property(method, true);
                if (property != null && !excluded.contains(property)) {
                    // Nested beans and list elements are stored as the objects themselves; the SDK
                    // turns them into maps and lists of supported values.
                    data.put(property, normalize(method.invoke(object)));
                }
            }
            for (Field field : object.getClass().getFields()) {
                if (mapped(field, excluded)) {
                    data.put(field.getName(), normalize(field.get(object)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + object.getClass().getName(), e);
        }
        return data;
    }

    /** A new bean (no-argument constructor) filled from the fields through its setters and public fields. */
    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            Set<String> excluded = excluded(type);
            for (Method method : type.getMethods()) {
                String property = property(method, false);
                if (property != null && !excluded.contains(property) && data.containsKey(property)) {
                    method.invoke(bean, convert(data.get(property), method.getParameterTypes()[0]));
                }
            }
            for (Field field : type.getFields()) {
                if (mapped(field, excluded) && data.containsKey(field.getName())) {
                    field.set(bean, convert(data.get(field.getName()), field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize to " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        // Maps and lists pass through unconverted, so a setter or field typed as a bean or typed
        // list gets the raw Map or List; the SDK builds those types from the stored data.
        return value;
    }
}
