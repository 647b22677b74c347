/*
 * Keeps one database, cursor and context in static fields shared by all callers. openDB stores the
 * context and opens the database. Each query method first reopens it with the last context if
 * needed, then puts its result in cursor. getColumnInfo reads every row of a cursor into beans by
 * reflection, driven by a Bundle that maps field names to type names. getTangoreiList builds the
 * example-word SQL from string resources and preferences, runs it and maps the rows to DBWordBean
 * objects.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import app.core.util.PrefsHelper;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DataBaseHelperMemorization;
import com.garrebex.vlj_v_b1.db.beans.DBWordBean;
import com.garrebex.vlj_v_b1.hirakata.HiraganaHelper;
import com.garrebex.vlj_v_b1.kanji.BusyuHelper;
import com.garrebex.vlj_v_b1.kanji.KanjiHelper;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class HiraKanHelper {
	/**
	 * Set by openDB and nulled by closeDB; isOpenDB checks both this and db.
	 */
	public static DataBaseHelperMemorization dbHelper;
	public static SQLiteDatabase db;
	/**
	 * Holds the result of the last query call; each query replaces it.
	 */
	public static Cursor cursor;
	public static final String STRING = "String";
	public static final String LONG = "long";
	public static final String INT = "int";
	/**
	 * Kept so the query methods can reopen the database; it must be set by openDB or
	 * getTangoreiList before a query.
	 */
	public static Context context;
	/**
	 * Bean type codes for getColumnInfo, next to 0 (kana) and 1 (kanji).
	 */
	public static final int TANGOREI = 2;
	public static final int BUSYU = 3;

	public static SQLiteDatabase getDB() {
		return db;
	}

	/**
	 * An IOException is only printed, so db keeps its earlier value, null after closeDB.
	 */
	public static void openDB(Context ctx) {
		context = ctx;
		dbHelper = new DataBaseHelperMemorization(context);

		try {
			db = dbHelper.openM();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void closeDB() {
		if (null != dbHelper) {
			dbHelper.closeM();
		}
		// Both fields are nulled so isOpenDB reports closed afterwards.
		dbHelper = null;
		if (null != db) {
			db.close();
		}
		db = null;
	}

	public static void query(String sql, String[] selectionArgs) {
		if (!HiraKanHelper.isOpenDB())
			HiraKanHelper.openDB(context);
		
		cursor = db.rawQuery(sql, selectionArgs);
	}

	public static void query(String sql) {
		if (!HiraKanHelper.isOpenDB())
			HiraKanHelper.openDB(context);
		
		cursor = db.rawQuery(sql, null);
	}

	public static void query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		if (!HiraKanHelper.isOpenDB())
			HiraKanHelper.openDB(context);
		
		cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public static boolean isOpenDB() {
		return ( dbHelper != null && db != null && db.isOpen() );
	}

	public static void cursorClose() {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * The type name picks the getter; an unknown name returns null.
	 */
	public static Object getColumnInfo(Cursor c, String column, String type) {
		if (STRING.equals(type)) {
			return c.getString(c.getColumnIndex(column));
		} else if (LONG.equals(type)) {
			return c.getLong(c.getColumnIndex(column));
		} else if (INT.equals(type)) {
			return c.getInt(c.getColumnIndex(column));
		}
		return null;
	}

	/**
	 * Each bundle key is both a column name and a public field name, and its value is STRING, LONG
	 * or INT. Every row gets a new bean chosen by type, and each key's column value is set into
	 * that field. The cursor is closed after the last row.
	 */
	public static <T extends Serializable> ArrayList<T> getColumnInfo(Cursor c, int type, Bundle bundle) {
		try {
			Set<String> keySet = bundle.keySet();
			Iterator<String> keyIterator = keySet.iterator();
			ArrayList<String> keyArrayList = new ArrayList<String>();

			while (keyIterator.hasNext()) {
				keyArrayList.add(keyIterator.next());
			}

			ArrayList<T> tangoList = new ArrayList<T>();

			while (c.moveToNext()) {
				Object tango = null;
				switch (type) {
				case 0:
					tango = new HiraganaHelper.Hirakata();
					break;
				case 1:
					tango = new KanjiHelper.Kanji();
					break;
				case HiraKanHelper.TANGOREI:
					tango = new DBWordBean();
					break;
				case HiraKanHelper.BUSYU:
					tango = new BusyuHelper.Busyu();
					break;
				}
				Class<?> kakuo = tango.getClass();
				String strValue;
				for (String key : keyArrayList) {
					strValue = "";
					try {
						strValue = bundle.getString(key);
						Object value = HiraKanHelper.getColumnInfo(c, key, strValue);
						Field field = kakuo.getField(key);
						if (STRING.equals(strValue)) {
							// A null text column is stored as an empty string rather than null.
							if (value == null) {
								value = "";
							}
							field.set(tango, value.toString());
						} else if (LONG.equals(strValue)) {
							// Numbers pass through toString so the boxed value from the cursor can
							// be parsed.
							field.setLong(tango, Long.valueOf(value.toString()));
						} else if (INT.equals(strValue)) {
							field.setInt(tango, Integer.valueOf(value.toString()));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("bean_error", "type : " + type + " xmlのkey : " + key + " value : " + strValue);
						// The error is logged with the bean type and key, then rethrown;
						// sneakyThrow passes it on unchecked.
						throw e;
					}
				}
				tangoList.add((T) tango);
			}
			c.close();
			return tangoList;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * 単語例リストを取得します。
	 * 
	 * @param ctx
	 *            Context
	 * @param id
	 *            id
	 * @param type
	 *            0,1（0:ひらがな、1:漢字で検索）
	 * @param text
	 *            検索文字
	 * @return 単語例のArrayList<DBWordBean>オブジェクト
	 */
	public static ArrayList<DBWordBean> getTangoreiList(Context ctx, long id, int type, String text) {
		// Stored so query can reopen the database with it.
		context = ctx;
		String tmpsql2 = context.getResources().getString(R.string.tangorei_list_sql2);
		String tango = "";
		String where = "";
		// Quotes are doubled so the text stays inside the SQL literal
		String escapedText = text == null ? null : text.replace("'", "''");

		// Type 0 matches text as a prefix ('text%') and type 1 anywhere ('%text%'); other types
		// leave the clause and pattern empty.
		switch (type) {
		case 0:
			where = context.getString(R.string.hiragana_tangorei_where);
			tango = "'" + escapedText + "%'";
			break;
		case 1:
			where = context.getString(R.string.kanji_tangorei_where);
			tango = "'%" + escapedText + "%'";
			break;
		default:
			break;
		}
		String selectClass = PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "");

		// An empty preference still splits to one empty element, giving one placeholder; "3,5"
		// gives ["3","5"] and "?,?".
		String[] selList = selectClass.split(",");
		where = String.format(where, tango);
		// Format arguments in order: id twice, the filled where clause, the class-id placeholders
		// and 4.
		String sql = String.format(tmpsql2, id, id, where, makePlaceholders(selList.length), 4);
		
		
		String[] arr = new String[selList.length];
		List<String> list = new ArrayList<String>();
		for (String str : selList) {
			list.add(str);
		}
		arr = list.toArray(arr);
		
		query(sql, arr);
		if (cursor == null) {
			return new ArrayList<DBWordBean>();
		}
		// The column-to-type map comes from the tangorei XML resource.
		return HiraKanHelper.getColumnInfo(cursor, TANGOREI, ResourcesAdditions.getResourcesExtras(HiraKanHelper.context.getResources(), R.xml.tangorei));
	}
	/*
	 * プレースホルダ生成
	 */
	public static String makePlaceholders(int len) {
		// placeHoldersは"?,?,...,?"という形
	    if (len < 1) {
	        throw new RuntimeException("No placeholders");
	    } else {
	        // Capacity len*2-1 is the exact output length; for len 3 the result "?,?,?" has 5
	        // characters.
	        StringBuilder sb = new StringBuilder(len * 2 - 1);
	        sb.append("?");
	        for (int i = 1; i < len; i++) {
	            sb.append(",?");
	        }
	        return sb.toString();
	    }
	} 

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
