/*
 * Reads vocabulary cards and their related word forms and localized text from a SQLite database
 * opened through DataBaseHelperMemorization. Callers call open() to set db, run queries, then
 * close(). Each word query builds SQL, binds the id as a parameter, and hands the cursor to a
 * decompose helper, which maps columns by position into a bean list and closes the cursor. For
 * word rows, decomposeDBWordBean runs further queries on the make, potential_form, tekei and
 * utiyoso tables to store a code from 0 to 3 for each. The localization methods read
 * localization_ui and localization_word for one language, falling back to the Japanese language
 * code.
 */
package com.garrebex.vlj_v_b1.db;

import android.support.v4.app.FragmentActivity;
import app.core.util.log.LogTags;
import android.support.v4.util.LongSparseArray;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import app.lang.loader.LangConfCache;

import com.garrebex.vlj_v_b1.db.beans.DBWordBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordExampleNounBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordInflectBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordMakeBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordPotentialFormBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordSearchBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordTypeBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordUtiiYosoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBAdapter {
    public static final String NO_VALUE = "";

	/**
	 * Column names of the words table; of these, only TABLE_NAME and SEARCH_WORD are referenced
	 * here, and the query strings below spell the other columns out literally.
	 */
	public interface MyWordSummary {
		String TABLE_NAME = "words";

		String CARD_ID = "card_id";

		String EXAMPLE_SHOW_FLG = "example_show_flg";

		String IMAGE_FILENAME = "image_filename";

		String IMAGE_TYPE = "image_type";

		String INITIAL_DISPLAY = "initial_display";

		String LESSON_ID = "lesson_id";

		String LONG_HIRAGANA = "long_hiragana";

		String LONG_KANJI = "long_kanji";

		String LONG_KATAKANA = "long_katakana";

		String LONG_SHORT_FLG = "long_short_flg";

		String ENGLISH = "english";

		String _ID = "id";

		String REGISTER_FROM = "register_from";

		String SHORT_HIRAGANA = "short_hiragana";

		String SHORT_KANJI = "short_kanji";

		String SHORT_KATAKANA = "short_katakana";

		String SITUATION_ID = "situation_id";

		String TYPE = "type";

		String UTIYOSO_SHOW_FLG = "utiyoso_show_flg";

		String VOICE_FILENAME = "voice_filename";

		String SHORT_VOICE_FILENAME = "short_voice_filename";

		String SORT = "sort";

		String SEARCH_WORD = "search_word";

		String VGROUP = "vgroup";
	}
	/**
	 * Null until open() succeeds, and set back to null by close(); most query methods use it
	 * directly, so open() must already have been called.
	 */
	public SQLiteDatabase db;

	public Activity activity = null;

	public DataBaseHelperMemorization dbHelper;

	/**
	 * A FragmentActivity argument selects this constructor over the Activity one under Java
	 * overload rules, so activity stays null for such callers.
	 */
	public DBAdapter(FragmentActivity context) {
		dbHelper = new DataBaseHelperMemorization(
				context.getApplicationContext());
	}

	public DBAdapter(Activity acti) {
		this.activity = acti;

		dbHelper = new DataBaseHelperMemorization(
				activity.getApplicationContext());
	}

	/**
	 * Passes the context on as given, whereas the two activity constructors pass the application
	 * context.
	 */
	public DBAdapter(Context context) {
		dbHelper = new DataBaseHelperMemorization(
				context);
	}

	/**
	 * Afterwards isOpen() reports false, and a new open() is needed before any query.
	 */
	public synchronized void close() {
		dbHelper.close();
		db = null;
	}

	/**
	 * Starts from the potential-form code and, only when it is 3, falls back to whether tekei has
	 * rows for is_long 1 and 2. Both tekei queries run before the check, even when their result is
	 * not used. Example: no potential rows, tekei has long rows only, so kano is 3, then 2.
	 */
	private int checkIsCan(String id) {
		int kano = checkIsKanou(id);
		boolean teikeiL = wordTekei(id,1);
		boolean teikeiS = wordTekei(id,2);
		if(kano == 3)//可能形未登録
		{
			// The tekei mapping is long only → 2 and short only → 1, whereas checkIsKanou gives 1
			// for long only and 2 for short only.
			if(teikeiL && teikeiS)
				kano = 0;
			else if(teikeiL)
				kano = 2;
			else if(teikeiS)
				kano = 1;
		}	
		return kano;
	}

	/**
	 * Builds a code from two flags: 0 if utiyoso has both a long (is_long 1) and a short (is_long
	 * 2) word other than "―", 2 for long only, 1 for short only, and 3 for neither. Example: one
	 * long row "x" and no short row gives kano 0, plus 2, which is 2.
	 */
	private int checkIsUtiyoso(String id)
	{
		ArrayList<DBWordUtiiYosoBean> cur = wordUtiYoso(id);
		
		boolean longUtiyoso = false;
		boolean shortUtiyoso = false;
		
		int i = 0;
		while (i < cur.size())
		{
			if( 1 == cur.get(i).getIsLong() && !cur.get(i).getWord().equals("―") )
			{
				longUtiyoso = true;
				break;
			}
			i++;			
		}
		// The base is 0 when a long word exists, otherwise 1; the short check below can add 2.
		int kano = longUtiyoso?0:1;		
		
		i = 0;
		while (i < cur.size())
		{
			if( 2 == cur.get(i).getIsLong() && !cur.get(i).getWord().equals("―") )
			{
				shortUtiyoso = true;
				break;
			}
			i++;			
		}
		
		if(!shortUtiyoso)
			kano = kano + 2;

		return kano;
	}

    /**
     * Treats both SQL NULL and an empty string as missing and returns "" for them.
     */
    private synchronized String getStringFromCursor(Cursor cursor, int columnIndex) {
        return getStringFromCursor(cursor, columnIndex, "");
    }

    /**
     * Returns defaultValue for a NULL column or an empty string, otherwise the column text.
     */
    private synchronized String getStringFromCursor(Cursor cursor, int columnIndex, String defaultValue) {
        if (cursor.isNull(columnIndex)) {
            return defaultValue;
        }

        String value = cursor.getString(columnIndex);

        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        return value;
    }

	/**
	 * Scans the potential_form rows, skipping any whose word is "―". It returns 0 as soon as both
	 * an is_long 1 row and an is_long 2 row have been seen, 1 if only is_long 1 rows appear, 2 if
	 * only is_long 2 rows appear, and 3 if neither appears. Trace: is_long values [1, 2] give
	 * count 1 after the first row, and the second row returns 0.
	 */
	public int checkIsKanou(String id) {
		ArrayList<DBWordPotentialFormBean> cur = wordPotentialForm(id);
		int count = 3;
		for (int i = 0; i < cur.size(); i++) {
			if( !cur.get(i).getWord().equals("―")  )
			{
				if (1 == cur.get(i).getIsLong()) {
					if (2 == count)
						return 0;
					count = 1;
				} else if (2 == cur.get(i).getIsLong()) {
					if (1 == count)
						return 0;
					count = 2;
				}

			}

		}
		return count;
	}

	/**
	 * Uses the same scan and codes as checkIsKanou, but over the make rows, ordered by position.
	 */
	public int checkIsMake(String id) {
		ArrayList<DBWordMakeBean> cur = wordMake(id);
		int count = 3;

		for (int i = 0; i < cur.size(); i++) {
			if( !cur.get(i).getWord().equals("―") )
			{
				if (1 == cur.get(i).getIsLong()) {
					if (2 == count)
						return 0;
					count = 1;
				} else if (2 == cur.get(i).getIsLong()) {
					if (1 == count)
						return 0;
					count = 2;
				}				
			}

		}
		return count;
	}
	
	/**
	 * Column indexes 0–19 follow the select list shared by word(), wordFirst() and the
	 * wordFrom…/wordFirstFrom… queries, so that list and these indexes must change together.
	 */
	private synchronized ArrayList<DBWordBean> decomposeDBWordBean(
			Cursor cursor) {
		ArrayList<DBWordBean> word = new ArrayList<>();

		if (cursor.moveToFirst()) {
			do {
				Log.d(LogTags.TAG, "DBWordBean");
				DBWordBean mcb = new DBWordBean();

                mcb.setLongHiragana(getStringFromCursor(cursor, 0));
                mcb.setLongKanji(getStringFromCursor(cursor, 1));
                mcb.setLongKatakana(getStringFromCursor(cursor, 2));
                mcb.setShortHiragana(getStringFromCursor(cursor, 3));
                mcb.setShortKanji(getStringFromCursor(cursor, 4));
                mcb.setShortKatakana(getStringFromCursor(cursor, 5));
				mcb.setLongShortFlg(cursor.getInt(6));
				mcb.setInitialDisplay(cursor.getInt(7));
                mcb.setEnglish(getStringFromCursor(cursor, 8));
				mcb.setImageType(cursor.getInt(9));
                mcb.setImageFilename(getStringFromCursor(cursor, 10));
                mcb.setVoiceFilename(getStringFromCursor(cursor, 11));
				mcb.setExampleShowFlg(cursor.getInt(12));
				mcb.setUtiyosoShowFlg(cursor.getInt(13));
                mcb.setFilenameFront(getStringFromCursor(cursor, 14));
				mcb.setType(cursor.getInt(15));
				mcb.setId(cursor.getInt(16));
				mcb.setCardId(cursor.getInt(17));
                mcb.setShortVoiceFilename(getStringFromCursor(cursor, 18));
				mcb.setVgroup(cursor.getInt(19));
				mcb.setBaseFilename();
				
				// Only card_id 2 triggers the extra make, potential_form and tekei queries, so
				// each such row costs several further lookups. Other rows get 3, the same value
				// the check methods return when they find nothing.
				if( 2 == mcb.getCardId())
					mcb.setIsMake(checkIsMake("" + mcb.getId()));
				else
					mcb.setIsMake(3);
				
				if( 2 == mcb.getCardId())				
					mcb.setIsCan(checkIsCan("" + mcb.getId()));	
				else
					mcb.setIsCan(3);
				
				// The utiyoso code is computed only when utiyoso_show_flg is 1; otherwise it is 3.
				if( 1 == mcb.getUtiyosoShowFlg())				
					mcb.setIsUtiyoso(checkIsUtiyoso("" + mcb.getId()));	
				else
					mcb.setIsUtiyoso(3);

				word.add(mcb);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return word;
	}

	
	/**
	 * Reads fixed positions from a SELECT * over the words table, so indexes 0, 1, 7, 8, 9, 13, 15
	 * and 19 depend on the table's physical column order, not on MyWordSummary.
	 */
	private synchronized ArrayList<DBWordSearchBean> decomposeDBWordSearchBean(
			Cursor cursor) {
		ArrayList<DBWordSearchBean> word = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				Log.d(LogTags.TAG, "aaaaaaa");
				DBWordSearchBean mcb = new DBWordSearchBean();

				mcb.setId(cursor.getInt(0));
				mcb.setCardID(cursor.getInt(1));
                mcb.setShortHiragana(getStringFromCursor(cursor, 7));
                mcb.setShortKanji(getStringFromCursor(cursor, 8));
                mcb.setShortKatakana(getStringFromCursor(cursor, 9));
                mcb.setEnglish(getStringFromCursor(cursor, 13));
                mcb.setImageFileName(getStringFromCursor(cursor, 15));
				mcb.setSort(cursor.getInt(19));

				word.add(mcb);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return word;
	}
	
	/**
	 * Indexes follow the select list in wordTypeForm: word, type, is_long, voice_filename.
	 */
	private synchronized ArrayList<DBWordTypeBean> decomposeDBWordTypeBean(
			Cursor cursor) {
		ArrayList<DBWordTypeBean> word = new ArrayList<>();

		if (cursor.moveToFirst()) {
			do {
				Log.d(LogTags.TAG, "DBWordTypeBean");
				DBWordTypeBean mcb = new DBWordTypeBean();

                mcb.setWord(getStringFromCursor(cursor, 0));
				mcb.setType(cursor.getInt(1));
				mcb.setIsLong(cursor.getInt(2));
                mcb.setVoiceFilename(getStringFromCursor(cursor, 3));
				
				word.add(mcb);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return word;
	}	

	/**
	 * Indexes follow the select list in wordUtiYoso: word, utiyoso, is_long, voice_filename.
	 */
	private synchronized ArrayList<DBWordUtiiYosoBean> decomposeDBWordUtiYosoBean(
			Cursor cursor) {
		ArrayList<DBWordUtiiYosoBean> word = new ArrayList<>();

		if (cursor.moveToFirst()) {
			do {
				Log.d(LogTags.TAG, "DBWordUtiiYosoBean");
				DBWordUtiiYosoBean mcb = new DBWordUtiiYosoBean();

                mcb.setWord(getStringFromCursor(cursor, 0));
				mcb.setUtiyoso(cursor.getInt(1));
				mcb.setIsLong(cursor.getInt(2));
                mcb.setVoiceFileName(getStringFromCursor(cursor, 3));
				
				word.add(mcb);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return word;
	}
		
	/**
	 * Indexes follow wordInflect's select list, with 0 for word, 1 for inflect, 2 for is_long and
	 * 3 for voice_filename, even though the setters are called in a different order.
	 */
	private synchronized ArrayList<DBWordInflectBean> decomposeDBWordInflectBean(
			Cursor cursor) {
		ArrayList<DBWordInflectBean> word = new ArrayList<>();

		if (cursor.moveToFirst()) {
			do {
				Log.d(LogTags.TAG, "DBWordInflectBean");
				DBWordInflectBean mcb = new DBWordInflectBean();

				mcb.setInflect(cursor.getInt(1));
				mcb.setIsLong(cursor.getInt(2));
                mcb.setWord(getStringFromCursor(cursor, 0));
                mcb.setVoiceFilename(getStringFromCursor(cursor, 3));
				
				word.add(mcb);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return word;
	}
	
	/**
	 * The top_* columns fill the verb fields and the bottom_* columns fill the noun fields.
	 * Indexes follow wordExampleNoun: japanese 0 and 2, english 1 and 3, image 4 and 5, voice 6
	 * and 7.
	 */
	private synchronized ArrayList<DBWordExampleNounBean> decomposeDBWordExampleNounBean(
			Cursor cursor) {
		ArrayList<DBWordExampleNounBean> word = new ArrayList<>();

		if (cursor.moveToFirst()) {
			do {
				Log.d(LogTags.TAG, "DBWordExampleNounBean");
				DBWordExampleNounBean mcb = new DBWordExampleNounBean();

                mcb.setVerbJapaneseLong(getStringFromCursor(cursor, 0));
                mcb.setVerbEnglish(getStringFromCursor(cursor, 1));
                mcb.setVerbFilename(getStringFromCursor(cursor, 4));
                mcb.setNounFilename(getStringFromCursor(cursor, 5));
                mcb.setNounJapanese(getStringFromCursor(cursor, 2));
                mcb.setNounEnglish(getStringFromCursor(cursor, 3));
                mcb.setVerbVoiceFilename(getStringFromCursor(cursor, 6));
                mcb.setNounVoiceFilename(getStringFromCursor(cursor, 7));
				
				word.add(mcb);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return word;
	}	
	
	/**
	 * Indexes follow wordPotentialForm's select list: word, is_long, potential, voice_filename.
	 */
	private synchronized ArrayList<DBWordPotentialFormBean> decomposeDBWordPotentialFormBean(
			Cursor cursor) {
		ArrayList<DBWordPotentialFormBean> word = new ArrayList<>();

		if (cursor.moveToFirst()) {
			do {
				Log.d(LogTags.TAG, "DBWordPotentialFormBean");
				DBWordPotentialFormBean mcb = new DBWordPotentialFormBean();

                mcb.setWord(getStringFromCursor(cursor, 0));
				mcb.setIsLong(cursor.getInt(1));
				mcb.setPotential(cursor.getInt(2));
                mcb.setVoiceFilename(getStringFromCursor(cursor, 3));
				word.add(mcb);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return word;
	}	

	/**
	 * Indexes follow wordMake's select list: word, position, is_long, voice_filename.
	 */
	private synchronized ArrayList<DBWordMakeBean> decomposeDBWordMakeBean(
			Cursor cursor) {
		ArrayList<DBWordMakeBean> word = new ArrayList<>();

		if (cursor.moveToFirst()) {
			do {
				Log.d(LogTags.TAG, "DBWordMakeBean");
				DBWordMakeBean mcb = new DBWordMakeBean();

                mcb.setWord(getStringFromCursor(cursor, 0));
				mcb.setPosition(cursor.getInt(1));
				mcb.setIsLong(cursor.getInt(2));
                mcb.setVoiceFileName(getStringFromCursor(cursor, 3));
								
				word.add(mcb);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return word;
	}

	/**
	 * Returns the integer in the first column of the first row, such as a COUNT(*) result, and
	 * closes the cursor. It expects at least one row.
	 */
	public synchronized int decomposeCount(Cursor cursor) {
		cursor.moveToFirst();
		int ret = cursor.getInt(0);
		cursor.close();
		return ret;

	}
	
	/**
	 * Opens db if needed and rejects a null or empty keyword. It returns the expression for the
	 * identifier in the chosen language, or "" when no row matches or SQLite throws.
	 */
	public synchronized String getLocalizedMessageString(final String keyword, final String LanguageCode)
	{
		String result = "";
		if (!this.isOpen()) {
			this.open();
		}
		if (TextUtils.isEmpty(keyword)) {
			throw new IllegalArgumentException(
					"identifier field is not allowed 'null' object.");
		}
		String LC = LanguageCode;
		// A null or empty language code falls back to the Japanese language from LangConfCache.
		if (LC == null || TextUtils.isEmpty(LC)) {
			LC = LangConfCache.getJapaneseLang().getLanguage();
		}
		Cursor cur = null ;
		
		try {
			cur = db.query("localization_ui",
			new String[]{"expression"},
			"identifier = ? AND lang = ?",
					new String[] { keyword, LC }, null, null, null);
			// Only the first matching row is used if several share the identifier and language.
			result = cur.moveToFirst() ? cur.getString(0) : "";
		} catch (SQLiteException e) {
			Log.e(LogTags.TAG, e.getMessage());
			result = "";
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return result;
	}
		
	
	/**
	 * Loads every identifier→expression pair for one language in a single query. On a
	 * SQLiteException it returns the pairs read so far, which may be an empty map.
	 */
	public synchronized Map<String, String> getLocalizedMessageStringCache(final String LanguageCode)
	{
		Map<String, String> caches = new HashMap<>();
		if (!this.isOpen()) {
			this.open();
		}
		String LC = LanguageCode;
		if (LC == null || TextUtils.isEmpty(LC)) {
			LC = LangConfCache.getJapaneseLang().getLanguage();
		}
		
		Cursor cur = null ;
		
		try {
			cur = db.query("localization_ui",
			new String[]{"identifier",
						"expression"},
			"lang = ?",
			new String[] { LC }, null, null, null);
			if (cur.moveToFirst()) {
				do {
					// A repeated identifier overwrites the earlier entry, so the last row wins.
					caches.put(cur.getString(0), cur.getString(1));
				}while (cur.moveToNext());
			}
		} catch (SQLiteException e) {
			Log.e(LogTags.TAG, e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return caches;
	}
	
	/**
	 * Unlike the cache methods, this one does not open db, so the caller must have opened it. It
	 * returns the expression for the word, or "" on no match or a SQLiteException.
	 */
	public synchronized String getLocalizedWord(final int wordID, final String LanguageCode)
	{
		String result = "";
		// Only negative ids are rejected; 0 is queried like any other id.
		if (wordID < 0) {
			throw new IllegalArgumentException(
					"wordId field is not allowed 'null' object.");
		}
		Cursor cur = null ;
		String LC = LanguageCode;
		if (LC == null || TextUtils.isEmpty(LC)) {
			LC = LangConfCache.getJapaneseLang().getLanguage();
		}
		try {
			cur = db.query("localization_word",
			new String[]{"word_id",
						"expression"},
			"word_id = ? AND lang = ?",
					new String[] { String.valueOf(wordID), LC }, null, null, null);
			result = cur.moveToFirst() ? cur.getString(1) : "";
		} catch (SQLiteException e) {
			Log.e(LogTags.TAG, e.getMessage());
			result = "";
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return result;
	}
		
	/**
	 * Loads every word_id→expression pair for one language, keyed by the int id widened to long.
	 * Duplicate word_ids keep the last row.
	 */
	public synchronized LongSparseArray<String> getLocalizedWordCache(final String LanguageCode)
	{
		final LongSparseArray<String> caches = new LongSparseArray<>();
		if (!this.isOpen()) {
			this.open();
		}
		String LC = LanguageCode;
		if (LC == null || TextUtils.isEmpty(LC)) {
			LC = LangConfCache.getJapaneseLang().getLanguage();
		}
		Cursor cur = null ;
		
		try {
			cur = db.query("localization_word",
			new String[]{"word_id",
						"expression"},
			"lang = ?", 
			new String[] {LC }, null, null, null);
			if (cur.moveToFirst()) {
				do {
					caches.put(cur.getInt(0), cur.getString(1));
				}while (cur.moveToNext());
			}
		} catch (SQLiteException e) {
			Log.e(LogTags.TAG, e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return caches;
	}
	
	/**
	 * False both before the first open() and after close() sets db to null.
	 */
	public synchronized boolean isOpen() {
		if (db != null) {
			return db.isOpen();
		}
		return false;
	}

	/**
	 * On any exception db keeps its previous value and the method returns false. On success db is
	 * replaced by the helper's result.
	 */
	public synchronized boolean open() {
		boolean isOpen = true;

		try {
			db = dbHelper.openM();
		} catch (Exception e) {
			Log.e(LogTags.TAG, e.getMessage());
			if (activity != null) {
			}

			isOpen = false;
		}

		return isOpen;
	}

	/**
	 * Returns the word with this id, joined to its card_master row; the inner join drops words
	 * whose card_id has no matching card.
	 */
	public synchronized ArrayList<DBWordBean> word(String id) {
		String strTOP = "select long_hiragana,long_kanji,long_katakana,short_hiragana,short_kanji,short_katakana,long_short_flg,initial_display,english,image_type,image_filename,voice_filename,example_show_flg,utiyoso_show_flg,filename_front,type,W.id,card_id,short_voice_filename,vgroup from "
								+ MyWordSummary.TABLE_NAME
								+ " as W inner join card_master as C"
								+ " on W.card_id = C.id"
								+ " where W.id = ?"
								+ " order by W.short_hiragana";
		// For a String argument, String.valueOf returns that same string, so id is bound
		// unchanged.
		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});
		ArrayList<DBWordBean> data = decomposeDBWordBean(cur);
		return data;
	}

	/**
	 * Same query as word() but capped at 6 rows.
	 */
	public ArrayList<DBWordBean> wordFirst(String id) {
		String strTOP = "select long_hiragana,long_kanji,long_katakana,short_hiragana,short_kanji,short_katakana,long_short_flg,initial_display,english,image_type,image_filename,voice_filename,example_show_flg,utiyoso_show_flg,filename_front,type,W.id,card_id,short_voice_filename,vgroup from "
								+ MyWordSummary.TABLE_NAME
								+ " as W inner join card_master as C"
								+ " on W.card_id = C.id"
								+ " where W.id = ?"
								+ " order by W.short_hiragana limit 6";
		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});
		ArrayList<DBWordBean> data = decomposeDBWordBean(cur);
		return data;
	}

	/**
	 * Returns up to 20 make rows ordered by position; checkIsMake reads this list.
	 */
	public ArrayList<DBWordMakeBean> wordMake(String id) {

		String strTOP = "select word,position,is_long,voice_filename"
				+ " from make where word_id=?"
				+ " order by position limit 20";

		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});
		ArrayList<DBWordMakeBean> data = decomposeDBWordMakeBean(cur);
		return data;
	}
	
	/**
	 * Rows are ordered by is_long and then potential, so checkIsKanou sees long rows before short
	 * rows; the result is capped at 20.
	 */
	public  ArrayList<DBWordPotentialFormBean> wordPotentialForm(String id) {
		String strTOP = "select word,is_long, potential, voice_filename"
				+ " from potential_form where word_id=?"
				+ " order by is_long,potential limit 20";

		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});
		ArrayList<DBWordPotentialFormBean> data = decomposeDBWordPotentialFormBean(cur);
		return data;
	}
	
	/**
	 * Only tests whether any tekei row exists for the word and is_long value. The cursor is closed
	 * in finally on both paths.
	 */
	public  boolean wordTekei(String id,int isLong) {

		String strTOP = "select word"
				+ " from tekei where word_id=? and is_long=?";

		Cursor cur = db.rawQuery(strTOP, new String[]{id, String.valueOf(isLong)});
		try {
			if (cur.getCount() == 0) {
				return false;
			} else {
				return true;
			}
		} finally {
			cur.close();
		}
	}

	/**
	 * Returns up to 20 type rows for the word, ordered by type.
	 */
	public synchronized ArrayList<DBWordTypeBean> wordTypeForm(String id) {
		String strTOP = "select word,type,is_long,voice_filename"
				+ " from type where word_id=?"
				+ " order by type limit 20";
		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});
		ArrayList<DBWordTypeBean> data = decomposeDBWordTypeBean(cur);
		return data;
	}
		
	/**
	 * Returns up to 20 utiyoso rows ordered by utiyoso; checkIsUtiyoso scans the whole list for
	 * each is_long value.
	 */
	public ArrayList<DBWordUtiiYosoBean> wordUtiYoso(String id) {
		String strTOP = "select word,utiyoso,is_long,voice_filename"
                + " from utiyoso where word_id=?"
				+ " order by utiyoso limit 20";
		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});
		ArrayList<DBWordUtiiYosoBean> data = decomposeDBWordUtiYosoBean(cur);
		return data;
	}

	/**
	 * With no ORDER BY, the order of these up to 20 rows is whatever SQLite returns.
	 */
	public synchronized ArrayList<DBWordExampleNounBean> wordExampleNoun(String id) {
		String strTOP = "select top_japanese, top_english, bottom_japanese, bottom_english, top_image_filename, bottom_image_filename, top_voice_filename, bottom_voice_filename"
				+ " from example_noun where word_id=?"
				+ " limit 20";
		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});
		ArrayList<DBWordExampleNounBean> data = decomposeDBWordExampleNounBean(cur);
		return data;
	}

	/**
	 * Rows are ordered by is_long and then inflect, with at most 20 rows.
	 */
	public synchronized ArrayList<DBWordInflectBean> wordInflect(String id) {
		String strTOP = "select word,inflect,is_long,voice_filename " + "from "
                + "inflect where word_id=? order by is_long,inflect limit 20";
		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});

		ArrayList<DBWordInflectBean> data = decomposeDBWordInflectBean(cur);

		return data;
	}

	/**
	 * Selects all words with this situation_id, ordered by short_hiragana, with no row limit.
	 */
	public synchronized ArrayList<DBWordBean> wordFromHinshi(String id) {
		String strTOP = "select long_hiragana,long_kanji,long_katakana,short_hiragana,short_kanji,short_katakana,long_short_flg,initial_display,english,image_type,image_filename,voice_filename,example_show_flg,utiyoso_show_flg,filename_front,type,W.id,card_id,short_voice_filename,vgroup from "
                + MyWordSummary.TABLE_NAME
				+ " as W inner join card_master as C"
				+ " on W.card_id = C.id" + " where situation_id = ?"
				+ " order by W.short_hiragana";

		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});

		ArrayList<DBWordBean> data = decomposeDBWordBean(cur);
		return data;
	}	

	/**
	 * Same as wordFromHinshi, but filtered by lesson_id.
	 */
	public synchronized ArrayList<DBWordBean> wordFromLesson(String id) {
		String strTOP = "select long_hiragana,long_kanji,long_katakana,short_hiragana,short_kanji,short_katakana,long_short_flg,initial_display,english,image_type,image_filename,voice_filename,example_show_flg,utiyoso_show_flg,filename_front,type,W.id,card_id,short_voice_filename,vgroup from "
                + MyWordSummary.TABLE_NAME
				+ " as W inner join card_master as C"
				+ " on W.card_id = C.id" + " where lesson_id = ?"
				+ " order by W.short_hiragana";

		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});

		ArrayList<DBWordBean> data = decomposeDBWordBean(cur);

		return data;
	}	
	
	/**
	 * Same as wordFromHinshi, but capped at 6 rows.
	 */
	public ArrayList<DBWordBean> wordFirstFromHinshi(String id) {
		String strTOP = "select long_hiragana,long_kanji,long_katakana,short_hiragana,short_kanji,short_katakana,long_short_flg,initial_display,english,image_type,image_filename,voice_filename,example_show_flg,utiyoso_show_flg,filename_front,type,W.id,card_id,short_voice_filename,vgroup from "
                + MyWordSummary.TABLE_NAME
				+ " as W inner join card_master as C"
				+ " on W.card_id = C.id"
				+ " where situation_id = ?"
				+ " order by W.short_hiragana limit 6";

		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});

		ArrayList<DBWordBean> data = decomposeDBWordBean(cur);

		return data;
	}

	/**
	 * Same as wordFromLesson, but capped at 6 rows.
	 */
	public ArrayList<DBWordBean> wordFirstFromLesson(String id) {
		String strTOP = "select long_hiragana,long_kanji,long_katakana,short_hiragana,short_kanji,short_katakana,long_short_flg,initial_display,english,image_type,image_filename,voice_filename,example_show_flg,utiyoso_show_flg,filename_front,type,W.id,card_id,short_voice_filename,vgroup from "
                + MyWordSummary.TABLE_NAME
				+ " as W inner join card_master as C"
				+ " on W.card_id = C.id" + " where lesson_id = ?"
				+ " order by W.short_hiragana limit 6";

		Cursor cur = db.rawQuery(strTOP, new String[]{String.valueOf(id)});

		ArrayList<DBWordBean> data = decomposeDBWordBean(cur);
		return data;
	}

	/**
	 * The bound pattern is "%!!!" + searchWord + "%". It matches rows whose search_word contains
	 * "!!!" immediately followed by the term. Example: "tabe" becomes "%!!!tabe%". The term is
	 * bound as a parameter, but any % or _ characters in it still act as LIKE wildcards.
	 */
	public synchronized ArrayList<DBWordSearchBean> wordSearch(String searchWord) {
        Cursor cur = db.rawQuery("SELECT  * FROM  " + MyWordSummary.TABLE_NAME +
            " WHERE  " + MyWordSummary.SEARCH_WORD + " LIKE ? ORDER BY short_hiragana;", new String[]{"%!!!" + searchWord + "%"});

        ArrayList<DBWordSearchBean> data = decomposeDBWordSearchBean(cur);
        return data;
	}

}
