package com.melririo.android.view.widget;

public class ColumnMigrator {
    // Adds the column as TEXT to the model's table if it is missing; returns whether it already existed
    public static boolean ensureColumn(Class<? extends c.a.e_2> clazz, String column) {
        boolean exist = false;
        String table = new c.a.g_2(clazz).e();

        // The query selects every row only to read the column names.
        String [] columnNames = c.a.a_2.e()
                .query(table, null, null, null, null, null, null)
                .getColumnNames();

        for (String name : columnNames) {
            if(column.equals(name)) {
                exist = true;
                break;
            }
        }

        if(!exist) {
            // The column name is concatenated unquoted, so it must be a plain SQL identifier. A
            // false return means the column was just added.
            String sql = "ALTER TABLE "
                    + table
                    + " ADD COLUMN "
                    + column
                    + " TEXT;";
            c.a.a_2.d(sql);
        }
        return exist;
    }
}
