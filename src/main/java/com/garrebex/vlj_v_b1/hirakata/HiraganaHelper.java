/*
 * Reads hiragana and katakana entries for the detail screens. getHirakataIdList opens its own
 * database connection and returns every id of the hirakata table in ascending order, as strings.
 * getHirakata loads one entry in the selected language through getHirakataList. getHirakataList
 * runs the SQL stored in the hirakata_detail_sql string on the shared HiraKanHelper cursor and
 * maps the rows with extras from the hirakata XML resource. Because it sets the static
 * HiraKanHelper context and uses the shared cursor, getHirakataList is synchronized so calls do
 * not interleave.
 */
package com.garrebex.vlj_v_b1.hirakata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DataBaseHelperMemorization;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanHelper;
import com.garrebex.vlj_v_b1.hirakan_common.ResourcesAdditions;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ひらがな・カタカナデータヘルパー
 */

public class HiraganaHelper extends HiraKanHelper {

	public static final String TABLE_NAME = "hirakata";

	/** ひらがな・カタカナ */
	public static class Hirakata implements Serializable {
		public long    id                        = 0;
		public String hiragana                = "";
		public String katakana                = "";
		public String jigen_hiragana          = "";
		public String jigen_katakana          = "";
		public String hiragana_kakijyun_file_name = "";
		public String katakana_kakijyun_file_name = "";
		public String hiragana_stroke_file_name   = "";
		public String katakana_stroke_file_name   = "";
		public String hiragana_point_file_name    = "";
		public String katakana_point_file_name    = "";
		public String hiragana_morphing_file_name = "";
		public String katakana_morphing_file_name = "";
		public String voice_file_name             = "";
		public String romaji                  = "";
	}

	/**
	 * 詳細データを取得
	 *
	 * @param context
	 * @param hirakataId
	 * @param selectLang
	 * @return
	 */
	public static Hirakata getHirakata(Context context, String hirakataId, String selectLang) {

		HiraKanHelper.context = context;

		Hirakata result = null;

		try {
			// The argument order must match the placeholders of the stored SQL: language first,
			// then id.
			String whereArgs[] = new String[]{ selectLang, hirakataId };
			Bundle extras = ResourcesAdditions.getResourcesExtras(HiraKanHelper.context.getResources(), R.xml.hirakata);
			ArrayList<Hirakata> list = getHirakataList(HiraKanHelper.context, "id = ?", whereArgs, null, extras);
			// Returns null unless exactly one row matches, so both no row and several rows give
			// null; a thrown exception is printed and also gives null.
			if (list.size() == 1) {
				result = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static ArrayList<String> getHirakataIdList(Context context) {
		DataBaseHelperMemorization dbHelper = new DataBaseHelperMemorization(context);
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.openM();
			String tableName = TABLE_NAME;
			String[] columns = new String[]{ "id" };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = "id asc";
			c = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
			while (c.moveToNext()) {
				// Ids are read as long and turned into strings, so 12 becomes "12", the form
				// HirakataActivity searches for with indexOf.
				list.add("" + c.getLong(c.getColumnIndex("id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor, database and helper are closed even when the query throws.
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
			dbHelper.closeM();
		}
		return list;
	}

	public static synchronized ArrayList<Hirakata> getHirakataList(Context context, String where, String whereArgs[],
			String orderBy, Bundle extras) {
		HiraKanHelper.context = context;

		try {
			String text = HiraKanHelper.context.getString(R.string.hirakata_detail_sql);

			query(text, whereArgs);

			ArrayList<Hirakata> list = new ArrayList<Hirakata>();

			// A null shared cursor gives an empty list rather than null, so the size check in
			// getHirakata still works.
			if (cursor == null) {
				return list;
			}

			// The finally block closes the shared cursor whether mapping returns normally or
			// throws.
			return getColumnInfo(cursor, 0, extras);
		} finally {
			HiraKanHelper.cursorClose();
		}
	}

}
