// Stand-in for ActiveAndroid, written from the app's callers: the body of a Select or Delete
// query on one model table. Clauses are raw SQL; values are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {

    private final Class<T> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /**
     * Adds a raw condition; a second call is joined to the first with " AND " as written (no
     * parentheses are added). Each value fills the next "?".
     */
    public From<T> where(String clause, Object... args) {
        appendWhere(where, arguments, clause, args);
        return this;
    }

    /**
     * A raw ORDER BY clause, e.g. "tanggal DESC" (Select only).
     */
    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Select: every matching row, an empty list when none. Delete: removes the matching rows and
     * returns an empty list.
     */
    public List<T> execute() {
        if (delete) {
            runDelete();
            // Delete gives an empty list here; ActiveAndroid returns null after a delete.
            return new ArrayList<>();
        }
        return query(false);
    }

    /**
     * Select: the first matching row, or null. Delete: removes the matching rows and returns null.
     */
    public T executeSingle() {
        if (delete) {
            runDelete();
            return null;
        }
        List<T> rows = query(true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String tableName() {
        return new TableInfo(type).getTableName();
    }

    private void runDelete() {
        String sql = "DELETE FROM " + tableName() + (where.length() > 0 ? " WHERE " + where : "");
        ActiveAndroid.getDatabase().execSQL(sql, arguments.toArray());
    }

    private List<T> query(boolean single) {
        String sql = "SELECT * FROM " + tableName()
                + (where.length() > 0 ? " WHERE " + where : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "")
                + (single ? " LIMIT 1" : "");
        final List<String> args = arguments;
        // A factory binds the values itself so that a null value becomes SQL NULL.
        Cursor cursor = ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; i < args.size(); i++) {
                    if (args.get(i) == null) {
                        query.bindNull(i + 1);
                    } else {
                        query.bindString(i + 1, args.get(i));
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // The object loaded before for this row, refreshed, as ActiveAndroid does.
                int id = cursor.getColumnIndex("Id");
                Model seen = id < 0 ? null : Cache.getEntity(type, cursor.getLong(id));
                T row = seen != null ? type.cast(seen) : type.getDeclaredConstructor().newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Shared with Set: appends a clause (AND-joined) and its values as text (Boolean: 1/0). */
    static void appendWhere(StringBuilder where, List<String> arguments, String clause, Object[] args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(clause);
        if (args != null) {
            for (Object arg : args) {
                arguments.add(toArgument(arg));
            }
        }
    }

    static String toArgument(Object arg) {
        if (arg == null) {
            return null;
        }
        if (arg instanceof Boolean) {
            return ((Boolean) arg) ? "1" : "0";
        }
        return arg.toString();
    }
}
