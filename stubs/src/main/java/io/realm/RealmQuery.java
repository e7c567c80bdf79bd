// Stand-in for Realm's io.realm.RealmQuery: filters and sorts one model class of an in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = Realm.field(clazz, fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch, it is not a String.");
        }
        fields.add(field);
        values.add(value);
        return this;
    }

    /**
     * The first match in insertion order, as the stored (managed) object, or null.
     */
    public E findFirst() {
        List<E> result = evaluate(null, Sort.ASCENDING);
        return result.isEmpty() ? null : result.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(this, Realm.field(clazz, fieldName), sortOrder);
    }

    List<E> evaluate(Field sortField, Sort sortOrder) {
        List<E> result = new ArrayList<>();
        for (RealmObject o : store.snapshot(clazz)) {
            if (matches(o)) {
                result.add(clazz.cast(o));
            }
        }
        if (sortField != null) {
            Comparator<E> comparator = (a, b) -> compare(Realm.read(sortField, a), Realm.read(sortField, b));
            result.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return result;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(Realm.read(fields.get(i), object), values.get(i))) {
                return false;
            }
        }
        return true;
    }

    // Nulls sort first in ascending order.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        // A sort field whose values are not Comparable fails here with ClassCastException only
        // when the results are read, whereas Realm rejects a field of an unsortable type at
        // findAllSorted.
        return ((Comparable) a).compareTo(b);
    }
}
