/*
 * Runs a keyword search over the word database and lists the hits, filtered by memorization
 * status. Every trigger (keyboard search action, search button, status buttons, an incoming search
 * string, return from the detail screen, resume after a search) goes through searchStart.
 * searchStart reads the EditText and starts a SearchTask on the serial executor. The task fills
 * the shared dataArray off the UI thread, and onPostExecute wraps it in a fresh WordAdapter.
 * Tapping a row opens WordBookActivity with the current text, position and status.
 */
package com.garrebex.vlj_v_b1;

import app.core.util.log.LogTags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.util.Utils;
import app.lang.loader.LangConfCache;

import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.beans.DBWordSearchBean;
import com.garrebex.vlj_v_b1.util.WordListUtils;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code for WordBookActivity, so onActivityResult knows to run the search again on
	 * return.
	 */
	public static final int REQUEST_CODE_WORD_DETAIL = 1;
	/** 検索文字のIntentキー */
	public static final String SEARCH_KEY = "search_key";
	/** DBアダプタ */
	public DBAdapterMemorization dbAdapterM;
	/** ListView */
	public ListView listView;
	/** 選択状態 */
	public int mSelectStatus;
	/** 検索用文字 */
	public String mSearchText;
	/** 検索クリックフラグ */
	public boolean mSearch;
	/** ListViewの位置 */
	public int mPosition = 0;
	/**
	 * Pixel offset passed with mPosition to setSelectionFromTop; searchStart sets both to 0 before
	 * each query, so results open at the top.
	 */
	public int mY = 0;
	/**
	 * Holds the search text from before the latest searchStart; in this file it is only written.
	 */
	public String prevWord;
	/** 検索用ボタン */
	public ImageButtonPlus searchBtn;
	/** 取得データ */
	public ArrayList<DBWordSearchBean> dataArray;
	public WordAdapter mAdapter;
	public SearchTask task;

	@Override
	public void onResume() {
		super.onResume();
		Log.v(LogTags.TAG, "onResume");
		// mSearch becomes true once any search has been started, so returning to the screen
		// repeats the last query with the current filter.
		if(mSearch) {
			searchStart();
		}
	}

	/**
	 * 検索開始
	 */
	private void searchStart() {

		mPosition = 0;
		mY = 0;
		// Captured before mSearchText is overwritten by the EditText contents below.
		prevWord = mSearchText;

		final EditText edit = (EditText)findViewById(R.id.searchEditWord);
		// The query always comes from the field itself, so every caller gets the visible text even
		// if it set mSearchText first.
		mSearchText = edit.getText().toString();

		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

		// The status is copied into the task at creation, so later filter changes do not alter a
		// query already queued.
		task = new SearchTask(mSelectStatus);
		// The serial executor runs queries one at a time in start order, so the last search's
		// results are the last applied.
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	private class SearchTask extends AsyncTask<Void, Void, Void> {
		public int selectStatus;

		public SearchTask(int selectStatus) {
			super();
			this.selectStatus = selectStatus;
		}

		@Override
		public Void doInBackground(Void... params) {
			try{
				if(dbAdapterM.openM()){
					Log.d(LogTags.TAG, "db");
					final SharedPreferences sp = getSharedPreferences("wordbook", MODE_PRIVATE);
					// Language filter stored in the "wordbook" preferences, falling back to the
					// Japanese language code when none has been chosen.
					final String curSeLang = sp.getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
					// Writes the outer dataArray field from the background thread; onPostExecute
					// reads it on the UI thread after this returns.
					dataArray=dbAdapterM.wordListFromKeywordForSearch(mSearchText,selectStatus, curSeLang);
					Log.v("check", "size : "+dataArray.size());
					Log.v("check", "mSearchText : "+mSearchText);
					for(DBWordSearchBean bean:dataArray){
						Log.v("check", "id : "+bean.getId());
					}
				}
			}
			catch (Exception e) {
				// 検索失敗時はDBを閉じて終了する
			}
			finally{
				// Runs whether the query succeeded, threw, or openM returned false, so the adapter
				// is closed if it ended up open.
				if(dbAdapterM != null && dbAdapterM.isOpen()){
					dbAdapterM.closeM();
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// dataArray stays null only if no query has ever succeeded; otherwise the last result
			// is shown.
			if (dataArray != null) {
				mAdapter = new WordAdapter(getApplicationContext(), dataArray);
				listView.setAdapter(mAdapter);
				listView.setSelectionFromTop(mPosition, mY);
			}
			Log.v("search","searchEnd");
		}
	}


	/**
	 * 「すべての言葉」を選択
	 */
	public void rememberAll(final View view){
		// Status -1 means all words. The query only reruns when the filter actually changes, so
		// tapping the active filter does nothing.
		if (mSelectStatus!=-1) {
			mSelectStatus = -1;
			searchStart();
			mSearch = true;
		}
	}

	/**
	 * 「覚えていない」を選択
	 */
	public void doNotRemember(final View view){
		// Status 0, the not-remembered words.
		if (mSelectStatus!=0) {
			mSelectStatus = 0;
			searchStart();
			mSearch = true;
		}
	}

	/**
	 * 「たぶん覚えている」を選択
	 */
	public void rememberHalf(final View view){
		// Status 2, the probably-remembered words.
		if (mSelectStatus!=2) {
			mSelectStatus = 2;
			searchStart();
			mSearch = true;
		}
	}

	/**
	 * 「思い出せる」を選択
	 */
	public void remember(final View view){
		// Status 1, the remembered words.
		if (mSelectStatus!=1) {
			mSelectStatus = 1;
			searchStart();
			mSearch = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==REQUEST_CODE_WORD_DETAIL) {
			searchStart();
			// Keeps the keyboard hidden while the refreshed results appear.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		((TextView)findViewById(R.id.headerTxtTitle)).setText(getLocalizedResourceString("6"));

		prevWord = null;

		listView = (ListView)findViewById(R.id.searchListResult);

		dbAdapterM = new DBAdapterMemorization(this);

		final EditText edit = (EditText)findViewById(R.id.searchEditWord);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				// Only the keyboard's search action starts a query, but returning true consumes
				// every editor action.
				if (actionId==EditorInfo.IME_ACTION_SEARCH) {
					mSearchText = edit.getText().toString();
					searchStart();
					mSearch = true;
				}
				return true;
			}
		});

		mSelectStatus = -1;
		final Intent intent = getIntent();
		mSearchText = intent.getStringExtra(SEARCH_KEY);
		// When launched with a SEARCH_KEY string, the search runs at once with the keyboard
		// hidden. Otherwise the keyboard is forced open for typing.
		if (TextUtils.isEmpty(mSearchText)==false) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			edit.setText(mSearchText);
			searchStart();
			mSearch = true;
		}
		else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		edit.setHint(getLocalizedResourceString("7"));

		searchBtn = (ImageButtonPlus)findViewById(R.id.searchBtnFreeWord);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSearchText = edit.getText().toString();
				Log.v("search", "searchStart");
				searchStart();
				mSearch = true;

			}
		});

		//DB更新フラグが立っていない場合はfalseを保存
		if (TopActivity.sUpdateDBFlag==false) {
			// Stores false under "DB" when TopActivity has not flagged a database update.
			setSPKeyValue("DB", false);
		}

		listView.setOnItemClickListener(this);
	}

	/**
	 * Caches the three row views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView rowTxt;
		public TextView rowTxtId;
		public ImageView myWordImageView;
	}

	private class WordAdapter extends ArrayAdapter<DBWordSearchBean> {
		public LayoutInflater inflater;

		public WordAdapter(final Context context, final List<DBWordSearchBean> objects) {
			super(context, 0, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final DBWordSearchBean wordBean = getItem(position);
			ViewHolder holder;
			if (convertView==null) {
				convertView = inflater.inflate(R.layout.search_row, null);
				holder = new ViewHolder();
				holder.rowTxt = (TextView) convertView.findViewById(R.id.rowTxt);
				holder.rowTxtId = (TextView) convertView.findViewById(R.id.rowTxtId);
				holder.myWordImageView = (ImageView)convertView.findViewById(R.id.myWordImageView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.rowTxt.setText(WordListUtils.showWord(wordBean));
			holder.rowTxtId.setText(""+wordBean.getId());

			// registerFrom 0 shows a level image from internal storage. For levelId 3 the file is
			// filesDir/images/3.png. Any other value shows the favorite-word icon.
			if(wordBean.getRegisterFrom() == 0) {
				final boolean isNexus7 = getResources().getBoolean(R.bool.is_nexus7);
				holder.myWordImageView.setVisibility(View.VISIBLE);
				final String path = "images/" + wordBean.getLevelId() + ".png";
				final File file = new File(getFilesDir(), path);
				final Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				Bitmap scaled = null;
				// A boolean resource picks the scaling: doubled size on that configuration,
				// display-based scaling elsewhere.
				if(isNexus7) {
					scaled = Utils.scaleBitmapDouble(bmp);
				} else {
					scaled = Utils.scaleForDisplay(SearchActivity.this, bmp);
				}
				// A missing or undecodable file yields no scaled bitmap, so the image slot is
				// hidden instead of showing a stale recycled image.
				if(scaled == null) {
					holder.myWordImageView.setVisibility(View.INVISIBLE);
				} else {
					holder.myWordImageView.setImageBitmap(scaled);
				}
			} else {
				holder.myWordImageView.setImageResource(R.drawable.my_favorite_word);
				holder.myWordImageView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * アイテムクリック時処理
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		//新画面起動
		final Intent intent = new Intent(SearchActivity.this, WordBookActivity.class);
		// The detail screen receives the query, status and tapped position rather than the word
		// id.
		intent.putExtra("WORD_SEARCHTEXT", mSearchText);
		intent.putExtra("POSITION", position);
		intent.putExtra("REMEMBER_STATUS", mSelectStatus);
		intent.putExtra("TYPE", 0);
		startActivityForResult(intent, REQUEST_CODE_WORD_DETAIL);
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restores the flag and text so onResume repeats the search after the activity is
		// recreated.
		mSearch = savedInstanceState.getBoolean("search");
		mSearchText = savedInstanceState.getString("searchText");
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("search", mSearch);
		outState.putString("searchText", mSearchText);
	}

}
