/*
 * Stand-in for Realm's Java SDK, whose native library does not load on a JVM: a small in-memory
 * object store with only the calls this app makes. Objects are kept as they are given, per class
 * and in the order they were written; the store lives as long as the process (Realm.init clears it).
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        synchronized (store) {
            store.clear();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        }
        return new Realm();
    }

    /**
     * Unlike Realm, nothing is rolled back if execute throws, and writes also work outside this
     * call.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
        }
    }

    /**
     * Stores and returns the given object itself, where Realm returns a separate managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (store) {
            rows(object.getClass()).add(object);
        }
        return object;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Object key = primaryKey(object);
        synchronized (store) {
            rows(object.getClass()).removeIf(row -> primaryKey(row).equals(key));
            rows(object.getClass()).add(object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        synchronized (store) {
            return new RealmQuery<>(new ArrayList<>((List<E>) rows(type)));
        }
    }

    /**
     * Does nothing here; Realm throws IllegalStateException on later use of a closed instance.
     */
    public void close() {
    }

    static void delete(List<? extends RealmObject> objects) {
        synchronized (store) {
            for (List<RealmObject> rows : store.values()) rows.removeAll(objects);
        }
    }

    private static List<RealmObject> rows(Class<?> type) {
        return store.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return RealmQuery.read(field, object);
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
    }
}
