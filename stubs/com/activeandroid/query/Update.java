// Stand-in for ActiveAndroid, written from the app's callers: starts an UPDATE query on one
// model table.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class Update {

    private final Class<? extends Model> type;

    public Update(Class<? extends Model> table) {
        this.type = table;
    }

    /**
     * A raw SET clause, e.g. "unix = ?", with its values.
     */
    public Set set(String set, Object... args) {
        return new Set(new TableInfo(type).getTableName(), set, args);
    }
}
