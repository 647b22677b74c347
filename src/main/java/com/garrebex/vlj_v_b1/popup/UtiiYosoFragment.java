/*
 * Shows a popup of three cards for one word (outside, inside and neutral) and plays each card's
 * voice file. onCreateView wires the taps and calls getDb, whose GetDbTask loads rows in the
 * background and, in onPostExecute, fills the card texts, the resource file names and the
 * isExistWords flags, then starts GetVoiceFileTask and sets playFlg. Card taps call singleVoice
 * and the speaker tap calls allVoice; both read those arrays and switch card images through
 * changeCardImg while play runs. A "refresh_fragment" local broadcast reloads with a new isLong
 * value, and onPause cancels the running tasks.
 */
package com.garrebex.vlj_v_b1.popup;

import android.support.v4.content.LocalBroadcastManager;
import a.a.b.k.n;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DBAdapter;
import com.garrebex.vlj_v_b1.db.beans.DBWordUtiiYosoBean;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("NewApi")
public class UtiiYosoFragment extends PopupBaseFramgment {

	public DBAdapter dbAdapter;
	/**
	 * Current loading task: getDb replaces it, onPause cancels and nulls it, and onResume reloads
	 * only while it is null.
	 */
	public GetDbTask task;
	public GetVoiceFileTask getVoiceFileTask;

	/** ImageViewのインスタンス */
	public ImageView utiyosoImgOutsideData;
	public ImageView utiyosoImgInsideData;
	public ImageView utiyosoImgNeutralData;

	public String mId;
	public boolean mIsLong;
	public String mBaseFilename;
	
	public int mCardId;
	
	/**
	 * Sizes the three parallel per-card arrays below; taps use index 0 for the outside card, 1 for
	 * inside and 2 for neutral.
	 */
	public final int CARD_MAX = 3;
	
	/**
	 * Set true at the end of a successful onPostExecute; every tap handler checks it, so taps
	 * before the data arrive do nothing.
	 */
	public boolean playFlg = false;
	
	/**
	 * Voice file name per card index, filled in onPostExecute and handed to play.
	 */
	public String[] resource = new String[CARD_MAX];
	
	public boolean isSpeaker = false;
	
	public boolean[] isExistWords = new boolean[CARD_MAX];
	
	/**
	 * Per-card tasks that accessObbKill cancels and clears.
	 */
	public AccessObb[] accessTask = new AccessObb[CARD_MAX];

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only logs line counts; the same counts are logged with suffix 2 after the texts are set
		// and 3 in onResume.
		TextView txtOutside = (TextView) getView().findViewById(R.id.utiyosoTxtOutsideData);
		TextView txtInside = (TextView) getView().findViewById(R.id.utiyosoTxtInsideData);
		TextView txtNeutral = (TextView) getView().findViewById(R.id.utiyosoTxtNeutralData);
		
		Log.v("line", "utiyosoTxtOutsideData.getLineCount()1 : "+txtOutside.getLineCount());
		Log.v("line", "utiyosoTxtInsideData.getLineCount()1 : "+txtInside.getLineCount());
		Log.v("line", "utiyosoTxtNeutralData.getLineCount()1 : "+txtNeutral.getLineCount());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((PopupListener) getActivity()).openPopup();
		View view = inflater.inflate(R.layout.fragment_utiyoso, null);

		dbAdapter = new DBAdapter(getActivity());

		utiyosoImgOutsideData = (ImageView) view.findViewById(R.id.utiyosoImgOutsideData);
		utiyosoImgInsideData = (ImageView) view.findViewById(R.id.utiyosoImgInsideData);
		utiyosoImgNeutralData = (ImageView) view.findViewById(R.id.utiyosoImgNeutralData);

		// 閉じるボタン
		ImageView btnClose = (ImageView) view.findViewById(R.id.utiyosoImgClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		ImageView btnImgOutside = (ImageView) view.findViewById(R.id.utiyosoImgOutsideData);
		btnImgOutside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (playFlg){
					singleVoice(0);
				}
			}
		});
		
		ImageView btnImgInside = (ImageView) view.findViewById(R.id.utiyosoImgInsideData);
		btnImgInside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (playFlg){
					singleVoice(1);
				}
			}
		});
		
		ImageView btnImgNeutral = (ImageView) view.findViewById(R.id.utiyosoImgNeutralData);
		btnImgNeutral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (playFlg){
					singleVoice(2);
				}
			}
		});
		
		ImageView btnSpeaker = (ImageView) view.findViewById(R.id.utiyosoImgSpeaker);
		btnSpeaker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( isSpeaker && playFlg ) {
					allVoice(0);
				}
			}
		});
		
		// The arguments must carry these keys; a CARD_ID of 2 later adds right padding to the
		// three texts.
		mId = getArguments().getString("WORD_ID");
		mIsLong = getArguments().getBoolean("ISLONG");
		mBaseFilename = getArguments().getString("BASE_FILENAME");
		mCardId = getArguments().getInt("CARD_ID");
		Log.d(n.a, mBaseFilename);
		// Starts the first load before the refresh receiver below is registered; a later refresh
		// goes through getDb, which cancels this task if it still exists.
		getDb(mId);
		
		// 再描画用broadcast
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing "isLong" extra counts as false, and the same word id is reloaded with
				// it.
				mIsLong = intent.getBooleanExtra("isLong", false);
				getDb(mId);
			}
		};
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, new IntentFilter("refresh_fragment"));
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// After a pause, task is null, so this reloads only if playFlg is still false, that is,
		// when no load has yet reached the end of onPostExecute.
		if (task == null && !playFlg) {
			getDb(mId);
		}
		
		TextView txtOutside = (TextView) getView().findViewById(R.id.utiyosoTxtOutsideData);
		TextView txtInside = (TextView) getView().findViewById(R.id.utiyosoTxtInsideData);
		TextView txtNeutral = (TextView) getView().findViewById(R.id.utiyosoTxtNeutralData);
		
		Log.v("line", "utiyosoTxtOutsideData.getLineCount()3 : "+txtOutside.getLineCount()+" : "+txtOutside.getText());
		Log.v("line", "utiyosoTxtInsideData.getLineCount()3 : "+txtInside.getLineCount()+" : "+txtInside.getText());
		Log.v("line", "utiyosoTxtNeutralData.getLineCount()3 : "+txtNeutral.getLineCount()+" : "+txtNeutral.getText());		
	}


	private void changeCardImg(int num, boolean allFlg) {
		
		int resId = 0;
		
		// With allFlg true, every card gets the variant with a fourth argument of false; otherwise
		// only card num does and the other two get true. For example, (1, false) marks only the
		// inside card.
		ImageView[] mImageViews = {utiyosoImgOutsideData,utiyosoImgInsideData, utiyosoImgNeutralData};
		
		for (int i = 0; i<mImageViews.length; i++){
			if (allFlg||i==num){
				resId = getResourceOfDrawable(6,mBaseFilename,mIsLong,false);
			}else{
				resId = getResourceOfDrawable(6,mBaseFilename,mIsLong,true);
			}
			// On devices flagged is_nexus7, the card is decoded and shrunk by scaleChangeNexus7
			// instead of being set from the resource.
			if (getResources().getBoolean(R.bool.is_nexus7)) {			
				mImageViews[i].setImageBitmap(scaleChangeNexus7(resId));
			} else {
				mImageViews[i].setImageResource(resId);
			}
		}
		
	}
	/**
	 * 単発で読み上げ
	 */
	private void singleVoice(final int position){
		// Taps are ignored while something is playing or when the card has no word.
		if (isPlaying()) return;
		
		
		if (!isExistWords[position]) return;
		
		switch (position){
			case 2:
				((ImageView) getView().findViewById(R.id.utiyosoImgPicNeutral)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_neutral_change));
				break;
			case 1:
				((ImageView) getView().findViewById(R.id.utiyosoImgPicInside)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_inside_change));
				break;
			case 0:
				((ImageView) getView().findViewById(R.id.utiyosoImgPicOutside)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_outside_change));
				break;
		}
		changeCardImg(position,false);
		// If play returns false, no completion will arrive, so all cards are reset here; the
		// "_change" icon set above stays as it is.
		if ( !play(resource[position], position, new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				
				switch (position){
					case 2:
						((ImageView) getView().findViewById(R.id.utiyosoImgPicNeutral)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_neutral));
						break;
					case 1:
						((ImageView) getView().findViewById(R.id.utiyosoImgPicInside)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_inside));
						break;
					case 0:
						((ImageView) getView().findViewById(R.id.utiyosoImgPicOutside)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_outside));
						break;
				}
				// On completion the card's icon returns to its plain version and all cards are
				// reset.
				changeCardImg(0,true);
				
			}
		} ) ) {
			changeCardImg(0,true);
			return;
		}
	}
	
	/**
	 * 順番に読み上げ
	 */
	private void allVoice(final int count){
		
		// Plays the cards in order by recursion: each completion calls allVoice(count + 1). With
		// isExistWords {true, false, true}: card 0 plays, allVoice(1) skips to 2, card 2 plays,
		// and allVoice(3) resets the cards and stops.
		if ( count >= isExistWords.length ) {
			changeCardImg(0,true);
			return;
		}
		
		if (!isExistWords[count]) {
			allVoice(count+1);
			return;
		}
		
		Log.v("allVoice", "count : "+ count);
		
		switch (count){
			case 2:
				((ImageView) getView().findViewById(R.id.utiyosoImgPicNeutral)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_neutral_change));
				break;
			case 1:
				((ImageView) getView().findViewById(R.id.utiyosoImgPicInside)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_inside_change));
				break;
			case 0:
				((ImageView) getView().findViewById(R.id.utiyosoImgPicOutside)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_outside_change));
				break;
		}
		changeCardImg(count,false);
		if ( !play(resource[count], count, new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				
				switch (count){
					case 2:
						((ImageView) getView().findViewById(R.id.utiyosoImgPicNeutral)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_neutral));
						break;
					case 1:
						((ImageView) getView().findViewById(R.id.utiyosoImgPicInside)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_inside));
						break;
					case 0:
						((ImageView) getView().findViewById(R.id.utiyosoImgPicOutside)).setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_outside));
						break;
				}
				allVoice(count + 1);
				
			}
		} ) ) {
			// If play fails partway, the cards are reset and the chain ends without trying the
			// remaining cards.
			changeCardImg(0,true);
			return;
			
		}
	}
	
	/**
	 * adjust image for Nexus7
	 */
	private Bitmap scaleChangeNexus7(int imgId){
			
		// Decodes with ARGB_4444 and scales by 0.8 on both axes with filtering, so a 200x100 image
		// becomes 160x80; the full-size bitmap is recycled once the copy exists.
		Resources orgRes = getResources();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		Bitmap orgBitmap = BitmapFactory.decodeResource(orgRes, imgId, opt);
		Matrix matrix = new Matrix();
		matrix.postScale(0.8f, 0.8f);
		Bitmap newBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, true);

		orgBitmap.recycle();

		return newBitmap;
	}
	
	public boolean accessObbKill() {
		// Cancels each non-null task with interruption and empties its slot; returns true only
		// when every slot was already null.
		boolean isKill = true;

		for ( int i=0; i<accessTask.length; i++ ) {
			
			if ( accessTask[i] != null ) {
				accessTask[i].cancel(true);
				accessTask[i] = null;
				isKill = false;
			}
		}
		
		return isKill;
	}
	
	 public void getDb(String id) {
		 
		 // Stops playback, cancels any earlier task without interrupting it, and runs the new one
		 // on the serial executor so loads run one after another.
		 stopPlayer();
		
		if (task != null) {
			task.cancel(false);
		}
		task = new GetDbTask(id);
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	 }
	 
	 /**
	  * Unlike the one-argument form, this sets isLong and the base file name first, does not
	  * cancel the previous task, and runs on the thread pool.
	  */
	 public void getDb(String id, boolean isLong, String baseFilename) {

		 stopPlayer();
		 
		 mIsLong = isLong;
		 mBaseFilename = baseFilename;
			
		task = new GetDbTask(id);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	 
	private class GetDbTask extends AsyncTask<Void, Void, Void> {
		
		public String id = "";
		public ArrayList<DBWordUtiiYosoBean> dataArray;
		public GetDbTask(String id) {
			this.id = id;
		}

		@Override
		public Void doInBackground(Void... params) {
			// Runs off the UI thread: clears state, cancels the per-card tasks, then reads the
			// rows; close is called whether or not open succeeded, and dataArray stays null if it
			// failed.
			clearRvf();
			accessObbKill();
			if(dbAdapter.open()) {
				Log.d(n.a, "db");
				dataArray = dbAdapter.wordUtiYoso(id);
			}
			dbAdapter.close();
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {

			// With no rows, the views and playFlg are left as they were.
			if (dataArray == null || dataArray.size() == 0) {
				return;
			}
			Bitmap image = null;

			// カード画像
			int imgId = getResourceOfDrawable(6,mBaseFilename,mIsLong);
			// Both branches leave image holding the bitmap whose size matches the card shown,
			// scaled on Nexus 7 and decoded at full size otherwise, so the texts below can be
			// sized to it.
			if (getResources().getBoolean(R.bool.is_nexus7)) {
				image = scaleChangeNexus7(imgId);
				utiyosoImgOutsideData.setImageBitmap(image);
				utiyosoImgInsideData.setImageBitmap(image);
				utiyosoImgNeutralData.setImageBitmap(image);
			} else {
				
				image = BitmapFactory.decodeResource(getResources(),imgId);
				utiyosoImgOutsideData.setImageResource(imgId);
				utiyosoImgInsideData.setImageResource(imgId);
				utiyosoImgNeutralData.setImageResource(imgId);
			}
			
			// Checked only after the card images are set, since the rest needs the text views from
			// the fragment's view.
			if (getView() == null)
				return;

			// 各テキスト
			TextView txtOutside = (TextView) getView().findViewById(R.id.utiyosoTxtOutsideData);
			TextView txtInside = (TextView) getView().findViewById(R.id.utiyosoTxtInsideData);
			TextView txtNeutral = (TextView) getView().findViewById(R.id.utiyosoTxtNeutralData);
			
			// Each text is given the card's pixel size so it covers the card it sits on.
			int imgWidth = image.getWidth();
			int imgHeight = image.getHeight();
			
			txtOutside.setLayoutParams(new FrameLayout.LayoutParams(imgWidth, imgHeight));
			txtInside.setLayoutParams(new FrameLayout.LayoutParams(imgWidth, imgHeight));
			txtNeutral.setLayoutParams(new FrameLayout.LayoutParams(imgWidth, imgHeight));
			
			if ( mCardId == 2 ) {
				txtOutside.setPadding(0, 0, 20, 0);
				txtInside.setPadding(0, 0, 20, 0);
				txtNeutral.setPadding(0, 0, 20, 0);
			}
			txtOutside.setText("");
			txtInside.setText("");
			txtNeutral.setText("");

			// 1: long, 2: not long
			int speed = (mIsLong) ? 1 : 2;
			Arrays.fill(isExistWords, false);
			Arrays.fill(resource, null);
			int cnt = 0;
			// cnt counts matching rows in the order they arrive and indexes the arrays of size
			// CARD_MAX, so at most three rows per speed are expected; the text, however, is placed
			// by the utiyoso value, not by cnt.
			for (int i = 0; i < dataArray.size(); i++) {
				if (dataArray.get(i).getIsLong() != speed)
					continue;

				// 1: neutral, 2: inside, 3: outside
				switch (dataArray.get(i).getUtiyoso()) {
					case 1:
						txtNeutral.setText(dataArray.get(i).getWord());
						break;
					case 2:
						txtInside.setText(dataArray.get(i).getWord());
						break;
					case 3:
						txtOutside.setText(dataArray.get(i).getWord());
						break;
				}
				
				if (dataArray.get(i).getWord().equals("-") || dataArray.get(i).getWord().equals("\u2015") || dataArray.get(i).getWord().equals("")){
					isExistWords[cnt] = false;
				} else {
					isExistWords[cnt] = true;
				}
				
				resource[cnt] = dataArray.get(i).getVoiceFileName();
				cnt++;
			}
			
			// 読み上げる単語が存在しない場合は終了
			if (!isExistWords[0] && !isExistWords[1] && !isExistWords[2]) {
				getFragmentManager().popBackStack();
				// ポップアップを閉じる
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("dialog_close"));
				return;
			}
			
			// Swaps slots 0 and 2 in both arrays; if the rows arrive in utiyoso order 1, 2, 3
			// (neutral, inside, outside), this puts outside at index 0 and neutral at 2, matching
			// the tap handlers.
			String temp = resource[0];
			resource[0] = resource[2];
			resource[2] = temp;

			boolean tmpB = isExistWords[0];
			isExistWords[0] = isExistWords[2];
			isExistWords[2] = tmpB;

			isSpeaker = true;

			// Starts the voice file task with all three names, including null for unfilled slots.
			getVoiceFileTask = new GetVoiceFileTask(resource, resource.length);
			getVoiceFileTask.execute();
			
			Log.v("line", "utiyosoTxtOutsideData.getLineCount()2 : "+txtOutside.getLineCount()+" : "+txtOutside.getText());
			Log.v("line", "utiyosoTxtInsideData.getLineCount()2 : "+txtInside.getLineCount()+" : "+txtInside.getText());
			Log.v("line", "utiyosoTxtNeutralData.getLineCount()2 : "+txtNeutral.getLineCount()+" : "+txtNeutral.getText());
			
			playFlg = true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Cancels both tasks with interruption and nulls them, so onResume can tell a load must be
		// restarted, then stops the per-card tasks.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		
		if (getVoiceFileTask != null) {
			getVoiceFileTask.cancel(true);
			getVoiceFileTask = null;
		}

		accessObbKill();
	}
}
