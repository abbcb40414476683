/*
 * Derives SQLite tables and row conversion from annotations. A class's @Table gives the table
 * name, and each of its own fields marked @Column gives a column whose SQL type follows the Java
 * type. createTables and createTable build tables, the add*Column methods extend existing ones,
 * toValues turns an object into ContentValues, and query turns cursor rows back into new objects.
 * All field access goes through columns(), which makes the annotated fields accessible.
 */
package app.player.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.db.Column;
import app.db.Table;

/** Tables from @Table/@Column classes, and rows to and from their objects. */
public final class DbUtils {

    private DbUtils() {
    }

    public static void createTables(SQLiteDatabase db, Class<?>[] tables) {
        for (Class<?> table : tables) {
            createTable(db, table, tableName(table));
        }
    }

    public static void createTable(SQLiteDatabase db, Class<?> rowClass, String tableName) {
        // For annotated fields int id and String name this builds CREATE TABLE IF NOT EXISTS t (id
        // INTEGER, name TEXT). An existing table is left as it is, so fields added later reach it
        // only through the add*Column methods.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        String sep = "";
        for (Field field : columns(rowClass)) {
            sql.append(sep).append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType(field.getType()));
            sep = ", ";
        }
        db.execSQL(sql.append(')').toString());
    }

    public static void addTextColumn(SQLiteDatabase db, Class<?> rowClass, String column) {
        // Rows that already exist get NULL in the new column, which query skips, so their field
        // keeps its constructor value.
        db.execSQL("ALTER TABLE " + tableName(rowClass) + " ADD COLUMN " + column + " TEXT");
    }

    public static void addIntColumn(SQLiteDatabase db, Class<?> rowClass, String column, int defaultValue) {
        // The DEFAULT fills the new column in rows that already exist.
        db.execSQL("ALTER TABLE " + tableName(rowClass) + " ADD COLUMN " + column + " INTEGER DEFAULT " + defaultValue);
    }

    public static String tableName(Class<?> rowClass) {
        // A class without @Table gets null from getAnnotation, and this line then throws
        // NullPointerException.
        return rowClass.getAnnotation(Table.class).name();
    }

    public static ContentValues toValues(Object row) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(row.getClass())) {
                String name = field.getAnnotation(Column.class).name();
                // Primitive fields come back boxed, so an int 5 arrives as Integer 5 and the
                // Number branch stores it as 5L.
                Object value = field.get(row);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0, which read turns back with getInt != 0.
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Rows of rowClass's table matching selection (with ? args), in orderBy order. */
    public static <T> List<T> query(SQLiteDatabase db, Class<T> rowClass, String selection, String[] args, String orderBy) {
        List<T> rows = new ArrayList<>();
        List<Field> fields = columns(rowClass);
        // A null selection returns every row; try-with-resources closes the cursor even when
        // building a row throws.
        try (Cursor cursor = db.query(tableName(rowClass), null, selection, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                // Each row class needs a no-argument constructor; if it is missing, the reflective
                // exception is wrapped in IllegalStateException.
                T row = rowClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    // A column missing from the table, or holding NULL, leaves the field at its
                    // constructor value.
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(row, read(cursor, index, field.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        // Any type not matched above is read as a string.
        return cursor.getString(index);
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class || type == short.class
                || type == Integer.class || type == Long.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static List<Field> columns(Class<?> rowClass) {
        List<Field> fields = new ArrayList<>();
        // Only fields declared in rowClass itself count; inherited fields are skipped even when
        // annotated.
        for (Field field : rowClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
