/*
 * Loads one character's detail off the UI thread: type 0 reads a hiragana or katakana entry for id
 * and selectLang, type 1 reads a kanji by id, and any other type gives null.
 */
package com.garrebex.vlj_v_b1.hirakata;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garrebex.vlj_v_b1.kanji.KanjiHelper;

import java.io.Serializable;

/**
 * 文字データ読込
 */
public class HirakataAsyncTaskLoader extends AsyncTaskLoader<Serializable> {

	public String id;
	public int type;
	public String selectLang;

	/**
	 * This constructor leaves id and selectLang null and type 0, so loading would look up a
	 * hiragana entry with a null id.
	 */
	public HirakataAsyncTaskLoader(Context context) {
		super(context);
	}

	public HirakataAsyncTaskLoader(Context context, String id, int type, String selectLang) {
		super(context);
		this.id = id;
		this.type = type;
		this.selectLang = selectLang;
	}

	@Override
	public Serializable loadInBackground() {

		// ひらがなカタカナ
		if (type == 0) {
			return HiraganaHelper.getHirakata(getContext(), id, selectLang);
		}

		// 漢字
		if (type == 1) {
			return KanjiHelper.getKanji(getContext(), id);
		}

		return null;
	}
}
