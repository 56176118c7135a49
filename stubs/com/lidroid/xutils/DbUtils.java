// Stand-in for xUtils 2's DbUtils: keeps beans in a table of the app's SQLite database. The table
// is named after the class (dots as underscores), one column per non-static field with the field's
// name; "id" is the INTEGER primary key (autoincrement), booleans are 0/1, Dates long millis.
// Values always go into the SQL as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=");

	private final SQLiteDatabase database;
	private boolean allowTransaction;

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	private DbUtils(DaoConfig config) {
		database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		// When the stored version differs, this stub only records the new version, where xUtils
		// 2's DbUtils calls the DaoConfig's upgrade listener or, when none is set, drops every
		// table.
		if (database.getVersion() != config.dbVersion) {
			database.setVersion(config.dbVersion);
		}
	}

	/**
	 * This stub opens a new DbUtils on every call, where xUtils 2 keeps one instance per database
	 * name and hands that same instance back.
	 */
	public static DbUtils create(DaoConfig config) {
		return new DbUtils(config);
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public void createTableIfNotExist(Class<?> type) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
		boolean first = true;
		for (Field field : columns(type).values()) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
			if (isId(field)) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		Map<String, Field> columns = columns(type);
		ContentValues values = new ContentValues();
		for (Field field : columns.values()) {
			if (!isId(field)) {
				put(values, field, entity);
			}
		}
		begin();
		try {
			long rowId = database.insertOrThrow(tableName(type), null, values);
			Field id = columns.get("id");
			if (id != null && isId(id)) {
				if (id.getType() == int.class || id.getType() == Integer.class) {
					id.set(entity, (int) rowId);
				} else {
					id.set(entity, rowId);
				}
			}
			success();
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			end();
		}
	}

	/**
	 * Here, and in the Selector form below, a missing table is created and read as an empty list,
	 * where xUtils 2 returns null.
	 */
	public <T> List<T> findAll(Class<T> type) throws DbException {
		createTableIfNotExist(type);
		return query(type, "SELECT * FROM \"" + tableName(type) + "\"", new String[0]);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		createTableIfNotExist(type);
		Map<String, Field> columns = columns(type);
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName(type)).append('"');
		List<String[]> conditions = selector.getConditions();
		String[] args = new String[conditions.size()];
		for (int i = 0; i < conditions.size(); i++) {
			String column = conditions.get(i)[0];
			String op = conditions.get(i)[1];
			// Only the comparison operators in OPERATORS pass. xUtils 2 also builds LIKE, IN and
			// BETWEEN conditions, which throw DbException in this stub.
			if (!columns.containsKey(column) || !OPERATORS.contains(op)) {
				throw new DbException("bad condition: " + column + " " + op);
			}
			sql.append(i == 0 ? " WHERE \"" : " AND \"").append(column).append("\" ").append(op).append(" ?");
			args[i] = toArg(selector.getValues().get(i));
		}
		return query(type, sql.toString(), args);
	}

	public void deleteAll(Class<?> type) throws DbException {
		createTableIfNotExist(type);
		begin();
		try {
			database.delete(tableName(type), null, null);
			success();
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			end();
		}
	}

	public void update(Object entity, String... updateColumnNames) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		Map<String, Field> columns = columns(type);
		Field id = columns.get("id");
		Object idValue;
		try {
			idValue = id == null ? null : id.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		if (idValue == null) {
			throw new DbException("no id to update " + type.getName());
		}
		ContentValues values = new ContentValues();
		if (updateColumnNames == null || updateColumnNames.length == 0) {
			for (Field field : columns.values()) {
				if (field != id) {
					put(values, field, entity);
				}
			}
		} else {
			for (String name : updateColumnNames) {
				Field field = columns.get(name);
				if (field == null) {
					throw new DbException("no column " + name);
				}
				put(values, field, entity);
			}
		}
		begin();
		try {
			database.update(tableName(type), values, "\"id\" = ?", new String[] { idValue.toString() });
			success();
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			end();
		}
	}

	private <T> List<T> query(Class<T> type, String sql, String[] args) throws DbException {
		Map<String, Field> columns = columns(type);
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : columns.values()) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				result.add(entity);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private void begin() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void success() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void end() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static Map<String, Field> columns(Class<?> type) {
		Map<String, Field> columns = new LinkedHashMap<String, Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null || columns.containsKey(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				columns.put(field.getName(), field);
			}
		}
		return columns;
	}

	private static boolean isId(Field field) {
		Class<?> t = field.getType();
		return field.getName().equals("id")
				&& (t == int.class || t == Integer.class || t == long.class || t == Long.class);
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	private static void put(ContentValues values, Field field, Object entity) throws DbException {
		String name = field.getName();
		Object v;
		try {
			v = field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		if (v == null) {
			values.putNull(name);
		} else if (v instanceof Boolean) {
			values.put(name, (Boolean) v ? 1 : 0);
		} else if (v instanceof Date) {
			values.put(name, ((Date) v).getTime());
		} else if (v instanceof Float || v instanceof Double) {
			values.put(name, ((Number) v).doubleValue());
		} else if (v instanceof Number) {
			values.put(name, ((Number) v).longValue());
		} else if (v instanceof byte[]) {
			values.put(name, (byte[]) v);
		} else {
			values.put(name, v.toString());
		}
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		}
		if (t == short.class || t == Short.class) {
			return cursor.getShort(index);
		}
		if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(index);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (t == Date.class) {
			return new Date(cursor.getLong(index));
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		if (t == byte[].class) {
			return cursor.getBlob(index);
		}
		return cursor.getString(index);
	}

	private static String toArg(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}
}
