/*
 * Wraps one SQLite database that holds built-in words, user-made words (my_words), per-word
 * memorization status and two upload queues, and turns query results into bean lists. Callers open
 * it with openM before any other call, because every query goes through the shared dbM handle that
 * openM sets and closeM clears. Search methods build SQL from string templates by swapping
 * @@SELECT_COLUMNS@@, @@ORDER_BY@@, CLASS_ID and REPLACE_ESCAPE for column lists, sort clauses,
 * placeholder runs and an escape clause, and they restrict built-in words to the class ids stored
 * under the PrefsHelper key SELECT_CLASS_CLASS_ID. Built-in and user words are merged with UNION,
 * and user ids are shifted by 1000000 so the two kinds sort apart. setMemorization,
 * dbMemorizationInsert, dbMemorizationUpdate, dbMemorizationDelete and deleteAll also write to
 * user_data_upload_memorization or user_data_upload_my_words, whose flag column is 0 for a live
 * record and 1 for a deleted or reset one.
 */
package com.garrebex.vlj_v_b1.db;

import android.support.v4.app.FragmentActivity;
import a.a.b.k.n;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import app.lang.loader.LangConfCache;
import app.core.util.PrefsHelper;

import com.garrebex.vlj_common.bean.Level;
import com.garrebex.vlj_common.connection.bean.LevelRequest;
import com.garrebex.vlj_common.connection.bean.MyWordList;
import com.garrebex.vlj_common.connection.bean.WordList;
import com.garrebex.vlj_v_b1.MyWordEditActivity;
import com.garrebex.vlj_v_b1.bean.Hinshi;
import com.garrebex.vlj_v_b1.bean.WordDetailIdBean;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.beans.DBClassBean;
import com.garrebex.vlj_v_b1.db.beans.DBMyWordSummaryBean;
import com.garrebex.vlj_v_b1.db.beans.DBSituationSearchBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordMakeBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordPotentialFormBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordSearchBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordUtiiYosoBean;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.util.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Many methods are synchronized on the adapter instance, and Java monitors are reentrant, so
 * synchronized methods such as setMemorization and decomposeDBSituationSearchBean can call other
 * synchronized ones without blocking themselves. Others, such as getWord and dbMemorizationDelete,
 * take no lock.
 */
public class DBAdapterMemorization {

		/**
		 * Offset for my_words ids in the merged list queries, which write it as the literal
		 * 1000000 (W.id + 1000000). A my word with id 7 gets sort key 1000007, so when readings
		 * tie it ranks behind any built-in word whose id is below that value. This constant and
		 * the SQL literals must change together.
		 */
		public static final int MYWORD_BASE_ID = 1000000;
	
		/**
		 * Set only by the Context constructor; the FragmentActivity constructor leaves it null.
		 */
		public Context activityM;
		/**
		 * Always built from ctx.getApplicationContext() in both constructors, and used only for
		 * opening and closing.
		 */
		public DataBaseHelperMemorization dbHelperM;
		
		/**
		 * Null before a successful openM and after closeM; every query method dereferences it
		 * directly, so calling one in either state throws NullPointerException.
		 */
		public SQLiteDatabase dbM;

		/**
		 * Stores the helper's database in dbM. Any exception is logged and reported as false, and
		 * in that case dbM keeps whatever value it had before the call.
		 */
		public synchronized boolean openM() {
			try {
				dbM = dbHelperM.openM();
			} catch (Exception e) {
				Log.e(n.a, e.getMessage());
				e.printStackTrace();
				return false;
			}
			return true;
		}
			
		/**
		 * Builds only the helper; no activity or context reference is kept, so activityM stays
		 * null.
		 */
		public DBAdapterMemorization(FragmentActivity ctx) {
			activityM = null;
			dbHelperM = new DataBaseHelperMemorization(ctx.getApplicationContext());
		}
		
		/**
		 * Keeps the given context in activityM in addition to building the helper from its
		 * application context.
		 */
		public DBAdapterMemorization(Context ctx) {
			activityM = ctx;
			dbHelperM = new DataBaseHelperMemorization(ctx.getApplicationContext());
		}
		
		/**
		 * Closes through the helper, then clears dbM so isOpen reports false afterwards.
		 */
		public synchronized void closeM() {
			dbHelperM.closeM();
			dbM = null;
		}
		
		/**
		 * False when openM never succeeded or closeM has run (dbM is null); otherwise the answer
		 * comes from SQLiteDatabase.isOpen.
		 */
		public synchronized boolean isOpen(){
			if (null != dbM) {
				return dbM.isOpen();
			}
			return false;
		}

		/**
		 * Upserts a level row keyed by level_id. When no row exists, it inserts level_id,
		 * level_name and contents_version; when one exists, only contents_version is updated and
		 * the stored level_name is kept. Each branch runs in its own transaction, and an exception
		 * is printed and rolled back by endTransaction without reaching the caller.
		 */
		public void changeClasses(String strLevelName, String strLevelId, int nContentVersion) {

			String[] selectArgs = {
					strLevelId
			};

			// check
			Cursor cursor = null;
			cursor = dbM.query("level", null, "level_id = ?", selectArgs, null, null, null);
			// The count only selects the branch; the cursor is closed before any write begins.
			int nCount = cursor.getCount();
			cursor.close();
			if (nCount == 0)
			{
				try {
					dbM.beginTransaction();
					
					ContentValues contentValues = new ContentValues();
					contentValues.put("level_id", strLevelId);
					contentValues.put("level_name", strLevelName);
					contentValues.put("contents_version", nContentVersion);
					dbM.insert("level", null, contentValues);
					
					dbM.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbM.endTransaction();
				}
			}
			else
			{
				try {
					dbM.beginTransaction();

					ContentValues contentValues = new ContentValues();
					contentValues.put("contents_version", nContentVersion);
					dbM.update("level", contentValues, "level_id = ?", selectArgs);

					dbM.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbM.endTransaction();
				}
			}
		}

		/**
		 * Writes only when a level row with strLevelId already exists, and then rewrites that
		 * row's level_id and level_name; when none exists nothing is inserted. Every path returns
		 * false, so the result carries no information about what happened.
		 */
		public boolean insertClasses(String strLevelId, String strLevelName, int nContentVersion) {
			
			String[] selectArgs = {
					strLevelId
			};

			// check
			Cursor cursor = null;
			cursor = dbM.query("level", null, "level_id = ?", selectArgs, null, null, null);
			
			int nCount = cursor.getCount();
			cursor.close();
			if (nCount != 0)
			{

				try {
					dbM.beginTransaction();
					
					String[] whereArgs = {
							String.valueOf(strLevelId)
					};
					
					ContentValues contentValues = new ContentValues();
					contentValues.put("level_id", strLevelId);
					contentValues.put("level_name", strLevelName);
					dbM.update("level", contentValues, "level_id = ?", whereArgs);
					
					dbM.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbM.endTransaction();
				}

			}
			
			return false;
		}
		
		/**
		 * Looks up a level by its numeric id column rather than by level_id, maps the first row to
		 * a Level, and returns null when no row matches.
		 */
		public Level getSelectClasses(long id) {
			
			String[] selectArgs = {
					String.valueOf(id)
			};
			
			// check
			Cursor cursor = null;
			cursor = dbM.query("level", null, "id = ?", selectArgs, null, null, null);
			
			Level lvl = null;
			if (cursor.moveToNext()) {
				lvl = new Level();

				lvl.id = cursor.getLong(cursor.getColumnIndex("id"));
				lvl.setLevel_id(cursor.getString(cursor.getColumnIndex("level_id")));
				lvl.setLevel_name(cursor.getString(cursor.getColumnIndex("level_name")));
				lvl.setContent_version(cursor.getInt(cursor.getColumnIndex("contents_version")));
			}
			cursor.close();
			
			return lvl;
		}
		
		/**
		 * 学習状況を取得する。
		 */
		public synchronized int getMemorization(String strWordId, String strRegisterType) {
			
			// Reads is_memorization for the word id and register type pair. A missing row and any
			// exception while reading both yield 0, so a caller cannot tell "no record" from
			// status 0. The finally block closes the cursor on every return path.
			String[] columns = {
				"is_memorization"
			};
			
			String[] selectionArgs = {
					strWordId,
					strRegisterType
			};
			
			Cursor cursor;
			cursor = this.dbM.query("memorization", columns, "word_id = ? and register_type = ?", selectionArgs, null, null, null);
			try {
				if (cursor.moveToNext()) {
					return cursor.getInt(cursor.getColumnIndex("is_memorization"));
				} else {
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		
		/**
		 * Upserts the status into memorization and mirrors it into user_data_upload_memorization,
		 * both inside one transaction. If an exception occurs, neither write is committed.
		 * isExistID runs on the same handle inside the transaction and re-enters the instance lock
		 * already held by this method.
		 */
		public synchronized void setMemorization(String strWordId, String strRegisterType, int isMemorization) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("register_type", strRegisterType);
			contentValues.put("is_memorization", isMemorization);

			dbM.beginTransaction();
			try {
				String[] whereArgs;
				// word_id is put only for the insert; the update keys on word_id and register_type
				// and rewrites register_type and is_memorization.
				if (!isExistID(strWordId, strRegisterType)) {
					contentValues.put("word_id", strWordId);
					dbM.insert("memorization", null, contentValues);
				} else {
					whereArgs = new String[] {
							strWordId,
							strRegisterType
					};
					dbM.update("memorization", contentValues, "word_id = ? and register_type = ?", whereArgs);
				}
				
				//ユーザデータアップロード用DB処理
				String[] selectionArgs = {
						String.valueOf(strWordId),
						strRegisterType
				};
				Cursor cursor = dbM.query("user_data_upload_memorization", null, "word_id = ? and register_type = ?", selectionArgs, null, null, null);
				// The flag is reset to 0 on both paths, so a record marked 1 earlier (for example
				// by deleteAll) becomes live again with the new status.
				if (0 == cursor.getCount()) {
					contentValues = new ContentValues();
					contentValues.put("word_id", strWordId);
					contentValues.put("is_memorization", isMemorization);
					contentValues.put("register_type", strRegisterType);
					contentValues.put("flag", 0);
					dbM.insert("user_data_upload_memorization", null, contentValues);
				}
				else {
					contentValues = new ContentValues();
					contentValues.put("is_memorization", isMemorization);
					contentValues.put("flag", 0);
					dbM.update("user_data_upload_memorization", contentValues, "word_id = ? and register_type = ?", selectionArgs);
				}
				cursor.close();
				
				dbM.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbM.endTransaction();	
			}
		}
		
		/**
		 * 学習状況のテーブルに、引数で指定したレコードが存在しているかを判定する。
		 */
		public synchronized boolean isExistID(String strWordId, String strRegisterType) {
			// True when at least one memorization row matches the word id and register type pair.
			String sql = "SELECT is_memorization FROM memorization WHERE word_id=? and register_type = ?;";

			// SQL実行
			Cursor cursor = dbM.rawQuery(sql, new String[] { strWordId, strRegisterType });

			int cnt = cursor.getCount();
			cursor.close();
			if (0 != cnt) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 *
		 * 場面の一覧を取得する。
		 * 
		 * @param nMemorizationKind 学習状況種別
		 */
		public synchronized ArrayList<DBSituationSearchBean> situationSearch(int nMemorizationKind) {

			// Lists situations joined to their genre for the selected classes, one row per genre
			// name and situation. group_concat joins the matching class ids with '/', for example
			// 'voc_a/voc_b', and that string becomes the bean's level id. Word counts are attached
			// afterwards by decomposeDBSituationSearchBean.
			StringBuilder sql = new StringBuilder();
			Log.v("time", "situation time start : " + new Date().getTime());

			// SQL作成
			sql.append("SELECT ");
			sql.append("s.genre_id as genre_id, s.situation_name as situation_name, g.genre_name as genre_name, s.id as id, group_concat(g.class_id, '/') as class_id, g.sort as situation_genre_sort, s.sort as situation_sort ");
			sql.append("FROM ");
			sql.append("situation_master as s inner join situation_genre_master as g ");
			sql.append("ON ");
			// The preference holds comma-separated class ids, and one placeholder is made for each
			// element. An empty preference still splits into one empty string, giving a single '?'
			// that is bound to ''.
			sql.append("g.genre_id=s.genre_id and g.class_id in (" + makePlaceholders(PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",").length) + ") ");
			sql.append("GROUP BY ");
			sql.append("g.genre_name, s.id ");
			sql.append("ORDER BY ");
			sql.append("g.sort, s.sort;");

			// Arguments are added in split order so they line up with the placeholders. The
			// preference is read again here, so its element count must match the earlier read used
			// to build the placeholders.
			List<String> args = new ArrayList<>();
			for (String str : PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",")) {
				args.add(str);
			}

			// SQL実行
			Cursor situationCursor = dbM.rawQuery(sql.toString(), args.toArray(new String[0]));

			Log.v(n.a, "sql1 : " + sql);
			for (String str : args.toArray(new String[0])) {
				Log.v(n.a, "str1 : " + str);
			}
			Log.v("time", "base end : " + new Date().getTime());

			// The cursor is handed off; decomposeDBSituationSearchBean closes it.
			return decomposeDBSituationSearchBean(situationCursor, nMemorizationKind);
		}

		/**
		 * Lists built-in words of one situation in the given classes, plus user words of that
		 * situation, as DBWordSearchBean. nMemorizationKind -1 selects the ALL template with no
		 * status filter; any other value filters by memorization status. strClassesId is split on
		 * '/', the same separator the situation and lesson listings produce with group_concat.
		 */
		public synchronized ArrayList<DBWordSearchBean> wordListFromHinshiList(String strSearchConditionKindFlag, String strSituationId, int nMemorizationKind, String strClassesId) {
			
			String strSql;
			String[] strArray;
			
			if(nMemorizationKind == -1) {

				// Placeholders bind in template order: n class ids, the situation id for words,
				// then the situation id for my_words. For 'voc_a/voc_b' and situation 4 the
				// arguments are voc_a, voc_b, 4, 4.
				strSql = WORD_LIST_FROM_HINSHI_FOR_IDS_SQL_ALL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(strClassesId.split("/").length));

				List<String> args = new ArrayList<>();

				for (String str : strClassesId.split("/")) {
					args.add(str);
				}

				args.add(strSituationId);
				args.add(strSituationId);

				strArray = args.toArray(new String[0]);
			}
			else {

				strSql = WORD_LIST_FROM_HINSHI_FOR_IDS_SQL_NOT_ALL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(strClassesId.split("/").length));

				List<String> args = new ArrayList<>();

				for (String str : strClassesId.split("/")) {
					args.add(str);
				}

				args.add(strSituationId);
				// The NOT_ALL template binds the status twice per UNION arm, once for the ?='0'
				// test and once for the equality. With one class voc_a, status 1 and situation 4,
				// the arguments are voc_a, 4, 1, 1, 4, 1, 1.
				args.add(String.valueOf(nMemorizationKind));
				args.add(String.valueOf(nMemorizationKind));
				args.add(strSituationId);
				args.add(String.valueOf(nMemorizationKind));
				args.add(String.valueOf(nMemorizationKind));

				strArray = args.toArray(new String[0]);
			}
			
			// replaceAll treats its first argument as a regex, but the markers hold no special
			// characters and the column lists hold no dollar sign or backslash, so both swaps act
			// literally. Flag '6' sorts by the sort column; any other flag sorts by
			// short_hiragana, then new_sort.
			strSql = strSql.replaceAll(DYNAMIC_COLUMNS_NAME ,WORD_LIST_FROM_KEYWORD_COLUMNS_FOR_SEARCH).replaceAll(DYNAMIC_ORDER_BY,("6".equals(strSearchConditionKindFlag) ? ORDER_BY_JISUSI : ORDER_BY_OTHER_JISUSI));
			
			Log.v(n.a, "sql : " + strSql);
			Cursor wordCursor = dbM.rawQuery(strSql, strArray);
			
			return decomposeDBWordSearchBean(wordCursor);
		}
		
		/**
		 * Lesson counterpart of wordListFromHinshiList with the same argument layout, binding
		 * strSelectGenreId to W.lesson_id in both arms. The lesson templates carry their own ORDER
		 * BY, so only the column marker is swapped.
		 */
		public synchronized ArrayList<DBWordSearchBean> wordListFromLessonList(String strSelectGenreId, int nMemorizationKind, String strClassesId) {
			
			String strSql;
			String[] strArray;
			
			if(nMemorizationKind == -1) {

				strSql = WORD_LIST_FROM_LESSON_FOR_IDS_SQL_ALL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(strClassesId.split("/").length));

				List<String> args = new ArrayList<>();

				for (String str : strClassesId.split("/")) {
					args.add(str);
				}

				args.add(strSelectGenreId);
				args.add(strSelectGenreId);

				strArray = args.toArray(new String[0]);
			}
			else {

				strSql = WORD_LIST_FROM_LESSON_FOR_IDS_SQL_NOT_ALL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(strClassesId.split("/").length));

				List<String> args = new ArrayList<>();

				for (String str : strClassesId.split("/")) {
					args.add(str);
				}

				args.add(strSelectGenreId);
				args.add(String.valueOf(nMemorizationKind));
				args.add(String.valueOf(nMemorizationKind));
				args.add(strSelectGenreId);
				args.add(String.valueOf(nMemorizationKind));
				args.add(String.valueOf(nMemorizationKind));

				strArray = args.toArray(new String[0]);
			}
			
			strSql = strSql.replaceAll(DYNAMIC_COLUMNS_NAME ,WORD_LIST_FROM_KEYWORD_COLUMNS_FOR_SEARCH);
			
			Cursor wordCursor = dbM.rawQuery(strSql, strArray);
			
			return decomposeDBWordSearchBean(wordCursor);
		}
		
		/**
		 * Runs the same situation query as wordListFromHinshiList but with the short column list,
		 * producing WordDetailIdBean entries that carry only id and register_from.
		 */
		public synchronized ArrayList<WordDetailIdBean> wordListFromHinshiForIds(String strSearchConditionKindFlag, String strSituationId, int nMemorizationKind, String strClassesId) {
			
			String strSql;
			String[] strArray;
			
			if(nMemorizationKind == -1) {

				strSql = WORD_LIST_FROM_HINSHI_FOR_IDS_SQL_ALL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(strClassesId.split("/").length));

				List<String> args = new ArrayList<>();

				for (String str : strClassesId.split("/")) {
					args.add(str);
				}

				args.add(strSituationId);
				args.add(strSituationId);

				strArray = args.toArray(new String[0]);
			}
			else {
				strSql = WORD_LIST_FROM_HINSHI_FOR_IDS_SQL_NOT_ALL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(strClassesId.split("/").length));

				List<String> args = new ArrayList<>();

				for (String str : strClassesId.split("/")) {
					args.add(str);
				}

				args.add(strSituationId);
				args.add(String.valueOf(nMemorizationKind));
				args.add(String.valueOf(nMemorizationKind));
				args.add(strSituationId);
				args.add(String.valueOf(nMemorizationKind));
				args.add(String.valueOf(nMemorizationKind));

				strArray = args.toArray(new String[0]);
			}

			strSql = strSql.replaceAll(DYNAMIC_COLUMNS_NAME, WORD_LIST_FROM_KEYWORD_COLUMNS_FOR_IDS).replaceAll(DYNAMIC_ORDER_BY,("6".equals(strSearchConditionKindFlag) ? ORDER_BY_JISUSI : ORDER_BY_OTHER_JISUSI));

			Log.v(n.a, "sql : " + strSql);
			Cursor wordCursor = dbM.rawQuery(strSql, strArray);
			
			return decomposeWordDetailIdBean(wordCursor);
		}
		
		/**
		 * CLASS_ID is swapped with String.replace, which is case-sensitive, so the lowercase
		 * W.class_id column names stay intact. Built-in rows carry their class as level_id and
		 * their id as new_sort; my_words rows carry '' and their id plus 1000000.
		 */
		public static final String WORD_LIST_FROM_HINSHI_FOR_IDS_SQL_ALL =
			"SELECT @@SELECT_COLUMNS@@W.class_id AS level_id,W.id AS new_sort FROM words W WHERE W.class_id in (CLASS_ID) and W.situation_id = ? UNION SELECT @@SELECT_COLUMNS@@'' AS level_id,W.id + 1000000 AS new_sort FROM my_words W WHERE W.situation_id = ? ORDER BY @@ORDER_BY@@;";
	
		/**
		 * The LEFT JOIN keeps words that have no memorization row. The CASE then makes status '0'
		 * match both a missing row (NULL) and an explicit 0, while any other status must equal
		 * is_memorization exactly. register_type '0' joins built-in words and '1' joins my_words,
		 * so the two id spaces do not mix.
		 */
		public static final String WORD_LIST_FROM_HINSHI_FOR_IDS_SQL_NOT_ALL =
			"SELECT @@SELECT_COLUMNS@@W.class_id AS level_id,W.id AS new_sort FROM words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='0' WHERE W.class_id in (CLASS_ID) and W.situation_id = ? AND (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) UNION SELECT @@SELECT_COLUMNS@@'' AS level_id,W.id + 1000000 AS new_sort FROM my_words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='1' WHERE W.situation_id = ? AND (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) ORDER BY @@ORDER_BY@@;";
	
		/**
		 * Fetches words by id and keeps the caller's order. The ids are bound as placeholders in
		 * the IN list but written inline into a CASE for ORDER BY. For ids {"12","5"} the
		 * selection is id in (?,?) and the order is case id when 12 then 0 when 5 then 1 end, so
		 * word 12 comes first.
		 */
		public ArrayList<WordDetailIdBean> wordListFromKanjiForIds(String[] arrKanjiIds) {
			
			StringBuilder selection = new StringBuilder();
			selection.append("id in (");
			
			StringBuilder order = new StringBuilder();
			order.append("case id");
			
			for (int i=0; i<arrKanjiIds.length; i++) {
				
				selection.append(i == 0 ? "?" : ",?");
				
				order.append(" when ");
				order.append(arrKanjiIds[i]);
				order.append(" then ");
				order.append(i);
			}
			
			selection.append(')');
			order.append(" end");
			
			Cursor wordCursor = dbM.query("words", null, selection.toString(), arrKanjiIds, null, null, order.toString());
			
			return decomposeWordDetailIdBean(wordCursor);
		}
		
		/**
		 * Lesson counterpart of wordListFromHinshiForIds, with the same argument layout and the
		 * short column list.
		 */
		public synchronized ArrayList<WordDetailIdBean> wordListFromLessonForIds(String strSelectGenreId, int nMemorizationKind, String strClassesId) {
			
			String strSql;
			String[] strArray;
			
			if(nMemorizationKind == -1) {

				strSql = WORD_LIST_FROM_LESSON_FOR_IDS_SQL_ALL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(strClassesId.split("/").length));

				List<String> args = new ArrayList<>();

				for (String str : strClassesId.split("/")) {
					args.add(str);
				}

				args.add(strSelectGenreId);
				args.add(strSelectGenreId);

				strArray = args.toArray(new String[0]);
			}
			else {

				strSql = WORD_LIST_FROM_LESSON_FOR_IDS_SQL_NOT_ALL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(strClassesId.split("/").length));

				List<String> args = new ArrayList<>();

				for (String str : strClassesId.split("/")) {
					args.add(str);
				}

				args.add(strSelectGenreId);
				args.add(String.valueOf(nMemorizationKind));
				args.add(String.valueOf(nMemorizationKind));
				args.add(strSelectGenreId);
				args.add(String.valueOf(nMemorizationKind));
				args.add(String.valueOf(nMemorizationKind));

				strArray = args.toArray(new String[0]);
			}
			
			strSql = strSql.replaceAll(DYNAMIC_COLUMNS_NAME ,WORD_LIST_FROM_KEYWORD_COLUMNS_FOR_IDS);
			
			Cursor wordCursor = dbM.rawQuery(strSql, strArray);
			
			return decomposeWordDetailIdBean(wordCursor);
		}
		
		/**
		 * Sort keys: built-in words that have words_option.lesson_sort get sort1 1 and are ordered
		 * by that value. All other built-in words, and every my word, get sort1 2 and are ordered
		 * by short_hiragana, then by id, with my-word ids shifted by 1000000.
		 */
		public static final String WORD_LIST_FROM_LESSON_FOR_IDS_SQL_ALL =
			"SELECT @@SELECT_COLUMNS@@W.class_id AS level_id,CASE WHEN WO.lesson_sort is null THEN 2 ELSE 1 END AS sort1,CASE WHEN WO.lesson_sort is null THEN W.short_hiragana ELSE '' END AS sort2,CASE WHEN WO.lesson_sort is null THEN W.id ELSE WO.lesson_sort END AS sort3 FROM words W LEFT JOIN words_option WO ON W.id = WO.word_id WHERE W.class_id in (CLASS_ID) and W.lesson_id = ? UNION SELECT @@SELECT_COLUMNS@@'' AS level_id,2 AS sort1,W.short_hiragana AS sort2,W.id + 1000000 AS sort3 FROM my_words W WHERE W.lesson_id = ? ORDER BY sort1, sort2, sort3 ASC;";
	
		/**
		 * Adds the memorization LEFT JOIN and the CASE status filter to each arm. Placeholder
		 * order is class ids, lesson id, status, status, lesson id, status, status.
		 */
		public static final String WORD_LIST_FROM_LESSON_FOR_IDS_SQL_NOT_ALL =
			"SELECT @@SELECT_COLUMNS@@W.class_id AS level_id,CASE WHEN WO.lesson_sort is null THEN 2 ELSE 1 END AS sort1,CASE WHEN WO.lesson_sort is null THEN W.short_hiragana ELSE '' END AS sort2,CASE WHEN WO.lesson_sort is null THEN W.id ELSE WO.lesson_sort END AS sort3 FROM words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='0' LEFT JOIN words_option WO ON W.id = WO.word_id WHERE W.class_id in (CLASS_ID) AND W.lesson_id = ? AND (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) UNION SELECT @@SELECT_COLUMNS@@'' AS level_id,2 AS sort1,W.short_hiragana AS sort2,W.id + 1000000 AS sort3 FROM my_words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='1' WHERE W.lesson_id = ? AND (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) ORDER BY sort1, sort2, sort3 ASC;";
	
		/**
		 * The unchecked cast matches what wordListFromKeyword returns for any class other than
		 * DBWordSearchBean.
		 */
		public synchronized ArrayList<WordDetailIdBean> wordListFromKeywordForIds(String strKeyword, int nMemorizationKind, String strLangCode) {
			return (ArrayList<WordDetailIdBean>)wordListFromKeyword(strKeyword, nMemorizationKind, WordDetailIdBean.class, strLangCode);
		}
		
		/**
		 * Same keyword search, returning the full DBWordSearchBean rows.
		 */
		public synchronized ArrayList<DBWordSearchBean> wordListFromKeywordForSearch(String strKeyword, int nMemorizationKind, String strLangCode) {
			return (ArrayList<DBWordSearchBean>)wordListFromKeyword(strKeyword, nMemorizationKind, DBWordSearchBean.class, strLangCode);
		}
		
		/**
		 * Searches three sources merged with UNION: built-in words through localization_word in
		 * the given language, built-in words by their own search_word, and my words by
		 * search_word. The class argument only chooses the column list and the decomposer.
		 */
		private synchronized <T> ArrayList<?> wordListFromKeyword(String strKeyword, int nMemorizationKind, Class<T> clsResultBean, String strLangCode) {
			
			// The status is bound as text, matching the CASE comparison ?='0'.
			String strMemorizationKind = String.valueOf(nMemorizationKind);
			String strEscape = ""; //エスケープ付与フラグ
			
			//ワイルドカードはユーザ入力の可能性が有るであるためエスケープ付与
			if( 0 <= (strKeyword.indexOf("%"))
			|| 0 <= (strKeyword.indexOf("_"))
			){
			
				// LIKE treats % and _ as wildcards, so each is prefixed with '$' and an escape '$'
				// clause is added later; '50%' becomes '50$%'.
				strKeyword = strKeyword.replace("%", "$%");
				strKeyword = strKeyword.replace("_", "$_");
				strEscape = "1";
			}
			
			
			// The pattern requires '!!!' directly before the keyword somewhere in search_word. For
			// 'ab' it is '%!!!ab%'; after escaping, '50%' gives '%!!!50$%%'.
			strKeyword = "%!!!" + strKeyword + "%";

			// For 'ja', the localization lookup uses the language of
			// LangConfCache.getEnglishLang() instead.
			if ("ja".equals(strLangCode)) {
				strLangCode = LangConfCache.getEnglishLang().getLanguage();
			}
			
			StringBuilder strSql;
			String[] strArray;
			if(nMemorizationKind == -1) {
				// ALL argument order is keyword, language and class ids for the localization arm,
				// then keyword and class ids for the words arm, then keyword for the my_words arm.
				strSql = new StringBuilder(WORD_LIST_FROM_KEYWORD_SQL_ALL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",").length)));

				List<String> args = new ArrayList<>();

				args.add(strKeyword);
				
				args.add(strLangCode);
				for (String str : PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",")) {
					args.add(str);
				}

				args.add(strKeyword);

				for (String str : PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",")) {
					args.add(str);
				}

				args.add(strKeyword);

				strArray = (String[])args.toArray(new String[0]);
			}
			else {
				// In the NOT_ALL template the second arm lists class ids before its LIKE. The
				// arguments therefore run keyword, language, classes, status, status, classes,
				// keyword, status, status, keyword, status, status.
				strSql = new StringBuilder(WORD_LIST_FROM_KEYWORD_SQL_NOT_ALL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",").length)));

				List<String> args = new ArrayList<>();

				args.add(strKeyword);

				args.add(strLangCode);
				for (String str : PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",")) {
					args.add(str);
				}

				args.add(strMemorizationKind);
				args.add(strMemorizationKind);

				for (String str : PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",")) {
					args.add(str);
				}

				args.add(strKeyword);

				args.add(strMemorizationKind);
				args.add(strMemorizationKind);
				args.add(strKeyword);
				args.add(strMemorizationKind);
				args.add(strMemorizationKind);

				strArray = (String[])args.toArray(new String[0]);
			}

			//ワイルドカードはユーザ入力の可能性が有るであるためエスケープ付与
			if("1".equals(strEscape)) {
				strSql = new StringBuilder(strSql.toString().replace("REPLACE_ESCAPE"," escape '$'"));
			}else{
				strSql = new StringBuilder(strSql.toString().replace("REPLACE_ESCAPE",""));
			}

			// DBWordSearchBean gets the long column list and any other class gets the id-only
			// list, matching the decomposer chosen below.
			if (clsResultBean == DBWordSearchBean.class) {
				strSql = new StringBuilder(strSql.toString().replaceAll(DYNAMIC_COLUMNS_NAME ,WORD_LIST_FROM_KEYWORD_COLUMNS_FOR_SEARCH));
			}
			else {
				strSql = new StringBuilder(strSql.toString().replaceAll(DYNAMIC_COLUMNS_NAME ,WORD_LIST_FROM_KEYWORD_COLUMNS_FOR_IDS));
			}
			
			Log.v(n.a, "sql : " + strSql);
			for (String str : strArray) {
				Log.v(n.a, str);
			}

			// The decomposer closes this cursor.
			Cursor myWordCursor = dbM.rawQuery(strSql.toString(),strArray);

			if (clsResultBean == DBWordSearchBean.class) {
				return decomposeDBWordSearchBean(myWordCursor);
			}
			else {
				return decomposeWordDetailIdBean(myWordCursor);
			}
		}
		
		public static final String WORD_LIST_FROM_KEYWORD_SQL_ALL =
			"SELECT @@SELECT_COLUMNS@@W.class_id AS level_id, W.id AS new_sort FROM words W , localization_word LW where   LW.search_word LIKE ?  REPLACE_ESCAPE and LW.lang=?  and W.id=LW.word_id  and W.class_id in (CLASS_ID) UNION SELECT @@SELECT_COLUMNS@@W.class_id AS level_id, W.id AS new_sort FROM words W where W.search_word LIKE ?  REPLACE_ESCAPE and W.class_id in (CLASS_ID) UNION SELECT @@SELECT_COLUMNS@@'' AS level_id, W.id + 1000000 AS new_sort FROM my_words W where W.search_word LIKE ?  REPLACE_ESCAPE ORDER BY short_hiragana,new_sort ASC;";
	
		public static final String WORD_LIST_FROM_KEYWORD_SQL_NOT_ALL =
			"SELECT @@SELECT_COLUMNS@@W.class_id AS level_id, W.id AS new_sort FROM words W , localization_word LW LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='0' WHERE  LW.search_word LIKE ?  REPLACE_ESCAPE and LW.lang=?  and W.id=LW.word_id  and W.class_id in (CLASS_ID)  AND(CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) UNION SELECT @@SELECT_COLUMNS@@W.class_id AS level_id, W.id AS new_sort FROM words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='0' WHERE  W.class_id in (CLASS_ID) and W.search_word LIKE ?  REPLACE_ESCAPE AND (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) UNION SELECT @@SELECT_COLUMNS@@'' AS level_id, W.id + 1000000 AS new_sort FROM my_words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='1' WHERE W.search_word LIKE ? REPLACE_ESCAPE AND (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) ORDER BY short_hiragana,new_sort ASC;";
	
		/**
		 * Maps each row to a DBWordSearchBean and turns null or empty text columns into ''. A
		 * built-in row (register_from 0) whose id was already seen is skipped, so the first
		 * occurrence in query order wins. My-word rows are always kept, because their ids are
		 * never recorded.
		 */
		private synchronized ArrayList<DBWordSearchBean> decomposeDBWordSearchBean(Cursor cursor) {
			ArrayList<DBWordSearchBean> decomposeBeans = new ArrayList<DBWordSearchBean>();
			
			ArrayList<String> arrNormalWordId = new ArrayList<String>();
			
			while (cursor.moveToNext()) {
				// Any non-zero register_from counts as a my word here.
				boolean bRegisterMyWord = cursor.getInt(cursor.getColumnIndex("register_from")) != 0;
				String strId = String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
				
				// 重複排除
				if(!bRegisterMyWord && arrNormalWordId.contains(strId)) {
					continue;
				}
				
				DBWordSearchBean comp = new DBWordSearchBean();
				comp.setId(Integer.valueOf(strId));
				comp.setShortHiragana(convertString(cursor.getString(cursor.getColumnIndex("short_hiragana"))));
				comp.setShortKanji(convertString(cursor.getString(cursor.getColumnIndex("short_kanji"))));
				comp.setShortKatakana(convertString(cursor.getString(cursor.getColumnIndex("short_katakana"))));
				comp.setLongHiragana(convertString(cursor.getString(cursor.getColumnIndex("long_hiragana"))));
				comp.setCardID(cursor.getInt(cursor.getColumnIndex("card_id")));
				comp.setEnglish(convertString(cursor.getString(cursor.getColumnIndex("english"))));
				comp.setRegisterFrom(cursor.getInt(cursor.getColumnIndex("register_from")));
				comp.setLevelId(cursor.getString(cursor.getColumnIndex("level_id")));
				
				decomposeBeans.add(comp);
				
				if(!bRegisterMyWord) {
					arrNormalWordId.add(strId);
				}
			}
			cursor.close();
			return decomposeBeans;
		}

		/**
		 * Applies the same first-occurrence rule as decomposeDBWordSearchBean but keeps only id
		 * and register_from. The cursor needs just those two columns, which is why myWordListIds
		 * projects exactly them.
		 */
		private ArrayList<WordDetailIdBean> decomposeWordDetailIdBean(Cursor cursor) {
			ArrayList<WordDetailIdBean> decomposeBeans = new ArrayList<WordDetailIdBean>();
			
			ArrayList<String> arrWordId = new ArrayList<String>();
			
			while (cursor.moveToNext()) {
				String strId = String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
				
				int nRegisterFrom = cursor.getInt(cursor.getColumnIndex("register_from"));
				
				// 重複排除
				if(nRegisterFrom == 0 && arrWordId.contains(strId)) {
					continue;
				}
				
				WordDetailIdBean comp = new WordDetailIdBean();
				comp.id = Integer.valueOf(strId);
				comp.registerFrom = nRegisterFrom;
				
				decomposeBeans.add(comp);
				
				if(nRegisterFrom == 0) {
					arrWordId.add(strId);
				}
			}
			cursor.close();
			return decomposeBeans;
		}

		/**
		 * 場面ごとの単語件数を付けて、場面一覧を組み立てる。
		 */
		private synchronized ArrayList<DBSituationSearchBean> decomposeDBSituationSearchBean(Cursor cursor, int nMemorizationKind) {
			// Counts for every situation come from two grouped queries run once, and each row then
			// looks up its own count. Here the selected class ids are written into the SQL as
			// quoted literals rather than placeholders, so 'voc_a,voc_b' becomes 'voc_a','voc_b'.
			Log.v("time", "個別 start : " + new Date().getTime());
			ArrayList<DBSituationSearchBean> decomposeBeans = new ArrayList<DBSituationSearchBean>();
			
			String strBuff = PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "");

			StringBuilder strLevelId = new StringBuilder();
			for (String str : strBuff.split(",")) {
				if (strLevelId.length() != 0) {
					strLevelId.append(",");
				}
				strLevelId.append("'");
				strLevelId.append(str);
				strLevelId.append("'");
			}

			String sqlWord;
			String sqlMyWord;
			// -1 picks the unfiltered count queries, which take no arguments; any other value
			// picks the filtered ones, which have two status placeholders each.
			if (nMemorizationKind == -1) {
				sqlWord = WORD_COUNT_FOR_SITUATION_SQL_ALL_WORD;
				sqlMyWord = WORD_COUNT_FOR_SITUATION_SQL_ALL_MY_WORD;
			} else {
				sqlWord = WORD_COUNT_FOR_SITUATION_SQL_NOT_ALL_WORD;
				sqlMyWord = WORD_COUNT_FOR_SITUATION_SQL_NOT_ALL_MY_WORD;
			}

			// SQL実行
			SparseIntArray wordCount = wordCountForSituation(nMemorizationKind, sqlWord.replace("CLASS_ID", strLevelId.toString()), sqlMyWord);

			while (cursor.moveToNext()) {
				DBSituationSearchBean comp = new DBSituationSearchBean();
				comp.setSituationName(getStringFromCursor2(cursor, "situation_name"));
				comp.setGenreName(getStringFromCursor2(cursor, "genre_name"));
				comp.setGenreId(cursor.getInt(cursor.getColumnIndex("genre_id")));
				comp.setSituationId(cursor.getInt(cursor.getColumnIndex("id")));
				comp.setLevelId(getStringFromCursor2(cursor, "class_id"));

				// SparseIntArray.get returns 0 for a situation with no counted words, so such
				// situations show 0.
				comp.setCount(wordCount.get(comp.getSituationId()));
				decomposeBeans.add(comp);
				Log.v("values", comp.getSituationId() + " : " + comp.getCount());
			}
			cursor.close();

			Log.v("time", "個別 end : " + new Date().getTime());
			return decomposeBeans;
		}

		/**
		 * Sums both counts for one situation: the first ? and CLASS_ID restrict built-in words,
		 * and the second ? restricts my words.
		 */
		public static final String WORD_COUNT_FOR_SITUATION_SQL_ALL =
				"SELECT (T1.COUNT_1 + T2.COUNT_2) AS COUNT FROM(SELECT count(W.id) AS COUNT_1 FROM words W WHERE W.situation_id = ? and W.class_id in (CLASS_ID) ) AS T1,(SELECT count(W.id) AS COUNT_2 FROM my_words W WHERE W.situation_id = ?) AS T2;";

		/**
		 * Filtered single-situation count. Placeholders run class ids, situation, status, status,
		 * situation, status, status.
		 */
		public static final String WORD_COUNT_FOR_SITUATION_SQL_NOT_ALL =
				"SELECT (T1.COUNT_1 + T2.COUNT_2) AS COUNT FROM(SELECT count(W.id) AS COUNT_1 FROM words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='0' WHERE  W.class_id in (CLASS_ID) and W.situation_id = ? AND (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END)) AS T1, (SELECT count(W.id) AS COUNT_2 FROM my_words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='1' WHERE W.situation_id = ? AND (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END)) AS T2;";

		/**
		 * Grouped by situation so that one pass yields every count. CLASS_ID here is replaced with
		 * quoted literals by decomposeDBSituationSearchBean.
		 */
		public static final String WORD_COUNT_FOR_SITUATION_SQL_ALL_WORD =
				"SELECT count(W.id) AS COUNT_1, W.situation_id AS SITUATION_ID FROM words W WHERE  W.class_id in (CLASS_ID) GROUP BY SITUATION_ID;";

		/**
		 * My words have no class restriction, so all of them are counted per situation.
		 */
		public static final String WORD_COUNT_FOR_SITUATION_SQL_ALL_MY_WORD =
				"SELECT count(W.id) AS COUNT_2, W.situation_id AS SITUATION_ID FROM my_words W GROUP BY SITUATION_ID;";

		/**
		 * Filtered per-situation built-in count with exactly two placeholders, both bound to the
		 * status.
		 */
		public static final String WORD_COUNT_FOR_SITUATION_SQL_NOT_ALL_WORD =
				"SELECT count(W.id) AS COUNT_1, W.situation_id AS SITUATION_ID FROM words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='0' WHERE  W.class_id in (CLASS_ID) AND (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) group by SITUATION_ID;";

		/**
		 * Filtered per-situation my-word count, again with exactly two status placeholders, so the
		 * same args array fits both queries.
		 */
		public static final String WORD_COUNT_FOR_SITUATION_SQL_NOT_ALL_MY_WORD =
				"SELECT count(W.id) AS COUNT_2, W.situation_id AS SITUATION_ID FROM my_words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='1' WHERE (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) group by SITUATION_ID;";

		/**
		 * 場面ごとの単語件数を取得する。
		 *
		 * @param nMemorizationKind 検索区分
		 * @param sql 単語のSQL
		 * @param sqlMyWord マイ単語のSQL
		 * @return 場面IDごとの件数
		 */
		private synchronized SparseIntArray wordCountForSituation(int nMemorizationKind, String sql, String sqlMyWord) {

			// Builds a situation-to-count map. The first query stores built-in counts, and the
			// second adds my-word counts to whatever is already there. A situation with 10
			// built-in words and 2 my words maps to 12, and one with only 3 my words maps to 3.
			// The same args serve both queries; null suits the unfiltered queries, which have no
			// placeholders.
			SparseIntArray result;

			String strMemorizationKind = String.valueOf(nMemorizationKind);
			String[] args = null;
			List<String> argList = new ArrayList<>();
			if (nMemorizationKind != -1) {
				argList.add(strMemorizationKind);
				argList.add(strMemorizationKind);

				args = (String[])argList.toArray(new String[0]);
			}

			Log.v(n.a, "sql : " + sql);
			if (null != args) {
				for (String str : args) {
					Log.v(n.a, "str : " + str);
				}
			}
			Cursor managedCursor = dbM.rawQuery(sql, args);

			result = new SparseIntArray();

			while (managedCursor.moveToNext()) {
				int count_1 = managedCursor.getInt(managedCursor.getColumnIndex("COUNT_1"));

				result.put(managedCursor.getInt(managedCursor.getColumnIndex("SITUATION_ID")), count_1);
			}
			managedCursor.close();

			managedCursor = dbM.rawQuery(sqlMyWord, args);

			while (managedCursor.moveToNext()) {
				int count_2 = managedCursor.getInt(managedCursor.getColumnIndex("COUNT_2"));
				int key = managedCursor.getInt(managedCursor.getColumnIndex("SITUATION_ID"));
				// get returns 0 for a situation that has only my words, so the stored value is
				// just the my-word count.
				result.put(key, result.get(key) + count_2);
			}
			managedCursor.close();

			return result;
		}
		
		/**
		 * Markers replaced in the templates: DYNAMIC_COLUMNS_NAME and DYNAMIC_ORDER_BY through
		 * regex replaceAll, and DYNAMIC_LEVEL_ID through literal replace. The column lists end
		 * with ', ' because the templates append more columns right after the marker.
		 */
		public static final String DYNAMIC_COLUMNS_NAME = "@@SELECT_COLUMNS@@";
		private static final String DYNAMIC_LEVEL_ID = "CLASS_ID";
		
		public static final String DYNAMIC_ORDER_BY = "@@ORDER_BY@@";
		
		/**
		 * Short column list for id-only results. sort and short_hiragana are included because the
		 * ORDER BY of a UNION can only name result columns.
		 */
		public static final String WORD_LIST_FROM_KEYWORD_COLUMNS_FOR_IDS = 
			"W.id AS id, W.sort AS sort, W.short_hiragana AS short_hiragana, W.register_from AS register_from, ";
					
		/**
		 * Full column list read by decomposeDBWordSearchBean; every alias must match a
		 * getColumnIndex name there.
		 */
		public static final String WORD_LIST_FROM_KEYWORD_COLUMNS_FOR_SEARCH = 
			"W.id AS id, W.sort AS sort, W.short_hiragana AS short_hiragana, W.long_hiragana AS long_hiragana, W.card_id AS card_id, W.short_kanji AS short_kanji, W.short_katakana AS short_katakana, W.english AS english, W.register_from AS register_from, ";
			
		/**
		 * Used when the search condition flag is '6'.
		 */
		public static final String ORDER_BY_JISUSI = 
			"sort ASC";
		
		public static final String ORDER_BY_OTHER_JISUSI = 
			"short_hiragana,new_sort ASC";
		
		/**
		 * Builds lesson beans with word counts. All selected classes, not only the voc_ ones that
		 * classSearch bound, are inlined as quoted literals. Lesson counts come from
		 * wordCountForClass, and each row looks up its count under its id, getting 0 when absent.
		 */
		private synchronized ArrayList<DBClassBean> decomposeDBClassBean(Cursor cursor, int nMemorizationKind) {

			ArrayList<DBClassBean> decomposeBeans = new ArrayList<DBClassBean>();

			String strBuff = PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "");

			StringBuilder strLevelId = new StringBuilder();
			for (String str : strBuff.split(",")) {
				if (strLevelId.length() != 0) {
					strLevelId.append(",");
				}
				strLevelId.append("'");
				strLevelId.append(str);
				strLevelId.append("'");
			}

			String sqlWord;
			String sqlMyWord;
			if (nMemorizationKind == -1) {
				sqlWord = WORD_COUNT_FOR_CLASS_SQL_ALL_WORD;
				sqlMyWord = WORD_COUNT_FOR_CLASS_SQL_ALL_MY_WORD;
			} else {
				sqlWord = WORD_COUNT_FOR_CLASS_SQL_NOT_ALL_WORD;
				sqlMyWord = WORD_COUNT_FOR_CLASS_SQL_NOT_ALL_MY_WORD;
			}
			sqlWord = sqlWord.replace("CLASS_ID", strLevelId.toString());

			SparseIntArray wordCount = wordCountForClass(nMemorizationKind, sqlWord, sqlMyWord);
			
			List<DBClassBean> toReturnList = new ArrayList<DBClassBean>();
			while (cursor.moveToNext()) {
				Log.d(n.a, "DBClassBean");

				DBClassBean comp = new DBClassBean();
				comp.setId(cursor.getInt(cursor.getColumnIndex("id")));
				comp.setLessonName(getStringFromCursor2(cursor, "lesson_name"));
				comp.setGenreName(getStringFromCursor2(cursor, "genre_name"));
				comp.setLevelId(getStringFromCursor2(cursor, "class_id"));
				comp.setCount(wordCount.get(comp.getId()));
				
				decomposeBeans.add(comp);
			}
			
			cursor.close();
			
			return decomposeBeans;
		}
		
		/**
		 * Per-lesson count of built-in words in the inlined classes.
		 */
		public static final String WORD_COUNT_FOR_CLASS_SQL_ALL_WORD =
				"SELECT count(W.id) AS COUNT_1, W.lesson_id AS LESSON_ID FROM words W WHERE  W.class_id in (CLASS_ID) GROUP BY LESSON_ID;";

		/**
		 * Filtered per-lesson built-in count with two status placeholders.
		 */
		public static final String WORD_COUNT_FOR_CLASS_SQL_NOT_ALL_WORD =
				"SELECT count(W.id) AS COUNT_1, W.lesson_id AS LESSON_ID FROM words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='0' WHERE W.class_id in (CLASS_ID) AND (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) GROUP BY LESSON_ID;";

		/**
		 * All my words counted per lesson, with no class restriction.
		 */
		public static final String WORD_COUNT_FOR_CLASS_SQL_ALL_MY_WORD =
				"SELECT count(W.id) AS COUNT_2, W.lesson_id AS LESSON_ID FROM my_words W GROUP BY LESSON_ID;";

		/**
		 * Filtered per-lesson my-word count with two status placeholders.
		 */
		public static final String WORD_COUNT_FOR_CLASS_SQL_NOT_ALL_MY_WORD =
				"SELECT count(W.id) AS COUNT_2, W.lesson_id AS LESSON_ID FROM my_words W LEFT JOIN memorization M ON W.id=M.word_id AND M.register_type='1' WHERE (CASE WHEN ?='0' THEN M.is_memorization IS NULL OR M.is_memorization='0' ELSE M.is_memorization=? END) group by LESSON_ID;";

		/**
		 * レッスンごとの単語件数を取得する。
		 *
		 * @param nMemorizationKind 検索区分
		 * @param sql 単語のSQL
		 * @param sqlMyWord マイ単語のSQL
		 * @return レッスンIDごとの件数
		 */
		private synchronized SparseIntArray wordCountForClass(int nMemorizationKind, String sql, String sqlMyWord) {

			// Lesson-keyed twin of wordCountForSituation with the same two-query merge: built-in
			// counts are stored first, and my-word counts are added on top of them.
			SparseIntArray result;

			String strMemorizationKind = String.valueOf(nMemorizationKind);
			String[] args = null;
			List<String> argList = new ArrayList<>();
			if (nMemorizationKind != -1) {
				argList.add(strMemorizationKind);
				argList.add(strMemorizationKind);

				args = (String[])argList.toArray(new String[0]);
			}

			Log.v(n.a, "sql : " + sql);
			if (null != args) {
				for (String str : args) {
					Log.v(n.a, "str : " + str);
				}
			}
			Cursor managedCursor = dbM.rawQuery(sql, args);

			result = new SparseIntArray();

			while (managedCursor.moveToNext()) {
				int count_1 = managedCursor.getInt(managedCursor.getColumnIndex("COUNT_1"));

				result.put(managedCursor.getInt(managedCursor.getColumnIndex("LESSON_ID")), count_1);
			}
			managedCursor.close();

			managedCursor = dbM.rawQuery(sqlMyWord, args);

			while (managedCursor.moveToNext()) {
				int count_2 = managedCursor.getInt(managedCursor.getColumnIndex("COUNT_2"));
				int key = managedCursor.getInt(managedCursor.getColumnIndex("LESSON_ID"));
				result.put(key, result.get(key) + count_2);
			}
			managedCursor.close();

			return result;
		}

		/**
		 *
		 * 科目コード一覧を取得する。
		 *
		 * @param nMemorizationKind 学習状態
		 *
		 */
		public synchronized ArrayList<DBClassBean> classSearch(int nMemorizationKind) {
			// Keeps only selected class ids that start with 'voc_' and do not contain 'nazori';
			// for 'voc_a,kan_b,voc_nazori_c' only voc_a is bound. If no id passes,
			// makePlaceholders(0) throws RuntimeException.
			String strBuff = PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "");

			List<String> strArray = new ArrayList<String>();
			for (String str : strBuff.split(",")) {
				if (str.startsWith("voc_") && !str.contains("nazori")) {
					strArray.add(str);
				}
			}
			
			String strSql = CLASS_SEARCH_SQL.replace(DYNAMIC_LEVEL_ID, makePlaceholders(strArray.size()));
			String[] args =  (String[])strArray.toArray(new String[strArray.size()]);
			
			return decomposeDBClassBean(dbM.rawQuery(strSql, args), nMemorizationKind);
		}
		
		/**
		 * Joins lessons to their genres for the bound classes, then groups by lesson so a lesson
		 * shared by several classes appears once, with class_id such as 'voc_a/voc_b'. Rows are
		 * ordered by genre sort, then lesson sort.
		 */
		private final static String CLASS_SEARCH_SQL = 
			"select S.id as id, S.lesson_name as lesson_name, S.genre_name as genre_name, group_concat(S.class_id, '/') as class_id, S.lesson_sort as lesson_sort, S.lesson_group_sort as lesson_group_sort from (select A.id as id, A.lesson_name as lesson_name, B.genre_id as genre_id, B.genre_name as genre_name, B.class_id as class_id, A.sort as lesson_sort, B.sort as lesson_group_sort  from lesson_master A inner join lesson_genre_master B on A.genre_id = B.genre_id  and B.class_id in (CLASS_ID) order by A.sort, B.sort) S group by S.id order by S.lesson_group_sort, S.lesson_sort";

		/**
		 * なぞり検索の条件に合う科目で、ジャンル一覧を取得する。
		 */
		public synchronized ArrayList<DBClassBean> classSearch2(NazoriStatusInfo info) {
			// A class counts as vocabulary when it starts with 'voc_' and ends with neither
			// '_k_common' nor '_hk_common'. When info.isSearchTypeHirakata() is true, a class is
			// kept if isSearchCategorySound() is true or the class is vocabulary. Otherwise only
			// vocabulary classes are kept, and only when isSearchTypeKanji() is true. If nothing
			// is kept, makePlaceholders(0) throws.
			String strBuff = PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "");

			List<String> strArray = new ArrayList<String>();
			for (String str : strBuff.split(",")) {
				boolean bVocabulary = str.startsWith("voc_") && !str.endsWith("_k_common") && !str.endsWith("_hk_common");
				if (info.isSearchTypeHirakata()
						? info.isSearchCategorySound() || bVocabulary
						: info.isSearchTypeKanji() && bVocabulary) {
					strArray.add(str);
				}
			}

			// Uses the same subquery as CLASS_SEARCH_SQL but groups by genre. id therefore holds
			// the genre id, and class_id is a single value taken from one row of each group rather
			// than a concatenation.
			String strSql = "select S.genre_id as id, S.genre_name as genre_name, S.class_id as class_id, S.lesson_sort as lesson_sort, S.lesson_group_sort as lesson_group_sort from (select A.id as id, A.lesson_name as lesson_name, B.genre_id as genre_id, B.genre_name as genre_name, B.class_id as class_id, A.sort as lesson_sort, B.sort as lesson_group_sort  from lesson_master A inner join lesson_genre_master B on A.genre_id = B.genre_id  and B.class_id in (CLASS_ID) order by A.sort, B.sort) S group by S.genre_id order by S.lesson_group_sort, S.lesson_sort"
					.replace(DYNAMIC_LEVEL_ID, makePlaceholders(strArray.size()));
			String[] args =  (String[])strArray.toArray(new String[strArray.size()]);

			return decomposeDBClassBean2(dbM.rawQuery(strSql, args));
		}
		
		/**
		 * Always uses the unfiltered lesson counts (-1) and looks each count up under the row's
		 * id, which here comes from the genre-grouped query.
		 */
		private synchronized ArrayList<DBClassBean> decomposeDBClassBean2(Cursor cursor) {

			ArrayList<DBClassBean> decomposeBeans = new ArrayList<DBClassBean>();

			String strBuff = PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "");

			StringBuilder strLevelId = new StringBuilder();
			for (String str : strBuff.split(",")) {
				if (strLevelId.length() != 0) {
					strLevelId.append(",");
				}
				strLevelId.append("'");
				strLevelId.append(str);
				strLevelId.append("'");
			}

			String sqlWord = WORD_COUNT_FOR_CLASS_SQL_ALL_WORD;
			String sqlMyWord = WORD_COUNT_FOR_CLASS_SQL_ALL_MY_WORD;
			sqlWord = sqlWord.replace("CLASS_ID", strLevelId.toString());

			SparseIntArray wordCount = wordCountForClass(-1, sqlWord, sqlMyWord);

			while (cursor.moveToNext()) {
				String strGenreName = getStringFromCursor2(cursor, "genre_name");

				DBClassBean comp = new DBClassBean();
				comp.setId(cursor.getInt(cursor.getColumnIndex("id")));
				comp.setLevelId(getStringFromCursor2(cursor, "class_id"));
				comp.setGenreName(strGenreName);
				comp.setCount(wordCount.get(comp.getId()));

				decomposeBeans.add(comp);
			}

			cursor.close();

			return decomposeBeans;
		}

		/**
		 * A null cursor yields an empty list. Text columns pass through convertString, so no text
		 * field of a bean is null.
		 */
		private synchronized ArrayList<DBMyWordSummaryBean> decomposeDBMyWordSearchBean(Cursor cursor) {
			ArrayList<DBMyWordSummaryBean> decomposeBeans = new ArrayList<DBMyWordSummaryBean>();

			if (null != cursor) {
				while (cursor.moveToNext()) {
					DBMyWordSummaryBean comp = new DBMyWordSummaryBean();
					comp.id = cursor.getInt(cursor.getColumnIndex("id"));
					comp.cardId = cursor.getInt(cursor.getColumnIndex("card_id"));
					comp.lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"));
					comp.situationId = cursor.getInt(cursor.getColumnIndex("situation_id"));
					comp.shortHiragana = convertString(cursor.getString(cursor.getColumnIndex("short_hiragana")));
					comp.shortKanji = convertString(cursor.getString(cursor.getColumnIndex("short_kanji")));
					comp.shortKatakana = convertString(cursor.getString(cursor.getColumnIndex("short_katakana")));
					comp.english = convertString(cursor.getString(cursor.getColumnIndex("english")));
					comp.sort = cursor.getInt(cursor.getColumnIndex("sort"));
					comp.searchWord = convertString(cursor.getString(cursor.getColumnIndex("search_word")));
					comp.description = convertString(cursor.getString(cursor.getColumnIndex("description")));
					decomposeBeans.add(comp);
				}
				cursor.close();
			}
			return decomposeBeans;
		}
		
		/**
		 * Picks the level with the largest id (the first row of an id desc ordering); returns null
		 * when the table is empty.
		 */
		public Level getDefaultLevel() {
			// SQL実行
			Cursor cursor = dbM.query("level", null, null, null, null, null, "id desc");
			
			Level lvl = null;
			if (cursor.moveToNext()) {
				lvl = new Level();
				lvl.id = cursor.getLong(cursor.getColumnIndex("id"));
				lvl.setLevel_id(cursor.getString(cursor.getColumnIndex("level_id")));
				lvl.setLevel_name(cursor.getString(cursor.getColumnIndex("level_name")));
				lvl.setContent_version(cursor.getInt(cursor.getColumnIndex("contents_version")));
			}
			cursor.close();
			return lvl;
		}
		
		/**
		 * Every level row, in the order the table returns them.
		 */
		public ArrayList<Level> getAllClasses() {
			// SQL実行
			Cursor cursor = dbM.query("level", null, null, null, null, null, null);

			ArrayList<Level> classesInfo = new ArrayList<Level>();

			while (cursor.moveToNext()) {
				Level lvl = new Level();
				lvl.id = cursor.getLong(cursor.getColumnIndex("id"));
				lvl.setLevel_id(cursor.getString(cursor.getColumnIndex("level_id")));
				lvl.setLevel_name(cursor.getString(cursor.getColumnIndex("level_name")));
				lvl.setContent_version(cursor.getInt(cursor.getColumnIndex("contents_version")));
				classesInfo.add(lvl);
			}
			cursor.close();
			return classesInfo;
		}


		/**
		 * Lists card_master rows by sort and attaches a drawable id, trying filename_front +
		 * '_0_s' first and '_0_l' when that lookup gives 0. For filename_front 'abc' the names
		 * tried are 'abc_0_s' and 'abc_0_l'; resourceId stays 0 when both lookups return 0.
		 */
		public ArrayList<Hinshi> getHinshi(BaseActivity ctx, String[] projection, String selection, String[] selectionArgs) {
			// SQL実行
			Cursor cursor = dbM.query("card_master", projection, selection, selectionArgs, null, null, "sort");

			ArrayList<Hinshi> attributesInfo = new ArrayList<Hinshi>();

			while (cursor.moveToNext()) {
				Hinshi ha = new Hinshi();
				ha.id = cursor.getInt(cursor.getColumnIndex("id"));
				ha.name = cursor.getString(cursor.getColumnIndex("name"));
				ha.filename_front = cursor.getString(cursor.getColumnIndex("filename_front"));
				ha.sort = cursor.getInt(cursor.getColumnIndex("sort"));

				String str = ha.filename_front + "_0_s";
				int nResourceId = ResourceUtils.getResourceOfDrawable(ctx, str);
				if(0 == nResourceId){
					nResourceId = ResourceUtils.getResourceOfDrawable(ctx, ha.filename_front + "_0_l");
				}
				ha.resourceId = nResourceId;
				
				attributesInfo.add(ha);
			}
			cursor.close();
			return attributesInfo;
		}

		/**
		 * Reads one built-in word with full detail through decomposeDBWordBean, using register
		 * type 0 so class_id is read. An unknown id leaves the list empty, and get(0) then throws
		 * IndexOutOfBoundsException.
		 */
		public DBWordBean getWord(int id) {

			String[] selectionArgs = { String.valueOf(id) };

			Cursor cursor = dbM.query("words", null, "id = ?", selectionArgs, null, null, null);
			
			return (DBWordBean)decomposeDBWordBean(cursor, 0).get(0);
		}
		
		/**
		 * Register type 1 skips class_id; an unknown id throws on get(0) just as in getWord.
		 */
		public DBWordBean getMyWord(int id) {
			
			String[] selectionArgs = { String.valueOf(id) };
			
			Cursor cursor = dbM.query("my_words", null, "id = ?", selectionArgs, null, null, null);
			
			return (DBWordBean)decomposeDBWordBean(cursor, 1).get(0);
		}
		
		/**
		 * Returns all my words by reading, or only those whose search_word has '!!!' directly
		 * before the keyword. Here % and _ in the keyword keep their LIKE wildcard meaning.
		 */
		public ArrayList<DBWordBean> myWordList(String strSearchKeyword) {
			
			String selection = null;
			String selectionArgs[] = null;
			
			if (!TextUtils.isEmpty(strSearchKeyword)) {
				selection = "search_word LIKE ?";
				selectionArgs = new String[]{ "%!!!" + strSearchKeyword + "%" };
			}
			
			Cursor cursor = dbM.query("my_words", null, selection, selectionArgs, null, null, "short_hiragana");
			
			return decomposeDBWordBean(cursor, 1);
		}
		
		/**
		 * 自分の単語を取得する。
		 * @param strSearchKeyword キーワード
		 * @return 単語IDのリスト
		 */
		public ArrayList<WordDetailIdBean> myWordListIds(String strSearchKeyword) {
			
			// Escapes % and _ with '$' and adds escape '$' only when one of them occurs, in the
			// same way wordListFromKeyword does. The projection is exactly id and register_from,
			// the two columns decomposeWordDetailIdBean reads.
			String selection = null;
			String selectionArgs[] = null;
			
			if (!TextUtils.isEmpty(strSearchKeyword)) {
				StringBuilder sb = new StringBuilder();
				String strEscape ="";

				if( 0 <= (strSearchKeyword.indexOf("%"))
						|| 0 <= (strSearchKeyword.indexOf("_"))
						){
					strSearchKeyword = strSearchKeyword.replace("%", "$%");
					strSearchKeyword = strSearchKeyword.replace("_", "$_");
					strEscape = "1";
				}

				if ("1".equals(strEscape)) {
					selection = sb.append(MyWordSummary.SEARCH_WORD).append(" LIKE ? escape '$'").toString();
				}else{
					selection = sb.append(MyWordSummary.SEARCH_WORD).append(" LIKE ?").toString();
				}

				selectionArgs = new String[]{ "%!!!" + strSearchKeyword + "%"};
			}
			
			Cursor cursor = dbM.query("my_words", new String[]{MyWordSummary._ID, MyWordSummary.REGISTER_FROM}, selection, selectionArgs, null, null, "short_hiragana");
			
			return decomposeWordDetailIdBean(cursor);
		}

		/**
		 * Summary rows of my words, ordered by reading, with the same escaped '!!!' keyword match.
		 * An empty or null keyword returns every row.
		 */
		public synchronized ArrayList<DBMyWordSummaryBean> myWordSummary(String strSearchKeyword) {

			String selection = null;
			String selectionArgs[] = null;

			if (!TextUtils.isEmpty(strSearchKeyword)) {
				StringBuilder sb = new StringBuilder();
				String strEscape ="";

				if( 0 <= (strSearchKeyword.indexOf("%"))
						|| 0 <= (strSearchKeyword.indexOf("_"))
						){
					strSearchKeyword = strSearchKeyword.replace("%", "$%");
					strSearchKeyword = strSearchKeyword.replace("_", "$_");
					strEscape = "1";
				}

				if ("1".equals(strEscape)) {
					selection = sb.append(MyWordSummary.SEARCH_WORD).append(" LIKE ? escape '$'").toString();
				}else{
					selection = sb.append(MyWordSummary.SEARCH_WORD).append(" LIKE ?").toString();
				}

				selectionArgs = new String[]{ "%!!!" + strSearchKeyword + "%"};
			}

			Cursor cursor = dbM.query(MyWordSummary.TABLE_NAME, null, selection, selectionArgs, null, null, MyWordSummary.SHORT_HIRAGANA);

			return decomposeDBMyWordSearchBean(cursor);
		}

		/**
		 * Always filters by category_id. A keyword, when given, is matched unescaped, so % and _
		 * act as wildcards.
		 */
		public synchronized ArrayList<DBMyWordSummaryBean> myWordSummary(String strSearchKeyword, int categoryId) {

			String selection;
			String selectionArgs[];

			if (!TextUtils.isEmpty(strSearchKeyword)) {
				StringBuilder sb = new StringBuilder();
				sb.append(MyWordSummary.SEARCH_WORD);
				sb.append(" LIKE ? AND ");
				sb.append(MyWordSummary.CATEGORY_ID);
				sb.append(" = ?");
				selection = sb.toString();
				selectionArgs = new String[] {
						// 先頭固定のキーワードを加えて検索
						"%!!!" + strSearchKeyword + "%",
						String.valueOf(categoryId)
				};
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(MyWordSummary.CATEGORY_ID);
				sb.append(" = ?");
				selection = sb.toString();
				selectionArgs = new String[] {
						String.valueOf(categoryId)
				};
			}

			Cursor cursor = dbM.query(MyWordSummary.TABLE_NAME, null, selection, selectionArgs, null, null, MyWordSummary.SHORT_HIRAGANA);

			return decomposeDBMyWordSearchBean(cursor);
		}
		
		/**
		 * Same lookup as getMyWord; the ORDER BY has no effect on a single-id match.
		 */
		public DBWordBean myWord(int id) {
			
			String[] selectionArgs = {String.valueOf(id)};
			
			String selection = "id = ?";
			
			Cursor cursor = dbM.query("my_words", null, selection, selectionArgs, null, null, "short_hiragana");
			
			return (DBWordBean)decomposeDBWordBean(cursor, 1).get(0);
		}
		
		/**
		 * Deletes a my word and queues the deletion for upload. The upload row gets flag 1, and is
		 * inserted from the bean's fields when absent so the id and content still reach the queue.
		 * The word's memorization upload record (register_type 1) is also flagged 1, with a
		 * status-0 record inserted when none exists. The memorization row itself is not deleted.
		 */
		public void dbMemorizationDelete(DBMyWordSummaryBean data) {
			
			String[] whereArgs = { String.valueOf(data.id) };
			dbM.delete("my_words", "id = ?", whereArgs);

			Cursor cursorForCheck = dbM.query("user_data_upload_my_words", null,"id = ?", whereArgs, null, null, null);
			int nCount = cursorForCheck.getCount();
			cursorForCheck.close();
			if(nCount == 0) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", data.id);
				contentValues.put("card_id", data.cardId);
				contentValues.put("lesson_id", data.lessonId);
				contentValues.put("situation_id", data.situationId);
				contentValues.put("short_hiragana", data.shortHiragana);
				contentValues.put("short_kanji", data.shortKanji);
				contentValues.put("english", data.english);
				contentValues.put("description", data.description);
				contentValues.put("flag", 1);
				dbM.insert("user_data_upload_my_words", null, contentValues);
			}
			else {
				ContentValues contentValues = new ContentValues();
				contentValues.put("flag", 1);
				dbM.update("user_data_upload_my_words", contentValues, "id = ?", whereArgs);
			}

			// register_type 1 marks the my-word id space in the memorization tables.
			String[] memorizationArgs = { String.valueOf(data.id), "1" };
			cursorForCheck = dbM.query("user_data_upload_memorization", null,"word_id = ? and register_type = ?", memorizationArgs, null, null, null);
			nCount = cursorForCheck.getCount();
			cursorForCheck.close();
			if(nCount == 0) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("word_id", data.id);
				contentValues.put("is_memorization", 0);
				contentValues.put("register_type", 1);
				contentValues.put("flag", 1);
				dbM.insert("user_data_upload_memorization", null, contentValues);
			}
			else {
				ContentValues contentValues = new ContentValues();
				contentValues.put("flag", 1);
				dbM.update("user_data_upload_memorization", contentValues, "word_id = ? and register_type = ?", memorizationArgs);
			}
		}
		
		/**
		 * Resets all learning status in one transaction while keeping a record of it for upload.
		 * Every upload memorization row is flagged 1 first. Each memorization row is then copied
		 * into the queue with its current status and flag 1, by insert or update, and only after
		 * that is every is_memorization set to 0.
		 */
		public synchronized void deleteAll() {
			
			try {
				dbM.beginTransaction();
				
				ContentValues contentValues;

				contentValues = new ContentValues();
				contentValues.put("flag", 1);
				dbM.update("user_data_upload_memorization", contentValues, null, null);
				
				Cursor cursor = dbM.query("memorization", null, null, null, null, null, null);

				while (cursor.moveToNext()) {

					int nWordId = cursor.getInt(cursor.getColumnIndex("word_id"));
					int isMemorization = cursor.getInt(cursor.getColumnIndex("is_memorization"));
					int nRegisterType = cursor.getInt(cursor.getColumnIndex("register_type"));
					
					String[] selectionArgs = {
							String.valueOf(nWordId),
							String.valueOf(nRegisterType)
					};
					
					Cursor cursorForUpdate = dbM.query("user_data_upload_memorization", null, "word_id = ? and register_type = ?", selectionArgs, null, null, null);
					
					contentValues = new ContentValues();
					contentValues.put("word_id", nWordId);
					contentValues.put("is_memorization", isMemorization);
					contentValues.put("register_type", nRegisterType);
					contentValues.put("flag", 1);
					int nCount = cursorForUpdate.getCount();
					cursorForUpdate.close();
					if(0 == nCount) {
						dbM.insert("user_data_upload_memorization", null, contentValues);
					}
					else {
						dbM.update("user_data_upload_memorization", contentValues, "word_id = ? and register_type = ?", selectionArgs);
					}
				}
				
				cursor.close();
				// Must run after the loop, which reads the statuses this update clears; reversed,
				// the queue would receive zeros.
				contentValues = new ContentValues();
				contentValues.put("is_memorization", 0);
				dbM.update("memorization", contentValues, null, null);
				
				dbM.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbM.endTransaction();
			}
		}
		
		/**
		 * Inserts a my word and uses the returned row id for both side records: a memorization row
		 * with register_type '1' and status 0 through setMemorization, and an upload row with flag
		 * 0 that copies the main content fields.
		 */
		public synchronized long dbMemorizationInsert(ContentValues contentValues) {
			long nReturn = dbM.insert("my_words", null, contentValues);
			
			// setMemorization opens its own transaction and locks this instance again, which this
			// synchronized method already holds.
			String strWordId = String.valueOf(nReturn);
			setMemorization(strWordId, "1", 0);
			
			ContentValues contentValuesToUploadTable = new ContentValues();
			contentValuesToUploadTable.put("id", nReturn);
			contentValuesToUploadTable.put("card_id", contentValues.getAsInteger("card_id"));
			contentValuesToUploadTable.put("lesson_id", contentValues.getAsInteger("lesson_id"));
			contentValuesToUploadTable.put("situation_id", contentValues.getAsInteger("situation_id"));
			contentValuesToUploadTable.put("short_hiragana", contentValues.getAsString("short_hiragana"));
			contentValuesToUploadTable.put("short_kanji", contentValues.getAsString("short_kanji"));
			contentValuesToUploadTable.put("english", contentValues.getAsString("english"));
			contentValuesToUploadTable.put("description", contentValues.getAsString("description"));
			contentValuesToUploadTable.put("flag", 0);
			dbM.insert("user_data_upload_my_words", null, contentValuesToUploadTable);
			
			return nReturn;
		}

		/**
		 * Updates the my word and upserts its upload row with flag 0 and the same content fields.
		 * A field absent from contentValues comes back as null from getAsInteger or getAsString
		 * and is stored as null in the upload row.
		 */
		public void dbMemorizationUpdate(ContentValues contentValues, int nId) {
			String[] whereArgs = { String.valueOf(nId) };
			dbM.update("my_words", contentValues, "id = ?", whereArgs);

			Cursor cursorForCheck = dbM.query("user_data_upload_my_words", null, "id = ?", whereArgs, null, null, null);
			int nCount = cursorForCheck.getCount();
			cursorForCheck.close();
			if(nCount == 0) {
				ContentValues contentValuesToUploadTable = new ContentValues();
				contentValuesToUploadTable.put("id", nId);
				contentValuesToUploadTable.put("card_id", contentValues.getAsInteger("card_id"));
				contentValuesToUploadTable.put("lesson_id", contentValues.getAsInteger("lesson_id"));
				contentValuesToUploadTable.put("situation_id", contentValues.getAsInteger("situation_id"));
				contentValuesToUploadTable.put("short_hiragana", contentValues.getAsString("short_hiragana"));
				contentValuesToUploadTable.put("short_kanji", contentValues.getAsString("short_kanji"));
				contentValuesToUploadTable.put("english", contentValues.getAsString("english"));
				contentValuesToUploadTable.put("description", contentValues.getAsString("description"));
				contentValuesToUploadTable.put("flag", 0);
				dbM.insert("user_data_upload_my_words", null, contentValuesToUploadTable);
			}
			else {
				ContentValues contentValuesToUploadTable = new ContentValues();
				contentValuesToUploadTable.put("card_id", contentValues.getAsInteger("card_id"));
				contentValuesToUploadTable.put("lesson_id", contentValues.getAsInteger("lesson_id"));
				contentValuesToUploadTable.put("situation_id", contentValues.getAsInteger("situation_id"));
				contentValuesToUploadTable.put("short_hiragana", contentValues.getAsString("short_hiragana"));
				contentValuesToUploadTable.put("short_kanji", contentValues.getAsString("short_kanji"));
				contentValuesToUploadTable.put("english", contentValues.getAsString("english"));
				contentValuesToUploadTable.put("description", contentValues.getAsString("description"));
				contentValuesToUploadTable.put("flag", 0);
				dbM.update("user_data_upload_my_words", contentValuesToUploadTable, "id = ?", whereArgs);
			}
		}
		
		/**
		 * Creates a my_words row from a MyWordList bean. Reading, kanji, bokokugo and memo come
		 * from the bean, and search_word is built by MyWordEditActivity.getSearchWord from the
		 * same first three. register_from is 1, initial_display 2, category 0, and every long
		 * form, image and voice field is empty or 0. getMy_word_id is not stored; the return value
		 * is the new local row id.
		 */
		public long insertUserDataMyWord(MyWordList myWordList) {
			
			ContentValues values = new ContentValues();
			values.put(MyWordSummary.CARD_ID, myWordList.getMy_word_card_id());
			values.put(MyWordSummary.LESSON_ID, myWordList.getMy_word_lesson_id());
			values.put(MyWordSummary.SITUATION_ID, myWordList.getMy_word_situation_id());
			values.put(MyWordSummary.LONG_HIRAGANA, "");
			values.put(MyWordSummary.LONG_KANJI, "");
			values.put(MyWordSummary.LONG_KATAKANA, "");
			values.put(MyWordSummary.SHORT_HIRAGANA, myWordList.getMy_word_yomigana());
			values.put(MyWordSummary.SHORT_KANJI, myWordList.getMy_word_kanji());
			values.put(MyWordSummary.SHORT_KATAKANA, "");
			values.put(MyWordSummary.TYPE, 0);
			values.put(MyWordSummary.LONG_SHORT_FLG, 0);
			values.put(MyWordSummary.INITIAL_DISPLAY, 2);
			values.put(MyWordSummary.ENGLISH, myWordList.getMy_word_bokokugo());
			// 画像なし
			values.put(MyWordSummary.IMAGE_TYPE, 0);
			values.put(MyWordSummary.IMAGE_FILENAME, "");
			// 音声なし
			values.put(MyWordSummary.VOICE_FILENAME, "");
			values.put(MyWordSummary.SHORT_VOICE_FILENAME, "");
			values.put(MyWordSummary.EXAMPLE_SHOW_FLG, 0);
			values.put(MyWordSummary.UTIYOSO_SHOW_FLG, 0);
			values.put(MyWordSummary.SORT, 0);
			values.put(MyWordSummary.SEARCH_WORD, MyWordEditActivity.getSearchWord(myWordList.getMy_word_yomigana(), myWordList.getMy_word_kanji(), myWordList.getMy_word_bokokugo()));
			values.put(MyWordSummary.VGROUP, 0);
			values.put(MyWordSummary.REGISTER_FROM, 1);
			values.put(MyWordSummary.DESCRIPTION, myWordList.getMy_word_memo());
			values.put(MyWordSummary.CATEGORY_ID, 0);
			return dbM.insert("my_words", null, values);
		}
		
		/**
		 * Queues the bean's my word for upload under its own id with flag 0, without checking for
		 * an existing row.
		 */
		public void insertUserDataUploadMyWord(MyWordList myWordList) {
			
			ContentValues values = new ContentValues();
			values.put("id", myWordList.getMy_word_id());
			values.put("card_id", myWordList.getMy_word_card_id());
			values.put("lesson_id", myWordList.getMy_word_lesson_id());
			values.put("situation_id", myWordList.getMy_word_situation_id());
			values.put("short_hiragana", myWordList.getMy_word_yomigana());
			values.put("short_kanji", myWordList.getMy_word_kanji());
			values.put("english", myWordList.getMy_word_bokokugo());
			values.put("description", myWordList.getMy_word_memo());
			values.put("flag", 0);
			dbM.insert("user_data_upload_my_words", null, values);
		}
		
		/**
		 * Queues a memorization record with flag 0, taking register_type from getWord_type.
		 */
		public void insertUserDataUploadWord(WordList wordList) {
			
			ContentValues values = new ContentValues();
			values.put("word_id", wordList.getWord_id());
			values.put("is_memorization", wordList.getWord_memorization());
			values.put("register_type", wordList.getWord_type());
			values.put("flag", 0);
			dbM.insert("user_data_upload_memorization", null, values);
		}
		
		/**
		 * Writes straight into memorization, without touching the upload queue or checking for an
		 * existing row.
		 */
		public void insertUserDataMemorization(WordList wordList) {
			ContentValues values = new ContentValues();
			values.put("word_id", wordList.getWord_id());
			values.put("is_memorization", wordList.getWord_memorization());
			values.put("register_type", wordList.getWord_type());
			dbM.insert("memorization", null, values);
		}
		
		/**
		 * Reads the whole memorization upload queue. flag becomes word_delete, so 1 marks records
		 * set by dbMemorizationDelete and deleteAll.
		 */
		public ArrayList<WordList> getWordList() {
			Cursor cursor = dbM.query("user_data_upload_memorization", null, null, null, null, null, null);

			ArrayList<WordList> contact_info = new ArrayList<WordList>();
			
			while(cursor.moveToNext()) {
				
				WordList wordList = new WordList();
				wordList.setWord_id(cursor.getInt(cursor.getColumnIndex("word_id")));
				wordList.setWord_memorization(cursor.getInt(cursor.getColumnIndex("is_memorization")));
				wordList.setWord_type(cursor.getInt(cursor.getColumnIndex("register_type")));
				wordList.setWord_delete(cursor.getInt(cursor.getColumnIndex("flag")));
				contact_info.add(wordList);
			}
			cursor.close();
			return contact_info;
		}
		
		/**
		 * Reads the whole my-word upload queue. Integer columns become strings by concatenation
		 * with '', and flag becomes my_word_delete.
		 */
		public ArrayList<MyWordList> getMyWordList() {
			
			Cursor cursor = dbM.query("user_data_upload_my_words", null, null, null, null, null, null);
			
			ArrayList<MyWordList> contact_info = new ArrayList<MyWordList>();
			
			while(cursor.moveToNext()) {
				
				MyWordList myWordList = new MyWordList();
				myWordList.setMy_word_id(cursor.getInt(cursor.getColumnIndex("id")));
				myWordList.setMy_word_yomigana(cursor.getString(cursor.getColumnIndex("short_hiragana")));
				myWordList.setMy_word_kanji(cursor.getString(cursor.getColumnIndex("short_kanji")));
				myWordList.setMy_word_bokokugo(cursor.getString(cursor.getColumnIndex("english")));
				myWordList.setMy_word_card_id(cursor.getInt(cursor.getColumnIndex("card_id"))+"");
				myWordList.setMy_word_situation_id(cursor.getInt(cursor.getColumnIndex("situation_id"))+"");
				myWordList.setMy_word_lesson_id(cursor.getInt(cursor.getColumnIndex("lesson_id"))+"");
				myWordList.setMy_word_memo(cursor.getString(cursor.getColumnIndex("description")));
				myWordList.setMy_word_delete(cursor.getInt(cursor.getColumnIndex("flag")));
				contact_info.add(myWordList);
			}
			cursor.close();
			return contact_info;
		}
		
		/**
		 * Column names of my_words used by the my-word queries and inserts. Several other methods
		 * spell the same names as literals, so renaming a column means changing both.
		 */
		public interface MyWordSummary {
			
			public static final String TABLE_NAME = "my_words";
			public static final String _ID = "id";
			
			public static final String CARD_ID = "card_id";
			public static final String LESSON_ID = "lesson_id";
			public static final String SITUATION_ID = "situation_id";
			public static final String LONG_HIRAGANA = "long_hiragana";
			public static final String LONG_KANJI = "long_kanji";
			public static final String LONG_KATAKANA = "long_katakana";
			public static final String SHORT_HIRAGANA = "short_hiragana";
			public static final String SHORT_KANJI = "short_kanji";
			public static final String SHORT_KATAKANA = "short_katakana";
			public static final String TYPE = "type";
			public static final String LONG_SHORT_FLG = "long_short_flg";
			public static final String INITIAL_DISPLAY = "initial_display";
			public static final String ENGLISH = "english";
			public static final String IMAGE_TYPE = "image_type";
			public static final String IMAGE_FILENAME = "image_filename";
			public static final String VOICE_FILENAME = "voice_filename";
			public static final String SHORT_VOICE_FILENAME = "short_voice_filename";
			public static final String EXAMPLE_SHOW_FLG = "example_show_flg";
			public static final String UTIYOSO_SHOW_FLG = "utiyoso_show_flg";
			public static final String SORT = "sort";
			public static final String SEARCH_WORD = "search_word";
			public static final String VGROUP = "vgroup";
			public static final String REGISTER_FROM = "register_from";
			public static final String DESCRIPTION = "description";
			public static final String CATEGORY_ID = "category_id";
		}
		
		/**
		 * True when tekei has any row for the word with that is_long value; checkIsCan calls it
		 * with 1 and 2.
		 */
		public boolean wordTekei(String word_id, int isLong) {
			
			String sql = "select word from tekei where word_id=? and is_long=?";
			
			Cursor wordTekeiCursor = dbM.rawQuery(sql, new String[] { word_id, String.valueOf(isLong) });
			
			try {
				if (0 == wordTekeiCursor.getCount()) {
					return false;
				} else {
					return true;
				}
			} finally {
				wordTekeiCursor.close();
			}
		}
		
		/**
		 * Returns up to 20 rows ordered by utiyoso. The decomposer reads columns by position, so
		 * the select order word, utiyoso, is_long, voice_filename must be kept.
		 */
		public ArrayList<DBWordUtiiYosoBean> wordUtiYoso(String word_id) {
			
			String sql = "select word,utiyoso,is_long,voice_filename from utiyoso where word_id=? order by utiyoso limit 20";
			
			Cursor wordUtiYosoCursor = dbM.rawQuery(sql, new String[] { word_id });
			
			return decomposeDBWordUtiYosoBean(wordUtiYosoCursor);
		}
		
		/**
		 * Returns up to 20 rows ordered by position; the positional order word, position, is_long,
		 * voice_filename is what decomposeDBWordMakeBean expects.
		 */
		public ArrayList<DBWordMakeBean> wordMake(String word_id) {
			
			String sql = "select word,position,is_long,voice_filename from make where word_id=? order by position limit 20";
			
			Cursor wordMakeCursor = dbM.rawQuery(sql, new String[] { word_id });
			
			return decomposeDBWordMakeBean(wordMakeCursor);
		}

		/**
		 * Here is_long is the second column and potential the third, which is the order
		 * decomposeDBWordPotentialFormBean reads them in.
		 */
		public ArrayList<DBWordPotentialFormBean> wordPotentialForm(String word_id) {
			
			String sql = "select word,is_long, potential, voice_filename from potential_form where word_id=? order by is_long,potential limit 20";
			
			Cursor wordMakeCursor = dbM.rawQuery(sql, new String[] { word_id });
			
			return decomposeDBWordPotentialFormBean(wordMakeCursor);
		}
		
		// nullや空文字を空文字に揃える
		private String convertString(String word){
			// Null and '' both become ''.
			if(TextUtils.isEmpty(word)) {
				return "";
			}
			
			return word;
		}

		/**
		 * Reads columns by index. Text columns go through getStringFromCursor, so a NULL word or
		 * voice file name becomes ''.
		 */
		private synchronized ArrayList<DBWordUtiiYosoBean> decomposeDBWordUtiYosoBean(Cursor cursor) {
			
			ArrayList<DBWordUtiiYosoBean> decomposeBeans = new ArrayList<DBWordUtiiYosoBean>();
			
			while (cursor.moveToNext()) {
				DBWordUtiiYosoBean comp = new DBWordUtiiYosoBean();
				comp.setWord(getStringFromCursor(cursor, 0));
				comp.setUtiyoso(cursor.getInt(1));
				comp.setIsLong(cursor.getInt(2));
				comp.setVoiceFileName(getStringFromCursor(cursor, 3));
				decomposeBeans.add(comp);
			}
			cursor.close();
			return decomposeBeans;
		}
		
		/**
		 * Same positional mapping as the utiyoso decomposer, with position in the second column.
		 */
		private synchronized ArrayList<DBWordMakeBean> decomposeDBWordMakeBean(Cursor cursor) {
			
			ArrayList<DBWordMakeBean> decomposeBeans = new ArrayList<DBWordMakeBean>();
			
			while (cursor.moveToNext()) {
				DBWordMakeBean comp = new DBWordMakeBean();
				comp.setWord(getStringFromCursor(cursor, 0));
				comp.setPosition(cursor.getInt(1));
				comp.setIsLong(cursor.getInt(2));
				comp.setVoiceFileName(getStringFromCursor(cursor, 3));
				decomposeBeans.add(comp);
			}
			cursor.close();
			return decomposeBeans;
		}
		

		/**
		 * Reads is_long from index 1 and potential from index 2, following the select order in
		 * wordPotentialForm.
		 */
		private synchronized ArrayList<DBWordPotentialFormBean> decomposeDBWordPotentialFormBean(Cursor cursor) {
			
			ArrayList<DBWordPotentialFormBean> decomposeBeans = new ArrayList<DBWordPotentialFormBean>();
			
			while (cursor.moveToNext()) {
				DBWordPotentialFormBean comp = new DBWordPotentialFormBean();
				comp.setWord(getStringFromCursor(cursor, 0));
				comp.setIsLong(cursor.getInt(1));
				comp.setPotential(cursor.getInt(2));
				comp.setVoiceFilename(getStringFromCursor(cursor, 3));
				decomposeBeans.add(comp);
			}
			cursor.close();
			return decomposeBeans;
		}
		
		/**
		 * Maps full word rows and fills derived fields with extra queries for each row: the
		 * filename front from card_master, the description for my words, and the make, can and
		 * utiyoso rule types for built-in words. class_id is read only for nRegisterType 0, the
		 * words table.
		 */
		private synchronized ArrayList<DBWordBean> decomposeDBWordBean(Cursor cursor, int nRegisterType) {
			ArrayList<DBWordBean> decomposeBeans = new ArrayList<DBWordBean>();
			
			while (cursor.moveToNext()) {
				Log.d(n.a, "DBWordBean");

				DBWordBean comp = new DBWordBean();
				comp.setId(cursor.getInt(cursor.getColumnIndex("id")));
				comp.setCardId(cursor.getInt(cursor.getColumnIndex("card_id")));
				comp.setLongHiragana(convertString(cursor.getString(cursor.getColumnIndex("long_hiragana"))));
				comp.setLongKanji(convertString(cursor.getString(cursor.getColumnIndex("long_kanji"))));
				comp.setLongKatakana(convertString(cursor.getString(cursor.getColumnIndex("long_katakana"))));
				comp.setShortHiragana(convertString(cursor.getString(cursor.getColumnIndex("short_hiragana"))));
				comp.setShortKanji(convertString(cursor.getString(cursor.getColumnIndex("short_kanji"))));
				comp.setShortKatakana(convertString(cursor.getString(cursor.getColumnIndex("short_katakana"))));
				comp.setLongShortFlg(cursor.getInt(cursor.getColumnIndex("long_short_flg")));
				comp.setInitialDisplay(cursor.getInt(cursor.getColumnIndex("initial_display")));
				comp.setEnglish(convertString(cursor.getString(cursor.getColumnIndex("english"))));
				comp.setImageType(cursor.getInt(cursor.getColumnIndex("image_type")));
				comp.setImageFilename(convertString(cursor.getString(cursor.getColumnIndex("image_filename"))));
				comp.setVoiceFilename(convertString(cursor.getString(cursor.getColumnIndex("voice_filename"))));
				comp.setExampleShowFlg(cursor.getInt(cursor.getColumnIndex("example_show_flg")));
				comp.setUtiyosoShowFlg(cursor.getInt(cursor.getColumnIndex("utiyoso_show_flg")));
				// Runs one card_master query per row; a card id with no matching row gives ''.
				comp.setFilenameFront(getFilenameFront(comp.getCardId()));
				comp.setType(cursor.getInt(cursor.getColumnIndex("type")));
				comp.setShortVoiceFilename(convertString(cursor.getString(cursor.getColumnIndex("short_voice_filename"))));
				comp.setBaseFilename();
				comp.setVgroup(cursor.getInt(cursor.getColumnIndex("vgroup")));
				comp.setRegisterFrom(cursor.getInt(cursor.getColumnIndex("register_from")));
				comp.setLessonId(cursor.getInt(cursor.getColumnIndex("lesson_id")));
				if (nRegisterType == 0) {
					comp.setLevelId(cursor.getString(cursor.getColumnIndex("class_id")));
				}
				
				// A register_from of 1 reloads the description from my_words by id.
				if(comp.getRegisterFrom() == 1) {
					comp.setDescription(getMyWordDescription(comp.getId()));
				}
				
				// 3 means no rule, the same value the check methods return when nothing applies.
				// Card id 2 enables the make and can checks, and utiyoso_show_flg 1 enables the
				// utiyoso check; my words get 3 for all three.
				if(comp.getRegisterFrom() == 0) {
					// 作ルール
					if (2 == comp.getCardId()) {
						comp.setIsMake(checkIsMake(String.valueOf(comp.getId())));
					} else {
						comp.setIsMake(3);
					}

					// 書ルール
					if (2 == comp.getCardId()) {
						comp.setIsCan(checkIsCan(String.valueOf(comp.getId())));
					} else {
						comp.setIsCan(3);
					}

					// 用ルール
					if (1 == comp.getUtiyosoShowFlg()) {
						comp.setIsUtiyoso(checkIsUtiyoso(String.valueOf(comp.getId())));
					} else {
						comp.setIsUtiyoso(3);
					}
				} else {
					comp.setIsMake(3);
					comp.setIsCan(3);
					comp.setIsUtiyoso(3);
				}

				decomposeBeans.add(comp);
			}

			cursor.close();

			return decomposeBeans;
		}
		
		/**
		 * 引数のワードIDに対して作ルールが低活用型か高活用型か出力
		 * 
		 * @param word_id ワードID
		 * @return 作ルールType:低・高・両方・ルールなし
		 */
		public int checkIsMake(String word_id) {
			
			// Scans up to 20 make rows, skipping those whose word is '―'. Only is_long 1 seen
			// gives 1, only is_long 2 gives 2, and both give 0, with the loop stopping at the
			// first conflict. No counted row gives 3, and other is_long values are ignored. For
			// is_long values 1, 1, 2 the state goes 1, 1, 0.
			ArrayList<DBWordMakeBean> wordMake = wordMake(word_id);
			
			int isMakeType = 3;

			for (int i = 0; i < wordMake.size(); i++) {
				if (!wordMake.get(i).getWord().equals("―")) {
					if (1 == wordMake.get(i).getIsLong()) {
						if (2 == isMakeType) {
							isMakeType = 0;
							break;
						}
						isMakeType = 1;
					} else if (2 == wordMake.get(i).getIsLong()) {
						if (1 == isMakeType) {
							isMakeType = 0;
							break;
						}
						isMakeType = 2;
					}
				}
			}

			return isMakeType;
		}
		
		/**
		 * 引数のワードIDに対して書ルールの種別を出力する。
		 * 
		 * @param word_id ワードID
		 * @return 書ルールType
		 */
		private int checkIsCan(String word_id) {
			
			// Applies the same scan as checkIsMake to potential_form rows. Only when that leaves 3
			// does tekei decide: rows for both is_long 1 and 2 give 0, only is_long 2 gives 1, and
			// only is_long 1 gives 2. With no tekei rows either, the result stays 3.
			ArrayList<DBWordPotentialFormBean> WordPotentialFormBeans = wordPotentialForm(word_id);
			int isCanType = 3;
			
			for (int i = 0; i < WordPotentialFormBeans.size(); i++) {
				if (!WordPotentialFormBeans.get(i).getWord().equals("―")) {
					if (1 == WordPotentialFormBeans.get(i).getIsLong()) {
						if (2 == isCanType) {
							isCanType = 0;
							break;
						}
						isCanType = 1;
					} else if (2 == WordPotentialFormBeans.get(i).getIsLong()) {
						if (1 == isCanType) {
							isCanType = 0;
							break;
						}
						isCanType = 2;
					}
				}
			}

			// 可能形が無い場合は tekei の有無で判定する
			boolean bTekeiLow = wordTekei(word_id, 1);
			// Both lookups run on every call, even when the scan already settled the type; their
			// results are used only when isCanType is still 3.
			boolean bTekeiHigh = wordTekei(word_id, 2);
			if (bTekeiLow || bTekeiHigh) {

				if (3 == isCanType) {

					if (bTekeiLow && bTekeiHigh) {
						isCanType = 0;
					} else if (bTekeiLow == false) {
						isCanType = 1;
					} else if (bTekeiHigh == false) {
						isCanType = 2;
					}
				}
			}
			return isCanType;
		}
		
		/**
		 * 引数のワードIDに対して用ルールの種別を出力する。
		 * 
		 * @param word_id ワードID
		 * @return 用ルールType
		 */
		private int checkIsUtiyoso(String word_id) {
			
			// Looks for a non-'―' utiyoso row with is_long 1 and another with is_long 2.
			// booLowQualityRule is negated after its scan, so it ends true when no is_long 1 row
			// exists. Results: both kinds give 0, only is_long 2 gives 1, only is_long 1 gives 2,
			// and neither gives 3.
			ArrayList<DBWordUtiiYosoBean> wordUtiyosoBeans = wordUtiYoso(word_id);
			
			boolean booLowQualityRule = false;
			boolean booHighQualityRule = false;
			
			for (int i = 0; i < wordUtiyosoBeans.size(); i++) {
				if (1 == wordUtiyosoBeans.get(i).getIsLong() && !wordUtiyosoBeans.get(i).getWord().equals("―")) {
					booLowQualityRule = true;
					break;
				}
			}

			booLowQualityRule = !booLowQualityRule;

			for (int i = 0; i < wordUtiyosoBeans.size(); i++) {
				if (2 == wordUtiyosoBeans.get(i).getIsLong() && !wordUtiyosoBeans.get(i).getWord().equals("―")) {
					booHighQualityRule = true;
					break;
				}
			}

			if (!booHighQualityRule) {
				
				if (!booLowQualityRule) {
					return 2;
				} else {
					return 3;
				}

			} else {
				
				if (!booLowQualityRule) {
					return 0;
				} else {
					return 1;
				}
			}
		}
		
		/**
		 * Returns '' when no card matches the id.
		 */
		private String getFilenameFront(int cardId) {
			
			String[] columns = {"filename_front"};
			
			String selection = "id = ?";
			
			String[] selectionArgs = { String.valueOf(cardId) };
			
			Cursor cursor = this.dbM.query("card_master", columns, selection, selectionArgs, null, null, null);
			
			String strResult = "";
			if (cursor.moveToNext()) {
				strResult = cursor.getString(cursor.getColumnIndex("filename_front"));
			}
			
			cursor.close();
			
			return strResult;
		}
		
		/**
		 * Returns '' when no row matches; if several rows match, the last one read wins.
		 */
		private String getMyWordDescription(int nWordId) {
			
			String[] selectionArgs = { String.valueOf(nWordId) };
			
			String selection = "id = ?";

			String[] columns = {"description"};
			
			Cursor cursor = this.dbM.query("my_words", columns, selection, selectionArgs, null, null, null);
			
			if(null == cursor) {
				return "";
			}
			
			String strResult = "";
			while (cursor.moveToNext()) {
				strResult = cursor.getString(cursor.getColumnIndex("description"));
			}
			
			cursor.close();
			
			return strResult;
		}
		
		/**
		 * A NULL or empty value becomes ''.
		 */
		private synchronized String getStringFromCursor(Cursor cursor, int index) {
			return getStringFromCursor(cursor, index, "");
		}
		
		/**
		 * isNull is checked before getString, so a NULL column returns strDefault; an empty string
		 * also maps to strDefault.
		 */
		private synchronized String getStringFromCursor(Cursor cursor, int index, String strDefault) {
			
			if(cursor.isNull(index)) {
				return strDefault;
			}
			String strResult = cursor.getString(index);
			return TextUtils.isEmpty(strResult)? strDefault: strResult;
		}

		/**
		 * Looks the column up by name; null or '' becomes ''.
		 */
		private synchronized String getStringFromCursor2(Cursor cursor, String strColumnName) {
			String strResult = cursor.getString(cursor.getColumnIndex(strColumnName));
			return TextUtils.isEmpty(strResult) ? "" : strResult;
		}

		/**
		 * Reads the first column of the first row, as returned by a single-value query such as
		 * COUNT, then closes the cursor. The cursor must hold at least one row.
		 */
		public synchronized int decomposeCount(Cursor cursor) {
			cursor.moveToFirst();
			int nCount = cursor.getInt(0);
			cursor.close();
			return nCount;
		}

		/**
		 * Returns len comma-separated '?' marks; 3 gives '?,?,?', and the capacity len*2-1 is the
		 * exact length. A zero or negative len throws RuntimeException, which reaches callers such
		 * as classSearch when their filtered list is empty.
		 */
		public String makePlaceholders(int len) {
			if (len < 1) {
				throw new RuntimeException("No placeholders");
			}
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}

		/**
		 * Returns level_id and contents_version for every level row, in table order.
		 */
		public ArrayList<LevelRequest> getLevelRequest() {
			Cursor cursor = dbM.query("level", null, null, null, null, null, null);

			ArrayList<LevelRequest> contact_info = new ArrayList<LevelRequest>();

			while (cursor.moveToNext()) {

				LevelRequest levelrequest = new LevelRequest();
				levelrequest.setLevel_id(cursor.getString(cursor.getColumnIndex("level_id")));
				levelrequest.setContent_version(cursor.getInt(cursor.getColumnIndex("contents_version")));
				contact_info.add(levelrequest);
			}
			return contact_info;
		}

		/**
		 * Returns the localized expression for the word and language, or '' when none exists. The
		 * finally block closes the cursor even if an exception occurs.
		 */
		public String getBokokugo(int id, String lang) {
			Cursor cursor = null;
			try {
				String[] selectionArgs = { String.valueOf(id), lang };
				String selection = "word_id = ? and lang = ?";
				cursor = this.dbM.query("localization_word", new String[] {"expression"}, selection, selectionArgs, null, null, null);
				
				String result = "";
				if (cursor.moveToNext()) {
					result = cursor.getString(cursor.getColumnIndex("expression"));
				}
				
				try {
					// The pattern is the regex for a backslash followed by n, and the ISO-8859-1
					// to UTF-8 round trip leaves these ASCII characters unchanged. Stored text
					// containing a backslash and n therefore becomes a real line break.
					result = result.replaceAll(new String("\\\\n".getBytes("ISO-8859-1"), "UTF-8"), "\n");
				} catch (UnsupportedEncodingException e) {
					// 起こり得ない
					e.printStackTrace();
				}

				return result;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		/**
		 * Seeds both upload queues from current data: every my_words row and every memorization
		 * row is inserted with flag 0, without checking for rows already queued.
		 */
		public void copyMemorization() {
			
			Cursor cursor = dbM.query("my_words", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				contentValues.put("card_id", cursor.getInt(cursor.getColumnIndex("card_id")));
				contentValues.put("lesson_id", cursor.getInt(cursor.getColumnIndex("lesson_id")));
				contentValues.put("situation_id", cursor.getInt(cursor.getColumnIndex("situation_id")));
				contentValues.put("short_hiragana", cursor.getString(cursor.getColumnIndex("short_hiragana")));
				contentValues.put("short_kanji", cursor.getString(cursor.getColumnIndex("short_kanji")));
				contentValues.put("english", cursor.getString(cursor.getColumnIndex("english")));
				contentValues.put("description", cursor.getString(cursor.getColumnIndex("description")));
				contentValues.put("flag", 0);
				dbM.insert("user_data_upload_my_words", null, contentValues );
			}
			
			cursor.close();
			cursor = dbM.query("memorization", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("word_id", cursor.getInt(cursor.getColumnIndex("word_id")));
				contentValues.put("is_memorization", cursor.getInt(cursor.getColumnIndex("is_memorization")));
				contentValues.put("register_type", cursor.getInt(cursor.getColumnIndex("register_type")));
				contentValues.put("flag", 0);
				dbM.insert("user_data_upload_memorization", null, contentValues);
			}
			cursor.close();
		}

		/**
		 * Uses two separate transactions. Deleting memorization and my_words commits on its own,
		 * then the four SQLConst nazori statements run in a second transaction, so a failure there
		 * does not restore the deleted rows. The upload queues are not touched.
		 */
		public void deleteMemorization() {

			dbM.beginTransaction();

			try {

				dbM.delete("memorization", null, null);
				dbM.delete("my_words", null, null);
				dbM.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbM.endTransaction();
			}

			dbM.beginTransaction();

			try {

				dbM.execSQL(SQLConst.DROP_TABLE_NAZORI_SINGLE);
				dbM.execSQL(SQLConst.DROP_TABLE_NAZORI_WORD);
				dbM.execSQL(SQLConst.DROP_TABLE_NAZORI_HISTORY);
				dbM.execSQL(SQLConst.DROP_TABLE_NAZORI_HISTORY_SINGLE);
				dbM.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbM.endTransaction();
			}
		}

		/**
		 * Runs only the four SQLConst statements from the second half of deleteMemorization, in
		 * one transaction.
		 */
		public void deleteMemorizationNazori() {

			dbM.beginTransaction();

			try {

				dbM.execSQL(SQLConst.DROP_TABLE_NAZORI_SINGLE);
				dbM.execSQL(SQLConst.DROP_TABLE_NAZORI_WORD);
				dbM.execSQL(SQLConst.DROP_TABLE_NAZORI_HISTORY);
				dbM.execSQL(SQLConst.DROP_TABLE_NAZORI_HISTORY_SINGLE);
				dbM.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbM.endTransaction();
			}
		}
		
		/**
		 * Empties both upload queues in one transaction; a failure is printed and rolled back.
		 */
		public void deleteUserData() {
			
			dbM.beginTransaction();
			
			try {
				
				dbM.delete("user_data_upload_memorization", null, null);
				dbM.delete("user_data_upload_my_words", null, null);
				dbM.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbM.endTransaction();
			}
		}
}
