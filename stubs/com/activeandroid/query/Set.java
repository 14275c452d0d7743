// Stand-in for ActiveAndroid, written from the app's callers: the SET and WHERE parts of an
// Update. Clauses are raw SQL; values are bound as parameters.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;

public final class Set {

    private final String table;
    private final String set;
    private final List<String> setArguments = new ArrayList<>();
    private final StringBuilder where = new StringBuilder();
    private final List<String> whereArguments = new ArrayList<>();

    Set(String table, String set, Object[] args) {
        this.table = table;
        this.set = set;
        if (args != null) {
            for (Object arg : args) {
                setArguments.add(From.toArgument(arg));
            }
        }
    }

    /**
     * Adds a raw condition; chained calls are joined with " AND " as written.
     */
    public Set where(String clause, Object... args) {
        // Clauses pile up here with AND; ActiveAndroid's Set.where replaces the earlier clause and
        // clears its values.
        From.appendWhere(where, whereArguments, clause, args);
        return this;
    }

    /**
     * Runs UPDATE table SET ... [WHERE ...] with the SET values first, then the WHERE values.
     */
    public void execute() {
        List<String> arguments = new ArrayList<>(setArguments);
        arguments.addAll(whereArguments);
        String sql = "UPDATE " + table + " SET " + set + (where.length() > 0 ? " WHERE " + where : "");
        ActiveAndroid.getDatabase().execSQL(sql, arguments.toArray());
    }
}
