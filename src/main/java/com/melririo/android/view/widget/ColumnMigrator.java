/*
 * Schema helper for ActiveAndroid tables that adds a missing TEXT column through ALTER TABLE.
 */
package com.melririo.android.view.widget;

public class ColumnMigrator {
    // Adds the column as TEXT to the model's table if it is missing; returns whether it already existed
    public static boolean ensureColumn(Class<? extends com.activeandroid.Model> clazz, String column) {
        boolean exist = false;
        String table = new com.activeandroid.TableInfo(clazz).getTableName();

        // Queries the whole table only to read its column names; the cursor is closed before the
        // scan.
        android.database.Cursor cursor = com.activeandroid.ActiveAndroid.getDatabase()
                .query(table, null, null, null, null, null, null);
        String [] columnNames = cursor.getColumnNames();
        cursor.close();

        for (String name : columnNames) {
            // The match is case-sensitive. Example: column "nis" on a table lacking it runs ALTER
            // TABLE ... ADD COLUMN nis TEXT and returns false.
            if(column.equals(name)) {
                exist = true;
                break;
            }
        }

        if(!exist) {
            String sql = "ALTER TABLE "
                    + table
                    + " ADD COLUMN "
                    + column
                    + " TEXT;";
            com.activeandroid.ActiveAndroid.execSQL(sql);
        }
        return exist;
    }
}
