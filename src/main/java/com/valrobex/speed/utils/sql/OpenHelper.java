/*
 * Stores plain objects in SQLite by reflection. Each class gets a table named after its simple
 * class name, created by table before every access, with an autoincrement _id plus one column per
 * instance field. save writes every field as text and relies on the column type to convert it
 * back, while query rebuilds objects through their no-argument constructor and sets each field by
 * its type. delete matches a row on all of its field values rather than on _id. onCreate and
 * onUpgrade are empty, so an existing table keeps its original columns even if the class later
 * gains fields.
 */
package com.valrobex.speed.utils.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrobex.speed.bean.SpeedBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 每个类一张表（表名为类名），列为对象的字段，首次使用时建表
 */
public class OpenHelper extends SQLiteOpenHelper implements IOpenHelper {
    private static final String ID = "_id";

    public OpenHelper(Context context, String name) {
        // Version 1, with the schema built entirely by table on demand rather than in onCreate.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void save(Object object) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(table(db, object.getClass()), null, values(object));
    }

    @Override
    public void saveAll(Collection<?> object) {
        for (Object o : object) {
            save(o);
        }
    }

    @Override
    public <T> T queryById(Class<T> clazz, Object id) {
        // The id is bound as text, and _id's integer affinity converts it, so 5 and "5" both
        // match.
        List<T> list = query(clazz, ID + " = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void delete(Object object) {
        SQLiteDatabase db = getWritableDatabase();
        String table = table(db, object.getClass());
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        // Every field joins the WHERE clause. A null value needs IS NULL, because "= ?" never
        // matches a NULL column.
        for (Field field : fields(object.getClass())) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            String value = value(field, object);
            if (value == null) {
                where.append(field.getName()).append(" IS NULL");
            } else {
                where.append(field.getName()).append(" = ?");
                // The value is bound as text, and column affinity turns a string such as "524288"
                // back into an integer for the comparison.
                args.add(value);
            }
        }
        // Every row equal to the object in all fields is removed, so two identical saved objects
        // are both deleted.
        db.delete(table, where.toString(), args.toArray(new String[0]));
    }

    @Override
    public void deleteAll(Collection<?> object) {
        for (Object o : object) {
            delete(o);
        }
    }

    @Override
    public <T> List<T> queryAll(Class<T> clazz) {
        return query(clazz, null, null, null);
    }

    @Override
    public <T> List<T> queryAll(Class<T> clazz, String where) {
        // where is raw SQL with no bound arguments, so any values must be written literally inside
        // it.
        return query(clazz, where, null, null);
    }

    @Override
    public <T> List<T> queryAll(Class<T> clazz, String where, int limit) {
        return query(clazz, where, null, String.valueOf(limit));
    }

    @Override
    public void clear(Class clazz) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table(db, clazz), null, null);
    }

    // 删除该时间戳的测速记录
    public void deleteSpeed(SpeedBean speedBean) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on timestamp alone, so every record that shares that timestamp is deleted.
        db.delete(table(db, SpeedBean.class), "timestamp = ?", new String[]{String.valueOf(speedBean.getTimestamp())});
    }

    private <T> List<T> query(Class<T> clazz, String where, String[] args, String limit) {
        // The database is opened for writing even for reads, because table may have to create the
        // table first.
        SQLiteDatabase db = getWritableDatabase();
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table(db, clazz), null, where, args, null, null, null, limit)) {
            while (cursor.moveToNext()) {
                // Needs a no-argument constructor. SpeedBean gets one because all of its
                // properties have initial values.
                T object = clazz.getDeclaredConstructor().newInstance();
                for (Field field : fields(clazz)) {
                    int i = cursor.getColumnIndex(field.getName());
                    // A column that is missing from the cursor or holds NULL leaves the field at
                    // its constructor default.
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(object, cursor.getString(i));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(object, cursor.getInt(i));
                    } else if (type == long.class || type == Long.class) {
                        field.set(object, cursor.getLong(i));
                    } else if (type == boolean.class || type == Boolean.class) {
                        // Booleans are read back from the 1 or 0 that value stored.
                        field.set(object, cursor.getInt(i) != 0);
                    } else if (type == float.class || type == Float.class) {
                        field.set(object, cursor.getFloat(i));
                    } else if (type == double.class || type == Double.class) {
                        // Fields of any other type are left unset.
                        field.set(object, cursor.getDouble(i));
                    }
                }
                list.add(object);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, and the cursor is still closed by
            // try-with-resources.
            throw new RuntimeException(e);
        }
        return list;
    }

    // 建表（如不存在）并返回表名
    private static String table(SQLiteDatabase db, Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(clazz.getSimpleName()).append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(clazz)) {
            Class<?> type = field.getType();
            // String maps to TEXT and float or double to REAL. Every other type, including
            // boolean, maps to INTEGER.
            String column = type == String.class ? "TEXT"
                    : type == float.class || type == Float.class || type == double.class || type == Double.class ? "REAL"
                    : "INTEGER";
            sql.append(", ").append(field.getName()).append(' ').append(column);
        }
        // This statement runs on every access, and IF NOT EXISTS makes each repeat a no-op.
        db.execSQL(sql.append(')').toString());
        return clazz.getSimpleName();
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static, transient, synthetic and $-named fields are left out of both the columns and
            // the values.
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                    || field.isSynthetic() || field.getName().contains("$")) {
                continue;
            }
            // setAccessible allows private fields, such as Kotlin backing fields, to be read and
            // written.
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    // 字段值统一按文本写入，由列类型转换；布尔存 1/0
    private static String value(Field field, Object object) {
        try {
            Object value = field.get(object);
            if (value instanceof Boolean) {
                return (Boolean) value ? "1" : "0";
            }
            // Numbers become text such as "72", and the INTEGER column stores them back as
            // numbers.
            return value == null ? null : value.toString();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static ContentValues values(Object object) {
        ContentValues values = new ContentValues();
        for (Field field : fields(object.getClass())) {
            // A null value is stored as SQL NULL, which query later skips.
            values.put(field.getName(), value(field, object));
        }
        return values;
    }
}
