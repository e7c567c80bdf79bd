// Stand-in for Realm's io.realm.RealmObject: base class of stored models; knows the store holding it.
package io.realm;

public abstract class RealmObject {

    transient volatile Realm.Store realmStore;

    /**
     * Removes this stored object; only inside a write transaction.
     */
    public final void deleteFromRealm() {
        Realm.Store store = realmStore;
        if (store == null) {
            throw new IllegalStateException("This object is not managed by a Realm or was already deleted.");
        }
        store.checkInTransaction();
        store.remove(this);
        realmStore = null;
    }
}
