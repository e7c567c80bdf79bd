// Stand-in for Realm's io.realm.Sort: order of sorted query results.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
