/*
 * Finds kanji by reading, by stroke count or by radical, and lists the matching ids with their
 * images and readings. The radio-button listeners switch mSearchType, show one of three search
 * layouts and reset mSearchKey. Each search goes through searchStart, which starts a new loader;
 * its callbacks build a KanjiSearchAsyncTaskLoader from the current key, mSelectStatus and
 * mSearchType, and put the returned id list into mSearchResult. SearchResultAdapter shows that
 * list and loads each row's kanji in its own AsyncTask. Tapping a row opens KanjiActivity with the
 * whole list and the tapped position.
 */
package com.garrebex.vlj_v_b1.kanji;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanBaseActivity;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanHelper;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanUtils;
import com.garrebex.vlj_v_b1.kanji.BusyuHelper.Busyu;
import com.garrebex.vlj_v_b1.kanji.KanjiHelper.Kanji;

import java.util.ArrayList;
import java.util.List;

public class KanjiMainActivity extends HiraKanBaseActivity implements
		KakusuSearchDialog.KakusuSearchDialogButtonListener {

	/**
	 * Search type codes handed to the loader; mSearchType starts at 5, so the reading search is
	 * active on first launch.
	 */
	public final static int TYPE_KAKUSU = 3;
	public final static int TYPE_BUSYU = 4;
	public final static int TYPE_YOMI = 5;
	/**
	 * Column count of the radical grid; each cell is mWidth / 8 pixels square.
	 */
	public final static int BUSYU_YOKO = 8;

	public LinearLayout mOnYomiLayout;
	public ListView mSearchResultList;
	public GridLayout mGridLayout;
	/**
	 * Selected radical ids, recreated in makeBusyu; the click handler clears it before adding, so
	 * it holds at most one id.
	 */
	public List<String> mSelectArray;
	public int mWidth;

	public EditText onyomiEditText;

	public RadioButton busyuRadioButton;
	public RadioButton onyomiRadioButton;
	public RadioButton kakusuRadioButton;
	public Button kakusuButton;

	public LinearLayout searchLayout1;
	public LinearLayout searchLayout2;
	public LinearLayout searchLayout3;

	public ArrayList<String> mSearchResult = new ArrayList<String>();
	public SearchResultAdapter mAdapter;

	public ArrayList<Busyu> busyuList;
	/**
	 * Initial value handed to the stroke-count dialog.
	 */
	public int mKakusu;

	/**
	 * Filter passed to the loader: -1 from rememberAll, 0, 1 and 2 from the other three filter
	 * handlers.
	 */
	public int mSelectStatus = -1;
	public int mSearchType = 5;
	public String mSearchKey = null;

	/**
	 * Set on the first row tap so that quick repeated taps start KanjiActivity once; cleared again
	 * in onResume and onStop.
	 */
	public boolean isNextActivity = false;
	/**
	 * Id the next searchStart call will use; it grows by one per search.
	 */
	public int loaderId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onyomiEditText and mSearchResultList are used below, so createViews must already have
		// assigned them.
		super.onCreate(savedInstanceState, R.layout.activity_kanji);
		isNextActivity = false;
		loaderId = 0;

		this.mWidth = HiraKanUtils.getScreenWidth(this);

		mSearchResult = new ArrayList<String>();

		onyomiEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearchOnYomi(v);
				}
				// True is returned for every action, so the editor consumes non-search actions
				// too.
				return true;
			}
		});

		mAdapter = new SearchResultAdapter();
		mSearchResultList.setAdapter(mAdapter);

		if (!HiraKanHelper.isOpenDB()) {
			HiraKanHelper.openDB(getApplicationContext());
		}

		// The first search uses the reading type with the empty edit text as key.
		this.searchStart(true);
	}

	private class BusyuAsyncTask extends AsyncTask<Void, Void, ArrayList<Busyu>> {

		@Override
		public ArrayList<Busyu> doInBackground(Void... params) {
			ArrayList<Busyu> orgList = BusyuHelper.getAllBusyu(getApplicationContext());

			ArrayList<Busyu> result = new ArrayList<Busyu>();

			// insert a stroke-count header entry before each new stroke count
			int kakusu = 0;
			// The header logic relies on orgList being ordered by stroke count. Example: counts
			// 1,1,2 give header "1", radical, radical, header "2", radical. Since kakusu starts at
			// 0, the first radical gets a header unless its count is 0.
			for (Busyu busyu : orgList) {
				if (kakusu != busyu.kakusu) {
					kakusu = busyu.kakusu;
					Busyu dd = new Busyu();
					dd.busyu_kanji = String.valueOf(kakusu);
					dd.isBusyu = false;
					result.add(dd);
				}
				result.add(busyu);
			}

			return result;
		}

		@Override
		public void onPostExecute(ArrayList<Busyu> result) {
			super.onPostExecute(result);
			// busyuList must be assigned before makeBusyu, which reads it.
			busyuList = result;
			makeBusyu();
		}

	}

	/**
	 * Rebuilds the radical grid row by row from busyuList and resets the selection.
	 */
	private void makeBusyu() {
		mGridLayout.removeAllViews();
		mGridLayout.setColumnCount(BUSYU_YOKO);
		// Example: 45 entries give 45 / 8 = 5 full rows and a remainder of 5, so 6 rows.
		int keta = busyuList.size() % BUSYU_YOKO;
		mGridLayout.setRowCount(busyuList.size() / BUSYU_YOKO + (keta != 0 ? 1 : 0));
		mSelectArray = new ArrayList<String>();

		LayoutInflater inflater = LayoutInflater.from(this);
		int x = 0, y = 0;

		for (Busyu dd : busyuList) {
			// Wraps to the next row once x passes column 7.
			if (BUSYU_YOKO - 1 < x) {
				x = 0;
				y++;
			}
			FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.busyu_word, null);
			CheckBox cb = (CheckBox) fl.findViewById(R.id.busyuCheckBox);
			ImageView iv = (ImageView) fl.findViewById(R.id.busyuImageView);
			cb.setTag(String.valueOf(dd.id));
			// Header entries become disabled, white-text checkboxes and get no click listener, so
			// they can't be selected.
			if (!dd.isBusyu) {
				cb.setText(dd.busyu_kanji);
				cb.setEnabled(false);
				cb.setTextColor(Color.WHITE);
			} else {
				HiraKanUtils.setImage(getApplicationContext(), iv, dd.id + "_busyu.png");
				cb.setBackgroundResource(R.drawable.kanji_busyu_selector);
			}

			GridLayout.LayoutParams gl = new GridLayout.LayoutParams();
			gl.width = gl.height = mWidth / BUSYU_YOKO;
			gl.columnSpec = GridLayout.spec(x);
			gl.rowSpec = GridLayout.spec(y);
			fl.setLayoutParams(gl);
			mGridLayout.addView(fl);

			if (dd.isBusyu) {
				cb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Every checkbox, headers included, is unchecked first; this keeps the
						// selection single.
						for (int index = 0; index < mGridLayout.getChildCount(); index++) {
							FrameLayout tempFl = (FrameLayout) mGridLayout.getChildAt(index);
							CheckBox tempCb = (CheckBox) tempFl.findViewById(R.id.busyuCheckBox);
							if (tempCb instanceof CheckBox) {
								tempCb.setChecked(false);
							}
						}

						CheckBox cb = (CheckBox) v;
						cb.setChecked(true);
						String strId = String.valueOf(cb.getTag());

						// Tapping the radical already selected leaves the list unchanged; any
						// other radical replaces the single entry.
						if (!mSelectArray.contains(strId)) {
							mSelectArray.clear();
							mSelectArray.add(strId);
						}

						// The search runs at once on each tap.
						onSearchBusyu(null);
					}
				});
			}
			x++;
		}
	}

	@Override
	public void setTagengo() {
		headerTxtTitle.setText(getLocalizedResourceString("25"));
		onyomiRadioButton.setText(this.tagengo("141", "よみかた"));
		busyuRadioButton.setText(this.tagengo("269", "ぶしゅ"));
		kakusuRadioButton.setText(this.tagengo("270", "かくすう"));

		onyomiEditText.setHint(this.tagengo("271", "よみをにゅうりょくしてください"));
	}

	@Override
	public void createViews() {
		mOnYomiLayout = (LinearLayout) findViewById(R.id.onyomiLayout);
		mSearchResultList = (ListView) findViewById(R.id.searchResultList);
		mGridLayout = (GridLayout) findViewById(R.id.busyuGridLayout);

		busyuRadioButton = (RadioButton) findViewById(R.id.busyuRadioButton);
		onyomiRadioButton = (RadioButton) findViewById(R.id.onyomiRadioButton);
		kakusuRadioButton = (RadioButton) findViewById(R.id.kakusuRadioButton);
		onyomiEditText = (EditText) findViewById(R.id.onyomiEditText);

		searchLayout1 = (LinearLayout) findViewById(R.id.searchLayout1);
		searchLayout2 = (LinearLayout) findViewById(R.id.searchLayout2);
		searchLayout3 = (LinearLayout) findViewById(R.id.searchLayout3);
		kakusuButton = (Button) findViewById(R.id.kakusuButton);

		this.onyomiRadioButton.setOnClickListener(new OnyomiClickListener());
		this.kakusuRadioButton.setOnClickListener(new KakusuClickListener());
		this.busyuRadioButton.setOnClickListener(new BusyuClickListener());

		mSearchResultList.setOnItemClickListener(new SearchResultItemClickListener());
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!HiraKanHelper.isOpenDB()) {
			HiraKanHelper.openDB(getApplicationContext());
		}

		// Passing false to searchStart keeps the current scroll position instead of jumping to the
		// top.
		isNextActivity = false;

		//リストスクロールLoad
		this.searchStart(false);
	}

	class OnyomiClickListener implements RadioButton.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Tapping the active mode does nothing, so its key and results are kept.
			if (KanjiMainActivity.this.mSearchType == TYPE_YOMI) {
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(onyomiEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			KanjiMainActivity.this.mSearchType = TYPE_YOMI;
			KanjiMainActivity.this.searchLayout1.setVisibility(View.VISIBLE);
			KanjiMainActivity.this.searchLayout2.setVisibility(View.GONE);
			KanjiMainActivity.this.searchLayout3.setVisibility(View.GONE);
			// searchStart reads the key from the edit text in reading mode, so clearing it makes
			// the search run with an empty key.
			KanjiMainActivity.this.onyomiEditText.setText("");
			KanjiMainActivity.this.mSearchKey =  "";
			KanjiMainActivity.this.searchStart(true);
		}
	}

	class KakusuClickListener implements RadioButton.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// mSearchType is set by showKakusuDialog, not here. Key "0" and an empty list stay
			// until the dialog's OK.
			if (KanjiMainActivity.this.mSearchType == TYPE_KAKUSU) {
				return;
			}
			KanjiMainActivity.this.searchLayout1.setVisibility(View.GONE);
			KanjiMainActivity.this.searchLayout2.setVisibility(View.GONE);
			KanjiMainActivity.this.searchLayout3.setVisibility(View.VISIBLE);
			mSearchKey = "0";
			mSearchResult.clear();
			mAdapter.notifyDataSetChanged();
			kakusuButton.setText("");
			showKakusuDialog();
		}
	}

	class BusyuClickListener implements RadioButton.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (KanjiMainActivity.this.mSearchType == TYPE_BUSYU) {
				return;
			}
			// The task rebuilds the grid and mSelectArray each time this mode is entered. No
			// search runs until a radical is tapped.
			new BusyuAsyncTask().execute();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(onyomiEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			KanjiMainActivity.this.mSearchType = TYPE_BUSYU;
			KanjiMainActivity.this.mSearchKey = "";
			KanjiMainActivity.this.searchLayout1.setVisibility(View.GONE);
			KanjiMainActivity.this.searchLayout2.setVisibility(View.VISIBLE);
			KanjiMainActivity.this.searchLayout3.setVisibility(View.GONE);
			mSearchResult.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	private class SearchResultAdapter extends BaseAdapter {

		public LayoutInflater mInflater;

		public SearchResultAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mSearchResult.size();
		}

		@Override
		public String getItem(int position) {
			return mSearchResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call starts a new task, including calls that reuse a recycled row view.
			final String id = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kanji_search_row, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			LoadKanjiDataAsyncTask loadKanjiDataAsyncTask = new LoadKanjiDataAsyncTask(getApplicationContext(), viewHolder, id);
            loadKanjiDataAsyncTask.execute();

			return convertView;
		}

		class LoadKanjiDataAsyncTask extends AsyncTask<Void, Void, Kanji> {

			public Context context;
			public ViewHolder holder;
			public String id;

			public LoadKanjiDataAsyncTask(Context context, ViewHolder holder, String id) {
				this.context = context;
				this.holder = holder;
				this.id = id;
				// The holder is stamped with the id now being loaded, so a task finishing later
				// for a row since reused can tell it is stale.
				this.holder.id = id;
			}

			@Override
			public Kanji doInBackground(Void... params) {
				return KanjiHelper.getKanji(context, id);
			}

			@Override
			public void onPostExecute(Kanji kanji) {
				super.onPostExecute(kanji);
				// The comparison is by reference. Holder and task get the same String object from
				// getItem, so a newer task for a reused row makes this older one drop its result.
				if (holder.id != id) return;  // idが異なる場合は上手く読み込み出来てない

				// A null result leaves whatever the row showed before.
				if (kanji != null) {
					holder.classImageView.setVisibility(View.VISIBLE);
					HiraKanUtils.setImage(getApplicationContext(), holder.classImageView, kanji.class_id + ".png");
					HiraKanUtils.setImage(getApplicationContext(), holder.kanjiTextView, kanji.id + "_kan.png");
					holder.onYomiTextView.setText(kanji.yomi_on);
					holder.kunYomiTextView.setText(kanji.yomi_kun);
				}
			}

		}
	}

	static class ViewHolder
	{
		public String id;
		public ImageView classImageView;
		public ImageView kanjiTextView;
		public TextView onYomiTextView;
		public TextView kunYomiTextView;

		public ViewHolder(View view)
		{
			classImageView = (ImageView) view.findViewById(R.id.classImageView);
			kanjiTextView = (ImageView) view.findViewById(R.id.kanjiTextView);
			onYomiTextView = (TextView) view.findViewById(R.id.onYomiTextView);
			kunYomiTextView = (TextView) view.findViewById(R.id.kunYomiTextView);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		isNextActivity = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This closes the database that onCreate and onResume open.
		if (HiraKanHelper.isOpenDB()) {
			HiraKanHelper.closeDB();
		}
	}

	public void onSearchBusyu(View v) {
		mSearchType = TYPE_BUSYU;
		// Example: ["12"] gives key "12". An empty selection clears the list without querying.
		mSearchKey = TextUtils.join(",", mSelectArray.toArray());

		if (TextUtils.isEmpty(mSearchKey)) {
			mSearchResult.clear();
			mAdapter.notifyDataSetChanged();
		} else {
			this.searchStart(true);
		}
	}

	public void onSearchOnYomi(View v) {
		mSearchType = TYPE_YOMI;
		// The key is read from the edit text inside searchStart.
		this.searchStart(true);
	}

	public void kakusuClearButton(View v) {
		// mSearchKey is left as it was; only the list and the button label are cleared.
		mSearchResult.clear();
		mAdapter.notifyDataSetChanged();
		kakusuButton.setText("");
	}

	private void showKakusuDialog() {
		// The type is set before the dialog opens; the chosen count arrives in
		// onKakusuSearchDialogButtonOK.
		mSearchType = TYPE_KAKUSU;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(onyomiEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final KakusuSearchDialog dialog = KakusuSearchDialog.newInstance(null, mKakusu,
				this.tagengo("270", "かくすう2"), this.tagengo("15", "キャンセル2"));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// add the dialog fragment without a container view and without a tag
		transaction.add(dialog, null);
		// commitAllowingStateLoss doesn't throw if the state was already saved, but then the
		// dialog may not survive a restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void dialogClose() {
		this.setShowDialog(false);
	}

	@Override
	public void onKakusuSearchDialogButtonOK(int kakusu) {
		mSearchType = TYPE_KAKUSU;
		// Example: 7 gives key "7" and the label "7 かく".
		mSearchKey = String.valueOf(kakusu);
		kakusuButton.setText(mSearchKey + " かく");
		searchStart(true);
	}

	@Override
	public void onKakusuSearchDialogButtonCancel() {
	}

	public void kakusuButton(View v) {
		showKakusuDialog();
	}

	class SearchResultItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (!isNextActivity) {
				isNextActivity = true;
				Intent intent = new Intent(getApplicationContext(), KanjiActivity.class);
				// Passes the current list object; onLoadFinished later replaces the field with a
				// new list rather than changing this one.
				intent.putStringArrayListExtra("kanjiIdList", mSearchResult);
				intent.putExtra("firstPosition", position);
				startActivity(intent);
			}
		}
	}

	public void rememberAll(View view) {
		// Each of the four filter handlers returns early when its status is already selected, so
		// no duplicate search runs.
		if (mSelectStatus == -1) {
			return ;
		}
		mSelectStatus = -1;
		this.searchStart(true);
	}

	public void doNotRemember(View view) {
		if (mSelectStatus == 0) {
			return ;
		}
		mSelectStatus = 0;
		this.searchStart(true);
	}

	public void rememberHalf(View view) {
		if (mSelectStatus == 2) {
			return ;
		}
		mSelectStatus = 2;
		this.searchStart(true);
	}

	public void remember(View view) {
		if (mSelectStatus == 1) {
			return ;
		}
		mSelectStatus = 1;
		this.searchStart(true);
	}

    /**
     * Starts a new loader for the current search; first = true also scrolls the list to the top.
     */
    private void searchStart(boolean first) {
        if (mSearchType == TYPE_YOMI) {
            // Only reading mode takes its key from the edit text; other modes use mSearchKey as
            // their handlers set it.
            mSearchKey = String.valueOf(onyomiEditText.getText());
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(onyomiEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if(first) {
            mSearchResultList.setSelectionFromTop(0, 0);
        }
        // each search uses a new loader id; the previous search's loader is dropped first
        getSupportLoaderManager().destroyLoader(loaderId - 1);
        Loader<ArrayList<String>> loader = getSupportLoaderManager().getLoader(loaderId);
        if (loader == null) {
            getSupportLoaderManager().initLoader(loaderId, null, callbacks);
        } else {
            getSupportLoaderManager().restartLoader(loaderId, null, callbacks);
        }
        loaderId++;
    }

	public LoaderManager.LoaderCallbacks<ArrayList<String>> callbacks
			= new LoaderManager.LoaderCallbacks<ArrayList<String>>() {
		@Override
		public Loader<ArrayList<String>> onCreateLoader(int id, Bundle args) {
			// The loader is built from the fields as they stand now, so callers set them before
			// calling searchStart. A null key becomes "".
			String key = TextUtils.isEmpty(mSearchKey) ? "" : mSearchKey;

			Loader<ArrayList<String>> loader = new KanjiSearchAsyncTaskLoader(getApplicationContext(),
					key, mSelectStatus, mSearchType);
			// KanjiSearchAsyncTaskLoader doesn't start loading on its own, so forceLoad is needed
			// for the query to run.
			loader.forceLoad();
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> data) {
			// The adapter reads mSearchResult through this field, so assigning the new list and
			// notifying is enough.
			mSearchResult = data;
			if (mAdapter == null) {
				mAdapter = new SearchResultAdapter();
				mSearchResultList.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<String>> loader) {

		}
	};
}
