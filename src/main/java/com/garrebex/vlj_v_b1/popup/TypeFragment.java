/*
 * Shows a popup with up to three word cards for one word ID, fills them from the database, and
 * plays their audio either one card at a time or in sequence. onCreateView reads the WORD_ID,
 * ISLONG and BASE_FILENAME arguments, sets up the card and speaker taps, and calls getDb. getDb
 * runs GetDbTask, which queries dbAdapter in the background. On the main thread, GetDbTask then
 * fills the text views, resource and isExistWords, starts GetVoiceFileTask and sets playFlg; taps
 * do nothing until playFlg is true. A local "refresh_fragment" broadcast reloads the same ID with
 * the long or short mode from its "isLong" extra, and onPause cancels the running tasks.
 */
package com.garrebex.vlj_v_b1.popup;

import a.a.b.k.n;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DBAdapter;
import com.garrebex.vlj_v_b1.db.beans.DBWordTypeBean;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TypeFragment extends PopupBaseFramgment {

	/**
	 * Created in onCreateView, then opened and closed on GetDbTask's background thread for each
	 * load.
	 */
	public DBAdapter dbAdapter;
	/**
	 * 最大カード枚数
	 */
	public final int CARD_MAX = 3;

	/**
	 * 再生可能判別
	 */
	public boolean playFlg = false;

	/***************************************************************/
	public String mId;
	/**
	 * Selects which rows are shown: true keeps rows whose getIsLong() is 1 and false keeps rows
	 * with 2. It also picks the long or short card images.
	 */
	public boolean mIsLong;
	public String mBaseFilename;

	/**
	 * オーディオリソース
	 */
	public String resource[] = new String[CARD_MAX];

	/***************************************************************/

	public GetDbTask task;

	/**
	 * Loads the rows for one word ID off the main thread and writes them into the fragment's views
	 * and arrays on the main thread. dataArray belongs to the task, so a cancelled task's rows
	 * never reach the views.
	 */
	private class GetDbTask extends AsyncTask<Void, Void, Void> {

		public String id = "";
		public ArrayList<DBWordTypeBean> dataArray;

		public GetDbTask(String id) {
			this.id = id;
		}

		/**
		 * Clears earlier state through clearRvf and accessObbKill before querying. close runs even
		 * when open fails, and dataArray stays null in that case.
		 */
		@Override
		public Void doInBackground(Void... arg0) {
			clearRvf();
			accessObbKill();
			if (dbAdapter.open()) {
				Log.d(n.a, "db");
				this.dataArray = dbAdapter.wordTypeForm(id);
			}
			dbAdapter.close();
			return null;
		}

		/**
		 * Leaves the previous card contents untouched when the query gave no rows or the view is
		 * already gone; otherwise it replaces all three texts.
		 */
		@Override
		public void onPostExecute(Void result) {

			// データが取りだせなかった場合
			if (this.dataArray == null || this.dataArray.size() == 0)
				return;

			String obbname = mBaseFilename;
			Log.d(n.a, obbname);

			if (TypeFragment.this.getView() == null)
				return;

			TextView txtData1 = (TextView) TypeFragment.this.getView().findViewById(R.id.typeTxtData1);
			TextView txtData2 = (TextView) TypeFragment.this.getView().findViewById(R.id.typeTxtData2);
			TextView txtData3 = (TextView) TypeFragment.this.getView().findViewById(R.id.typeTxtData3);

			txtData1.setText("");
			txtData2.setText("");
			txtData3.setText("");


			// Maps the boolean mode to the stored flag value: mIsLong true gives 1 and false gives
			// 2. So with mIsLong false, a row whose getIsLong() is 1 is skipped.
			int tmpLong = 1;
			
			if(mIsLong == false)
				tmpLong = 2;


			// At most CARD_MAX (3) rows may match, since num indexes the three-slot arrays. Slots
			// are filled in row order, not by getType(). Slots past num stay cleared.
			for (int j = 0; j < CARD_MAX; j++) {
				isExistWords[j] = false;
				resource[j] = null;
			}
			int num=0;

			for (int i = 0; i < this.dataArray.size(); i++) {


				//長音短音指定
				if(tmpLong != this.dataArray.get(i).getIsLong())
					continue;

				switch (this.dataArray.get(i).getType()) {
				case 1:
					txtData1.setText(this.dataArray.get(i).getWord());
					break;

				case 2:
					txtData2.setText(this.dataArray.get(i).getWord());
					break;

				case 3:
					txtData3.setText(this.dataArray.get(i).getWord());
					break;
				}

				//単語がなければ再生対象外にする
				if (dataArray.get(i).getWord().equals("-") || dataArray.get(i).getWord().equals("\u2015")) {
					// A placeholder word still takes a slot and its file name is stored, but the
					// false flag makes allVoice skip it and singleVoice ignore taps on it.
					isExistWords[num] = false;
				} else {
					isExistWords[num] = true;
				}
				
				
				resource[num] = dataArray.get(i).getVoiceFilename();
				num++;
			}
			
			//全再生用音声リスト
			isSpeaker = true;
			// All three slots are passed, including null ones left by unmatched rows; isSpeaker
			// gates the speaker button.
			getVoiceFileTask = new GetVoiceFileTask(resource, resource.length);
        	getVoiceFileTask.execute();

	

			if (mIsLong) {
				typeImgData1.setImageResource(R.drawable.do_1_l_type);
				typeImgData2.setImageResource(R.drawable.do_2_l_type);
				typeImgData3.setImageResource(R.drawable.do_3_l_type);
			}else{
				typeImgData1.setImageResource(R.drawable.do_1_s_type);
				typeImgData2.setImageResource(R.drawable.do_2_s_type);
				typeImgData3.setImageResource(R.drawable.do_3_s_type);
			}

			// Enables card and speaker taps only after this load's texts and audio slots are in
			// place.
			playFlg = true;

		}
	}

	public TypeFragment() {
		super();
	}

	public ImageView typeImgData1;
	public ImageView typeImgData2;
	public ImageView typeImgData3;

	/**
	 * The hosting activity must implement PopupListener or the cast throws ClassCastException. The
	 * arguments Bundle must be set, since getArguments() is used without a check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((PopupListener) getActivity()).openPopup();

		View v = inflater.inflate(R.layout.fragment_type, null);

		dbAdapter = new DBAdapter(getActivity());

		typeImgData1 = (ImageView) v.findViewById(R.id.typeImgData1);
		typeImgData2 = (ImageView) v.findViewById(R.id.typeImgData2);
		typeImgData3 = (ImageView) v.findViewById(R.id.typeImgData3);

		// 閉じる
		(v.findViewById(R.id.typeImgClose))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TypeFragment.this.getFragmentManager().popBackStack();
					}
				});

		// 音声再生
		(v.findViewById(R.id.typeImgData1))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (playFlg)
							singleVoice(0);
					}
				});

		(v.findViewById(R.id.typeImgData2))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (playFlg)
							singleVoice(1);
					}
				});

		(v.findViewById(R.id.typeImgData3))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (playFlg)
							singleVoice(2);
					}
				});

		(v.findViewById(R.id.typeImgSpeaker))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 全再生
						if (isSpeaker && playFlg)
							allVoice(0);
					}
				});

		/***************************************************************/
		// DBの情報から描画
		mId = getArguments().getString("WORD_ID");
		mIsLong = getArguments().getBoolean("ISLONG");
		mBaseFilename = getArguments().getString("BASE_FILENAME");

		getDb(mId);

		/***************************************************************/

		mRefreshReceiver = new BroadcastReceiver() {
            // Keeps mId and mBaseFilename, so only the long or short mode changes; a missing
            // "isLong" extra selects short mode.
            @Override
            public void onReceive(Context context, Intent intent) {
                mIsLong = intent.getBooleanExtra("isLong", false);
                getDb(mId);
            }
        };
        // 「refresh_fragment」というアクションのインテントが来たら呼ばれるようにする
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver,
                new IntentFilter("refresh_fragment"));

		return v;
	}

	/***************************************************************/
	/**
	 * オーディオリソースアクセス用
	 */
	public AccessObb accessTask[] = new AccessObb[3];

	/**
	 * Cancels and clears every non-null AccessObb slot, and returns true only when all three slots
	 * were already empty.
	 */
	public boolean accessObbKill() {
		boolean status = true;

		for (int i = 0; i < accessTask.length; i++) {
			if (accessTask[i] != null) {
				accessTask[i].cancel(true);
				accessTask[i] = null;
				status = false;
			}
		}
		return status;
	}

	/**
	 * Stops playback and cancels the previous load without interrupting it, then queues the new
	 * load on the serial executor. The old task therefore finishes its background step before the
	 * new one starts, and because it was cancelled it skips onPostExecute.
	 */
	public void getDb(String id) {
		stopPlayer();
		if (task != null) {
			task.cancel(false);
		}
		task = new GetDbTask(id);
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}

	/**
	 * Replaces the mode and base file name before loading, and runs on the thread pool executor
	 * instead of the serial one; the previous task reference is overwritten without a cancel call.
	 */
	public void getDb(String id, boolean isLong, String baseFilename) {
		stopPlayer();
		mIsLong = isLong;
		mBaseFilename = baseFilename;
		task = new GetDbTask(id);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Reloads only when onPause dropped the task before any load finished, that is, task is null
	 * and playFlg is false. After a completed load, playFlg stays true and the shown cards are
	 * kept.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (task == null && !playFlg) {
			getDb(mId);
		}
	}

	/**
	 * Interrupts the load and the voice file task and clears both references, so onResume can tell
	 * whether a reload is needed.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if(task != null) {
			task.cancel(true);
			task = null;
		}
		if(getVoiceFileTask != null){
			getVoiceFileTask.cancel(true);
			getVoiceFileTask = null;
		}
		
		accessObbKill();
	}

	/***************************************************************/
	/**
	 * オーディオファイルアクセス
	 */
	public GetVoiceFileTask getVoiceFileTask;

	/**
	 * Indexed by audio slot, not by card type, and false for empty or placeholder words.
	 */
	public boolean isExistWords[] = new boolean[CARD_MAX];
	public boolean isSpeaker = false;

	/**
	 * @param nextIndex
	 */
	private void allVoice(final int nextIndex) {

		// 再生処理
		if (nextIndex >= isExistWords.length) {
			// Past the last slot the sequence ends and every card returns to its idle image. For
			// example, with isExistWords {true, false, true}, slot 0 plays, slot 1 is skipped,
			// slot 2 plays, then index 3 ends here.
			changeCardImg(0, true);
			return;
		}

		if (isExistWords[nextIndex] == false) {
			allVoice(nextIndex + 1);
			return;
		}

		this.changeCardImg(nextIndex, false);

		// Each completion starts the next slot, so slots play strictly one after another. A failed
		// play stops the chain and resets the cards.
		if (!this.play(this.resource[nextIndex], nextIndex, new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				allVoice(nextIndex + 1);
			}
		})) {
			changeCardImg(0, true);
		}
	}

	/**
	 * Ignores a tap while anything is playing or when the slot has no word. After its one clip
	 * ends, or fails to start, all cards return to idle.
	 */
	private void singleVoice(int index) {

		if (isPlaying()) {
			return;
		}

		if(isExistWords[index] == false)
			return;
		
		this.changeCardImg(index, false);

		if (!this.play(this.resource[index], index, new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				changeCardImg(0, true);
			}
		})) {
			changeCardImg(0, true);
		}

	}

	/**
	 * カード画像の切り替え
	 * 
	 * @param index
	 * @param isAllOff
	 *            true:全カードを同じ画像に戻す
	 */
	private void changeCardImg(int index, boolean isAllOff) {

		// Marks the playing card by giving the other two cards the variant whose last argument is
		// true. With isAllOff true, every card gets the false variant and index is ignored.
		ImageView view[] = { this.typeImgData1, this.typeImgData2, this.typeImgData3 };

		for (int i = 0; i < view.length; i++) {

			int resourceId;
			if (isAllOff == false && index != i) {
				// 再生中のカード以外
				resourceId = getResourceOfDrawable(2, this.mBaseFilename,
						Integer.toString(i + 1), this.mIsLong, true);

			} else {
				resourceId = getResourceOfDrawable(2, this.mBaseFilename,
						Integer.toString(i + 1), this.mIsLong, false);
				
			}
			view[i].setImageResource(resourceId);
		}
	}

}
