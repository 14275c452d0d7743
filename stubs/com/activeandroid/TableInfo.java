// Stand-in for ActiveAndroid, written from the app's callers: a model class's table name and its
// @Column fields.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {

    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<>();

    private final String tableName;
    private final List<Field> fields = new ArrayList<>();

    public TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        // Model's own id field is never collected here; ActiveAndroid's TableInfo adds it under
        // the table's id name.
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    /**
     * The @Table name.
     */
    public String getTableName() {
        return tableName;
    }

    /** The TableInfo of a model class, made once per class. */
    static TableInfo of(Class<? extends Model> type) {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    /** The @Column fields of the class and its superclasses up to Model, private ones too. */
    List<Field> getFields() {
        return fields;
    }

    static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    /** INTEGER for int/Integer/boolean/Boolean, TEXT for anything else (String). */
    static String sqlType(Class<?> type) {
        // Long and short types get TEXT here; ActiveAndroid stores them as INTEGER.
        if (type == int.class || type == Integer.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
