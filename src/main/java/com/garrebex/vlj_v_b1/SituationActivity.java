/*
 * Shows situations grouped by genre in an expandable list, with per-situation word counts filtered
 * by memorization status. getDb cancels any running SituationSearchTask and starts a new one. The
 * task queries the database in the background. onPostExecute refills parentList and allChildList
 * in place through createList and refreshes one long-lived adapter. Tapping a situation with a
 * non-zero count opens WordListActivity. A query interrupted by onPause is rerun in onResume.
 */
package com.garrebex.vlj_v_b1;

import app.core.util.log.LogTags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.beans.DBSituationSearchBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * シチュエーションごと一覧画面
 */
@SuppressLint("NewApi")
public class SituationActivity extends BaseActivity {
	/**
	 * Request code for WordListActivity; on return the counts are reloaded with the current
	 * filter.
	 */
	public static final int REQUEST_CODE_WORD_DETAIL = 1;
	/** DBアダプタ */
	public DBAdapterMemorization mDbAdapterM;
	/** ListView */
	public ExpandableListView listView;
	/** 選択状態 */
	public int mSelectStatus;
	/**
	 * Created once on the first result, then only notified, because it keeps references to
	 * parentList and allChildList.
	 */
	public SimpleExpandableListAdapter mAdapter;
	/** 親リスト */
	public List<Map<String, String>> parentList = new ArrayList<Map<String, String>>();
	/** 子リスト */
	public List<List<Map<String, String>>> allChildList = new ArrayList<List<Map<String, String>>>();
	public SituationSearchTask task;
	/**
	 * True when onPause cancelled a query that had not finished, so onResume must start it again.
	 */
	private boolean mReloadOnResume;

	/**
	 * 表示データリスト作成
	 *
	 * @param arrayList
	 */
	private void createList(final ArrayList<DBSituationSearchBean> arrayList) {

		String genreName = new String();
		String situationName = new String();
		// Rows must arrive sorted so each genre's rows are contiguous. Each run of equal genre
		// names becomes one parent with its children. Rows A/x, A/y, B/z give parents [A, B] and
		// children [[x, y], [z]]. A genre that reappears later becomes a second group. The index
		// only advances inside the inner loop.
		for (int i = 0;i < arrayList.size();) {
			boolean d2FlagEnd = false;//子リストが終わったフラグ
			List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
			Map<String, String> parent = new HashMap<String, String>();
			//親リストデータの作成
			genreName = arrayList.get(i).getGenreName();
			final int genreId = arrayList.get(i).getGenreId();
			parent.put("genreName", genreName);
			parent.put("genreId", String.valueOf(genreId));
			parentList.add(parent);
			//子リストデータの作成
			while( d2FlagEnd == false && i < arrayList.size() ) {
				final Map<String, String> child = new HashMap<String, String>();

				if( genreName.equals(arrayList.get(i).getGenreName()) ) {
					situationName = arrayList.get(i).getSituationName();
					child.put("situationName", situationName);
					// The count is stored wrapped in parentheses for display; the click handler
					// strips non-digits to get the number back.
					child.put("count", "("+arrayList.get(i).getCount()+")");
					child.put("situationId", ""+arrayList.get(i).getSituationId());
					child.put("levelId", ""+arrayList.get(i).getLevelId());
					childList.add(child);
					i++;
				}
				else {
					d2FlagEnd = true;
				}
			}
			allChildList.add(childList);
		}
	}

	/**
	 * DB取得処理
	 */
	private void getDb(final int selectStatus) {
		// A cancelled AsyncTask never reaches onPostExecute, so only the newest query's results
		// are applied.
		if (task!=null) {
			task.cancel(true);
			task = null;
		}

		task = new SituationSearchTask(selectStatus);
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	private class SituationSearchTask extends AsyncTask<Void, Void, Void> {
		public int status;
		public ArrayList<DBSituationSearchBean> dataArray;

		public SituationSearchTask(final int selectStatus) {
			super();
			status = selectStatus;
		}

		@Override
		public Void doInBackground(Void... params) {
			final long startTime = Calendar.getInstance().getTimeInMillis();
			if(mDbAdapterM == null){
				createDB();
			}
			// If opening fails, a new adapter is created and opened once more; the second result
			// is not checked.
			if(!mDbAdapterM.openM()){
				createDB();
				mDbAdapterM.openM();
			}
			final long preTime = Calendar.getInstance().getTimeInMillis();
			final String diff = "diff 1: " + (preTime-startTime);
			Log.v(LogTags.TAG, diff);

			Log.d(LogTags.TAG, "db");
			if (dataArray!=null) {
				dataArray.clear();
			}

			// Replaces the previous result list with a fresh one from the query for the captured
			// status.
			dataArray = mDbAdapterM.situationSearch(status);

			final long postTime = Calendar.getInstance().getTimeInMillis();
			final String diff2 = "diff 2: " + (postTime-startTime);
			Log.v(LogTags.TAG, diff2);

			mDbAdapterM.closeM();
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (dataArray!=null) {
				if (parentList==null) {
					parentList = new ArrayList<Map<String, String>>();
				}
				if (allChildList==null) {
					allChildList = new ArrayList<List<Map<String, String>>>();
				}
				// Cleared rather than replaced, so the existing adapter sees the new contents on
				// notifyDataSetChanged.
				parentList.clear();
				allChildList.clear();

				createList(dataArray);

				if (mAdapter==null) {
					mAdapter = new SituationListAdapter(
						getApplicationContext()
						,parentList
						,R.layout.expandable_row_parent
						,new String[] { "genreName","genreId" }
						,new int[] { R.id.rowTxt,R.id.rowTxtId }
						,allChildList
						,R.layout.expandable_row_situation
						,new String[] { "situationName","count","situationId","levelId" }
						,new int[] { R.id.rowTxt,R.id.rowTxtCount,R.id.rowTxtId,R.id.rowTxtLevelId }
					);

					listView.setAdapter(mAdapter);
					// Groups are expanded only when the adapter is first set. Later reloads keep
					// the user's expanded and collapsed state.
					listViewExpanded(listView);
				}
				else {
					mAdapter.notifyDataSetChanged();
				}

				listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
						final TextView rowTxtId = (TextView)v.findViewById(R.id.rowTxtId);
						final TextView rowTxtCount = (TextView)v.findViewById(R.id.rowTxtCount);
						final TextView rowTxtLevelId = (TextView)v.findViewById(R.id.rowTxtLevelId);
						// Recovers the number from the displayed text, for example "(12)" becomes
						// 12. A situation with no matching words opens nothing.
						int cnt = Integer.parseInt(rowTxtCount.getText().toString().replaceAll("[^0-9]", ""));
						if (cnt!=0) {
							final Intent intent = new Intent(SituationActivity.this, WordListActivity.class);
							intent.putExtra("SITUATION_ID", rowTxtId.getText().toString());
							intent.putExtra("REMEMBER_STATUS", mSelectStatus);
							intent.putExtra("COUNT", cnt);
							intent.putExtra("LEVEL_ID", rowTxtLevelId.getText().toString());
							intent.putExtra("TYPE", 2);

							final Map<String,String> item = parentList.get(groupPosition);
							final String genre = item.get("genreName");
							final String num = item.get("genreId");

							// The title combines the genre name with the tapped situation's name.
							intent.putExtra("TITLE", genre + " "+ ((TextView)v.findViewById(R.id.rowTxt)).getText().toString());
							intent.putExtra("CARD_ID", num);
							startActivityForResult(intent,REQUEST_CODE_WORD_DETAIL);
						}
						else
							return false;
						// Returns false on both paths, leaving the click unconsumed.
						return false;
					}
				});
			}
		}

		private void createDB() {
			mDbAdapterM = new DBAdapterMemorization(SituationActivity.this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==REQUEST_CODE_WORD_DETAIL) {
			getDb(mSelectStatus);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_situation);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		((TextView)findViewById(R.id.headerTxtTitle)).setText(getLocalizedResourceString("8"));
		setHeader(R.drawable.toolbar, true, true, false, false, false, 0);

		//DB更新フラグが立っていない場合はfalseを保存
		if (TopActivity.sUpdateDBFlag==false) {
			this.setSPKeyValue("DB", false);
		}

		listView = (ExpandableListView)findViewById(R.id.situationExpandableListView);
		mSelectStatus = -1;
		getDb(mSelectStatus);

		int width = getWidth();
		// Places the group indicator in the rightmost 70 pixels of the screen width.
		listView.setIndicatorBounds(width-70, width);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (task!=null) {
			// A finished task leaves the flag false, so only an interrupted load is repeated on
			// resume.
			mReloadOnResume = task.getStatus() != AsyncTask.Status.FINISHED;
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mReloadOnResume) {
			mReloadOnResume = false;
			getDb(mSelectStatus);
		}
	}

	/**
	 * 横幅取得
	 */
	private int getWidth() {
		return this.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * 「すべての言葉」を選択
	 */
	public void rememberAll(final View view){
		mSelectStatus = -1;
		getDb(mSelectStatus);
	}

	/**
	 * 「覚えていない」を選択
	 */
	public void doNotRemember(final View view){
		mSelectStatus = 0;
		getDb(mSelectStatus);
	}

	/**
	 * 「たぶん覚えている」を選択
	 */
	public void rememberHalf(final View view){
		mSelectStatus = 2;
		getDb(mSelectStatus);
	}

	/**
	 * 「思い出せる」を選択
	 */
	public void remember(final View view){
		mSelectStatus = 1;
		getDb(mSelectStatus);
	}

	@Override
	public void onStop() {
		super.onStop();

		//DBを閉じる
		if(mDbAdapterM != null){
			// Releases the database whenever the screen stops, including after a query has already
			// closed it.
			mDbAdapterM.closeM();
		}
	}

	/**
	 * リストを展開
	 * @param listV
	 */
	private void listViewExpanded(final ExpandableListView listV) {
		final int groupCount = listV.getExpandableListAdapter().getGroupCount();

		for (int i = 0;i < groupCount;i++) {
			listV.expandGroup(i);
		}
	}

	private class SituationListAdapter extends SimpleExpandableListAdapter {
		public LayoutInflater inflater;

		public SituationListAdapter(
				final Context context
				,final List<? extends Map<String, ?>> groupData
				,final int groupLayout
				,final String[] groupFrom
				,final int[] groupTo
				,final List<? extends List<? extends Map<String, ?>>> childData
				,final int childLayout
				,final String[] childFrom
				,final int[] childTo
		) {
			super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);

			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
			if (convertView==null) {
				convertView = inflater.inflate(R.layout.expandable_row_parent, null);
			}
			final ImageView imageView = (ImageView)convertView.findViewById(R.id.indicatorImageView);
			// The icon swaps between the added and add images with the group's expanded state.
			// super then binds the genre name and id into this same view.
			imageView.setImageResource((isExpanded) ? R.drawable.btn_added : R.drawable.btn_add);
			return super.getGroupView(groupPosition, isExpanded, convertView, parent);
		}
	}

}
