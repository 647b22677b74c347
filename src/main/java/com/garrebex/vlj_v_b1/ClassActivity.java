/*
 * Shows lesson groups from the memorization database in an expandable list and lets the user pick
 * one, either returning the choice to the caller or opening a word list. onCreate reads the mode
 * flags from the intent, then getDb runs a ClassSearchTask in the background; its onPostExecute
 * rebuilds parentList and allChildList through createList and then binds or refreshes
 * ClassListAdapter. The filter buttons, onResume and onActivityResult all go back through getDb,
 * which first cancels any task still running. In the two Nazori modes groups have no children and
 * are the clickable items, and a separate asynchronous request fills completeGenreIdList for the
 * status icons.
 */
package com.garrebex.vlj_v_b1;

import android.support.v4.util.SimpleArrayMap;
import a.a.b.k.n;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.beans.DBClassBean;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.subscribe.NazoriGroupLessonHeaderStatusSubscribe;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriSearchActivity;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("NewApi")
public class ClassActivity extends BaseActivity{

	/**
	 * Request code for WordListActivity; onActivityResult reloads the list when a result comes
	 * back with this code.
	 */
	public static final int REQUEST_CODE_WORD_DETAIL = 1;

	public ExpandableListView listView;

	public SimpleExpandableListAdapter mAdapter;

	/**
	 * Group rows, one map per group with keys genreName, genreId and levelId; the adapter keeps a
	 * reference to this same list object, so it is only cleared and refilled, never replaced.
	 */
	public List<Map<String, String>> parentList = new ArrayList<Map<String, String>>();

	/**
	 * Child rows, index-aligned with parentList: entry i holds the children of group i. In Nazori
	 * modes nothing is added here.
	 */
	public List<List<Map<String, String>>> allChildList = new ArrayList<List<Map<String, String>>>();

	/**
	 * Mode flags read once from the launching intent; mLesson picks the adapter bindings and what
	 * a child click does, while mNazoriSearch or mNazoriSound switch to a flat list of clickable
	 * groups.
	 */
	public boolean mLesson;
	public boolean mNazori;
	public boolean mNazoriSearch;
	public boolean mNazoriSound;

	/**
	 * Search parameters from the intent, used by classSearch2, for the search type of the status
	 * request, and passed on to NazoriSearchActivity.
	 */
	public NazoriStatusInfo info;
	/**
	 * Genre ids delivered by the status request; null until onNext runs.
	 */
	public ArrayList<String> completeGenreIdList;

	/**
	 * Current remembering filter, one of the Const status values; starts at Const.ALL (-1) and is
	 * passed to classSearch and to WordListActivity.
	 */
	public int mSelectStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class);
		setVolumeControlStream( AudioManager.STREAM_MUSIC);
		setHeader(R.drawable.toolbar,true,true,false,false,false,0);

		if(!TopActivity.sUpdateDBFlag){
			setSPKeyValue("DB", TopActivity.sUpdateDBFlag);
		}

		listView = (ExpandableListView)findViewById(R.id.classExpandableListView);

		Intent intent = getIntent();
		mLesson		  = intent.getBooleanExtra("lesson", false);
		mNazori       = intent.getBooleanExtra("nazori", false);
		mNazoriSearch = intent.getBooleanExtra("nazori_search", false);
		mNazoriSound  = intent.getBooleanExtra("nazori_sound", false);
		info = (NazoriStatusInfo) intent.getSerializableExtra(getString(R.string.param_nazori_status_info));

		TextView titleTextView = (TextView)findViewById(R.id.headerTxtTitle);
		// Lesson mode acts as a picker: the next image is hidden, and the no-selection button
		// shows unless Nazori mode is also set.
		if (mLesson) {
			titleTextView.setText(getLocalizedResourceString("174"));
			((ImageView)findViewById(R.id.headerImgNext)).setVisibility(View.INVISIBLE);
			((LinearLayout)findViewById(R.id.noSelectButtonLayout)).setVisibility(mNazori ? View.GONE : View.VISIBLE);
			((Button)findViewById(R.id.noSelectButton)).setText(getLocalizedResourceString("184"));

			findViewById(R.id.includeFavorite).setVisibility(View.GONE);
		}else {
			titleTextView.setText(getLocalizedResourceString("9"));
		}

		mSelectStatus = Const.ALL;
		getDb(mSelectStatus);

	}

	/**
	 * cancel(true) on the previous task keeps its onPostExecute from running, so an older filter's
	 * results cannot overwrite a newer one even though tasks on the shared thread pool may
	 * overlap.
	 */
	private void getDb(int selectStatus){

		if(task != null){
			task.cancel(true);
			task = null;
		}
		task = new ClassSearchTask(selectStatus);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * The running or last started search; onPause cancels it and sets it to null.
	 */
	public ClassSearchTask task;

	/**
	 * Loads DBClassBean rows off the main thread and applies them on it; dataArray is written in
	 * doInBackground and read in onPostExecute.
	 */
	private class ClassSearchTask extends AsyncTask<Void, Void, Void>{

		public ArrayList<DBClassBean> dataArray = new ArrayList<DBClassBean>();
		public int selectStatus;

		public ClassSearchTask(int selectStatus){
			this.selectStatus = selectStatus;
		}

		@Override
		public Void doInBackground(Void... arg0) {

			DBAdapterMemorization db = new DBAdapterMemorization(ClassActivity.this);

			// If openM fails, dataArray stays the empty list it started as, an empty list is
			// shown, and closeM is still called.
			if (db.openM()) {
				Log.d(n.a, "db");
				if (dataArray!=null){
					dataArray.clear();
				}

				// Nazori modes search by the intent's NazoriStatusInfo and ignore selectStatus.
				if(mNazoriSearch || mNazoriSound){
					dataArray = db.classSearch2(info);
				}else{
					dataArray = db.classSearch(selectStatus);
				}

			}
			db.closeM();

			return null;
		}

		@Override
		public void onPostExecute(Void result) {

			// The lists are cleared in place because an existing adapter was built over these same
			// objects and is only refreshed with notifyDataSetChanged.
			if (parentList == null) {
				parentList = new ArrayList<Map<String,String>>();
			}
			if (allChildList == null) {
				allChildList = new ArrayList<List<Map<String,String>>>();
			}
			parentList.clear();
			allChildList.clear();

			createList(dataArray);

			// The adapter is built once; mLesson never changes after onCreate, so its bindings
			// stay valid for later reloads. Lesson mode binds genre id and level id into the group
			// row, the other mode binds count and levelId into child rows.
			if (mAdapter == null) {

				if(mLesson){
					mAdapter = new ClassListAdapter(
							getApplicationContext(), parentList,
							R.layout.expandable_row_parent,
							new String[] { "genreName", "genreId", "levelId" }, new int[] { R.id.rowTxt, R.id.rowTxtId, R.id.rowTxtLevelId },
							allChildList,
							R.layout.expandable_row,
							new String[] {"lessonIdLabel", "lessonName", "lessonId" },
							new int[] { R.id.rowIdTxt, R.id.rowTxt, R.id.rowTxtId }
							);
				}else{

					mAdapter = new ClassListAdapter(
							getApplicationContext(), parentList,
							R.layout.expandable_row_parent,
							new String[] { "genreName"}, new int[] { R.id.rowTxt },
							allChildList,
							R.layout.expandable_row,
							new String[] {"lessonIdLabel", "lessonName", "count", "lessonId", "levelId" },
							new int[] { R.id.rowIdTxt, R.id.rowTxt, R.id.rowTxtCount, R.id.rowTxtId, R.id.rowTxtLevelId }
							);
				}

				listView.setAdapter(mAdapter);

				// Groups are expanded only when the adapter is first set; later reloads do not
				// call this again.
				listViewExpanded(listView);

			} else {
				mAdapter.notifyDataSetChanged();
			}

			if(mNazoriSearch || mNazoriSound){
				// Returning true consumes the click, so the group never expands. The values come
				// from the group row's text views; with the lesson-mode bindings these hold
				// genreId, genreName and levelId.
				listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

						final TextView rowIdTxt = (TextView) v.findViewById(R.id.rowTxtId);
						final TextView rowTxt = (TextView) v.findViewById(R.id.rowTxt);
						final TextView rowTxtLevelId = (TextView) v.findViewById(R.id.rowTxtLevelId);
						final String lessonId = rowIdTxt.getText().toString();
						final String lessonName = rowTxt.getText().toString();
						final String levelId = rowTxtLevelId.getText().toString();
						// Sound mode opens the search screen and stays open; search mode returns
						// the three values to the caller and finishes.
						if(mNazoriSound){
							StartActivityUtils.startActivity(ClassActivity.this, NazoriSearchActivity.newInstance(getApplicationContext(), lessonId, info));
						}else{
							Intent intent = new Intent();
							intent.putExtra(getString(R.string.param_lesson_id), lessonId);
							intent.putExtra(getString(R.string.param_lesson_name), lessonName);
							intent.putExtra(getString(R.string.param_level_id), levelId);
							setResult(RESULT_OK, intent);
							finish();
						}
						return true;
					}
				});
			}

			// Set again on every load. Returning false leaves the click unhandled for the list.
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {

					final TextView rowIdTxt = (TextView) v.findViewById(R.id.rowTxtId);
					final TextView rowTxtLevelId = (TextView) v.findViewById(R.id.rowTxtLevelId);

					if(mLesson){
						final TextView rowIdTxtLabel = (TextView) v
								.findViewById(R.id.rowIdTxt);
						final TextView rowTxt = (TextView) v
								.findViewById(R.id.rowTxt);

						String lessonIdTxtLabel = rowIdTxtLabel.getText().toString();
						String lessonName       = rowTxt.getText().toString();

						// A non-empty label is put back before the name, so label L1 and name Foo
						// give L1 Foo.
						if (!TextUtils.isEmpty(lessonIdTxtLabel)) {
							lessonName = lessonIdTxtLabel + " " + lessonName;
						}

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("lessonId", rowIdTxt.getText().toString());
						bundle.putString("lessonName", lessonName);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						final TextView rowCountTxt = (TextView) v
								.findViewById(R.id.rowTxtCount);
						// createList stores the count as "(12)"; removing non-digits gives 12. A
						// count of 0 opens nothing.
						int count = Integer
								.parseInt(rowCountTxt.getText().toString().replaceAll("[^0-9]", ""));

						if (count != 0) {

							Intent listIntent = new Intent(ClassActivity.this,
									WordListActivity.class);
							listIntent.putExtra("LESSON_ID", rowIdTxt.getText().toString());
							listIntent.putExtra("REMEMBER_STATUS", mSelectStatus);
							listIntent.putExtra("COUNT", count);
							listIntent.putExtra("LEVEL_ID", rowTxtLevelId.getText().toString());
							listIntent.putExtra("TYPE", 1);

							final TextView rowIdTxtLabel = (TextView) v
									.findViewById(R.id.rowIdTxt);
							final TextView rowTxt = (TextView) v
									.findViewById(R.id.rowTxt);

							String lessonIdTxtLabel = rowIdTxtLabel.getText().toString();
							String lessonName       = rowTxt.getText().toString();

							if (!TextUtils.isEmpty(lessonIdTxtLabel)) {
								lessonName = lessonIdTxtLabel + " " + lessonName;
							}
							// Title is the group's genre name, a space and the rebuilt lesson
							// name, so genre A with L1 Foo gives A L1 Foo.
							listIntent.putExtra("TITLE",
									parentList.get(groupPosition).get("genreName") + " " + lessonName);
							startActivityForResult(listIntent, REQUEST_CODE_WORD_DETAIL);
						}
					}

					return false;
				}
			});
		}
	}

	/**
	 * The four filter handlers set mSelectStatus and reload through getDb; the same status is
	 * later handed to WordListActivity.
	 */
	public void doNotRemember(View v) {
		mSelectStatus = Const.DO_NOT_REMEMBER;
		getDb(mSelectStatus);
	}

	public void remember(View v) {
		mSelectStatus = Const.REMEMBER;
		getDb(mSelectStatus);
	}

	public void rememberHalf(View v) {
		mSelectStatus = Const.REMEMBER_HALF;
		getDb(mSelectStatus);
	}

	public void rememberAll(View v) {
		mSelectStatus = Const.ALL;
		getDb(mSelectStatus);
	}

	private void listViewExpanded(ExpandableListView listView){

		// Nazori groups stay collapsed because they have no child lists and act as items
		// themselves.
		if(!mNazoriSearch && !mNazoriSound){
			ExpandableListAdapter adapter = listView.getExpandableListAdapter();

			int groupCount = adapter.getGroupCount();

			for (int i = 0; i < groupCount; i++) {
				listView.expandGroup(i);
			}
		}
	}

	private void createList(ArrayList<DBClassBean> dataArray) {



		// Nazori modes: each bean becomes one group and no child lists are added.
		if(mNazoriSearch || mNazoriSound){

			ArrayList<String> genreIdList = new ArrayList<String>();
			for(DBClassBean bean : dataArray){
				String genreName = bean.getGenreName();
				int id 			 = bean.getId();
				String levelId   = bean.getLevelId();

				Map<String, String> parentMap = new HashMap<String,String>();
				parentMap.put("genreName", genreName);
				parentMap.put("genreId", String.valueOf(id));
				parentMap.put("levelId", levelId);
				parentList.add(parentMap);

				genreIdList.add(String.valueOf(id));
			}

			Log.v("test", "test");
			// Completion status is fetched on an io thread and delivered on the main thread;
			// onNext stores the ids and redraws so getGroupView can show each group's status icon.
			// onError only prints the stack trace.
			NazoriGroupLessonHeaderStatusSubscribe.request(getApplicationContext(), mNazoriSearch, info.searchType)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<ArrayList<String>>() {

						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							e.printStackTrace();
						}

						@Override
						public void onNext(ArrayList<String> genreIdList) {

							completeGenreIdList = genreIdList;
							mAdapter.notifyDataSetChanged();
						}
					});

		}else{
			// Rows are grouped by runs of equal genre name, so a genre's rows must come next to
			// each other. The row starting a run gives the group its name, id and level and is
			// also its first child. Example: rows (A,5), (A,6), (B,7) give group A with children 5
			// and 6, then group B with child 7.
			int index = 0;
			while(index < dataArray.size()){

				ArrayList<Map<String, String>> childList = new ArrayList<Map<String, String>>();

				Map<String, String> parentMap = new HashMap<String,String>();

				// Lesson mode skips id 1000 only where a group would start; such a row inside a
				// run is still taken as a child.
				if (mLesson && dataArray.get(index).getId() == 1000) {
					index++;
					continue;
				}

				String parentStr = dataArray.get(index).getGenreName();
				int parentInt    = dataArray.get(index).getId();
				String parentLevel = dataArray.get(index).getLevelId();

				parentMap.put("genreName", parentStr);
				parentMap.put("genreId", String.valueOf(parentInt));
				parentMap.put("levelId", parentLevel);
				parentList.add(parentMap);

				boolean flg = false;
				while(!flg && index < dataArray.size()){

					Map<String, String> childMap = new HashMap<String,String>();
					// A row with id -1 is added with only a name and id and closes the current
					// group.
					if(dataArray.get(index).getId() == -1){
						childMap.put("lessonName", dataArray.get(index).getLessonName());
						childMap.put("lessonId", ""+dataArray.get(index).getId());
						childList.add(childMap);
						index++;
						flg = true;
					}else if(parentStr.equals(dataArray.get(index)
							.getGenreName())){

						String childStrLabel = null;
						String childStr      = dataArray.get(index)
								.getLessonName();

						// 「ラベル 名前」の形式ならラベルと名前に分ける
						String[] children = childStr.split(" ");
						// Only exactly two parts are split: L1 Foo gives label L1 and name Foo,
						// while a name with no space or with two spaces keeps the whole text and
						// an empty label.
						if (children.length == 2) {
							childStrLabel = children[0];
							childStr      = children[1];
						} else {
							childStrLabel = "";
						}

						childMap.put("lessonIdLabel", childStrLabel);
						childMap.put("lessonName", childStr);
						// Stored in parentheses for display; the child click strips them again.
						childMap.put("count", "(" + dataArray.get(index).getCount() + ")");
						childMap.put("lessonId", "" + dataArray.get(index).getId());
						childMap.put("levelId", ""+dataArray.get(index).getLevelId());

						childList.add(childMap);
						index++;
					} else {
						flg = true;
					}
				}

				allChildList.add(childList);

			}
		}
	}

	private int getWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Nazori modes search again on resume. The other modes reload on resume only when a
		// search was interrupted here, and otherwise after returning from the word list.
		if(task != null){
			// cancel(true) stops the unfinished task's onPostExecute, so this flag makes onResume
			// run the search again.
			mReloadOnResume = task.getStatus() != AsyncTask.Status.FINISHED;
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Nazori modes also search on the first resume after onCreate, which cancels and replaces
		// the search onCreate started.
		if (mNazoriSearch || mNazoriSound || mReloadOnResume) {
			mReloadOnResume = false;
			getDb(mSelectStatus);
		}
	}

	private boolean mReloadOnResume;

	/**
	 * Adds per-row visibility and icons, then lets the superclass bind the mapped fields into the
	 * same view.
	 */
	private class ClassListAdapter extends SimpleExpandableListAdapter {
		public final SimpleArrayMap<String, Boolean> simpleMap;
		public LayoutInflater inflater;

		public ClassListAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout,
					childFrom, childTo);

			inflater = (LayoutInflater) context
				    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			simpleMap = new SimpleArrayMap<>();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			// Inflating here hands the superclass a non-null view, which it binds the from/to
			// fields into instead of creating its own.
			View rowView = convertView;
			if(rowView == null){
				rowView = inflater.inflate(R.layout.expandable_row, null);
			}

			// Reads the same allChildList the adapter was built over; the cast holds because
			// createList adds ArrayList instances.
			ArrayList<Map<String, String>> childList = (ArrayList<Map<String, String>>)allChildList.get(groupPosition);
			Map<String, String> childMap = childList.get(childPosition);
			TextView indexTxt = (TextView) rowView.findViewById(R.id.rowIdTxt);
			String indexTxtString = childMap.get("lessonIdLabel");
			indexTxt.setVisibility(TextUtils.isEmpty(indexTxtString) ? View.GONE : View.VISIBLE);
			indexTxt.setText(TextUtils.isEmpty(indexTxtString) ? "" : indexTxtString);

			TextView countTxt = (TextView) rowView.findViewById(R.id.rowTxtCount);
			// The count is hidden in lesson mode, where it is not bound.
			countTxt.setVisibility(!mLesson ? View.VISIBLE : View.GONE);

			return super.getChildView(groupPosition, childPosition, isLastChild, rowView, parent);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View rowView = convertView;
			if(rowView == null){
				rowView = inflater.inflate(R.layout.expandable_row_parent, null);
			}

			ImageView indicator = (ImageView)rowView.findViewById(R.id.indicatorImageView);
			// The indicator follows isExpanded and is hidden in Nazori modes, whose groups never
			// expand.
			indicator.setImageResource(isExpanded ? R.drawable.btn_added : R.drawable.btn_add);
			indicator.setVisibility(mNazoriSearch || mNazoriSound ? View.GONE : View.VISIBLE);

			if(mNazoriSearch || mNazoriSound){
				// Until the status request delivers ids, the status image's visibility is not
				// changed here; afterwards it shows only for groups whose genreId is in the list.
				if(completeGenreIdList != null){
					ImageView status = (ImageView)rowView.findViewById(R.id.statusImageView);
					status.setVisibility(completeGenreIdList.contains(parentList.get(groupPosition).get("genreId")) ? View.VISIBLE : View.GONE);
				}
			}

			return super.getGroupView(groupPosition, isExpanded, rowView, parent);
		}
	}

	/**
	 * Returns lesson id -1 with the button's own label as name, the same bundle keys a lesson-mode
	 * child click returns.
	 */
	public void noSelectButton(View v){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putString("lessonId", "-1");
		bundle.putString("lessonName", getLocalizedResourceString("184"));
		intent.putExtras(bundle);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every return from the word list, whatever the result code, reloads with the current
		// filter.
		switch(requestCode){

		case REQUEST_CODE_WORD_DETAIL:
			getDb(mSelectStatus);
			break;

		default:
			break;

		}
	}

}
