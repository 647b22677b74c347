/*
 * Shows the list of words matching the filters passed in the intent, loaded in the background from
 * the memorization database each time the screen resumes. SearchTask picks either the lesson query
 * or the card/situation query and hands its rows to the UI thread, where only the most recently
 * started task may replace the list. A tapped row opens WordBookActivity with the same filters and
 * the row position. Each row shows the word text and an icon: a level image from the files
 * directory or a favorite drawable.
 */
package com.garrebex.vlj_v_b1;

import a.a.b.k.n;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.util.Utils;

import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.beans.DBWordSearchBean;
import com.garrebex.vlj_v_b1.util.WordListUtils;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 単語帳
 *
 */
public class WordListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/** 単語帳詳細REQ */
	public static final int REQUEST_CODE_WORD_DETAIL = 1;
	
	/** Adapter */
	public WordAdapter mAdapter;
	
	/** リスト */
	public ListView listView;
	
	/** 成功データ */
	public ArrayList<DBWordSearchBean> dataArray;
    /** 取得タスク */
    public SearchTask task;
	/** 検索キーワード */
	public String lessonId;
	public String cardId;
	public String situationId;
	public int rememberStatus;
	public int type;
	public String levelId;
	public int count;
	
	/** DBアダプター */
	public DBAdapterMemorization dbAdapterM;
	
	 /**
	  * Missing string extras come back as null and missing int extras as 0; the query itself runs
	  * in onResume, not here.
	  */
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);
        Intent intent = getIntent();
        lessonId = intent.getStringExtra("LESSON_ID");
        cardId = intent.getStringExtra("CARD_ID");
        situationId = intent.getStringExtra("SITUATION_ID");
        rememberStatus = intent.getIntExtra("REMEMBER_STATUS", 0);
        type = intent.getIntExtra("TYPE", 0);
        count = intent.getIntExtra("COUNT", 0);
        levelId = intent.getStringExtra("LEVEL_ID");

        String title = intent.getStringExtra("TITLE");
        TextView headerTxtTitle = (TextView) findViewById(R.id.headerTxtTitle);
        headerTxtTitle.setText(title);

        listView = (ListView) findViewById(R.id.wordListView);
        listView.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The position is the row index in the current list, sent with the same filters this
          // list was built from.
          Intent intent = new Intent(this, WordBookActivity.class);
          intent.putExtra("LESSON_ID", lessonId);
          intent.putExtra("CARD_ID", cardId);
          intent.putExtra("SITUATION_ID", situationId);
          intent.putExtra("REMEMBER_STATUS", rememberStatus);
          intent.putExtra("COUNT", count);
          intent.putExtra("TYPE", type);
          intent.putExtra("LEVEL_ID", levelId);
          intent.putExtra("POSITION", position);
          startActivityForResult(intent, REQUEST_CODE_WORD_DETAIL);
    }
    @Override
    public void onResume() {
	    // This runs on every resume, including the return from the detail screen, so the list is
	    // queried again each time. Assigning task before execution marks it as the latest one.
	    super.onResume();
	    // アダプター
		dbAdapterM = new DBAdapterMemorization(this);
		task = new SearchTask(lessonId, cardId, situationId, rememberStatus);
		// The thread pool executor lets the search run alongside other AsyncTasks instead of
		// waiting on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    /**
     * 取得時のタスク
     *
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
		public String lessonId;
		public String cardId;
		public String situationId;
		public int rememberStatus;
		/** Adapter taken when this task was created */
		private final DBAdapterMemorization db = dbAdapterM;
		/** Result of this task */
		private ArrayList<DBWordSearchBean> result;
        
        /**
         * コンストラクタ
         */
        public SearchTask(String lessonId, String cardId, String situationId, int rememberStatus){
        	this.lessonId = lessonId;
        	this.cardId = cardId;
        	this.situationId = situationId;
        	this.rememberStatus = rememberStatus;
        }
        
			@Override
	        public void onPostExecute(Void unused) {
				// A task replaced by a newer one from a later onResume drops its result, so an
				// older, slower search cannot overwrite fresher data.
				if (task != this) {
					return;
				}
				// A null result, from a failed open or a thrown query, keeps the previous
				// dataArray; if no search has ever succeeded, no adapter is set.
				if (result != null) {
					dataArray = result;
				}
				if(dataArray != null) {
					mAdapter = new WordAdapter(getApplicationContext(), dataArray);
					listView.setAdapter(mAdapter);
				}
        }
		@Override
		public Void doInBackground(Void... params) {
			try {
				// The query runs only when openM returns true, while closeM in finally runs in
				// every case, including when opening failed.
				if(db.openM()) {
					//忘却 learnedステータス　→　単語帳情報あり・なし　learnedステータス
					Log.d(n.a, "db");
					// A non-empty LESSON_ID selects the lesson query; null or "" falls through to
					// the card/situation query. Both use the outer levelId field.
					if (!TextUtils.isEmpty(lessonId)) {
						result = db.wordListFromLessonList(lessonId, rememberStatus, levelId);
					} else {
						result = db.wordListFromHinshiList(cardId, situationId, rememberStatus, levelId);
					}
				}
			} catch (Exception e) {
				Log.e(n.a, "word list search failed", e);
			} finally {
				db.closeM();
			}
			return null;
		}
    }
    
    /**
     * リストアダプタ
     *
     */
    private class WordAdapter extends ArrayAdapter<DBWordSearchBean> {

		/** Inflater */
		public LayoutInflater inflater;
		
		/**
		 * コンストラクタ
		 * @param context
		 * @param datas
		 */
		public WordAdapter(Context context, final List<DBWordSearchBean> datas) {
			super(context, 0, datas);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DBWordSearchBean bean = getItem(position);
			
			ViewHolder holder;
			// A new row is inflated only when no view is passed in for reuse, and its child views
			// are found once and kept in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_row, null);
				holder = new ViewHolder();
			    holder.rowTxt = (TextView)convertView.findViewById(R.id.rowTxt);
                holder.rowTxtId = (TextView)convertView.findViewById(R.id.rowTxtId);
                holder.myWordImageView = (ImageView)convertView.findViewById(R.id.myWordImageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            holder.rowTxt.setText(WordListUtils.showWord(bean));

			// Words with registerFrom 0 show images/<levelId>.png from the files directory, so
			// level "3" reads images/3.png. If scaling gives null, the icon is hidden but keeps
			// its space in the row.
			if (bean.getRegisterFrom() == 0) {
				// Visibility is set again here because a reused row may have been left INVISIBLE
				// by an earlier word.
				holder.myWordImageView.setVisibility(View.VISIBLE);
				String path = new File(WordListActivity.this.getFilesDir(), "images/" + bean.getLevelId() + ".png").getAbsolutePath();
	            Bitmap bitmap = BitmapFactory.decodeFile(path);
				Bitmap bmp = Utils.scaleForDisplay(WordListActivity.this, bitmap);
	            if (bmp == null) {
	                holder.myWordImageView.setVisibility(View.INVISIBLE);
	            } else {
                    holder.myWordImageView.setImageBitmap(bmp);
	            }
			} else {
				// Any other registerFrom value shows the favorite drawable. Visibility is reset
				// for the same reason, since this row may have been reused.
				holder.myWordImageView.setImageResource(R.drawable.my_favorite_word);
				holder.myWordImageView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
    /**
     * ビューホルダ
     *
     */
    private static class ViewHolder {
		
		public TextView rowTxt;
		public TextView rowTxtId;
		public ImageView myWordImageView;
	}
}
