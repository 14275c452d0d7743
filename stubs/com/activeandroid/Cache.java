// Stand-in for ActiveAndroid, written from the app's callers: holds the Context given to
// ActiveAndroid.initialize, and, as ActiveAndroid does, one object per loaded row, so that a row
// changed and saved through one query's object shows in the objects another query gave.
package com.activeandroid;

import android.content.Context;
import android.util.LruCache;

public final class Cache {

    static Context context;

    /**
     * A fixed size of 1024; ActiveAndroid takes it from its configuration, where 1024 is the
     * default.
     */
    static final LruCache<String, Model> ENTITIES = new LruCache<>(1024);

    private Cache() {
    }

    /**
     * The application context of the last initialize call, or null before it.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * The object a query loaded before for this table's row Id, or null.
     */
    public static Model getEntity(Class<? extends Model> type, long id) {
        return ENTITIES.get(TableInfo.of(type).getTableName() + "@" + id);
    }

    static void addEntity(Model entity, long id) {
        ENTITIES.put(TableInfo.of(entity.getClass()).getTableName() + "@" + id, entity);
    }
}
