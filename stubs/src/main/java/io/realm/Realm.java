// Stand-in for Realm's io.realm.Realm (3.x API as the app uses it): an in-memory object store,
// one per configuration name, shared by every thread; write transactions are exclusive.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    static volatile Context applicationContext;
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (STORES) {
            Store store = STORES.get(configuration.name);
            if (store == null) {
                store = new Store(configuration.schemaVersion);
                STORES.put(configuration.name, store);
            } else if (store.schemaVersion != configuration.schemaVersion) {
                if (!configuration.deleteRealmIfMigrationNeeded) {
                    throw new IllegalStateException("Migration is required: schema version "
                            + store.schemaVersion + " -> " + configuration.schemaVersion);
                }
                store.reset(configuration.schemaVersion);
            }
            // A new instance is made on every call and may be used on any thread, while Realm
            // hands out one reference-counted instance per thread and throws IllegalStateException
            // on use from another thread.
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.checkInTransaction();
        store.writeLock.unlock();
    }

    /** An instance holds no file or native handle here, so closing it has nothing to free. */
    public void close() {
    }

    /**
     * Stores a copy of the object and returns that managed copy; its primary key must be new.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.realmStore == store) {
            return object;
        }
        Field key = primaryKey(object.getClass());
        if (key != null && store.findByKey(object.getClass(), key, read(key, object)) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + read(key, object));
        }
        E copy = newInstance(object);
        // Field values are copied as references, so a linked RealmObject or list stays shared and
        // is not itself stored, unlike Realm, which copies the whole object graph.
        copyFields(object, copy);
        copy.realmStore = store;
        store.insert(copy);
        return copy;
    }

    /**
     * Inserts the object, or writes its values into the stored object with the same primary key.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.realmStore == store) {
            return object;
        }
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass().getSimpleName());
        }
        @SuppressWarnings("unchecked")
        E existing = (E) store.findByKey(object.getClass(), key, read(key, object));
        if (existing == null) {
            return copyToRealm(object);
        }
        copyFields(object, existing);
        return existing;
    }

    // Persisted fields: the model's own non-static fields, named as declared.
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName() + ".");
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field f : fields(from.getClass())) {
                f.set(to, f.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(E object) {
        try {
            return (E) object.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a public no-argument constructor", e);
        }
    }

    static final class Store {

        final ReentrantLock writeLock = new ReentrantLock();
        private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        private long schemaVersion;

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        synchronized void reset(long version) {
            tables.clear();
            schemaVersion = version;
        }

        synchronized List<RealmObject> snapshot(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }

        synchronized void insert(RealmObject object) {
            tables.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object);
        }

        synchronized void remove(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                table.remove(object);
            }
        }

        synchronized RealmObject findByKey(Class<?> clazz, Field key, Object value) {
            for (RealmObject o : snapshot(clazz)) {
                if (Objects.equals(read(key, o), value)) {
                    return o;
                }
            }
            return null;
        }

        void checkInTransaction() {
            if (!writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
        }
    }
}
