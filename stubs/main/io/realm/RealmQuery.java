/*
 * Stand-in for Realm's query (see Realm.java): filters a snapshot of the stored objects.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    /**
     * A field that isn't a String simply never matches, where Realm throws
     * IllegalArgumentException.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        rows.removeIf(row -> {
            try {
                return !Objects.equals(read(row.getClass().getDeclaredField(fieldName), row), value);
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException(e);
            }
        });
        return this;
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    static Object read(Field field, Object row) {
        try {
            field.setAccessible(true);
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
