/*
 * Stand-in for Realm's configuration (see Realm.java): the in-memory store has no file, schema or
 * thread rules, so the options are accepted and have no effect.
 */
package io.realm;

public class RealmConfiguration {

    public static class Builder {
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
