/*
 * Data-access helpers for the tracing ("nazori") feature, run against the database opened by
 * ActiveAndroid's Cache. Search methods fill SQL templates from string resources by formatting
 * them and swapping the tokens REPLACE_ESCAPE, CLASS_ID, LESSON_ID_LIST and WORD_ID, then bind
 * values in the same order the placeholders appear. The selected class IDs come from the
 * comma-separated "SELECT_CLASS_CLASS_ID" preference, so the placeholder count and the bound
 * values must be built from the same read. Long searches take a processId and re-check
 * WordSearchProcess or NazoriSearchLessonPresenter.isProcess between steps, returning null once
 * that process is no longer current. The history methods insert, update and read nazori_history
 * rows and the per-character nazori_single_history rows that point at them.
 */
package com.garrebex.vlj_v_b1.nazori.model;

import android.support.v4.util.SimpleArrayMap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.core.util.PrefsHelper;

import com.activeandroid.Cache;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.table.NazoriHistorySingleTable;
import com.garrebex.vlj_v_b1.nazori.model.table.NazoriHistoryTable;
import com.garrebex.vlj_v_b1.nazori.model.table.NazoriSingleTable;
import com.garrebex.vlj_v_b1.nazori.model.table.NazoriWordTable;
import com.garrebex.vlj_v_b1.nazori.presenter.NazoriSearchLessonPresenter;
import com.garrebex.vlj_v_b1.nazori.presenter.WordSearchProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 「なぞり書き」に関するModels
 */
public class NazoriModels {
	/**
	 * Sentinel lessonClassId for getNazoriData meaning "no class given": it switches to the
	 * reading-search SQL and to binding the selected class IDs instead of one class ID.
	 */
	public static final long NO_CLASS = -1;

	/**
	 * SQLのIN句で使うプレースホルダ文字列(?,?,...)を作る
	 * @param limit プレースホルダの数
	 * @return プレースホルダ文字列
	 */
	public static String makePlaceholders(int limit) {
		// Zero or negative counts throw rather than return an empty string, because an empty IN ()
		// list would not be valid SQL.
		if (limit < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			// Capacity is exact: for limit 3 the result "?,?,?" has 3 marks and 2 commas, 2*3-1 =
			// 5 characters.
			StringBuilder sb = new StringBuilder((limit * 2) - 1);
			sb.append("?");

			for (int i = 1; i < limit; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	/**
	 * 検索画面で検索した文字列からDBを検索します
	 */
	public static ArrayList<String> getNazoriWordId(Context context, String str, WordSearchProcess.SearchBase base, long processId) {
		// なぞり書きレッスンのwhere句をセットする
		String lessonId = context.getString(base instanceof WordSearchProcess.SearchYomi ? R.string.lesson_nazori_word_search : R.string.lesson_nazori_word_lesson);
		// なぞり書きレッスンのwhere句を平か漢で調整する
		String hiragana = context.getString(base.searchType == 1001 ? R.string.lesson_nazori_word_hirakata : R.string.lesson_nazori_word_kanji);
		// group by
		String group = context.getString(base.searchType == 1001 ? R.string.lesson_nazori_word_hirakata_2 : R.string.lesson_nazori_word_kanji_2);

		// Only status codes 11, 12 and 13 add a filter fragment; any other code leaves status
		// empty, so no status condition is added.
		String status = "";
		switch (base.searchStatus) {
			case 11:
				status = context.getString(R.string.lesson_nazori_word_100, 4);
				break;
			case 12:
				status = context.getString(R.string.lesson_nazori_word_hatena, 4);
				break;
			case 13:
				status = context.getString(R.string.lesson_nazori_word_0);
				break;
		}

		//
		// カテゴリ毎のWhereをセット
		//
		String sql = context.getString(R.string.lesson_nazori_word, lessonId, hiragana, group, status);
		// Only the reading search (SearchYomi) gets the token filled, with " escape '$'" when
		// isEscape is set so '$' can escape LIKE wildcards in str, or with nothing otherwise.
		if (base instanceof WordSearchProcess.SearchYomi) {
			final WordSearchProcess.SearchYomi yomi = (WordSearchProcess.SearchYomi) base;
			final String suffix  = yomi.isEscape ? " escape '$'" : "";
			sql = sql.replace("REPLACE_ESCAPE", suffix);
		}

		// 選択中のクラスIDの数だけプレースホルダをセット
		String[] strings = PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",");
		// The preference is split on commas; an empty preference still splits into one empty
		// element, so there is always at least one placeholder and makePlaceholders never throws
		// here.
		sql = sql.replace("CLASS_ID",  makePlaceholders(strings.length));

		//
		// 値をセット
		//
		ArrayList<String> arrayList;
		arrayList = new ArrayList<>();
		// Bind order must match the template: 30, the search category, the search string, every
		// selected class ID, then the search string a second time.
		arrayList.add(String.valueOf(30));
		arrayList.add(String.valueOf(base.searchCategory));
		arrayList.add(str);
		Collections.addAll(arrayList, PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(","));
		arrayList.add(str);

		// If the process was superseded while the SQL was being built, the query is skipped and
		// null is returned.
		if (WordSearchProcess.isProcess(processId)) {
			return searchNazoriWordId(context, sql, arrayList.toArray(new String[arrayList.size()]), processId);
		}
		return null;
	}

	/**
	 * Runs the query and collects each row's group_id as a string, in cursor order; null means the
	 * process stopped being current, checked before the query, after it, on every row and after
	 * the loop, and the cursor is closed on each path.
	 */
	public static ArrayList<String> searchNazoriWordId(final Context context, String sql, String[] args, long processId) {
		ArrayList<String> arrayList = new ArrayList<>();
		if (!WordSearchProcess.isProcess(processId)) {
			return null;
		}

		Cursor cursor = Cache.openDatabase().rawQuery(sql, args);

		if (!WordSearchProcess.isProcess(processId)) {
			cursor.close();
			return null;
		}

		while (cursor.moveToNext() && WordSearchProcess.isProcess(processId)) {
			String wordSearchBeanId = getWordSearchBeanId(cursor, processId);
			arrayList.add(wordSearchBeanId);
		}

		// A loop that ended because the process was cancelled is told apart from a normal end
		// here, so partial results are dropped and null is returned.
		if (!WordSearchProcess.isProcess(processId)) {
			cursor.close();
			return null;
		}

		cursor.close();

		return arrayList;
	}

	/**
	 * レッスンに対するなぞり書きのステータスを取得
	 * @param lessonId レッスンID
	 * @param searchCategory 品詞選択
	 * @param searchType 検索区分
	 * @return 該当する行があればtrue
	 */
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public static boolean getNazoriLessonHeaderStatus(Context context, String lessonId, int searchCategory, int searchType)  {
		// The threshold passed to the SQL depends on the category: 4 for category 1 (character)
		// and 2 otherwise, the same values getWordSearchBean uses when it derives isCleared.
		int ji = searchCategory == 1 ? 4 : 2;
		String hiragana = context.getString(searchType == 1001 ? R.string.lesson_nazori_word_hirakata : R.string.lesson_nazori_word_kanji);
		// Integer.valueOf throws NumberFormatException if lessonId is not a decimal integer; the
		// format arguments are positional, so their order must follow the resource template.
		String format = context.getString(R.string.lesson_nazori_search_row2, ji, 30, searchCategory, hiragana, Integer.valueOf(lessonId));

		Cursor cursor = null;
		boolean ret = false;
		try {
			cursor = Cache.openDatabase().rawQuery(format, null);
			boolean b = false;
			// The result is only whether at least one row came back, although every row is stepped
			// through.
			while (cursor.moveToNext()) {
				b = true;
			}
			if (b) {
				ret = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;

	}

	/**
	 * なぞり書きのアクティビティで表示する Wordを取得します
	 * @param searchWord 検索文字列
	 * @param searchType 検索区分
	 * @param searchCategory 品詞選択
	 * @param lessonClassId レッスンID(クラス指定なしはNO_CLASS)
	 * @return 該当なしはnull
	 */
	@SuppressWarnings("deprecation")
	public static WordSearchBean getNazoriData(Context context, String searchWord, int searchType, int searchCategory, long lessonClassId) {
		// 検索区分(ひらがな・カタカナ/漢字)に応じたSQLを取得
		String hiragana = context.getString(searchType == 1001 ? R.string.lesson_nazori_word_hirakata_2 : R.string.lesson_nazori_word_kanji_2);
		// 読み検索かレッスン検索かに応じたSQLを取得
		String mode = context.getString(lessonClassId == NO_CLASS ? R.string.nazori_search_yomi_single : R.string.nazori_search_lesson_single);
		// SQLの取得
		String sql = context.getString(R.string.nazori_word_single, mode, hiragana);

		// With no class, the assembled SQL is formatted a second time with the same fragment,
		// filling format specifiers that the first pass brought in through the yomi mode fragment.
		if (lessonClassId == NO_CLASS) {
			sql = String.format(sql, hiragana);
			// 選択中のクラスIDの数だけプレースホルダをセット
			int length = PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",").length;
			sql = sql.replace("CLASS_ID",  makePlaceholders(length));
		}

		//
		// 値をセット
		//
		ArrayList<String> arrayList;
		arrayList = new ArrayList<>();

		// 品詞選択（なぞり書きは30がセットされる）
		arrayList.add(String.valueOf(30));
		// 画面から受け取った値をセット
		arrayList.add(String.valueOf(searchCategory));// 1 or 2
		// 画面から受け取った値をセット
		arrayList.add(searchWord);
		// The two modes bind differently: with no class the search word is bound twice and then
		// each selected class ID, otherwise a single lesson class ID follows the word.
		if (lessonClassId == NO_CLASS) {
			arrayList.add(searchWord);
			Collections.addAll(arrayList, PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(","));
		} else {
			arrayList.add(String.valueOf(lessonClassId));
		}
		// SQLを実行
		Cursor cursor = Cache.openDatabase().rawQuery(sql, arrayList.toArray(new String[arrayList.size()]));

		WordSearchBean bean = null;

		// Only the first row is turned into a bean; null is returned when nothing matches.
		if (cursor.moveToNext()) {
			bean = getWordSearchBean(context, cursor, searchCategory);
		}
		cursor.close();

		return bean;
	}

	/**
	 * Maps the current cursor row to a WordSearchBean without moving the cursor; the cursor must
	 * contain every column read here, or getColumnIndex returns -1 and the getter fails.
	 */
	public static WordSearchBean getWordSearchBean(final Context context, final Cursor cursor, final int searchCategory) {
		WordSearchBean bean;

		bean = new WordSearchBean();

		// 「なぞり書きワードマスタ」テーブル.なぞり書きワードID
		bean.id = cursor.getLong(cursor.getColumnIndex("id"));
		// 「なぞり書きワードグループ」テーブル.なぞり書きワードグループID
		bean.groupId = cursor.getLong(cursor.getColumnIndex("group_id"));

		// 「なぞり書きワードマスタ」テーブル.なぞり書きワードIDリスト
		bean.wordIds = cursor.getString(cursor.getColumnIndex("nazori_single_ids"));
		// 「なぞり書きワードマスタ」テーブル.なぞり書き文字列
		bean.word = cursor.getString(cursor.getColumnIndex("nazori_word"));
		// 「なぞり書きワードマスタ」テーブル.レッスンID
		bean.lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"));
		// 「なぞり書きワードマスタ」テーブル.クラスID
		bean.classId = cursor.getString(cursor.getColumnIndex("class_id"));

		// A NULL max_rank means the word has never been played, so rank starts at 1 and isPlaying
		// is false.
		if (cursor.isNull(cursor.getColumnIndex("max_rank"))) {
			bean.rank = 1;
			bean.isPlaying = false;
		} else {
			bean.rank = cursor.getInt(cursor.getColumnIndex("max_rank"));
			bean.isPlaying = true;
		}
		// Cleared means rank is exactly one past the threshold: category 1 needs rank 3+1 = 4, any
		// other category needs 1+1 = 2; e.g. category 2 with max_rank 2 is cleared, with max_rank
		// 1 it is not.
		bean.isCleared = bean.rank == (searchCategory == 1 ? 3 : 1) + 1;
		// 「なぞり書きワードマスタ」テーブルの「音声ファイル名」
		bean.soundName = cursor.getString(cursor.getColumnIndex("sound_file_name"));
		return bean;
	}

	/**
	 * The ID used in search results is the row's group_id written as a decimal string, so results
	 * refer to word groups rather than single words.
	 */
	public static String getWordSearchBeanId(Cursor cursor, long processId) {
		return "" + cursor.getLong(cursor.getColumnIndex("group_id"));
	}

	/**
	 * Lists the history rows for one word and type whose rank is non-zero, newest first by
	 * created; an empty list means no such attempts.
	 */
	public static ArrayList<HistoryBean> getHistory(long nazoriId, int nazoriType) {
		SQLiteDatabase db = Cache.openDatabase();
		String selection =  "nazori_word_id = ? and type = ? and rank != 0";
		String[] selectionArgs = { String.valueOf(nazoriId), String.valueOf(nazoriType) };
		Cursor cursor = db.query("nazori_history", null, selection, selectionArgs, null, null, "created desc");
		ArrayList<HistoryBean> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			HistoryBean bean = new HistoryBean();
			bean.level = cursor.getInt(cursor.getColumnIndex("rank"));
			bean.created = cursor.getLong(cursor.getColumnIndex("created"));
			bean.score = cursor.getInt(cursor.getColumnIndex("score"));
			bean.wordId = cursor.getLong(cursor.getColumnIndex("nazori_word_id"));
			bean.id = cursor.getLong(cursor.getColumnIndex("id"));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/**
	 * Overwrites word ID, rank and score of the history row with the given id; created and type
	 * are left as they are, and no row changes if the id does not exist.
	 */
	public static void updateNazoriHistoryTable(long nazoriHistoryTableid, long nazoriWordId, int nazoriWordRank, int nazoriScore) {
		//nazori_historyテーブルを更新
		ContentValues cv = new ContentValues();
		cv.put("nazori_word_id", nazoriWordId);
		cv.put("rank", nazoriWordRank);
		cv.put("score", nazoriScore);
		SQLiteDatabase db = Cache.openDatabase();
		String selection =  "id = ?";
		String[] selectionArgs = { String.valueOf(nazoriHistoryTableid) };
		db.update("nazori_history",  cv , selection, selectionArgs);

	}

	/**
	 * Loads every per-character history row that belongs to one nazori_history row, in the
	 * database's default order.
	 */
	public static List<NazoriHistorySingleTable> getHistorySingle(long nazoriHistoryId) {
		SQLiteDatabase db = Cache.openDatabase();
		String selection =  "nazori_history_id = ?";
		String[] selectionArgs = { String.valueOf(nazoriHistoryId) };
		Cursor cursor = db.query("nazori_single_history", null, selection, selectionArgs, null, null, null);
		List<NazoriHistorySingleTable> ret = new ArrayList<>();

		while (cursor.moveToNext()) {
			NazoriHistorySingleTable bean = new NazoriHistorySingleTable();
			bean.nazoriHistoryId = cursor.getLong(cursor.getColumnIndex("nazori_history_id"));
			bean.nazoriSingleId = cursor.getLong(cursor.getColumnIndex("nazori_single_id"));
			bean.score = cursor.getInt(cursor.getColumnIndex("score"));
			bean.created = cursor.getInt(cursor.getColumnIndex("created"));
			bean.writeFileName = cursor.getString(cursor.getColumnIndex("write_file_name"));
			ret.add(bean);
		}
		cursor.close();

		return ret;
	}

	/**
	 * なぞり書きのデータを取得
	 * @param selection 検索条件
	 * @param selectionArgs 検索条件の値
	 * @return NazoriSingleTable
	 */
	public static NazoriSingleTable getNazoriSingleTable(String selection, String[] selectionArgs) {
		SQLiteDatabase db = Cache.openDatabase();
		Cursor cursor = db.query("nazori_single", null, selection, selectionArgs, null, null, null);
		NazoriSingleTable ret = null;
		// Only the first row matching the caller's selection is read; null when nothing matches.
		if (cursor.moveToNext()) {
			ret = new NazoriSingleTable();
			ret.name = cursor.getString(cursor.getColumnIndex("name"));
			ret.strokeJsonFileName = cursor.getString(cursor.getColumnIndex("stroke_json_file_name"));
			ret.imageFileName = cursor.getString(cursor.getColumnIndex("image_file_name"));
			ret.sampleImageFileName = cursor.getString(cursor.getColumnIndex("sample_image_file_name"));
			ret.strokeImageFileName = cursor.getString(cursor.getColumnIndex("stroke_image_file_name"));
			ret.initJsonFile = cursor.getString(cursor.getColumnIndex("init_json_file_a"));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Looks up a nazori_word row by text and word ID and returns its id, or -1 when there is none.
	 */
	public static long getNazoriId(String nazoriWord, long wordId) {
		SQLiteDatabase db = Cache.openDatabase();
		String selection =  "nazori_word = ? and word_id = ?" ;
		String[] selectionArgs = { nazoriWord, String.valueOf(wordId) };
		Cursor cursor = db.query("nazori_word", null, selection, selectionArgs, null, null, null);
		NazoriWordTable ret = null;
		if (cursor.moveToNext()) {
			ret = new NazoriWordTable();
			ret.id = cursor.getLong(cursor.getColumnIndex("id"));
			ret.groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
			ret.nazoriWord = cursor.getString(cursor.getColumnIndex("nazori_word"));
			ret.nazoriSingleIds = cursor.getString(cursor.getColumnIndex("nazori_single_ids"));
			ret.type = cursor.getInt(cursor.getColumnIndex("type"));
			ret.soundFileName = cursor.getString(cursor.getColumnIndex("sound_file_name"));
			ret.lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"));
			ret.wordId = cursor.getLong(cursor.getColumnIndex("word_id"));
			ret.classId = cursor.getString(cursor.getColumnIndex("class_id"));
			ret.levelId = cursor.getString(cursor.getColumnIndex("level_id"));
			ret.searchWord = cursor.getString(cursor.getColumnIndex("search_word"));
		}
		cursor.close();
		return ret != null ? ret.id : -1;
	}

	/**
	 * なぞり書きのヒストリを保存します
	 * @param ret 保存するヒストリ
	 * @return 挿入したID
	 */
	public static long saveNazoriHistoryTable(NazoriHistoryTable ret) {
		// The returned row ID is the value that per-character rows saved with
		// saveNazoriHistorySingleTable store as nazori_history_id, so the parent row is inserted
		// first.
		ContentValues cv = new ContentValues();
		cv.put("nazori_word_id", ret.nazoriWordId);
		cv.put("score", ret.score);
		cv.put("created", ret.created);
		cv.put("rank", ret.rank);
		cv.put("type", ret.type);
		SQLiteDatabase db = Cache.openDatabase();
		// SQLiteDatabase.insert returns -1 when the insert fails instead of throwing.
		return db.insert("nazori_history", null, cv);
	}

	/**
	 * なぞり書きの1文字のヒストリを保存します
	 * @param ret 保存するヒストリ
	 */
	public static void saveNazoriHistorySingleTable(NazoriHistorySingleTable ret) {
		// One call stores one character's result; its nazoriHistoryId must point at an existing
		// nazori_history row for getHistorySingle to find it.
		ContentValues cv = new ContentValues();
		cv.put("created", ret.created);
		cv.put("nazori_history_id", ret.nazoriHistoryId);
		cv.put("nazori_single_id", ret.nazoriSingleId);
		cv.put("score", ret.score);
		cv.put("write_file_name", ret.writeFileName);
		SQLiteDatabase db = Cache.openDatabase();
		db.insert("nazori_single_history", null, cv);
	}

	/**
	 * レッスンに対してなぞり書きグループが完了しているかを判断します
	 * @param lessonId レッスンID
	 * @param isJiNazori 字のなぞり書きならtrue
	 * @param searchType 検索区分
	 * @return 該当する行があればtrue
	 */
	public static boolean isLessonGroupComplete(Context context, String lessonId, boolean isJiNazori, int searchType) {
		// Both the threshold (4 or 2) and the category (1 or 2) follow from isJiNazori, so this
		// takes one flag where getNazoriLessonHeaderStatus takes a category; true if the
		// completion query returns any row.
		int ji = isJiNazori ? 4 : 2;
		int category = isJiNazori ? 1 : 2;
		String hiragana = context.getString(searchType == 1001 ? R.string.lesson_nazori_word_hirakata : R.string.lesson_nazori_word_kanji);
		String format = context.getString(R.string.lesson_nazori2, ji, 30, category, hiragana, Integer.valueOf(lessonId));

		Cursor cursor = null;
		boolean ret = false;
		try {
			cursor = Cache.openDatabase().rawQuery(format, null);
			boolean b = false;
			int count = 0;
			while (cursor.moveToNext()) {
				b = true;
				count++;
			}
			// Logs the row count together with the full SQL at verbose level.
			Log.v("lesson_group", "count : " + count + " sql : " + format);
			if (b) {
				ret = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * レッスンに対してなぞり書きの要素を追加します
	 * @param base 検索条件
	 * @param processId 処理ID
	 * @param lessonList レッスンIDのリスト
	 * @return レッスンID毎のなぞり書きワード
	 */
	@SuppressWarnings("ConstantConditions")
	public static SparseArray<List<Map<String, String>>> getNazoriWordIdForLesson(Context context, WordSearchProcess.SearchBase base, long processId, List<String> lessonList) {
		String sql = context.getString(R.string.lesson_nazori_word_lesson2);
		String hiragana = context.getString(base.searchType == 1001 ? R.string.lesson_nazori_word_hirakata : R.string.lesson_nazori_word_kanji);
		// For category 2 only words with a non-empty sound_file_name are kept, added to the same
		// fragment that filters by script.
		if (base.searchCategory == 2) {
			hiragana += " and nw.sound_file_name <>'' ";
		}
		String group = context.getString(base.searchType == 1001 ? R.string.lesson_nazori_word_hirakata_2 : R.string.lesson_nazori_word_kanji_2);

		String status = "";
		switch (base.searchStatus) {
			case 11:
				status = context.getString(R.string.lesson_nazori_word_100, 4);
				break;
			case 12:
				status = context.getString(R.string.lesson_nazori_word_hatena, 4);
				break;
			case 13:
				status = context.getString(R.string.lesson_nazori_word_0);
				break;
		}

		//
		// カテゴリ毎のWhereをセット
		//
		String filterWord = context.getString(R.string.lesson_nazori_word_for_lesson, sql, hiragana, group, status);
		if (base instanceof WordSearchProcess.SearchYomi) {
			final WordSearchProcess.SearchYomi yomi = (WordSearchProcess.SearchYomi) base;
			final String suffix  = yomi.isEscape ? " escape '$'" : "";
			filterWord = filterWord.replace("REPLACE_ESCAPE", suffix);
		}

		// 選択中のクラスIDの数だけプレースホルダをセット
		sql = filterWord.replace("CLASS_ID",  makePlaceholders(PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(",").length));

		// Lesson IDs are joined straight into the SQL text rather than bound, so each element must
		// be a plain numeric ID; a list of "3","7" becomes "3,7".
		sql = sql.replace("LESSON_ID_LIST", TextUtils.join(",", lessonList.toArray(new String[lessonList.size()])));

		//
		// 値をセット
		//
		ArrayList<String> arrayList;
		arrayList = new ArrayList<>();
		// Bind order: 30, the search category, then each selected class ID, matching the CLASS_ID
		// placeholders.
		arrayList.add(String.valueOf(30));
		arrayList.add(String.valueOf(base.searchCategory));
		Collections.addAll(arrayList, PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").split(","));

		if (NazoriSearchLessonPresenter.isProcess(processId)) {
			return searchNazoriWordIdForLesson(context, sql, arrayList.toArray(new String[arrayList.size()]), processId);
		}
		return null;
	}

	/**
	 * Groups result rows by lesson_id into lists of maps holding the lesson ID and the group-based
	 * word ID; null means the search process stopped being current.
	 */
	public static SparseArray<List<Map<String, String>>> searchNazoriWordIdForLesson(final Context context, String sql, String[] args, long processId) {
		SparseArray<List<Map<String, String>>> arrayList = new SparseArray<>();
		if (!NazoriSearchLessonPresenter.isProcess(processId)) {
			return null;
		}

		Cursor cursor = Cache.openDatabase().rawQuery(sql, args);

		if (!NazoriSearchLessonPresenter.isProcess(processId)) {
			cursor.close();
			return null;
		}

		// The finally block also closes the cursor when the loop returns early.
		try {
			while (cursor.moveToNext() && NazoriSearchLessonPresenter.isProcess(processId)) {
				if (!NazoriSearchLessonPresenter.isProcess(processId)) {
					return null;
				}
				int lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"));
				// The default list is stored back under its lesson ID, so the first row of a
				// lesson creates its list and later rows with the same ID append to it in cursor
				// order.
				List<Map<String, String>> hashMaps = arrayList.get(lessonId, new ArrayList<Map<String, String>>());
				Map<String, String> hashMap = new HashMap<>();
				hashMap.put(context.getString(R.string.param_lesson_id), lessonId + "");
				String wordSearchBeanId = getWordSearchBeanId(cursor, processId);
				hashMap.put(context.getString(R.string.param_nazori_word_id), wordSearchBeanId + "");
				hashMaps.add(hashMap);
				arrayList.put(lessonId, hashMaps);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (!NazoriSearchLessonPresenter.isProcess(processId)) {
			return null;
		}

		return arrayList;
	}

	/**
	 * Lessons from the genres of the selected classes, ordered by class, genre sort and lesson
	 * sort; CLASS_ID must be replaced with placeholders before use.
	 */
	public static final String GET_LESSON_SQL =
					"select lesson_master.id as id, lesson_master.lesson_name as name from lesson_master" +
									" INNER JOIN lesson_genre_master on lesson_genre_master.class_id in (CLASS_ID)" +
									" and lesson_genre_master.genre_id = lesson_master.genre_id" +
									" order by lesson_genre_master.class_id, lesson_genre_master.sort, lesson_master.sort;";

	/**
	 * ジャンルに属するレッスンの一覧を取得する
	 * @param genreId ジャンルID
	 * @param sb 検索条件
	 * @param processId 処理ID
	 * @return "header"にレッスンID・レッスン名のリスト、"list"にレッスンIDのリスト
	 */
	@SuppressWarnings("RedundantTypeArguments")
	public static SimpleArrayMap<String, Object> getLesson(Context context, long genreId, WordSearchProcess.SearchBase sb, long processId) {
		List<Map<String, String>> headerList = new ArrayList<Map<String, String>>();
		List<String> lessonList = new ArrayList<String>();
		// Returns null only when cancelled before or right after the query; a cancellation during
		// the loop stops reading and returns the rows gathered so far.
		if (!WordSearchProcess.isProcess(processId)) {
			return null;
		}

		// ジャンルIDを検索条件にセット
		String[] strings = new String[1];
		strings[0] = String.valueOf(genreId);

		Cursor cursor = Cache.openDatabase()
			.rawQuery("select id as id, lesson_name as name from lesson_master where genre_id = ?  order by sort", strings);

		if (!WordSearchProcess.isProcess(processId)) {
			cursor.close();
			return null;
		}

		while (cursor.moveToNext() && WordSearchProcess.isProcess(processId)) {
			Map<String, String> map = new HashMap<>();
			String string = "" + cursor.getInt(cursor.getColumnIndex("id"));
			map.put(context.getString(R.string.param_lesson_id), string);
			map.put(context.getString(R.string.param_lesson_name), "" + cursor.getString(cursor.getColumnIndex("name")));
			headerList.add(map);
			lessonList.add(string);
		}
		cursor.close();
		// Both lists are filled in lockstep, so index i of "list" is the lesson ID of entry i in
		// "header".
		SimpleArrayMap<String, Object> multiKeyValueMap = new SimpleArrayMap<String, Object>();
		multiKeyValueMap.put("header", headerList);
		multiKeyValueMap.put("list", lessonList);
		return multiKeyValueMap;
	}

	/**
	 * レッスンIDからジャンルIDを取得する
	 * @param lessonId レッスンID
	 * @return ジャンルID(該当なしは0)
	 */
	public static long getLessonGenreMasterId(long lessonId) {
		// 0 is returned when no lesson has the given ID.
		long lessonGenreMasterId = 0;

		String[] strings = new String[1];
		strings[0] = String.valueOf(lessonId);

		Cursor cursor = Cache.openDatabase().rawQuery("select genre_id from lesson_master where id = ?", strings);

		// If several rows matched, the last row's genre would win.
		while (cursor.moveToNext()) {
			lessonGenreMasterId = cursor.getLong(cursor.getColumnIndex("genre_id"));
		}

		cursor.close();

		return lessonGenreMasterId;
	}

	/**
	 * 単語IDのリストからIDとグループIDの対応を取得する
	 * @param searchCategory 検索区分
	 * @param wordIds 単語IDのリスト
	 * @param isFirst 長いSQLを使う場合はtrue
	 * @return IDをキー、グループIDを値とするマップ
	 */
	public static SimpleArrayMap<String, String> getWord(Context context, int searchCategory, ArrayList<String> wordIds, boolean isFirst) {
		// SQL定義
		String discreteId = "";
		// SQL取得
		switch (searchCategory) {
			// Codes 11, 12 and 21 choose the hiragana, katakana or kanji stroke-count query; 31
			// and 32 choose the long or short form by isFirst.
			case 11:
			case 12:
			case 21:
				if (searchCategory == 11) {
					discreteId = context.getString(R.string.nazori_search_yomi_kakusu_hiragana);
				} else if (searchCategory == 12) {
					discreteId  = context.getString(R.string.nazori_search_yomi_kakusu_katakana);
				} else {
					discreteId = context.getString(R.string.nazori_search_yomi_kakusu_kanji);
				}
				break;
			case 31:
				discreteId = context.getString(isFirst ? R.string.sql_long_tango : R.string.sql_short_tango);
				break;
			case 32:
				discreteId = context.getString(isFirst ? R.string.sql_long_kanji : R.string.sql_short_kanji);
				break;
		}

		SimpleArrayMap<String, String> map = new SimpleArrayMap<>();

		// Category 51 runs no query and returns an empty map.
		if (searchCategory != 51) {
			// SQLを整形
			discreteId = discreteId.replace("WORD_ID", TextUtils.join(",", wordIds.toArray(new String[wordIds.size()])));

			// クエリーの発行
			Cursor cursor = Cache.openDatabase().rawQuery(discreteId, null);
			while (cursor.moveToNext()) {
				// Keys and values are the id and group_id as decimal strings; a repeated id
				// overwrites the earlier entry.
				map.put("" + cursor.getLong(cursor.getColumnIndex("id")), "" + cursor.getLong(cursor.getColumnIndex("group_id")));
			}
			cursor.close();
		}

		return map;
	}
}
