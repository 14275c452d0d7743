// Stand-in for ActiveAndroid, written from the app's callers: the base class of the app's tables.
// Each row has the implicit "Id" INTEGER PRIMARY KEY AUTOINCREMENT column; the @Column fields
// (private ones too) are the other columns.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class Model {

    static final String ID_COLUMN = "Id";

    /** The row's Id; null until the object is saved or loaded by a query. */
    private Long id;

    public Model() {
    }

    /**
     * INSERTs the object when it is new and remembers the new Id; otherwise UPDATEs its row by Id.
     */
    public final void save() {
        TableInfo info = TableInfo.of(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : info.getFields()) {
                String name = TableInfo.columnName(field);
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else {
                    // Long, Double, Date and any other type are stored as toString text.
                    // ActiveAndroid stores numeric types as numbers and converts types like Date
                    // through its serializers.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id == null) {
            // insertOrThrow throws on a failed insert; ActiveAndroid uses insert, which gives -1
            // and keeps that as the Id.
            id = ActiveAndroid.getDatabase().insertOrThrow(info.getTableName(), null, values);
        } else {
            ActiveAndroid.getDatabase().update(info.getTableName(), values, ID_COLUMN + " = ?",
                    new String[]{id.toString()});
        }
    }

    /**
     * Fills the @Column fields and the Id from the cursor's current row (used by query.From).
     * Columns missing from the cursor leave their field as it is; SQL NULL gives null, or the
     * default value for a primitive field.
     */
    public final void loadFromCursor(Cursor cursor) {
        try {
            for (Field field : TableInfo.of(getClass()).getFields()) {
                int index = cursor.getColumnIndex(TableInfo.columnName(field));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (type == int.class) {
                        field.setInt(this, 0);
                    } else if (type == boolean.class) {
                        field.setBoolean(this, false);
                    } else {
                        field.set(this, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else {
                    field.set(this, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        int idIndex = cursor.getColumnIndex(ID_COLUMN);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            id = cursor.getLong(idIndex);
            Cache.addEntity(this, id);
        }
    }
}
