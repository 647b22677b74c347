/*
 * Reads kanji rows, stroke counts and search results through the query helpers and static cursor
 * inherited from HiraKanHelper, and reads and writes per-word memorization flags in a separate
 * database opened through DataBaseHelperMemorization. Each lookup first stores the caller's
 * context in the shared static field, then runs a query, reads the inherited cursor, and closes it
 * in a finally block. The memorization methods instead use their own local database and cursor,
 * and close both before returning.
 */
package com.garrebex.vlj_v_b1.kanji;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DataBaseHelperMemorization;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanHelper;
import com.garrebex.vlj_v_b1.hirakan_common.ResourcesAdditions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KanjiHelper extends HiraKanHelper {
	public static final String TABLE_NAME = "kanji";
	public static final String MEMORIZATION_TABLE_NAME = "memorization";


	/**
	 * Fields start as empty strings and zero rather than null, so an unfilled field still reads
	 * safely; Serializable lets instances go through Java serialization.
	 */
	public static class Kanji implements Serializable{
		public long id;
		public String kanji_name = "";
		public String yomi_on = "";
		public String yomi_on_filename = "";
		public String yomi_on_search = "";
		public String yomi_kun = "";
		public String yomi_kun_filename = "";
		public String yomi_kun_search = "";
		public String kakijun_filename = "";
		public String stroke_filename = "";
		public String point_filename = "";
		public String morphing_filename = "";
		public String voice_filename = "";
		public int kakusu = 0;
		public String class_id = "";
		public int sort = 0;
	}

	/**
	 * Returns the kakusu column of every row from the SQL held in the kakusu_sql resource. Any
	 * exception is swallowed, so the caller gets the values read so far, or an empty list.
	 */
	public static ArrayList<Integer> getKakusu(Context context) {

		// The context goes into the inherited static field; each method here does the same, so the
		// field holds the most recent caller's context.
		KanjiHelper.context = context;

		ArrayList<Integer> returnValue = new ArrayList<Integer>();

		try{
			KanjiHelper.query(context.getString(R.string.kakusu_sql));

			if(cursor == null){
				return returnValue;
			}

			while(cursor.moveToNext()){
				returnValue.add(cursor.getInt(cursor.getColumnIndex("kakusu")));
			}
		}catch(Exception e){}
		finally{
			KanjiHelper.cursorClose();
		}

		return returnValue;
	}


	/**
	 * Returns null unless exactly one row matches. A missing id, or two rows with the same id,
	 * gives null, as does any exception, which is printed.
	 */
	public static Kanji getKanji(Context context, String id) {

		KanjiHelper.context = context;

		try {
			Resources res = KanjiHelper.context.getResources();
			Bundle xmlBundle = ResourcesAdditions.getResourcesExtras(res, R.xml.kanji);
			ArrayList<Kanji> kanji_list = getKanjiList(KanjiHelper.context, "id = ?", new String[] { id }, null, xmlBundle);

			if (kanji_list.size() == 1) {
				return kanji_list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * KanjiHelper : KanjiList 가져오기
	 * @param context 
	 * @param where 
	 * @param paramArrayOfStr 
	 * @param orderBy 
	 * @param extrasBundle
	 * @return ArrayList<Kanji> Kanji List
	 */
	synchronized public static ArrayList<Kanji> getKanjiList(Context context, String where, String[] paramArrayOfStr, String orderBy, Bundle extrasBundle) {

		KanjiHelper.context = context;

		try{

			// A null projection selects all columns. There is no catch here, so query errors reach
			// the caller, and getKanji catches them.
			KanjiHelper.query(TABLE_NAME, null, where, paramArrayOfStr, null, null, orderBy);
			ArrayList<Kanji> returnValue = new ArrayList<Kanji>();
			if(cursor == null){
				return returnValue;
			}
			// The list is built before the finally block runs, so closing the cursor afterwards
			// does not cut the read short.
			return KanjiHelper.getColumnInfo(cursor, 1, extrasBundle);
		}
		finally{
			KanjiHelper.cursorClose();
		}

	}

	/**
	 * Returns is_memorization from the first row whose word_id matches. It returns 0 when no row
	 * matches or when anything throws.
	 */
	public static int getMemorization(Context context, long wordId){
		DataBaseHelperMemorization mDbHelper = new DataBaseHelperMemorization(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = mDbHelper.openM();
			String where = "word_id = ?";
			String[] paramArrayOfStr = { String.valueOf(wordId) };

			cursor = db.query(MEMORIZATION_TABLE_NAME ,
					new String[] { "is_memorization", },
					where, paramArrayOfStr , null, null, null);
			if (cursor.moveToNext()){
				int is_memorization = cursor.getInt(cursor.getColumnIndex("is_memorization"));
				return is_memorization;
			}
		}catch(Exception e){

		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
			mDbHelper.closeM();
		}
		return 0;
	}



	/**
	 * KanjiHelper : 한자 검색(조건검색)
	 * 
	 * @name getSearchIdList
	 * @param context
	 * @param text
	 * @param is_memorization
	 * @param ktyb
	 * @return ArrayList<String> id 리스트
	 */
	public static synchronized ArrayList<String> getSearchIdList(Context context, String text, int is_memorization, int ktyb) {

		KanjiHelper.context = context;

		ArrayList<String> returnValue = new ArrayList<String>();



		// Holds the bind arguments in the order their placeholders appear in the assembled SQL, so
		// adding them in another order would bind the wrong values.
		List<String> list = new ArrayList<String>();

		try {

			String sql = context.getString(R.string.kanji_search_sql);

			boolean is_escape = false;
			String kt_sql = "";
			String ow_sql = "";

			// Modes 3 and 4 bind the text once, and mode 5 binds it twice. Any other value leaves
			// kt_sql empty and binds no text.
			switch (ktyb) {
			case 3:
				kt_sql = context.getString(R.string.kanji_search_k);
				list.add(text);
				break;
			case 4:
				kt_sql = context.getString(R.string.kanji_search_b);
				list.add(text);
				break;
			case 5:
				kt_sql = context.getString(R.string.kanji_search_y);
	
				//% or _ 가 입력된 경우, ESCAPE추가
				if(text.indexOf("%") != -1 || text.indexOf("_") != -1){
					is_escape = true;
					text = text.replace("%", "$%");
					text = text.replace("_", "$_");
				}
	
				text = "%!!!" + text + "%";
	
				list.add(text);
				list.add(text);
				break;
			}

			// A value of -1 means no memorization filter. A value of 0 uses the m0 fragment and
			// any other value uses the m fragment; the value is both formatted into the fragment
			// and bound.
			if(is_memorization != -1){
				if(is_memorization == 0){
					ow_sql = String.format(context.getString(R.string.kanji_search_m0), is_memorization);
				} else{
					ow_sql = String.format(context.getString(R.string.kanji_search_m), is_memorization);
				}
				list.add(is_memorization + "");
			}

			// The search resource takes two %s slots, filled with the kt fragment and then the ow
			// fragment; an empty fragment drops that condition.
			String sql2 = String.format(sql, kt_sql, ow_sql);


			// The ESCAPE clause is added only when the text was actually escaped. Otherwise the
			// placeholder is removed.
			if(is_escape == true){
				sql2 = sql2.replace("REPLACE_ESCAPE", " escape '$'");
			}else{
				sql2 = sql2.replace("REPLACE_ESCAPE", "");
			}

			Log.v("sql", sql2);
			for (String str : list) {
				Log.v("str", str);
			}


			KanjiHelper.query(sql2, list.toArray(new String[list.size()]));

			if (cursor == null) {
				return returnValue;
			}

			while (cursor.moveToNext()) {
				// Ids are returned as strings, in the order the query produced them.
				returnValue.add(cursor.getLong(cursor.getColumnIndex("id")) + "");
			}

			// The cursor is closed here and again through cursorClose in the finally block.
			cursor.close();

			Log.v("sql_result", "returnValue.size() :" + returnValue.size());

		} catch (Exception e) {

		} finally {

			KanjiHelper.cursorClose();
		}
		return returnValue;
	}

	//暗記した単語内に保存する
	public static void saveMemorization(Context context, long wordId, int value){
		DataBaseHelperMemorization mDbHelper = new DataBaseHelperMemorization(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ContentValues values = null;
		try{
			db = mDbHelper.openM();
			String where = "word_id = ?";
			String[] paramArrayOfStr = { String.valueOf(wordId) };

			cursor = db.query(MEMORIZATION_TABLE_NAME ,
					new String[] { "is_memorization", },
					where, paramArrayOfStr , null, null, null);
			// If a row already exists for the word, it is updated; otherwise a new row is inserted
			// with register_type 0.
			if(cursor != null && cursor.moveToNext()){


				//UPDATE
				cursor.close();
				
				values = new ContentValues();
				values.put("is_memorization", value);

				db.update(MEMORIZATION_TABLE_NAME, values, where, paramArrayOfStr );

			}else{
				if(cursor != null){
					cursor.close();
				
				}
				//INSERT
				values = new ContentValues();
				values.put("word_id", wordId);
				values.put("is_memorization", value);
				values.put("register_type", 0);

				db.insert(MEMORIZATION_TABLE_NAME, null, values);
			}
			
			
			
			//ユーザーデータアップロード　テーブル
			cursor = db.query("user_data_upload_memorization", null, where, paramArrayOfStr , null, null, null);
			if(cursor.getCount() == 0){
				
				//INSERT 新規で入れる
				values = new ContentValues();
				values.put("word_id", wordId);
				values.put("is_memorization", value);
				values.put("flag", 0);
				values.put("register_type", 0);
				db.insert("user_data_upload_memorization", null, values);
				
			}else{
				//UPDATE 既に登録されている場合は更新する
				values = new ContentValues();
				values.put("is_memorization", value);
				values.put("flag", 0);
				values.put("register_type", 0);
				db.update("user_data_upload_memorization", values, where, paramArrayOfStr );
			}
			
			
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The cursor, the database and the helper are closed whether the writes succeeded or
			// threw.
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
			mDbHelper.closeM();
		}
	}

}
