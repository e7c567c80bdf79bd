// Stand-in for Realm's io.realm.RealmResults: a live list; every read runs its query again, so
// later writes (inserts, updates of the sort field, deletes) show at once.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Field sortField;
    private final Sort sortOrder;

    RealmResults(RealmQuery<E> query, Field sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @Override
    public E get(int location) {
        return query.evaluate(sortField, sortOrder).get(location);
    }

    @Override
    public int size() {
        return query.evaluate(sortField, sortOrder).size();
    }
}
