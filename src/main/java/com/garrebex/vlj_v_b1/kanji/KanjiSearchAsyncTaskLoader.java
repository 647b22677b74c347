/*
 * Runs KanjiHelper.getSearchIdList on a background thread with the key, status and type fixed when
 * it is created, and returns the matching kanji ids. The caller must call forceLoad to start it.
 */
package com.garrebex.vlj_v_b1.kanji;

import android.support.v4.content.AsyncTaskLoader;

import android.content.Context;

import java.util.ArrayList;

public class KanjiSearchAsyncTaskLoader extends AsyncTaskLoader<ArrayList<String>> {

	public String searchKey;
	public int selectStatus;
	public int searchType;

	public KanjiSearchAsyncTaskLoader(Context context, String key, int status, int type) {
		super(context);
		this.searchKey = key;
		this.selectStatus = status;
		this.searchType = type;
	}

	@Override
	public ArrayList<String> loadInBackground() {
		return KanjiHelper.getSearchIdList(getContext(), searchKey, selectStatus, searchType);
	}

}
