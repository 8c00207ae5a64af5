/*
 * Stand-in for Realm's query results (see Realm.java).
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(List<E> rows) {
        super(rows);
    }

    /**
     * The list keeps its elements afterwards, unlike Realm's results, which then read as empty.
     */
    public boolean deleteAllFromRealm() {
        Realm.delete(this);
        return !isEmpty();
    }
}
