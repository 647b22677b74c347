/*
 * Base popup fragment that tells the host activity when a popup opens and closes, maps word file
 * names to drawable or raw resource ids, and plays sounds through the one MediaPlayer held in
 * player. Each play overload releases the current player before creating a new one. The int-array
 * overload chains through its completion listeners: it calls itself with the tail until three ids
 * remain, then hands over to the two-id overload, which ends on the single-id overload. onPause
 * stops and resets the player, and onDestroy clears the rvf slots and releases it. Once the back
 * stack is empty, onDestroy also resets the static state on WordBookActivity.
 */
package com.garrebex.vlj_v_b1.popup;

import android.support.v4.content.LocalBroadcastManager;
import a.a.b.k.n;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Base for popup fragments. The host activity must implement PopupListener, or the casts in
 * onCreateView and onDestroyView throw ClassCastException. Every play overload releases the
 * player field before starting a new sound.
 */
public class PopupBaseFramgment extends Fragment {
	/**
	 * Shared by every play overload and by isPlaying, stopPlayer and releasePlayer; it is null
	 * after releasePlayer or a failed file play.
	 */
	public MediaPlayer player;
	/**
	 * Fixed at seven slots, so any index written by GetVoiceFileTask or AccessObb must be 0 to 6.
	 */
	public ReadVoiceFile[] rvf = new ReadVoiceFile[7];
	/**
	 * Subclasses must assign this before onDestroyView runs, because onDestroyView unregisters it
	 * unconditionally.
	 */
	public BroadcastReceiver mRefreshReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Popup開始を通知
		((PopupListener)getActivity()).openPopup();
		// Returns no view; subclasses override this, inflate their own layout and repeat the
		// openPopup call.
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// closePopup is sent only when this popup was the last back stack entry; the dialog_close
		// broadcast below is sent on every view teardown.
		if(getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0){
			// Popup終了を通知
			((PopupListener)getActivity()).closePopup();
		}
        // ダイアログを閉じたことを通知
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("dialog_close"));
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
	}
	
	@Override
	public void onDestroy() {
		// Popupが全て閉じた場合はフッターを非表示にする
		if(getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0)
			WordBookActivity.footerGray.setVisibility(View.INVISIBLE);
		
		// clearRvf runs before releasePlayer and super.onDestroy, while getActivity() is still
		// used for the back stack checks around them.
		clearRvf();
		releasePlayer();
		super.onDestroy();
		// The back stack is checked again after super.onDestroy; when it is empty, the word list
		// adapter is refreshed and fragmentFlag is cleared.
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0){
			WordBookActivity.wpAdapter.notifyDataSetChanged();
			WordBookActivity.fragmentFlag = false;
		}
		Log.v(n.a, "destroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops and resets the player but keeps the object. The next play or onDestroy releases it.
		checkPlayer(player);
	}

	// nState:
	// 1, 3: '_katsu'を付加
	// 2: '_type'を付加
	// 4: '_saseru'を付加
	// 5: 長短の変換をしない
	// 6: '_uchi'を付加
	public int getResourceOfDrawable(int nState, String name, boolean bIsLong){
		// Defaults bIsGray to false; the next overload defaults nLevel to "0".
		return getResourceOfDrawable(nState, name, bIsLong, false);
	}
	public int getResourceOfDrawable(int nState, String name, boolean bIsLong, boolean bIsGray){
		return getResourceOfDrawable(nState, name, "0", bIsLong, bIsGray);
	}
	/**
	 * Example: name "word_1_s_a.png", nState 1, nLevel "0", bIsLong true. The extension is
	 * stripped to "word_1_s_a", the suffix gives "word_1_s_a_katsu", the level loop gives
	 * "word_0_s_a_katsu", and the long conversion gives "word_0_l_a_katsu". That name is then
	 * looked up as a drawable.
	 */
	public int getResourceOfDrawable(int nState, String name, String nLevel, boolean bIsLong, boolean bIsGray){
		// 必要に応じて名前を変更する
		String strResourceName = getFilename(name);

		// 状態に応じて接尾辞を付加する
		switch (nState) {
		case 1:
			// '_katsu'を挿入する
			strResourceName = strResourceName + "_katsu";
			break;
		case 2:
			// '_type'を挿入する
			strResourceName = strResourceName + "_type";
			break;
		case 3:
			// '_katsu'を挿入する
			strResourceName = strResourceName + "_katsu";
			break;
		case 4:
			// '_saseru'を挿入する
			strResourceName = strResourceName + "_saseru";
			break;
		case 6:
			// '_uchi'を挿入する
			strResourceName = strResourceName + "_uchi";
			break;
		default:
			break;
		}
		// レベル番号を置換する
		for (int i = 0; i <= 5; i++) {
			// Every "_0_" to "_5_" segment is rewritten to nLevel; replaceAll takes regular
			// expressions, but these patterns contain no metacharacters.
			strResourceName = strResourceName.replaceAll("_" + i + "_", "_" + nLevel + "_");
		}
		if (nState != 5) {
			// bIsLongがtrueの場合s→lに変換する
			// falseの場合l→sに変換する
			String prevLong = "_l_";
			String prevShort = "_s_";
			if (bIsLong) {
				strResourceName = strResourceName.replaceAll(prevShort, prevLong);
			} else {
				strResourceName = strResourceName.replaceAll(prevLong, prevShort);
			}
		}//if

		int nResourceId = getResources().getIdentifier(strResourceName, "drawable", getActivity().getPackageName());
		// If the name is not found, the code retries with the long variant before checking again.
		if (nResourceId == 0){
			strResourceName = strResourceName.replaceAll("_s_", "_l_");
		}//if
		// グレー表示の場合、またはリソースが無い場合はグレー画像を使う
		if (bIsGray
                || (getResources().getIdentifier(strResourceName, "drawable",  getActivity().getPackageName()))==0){
			// The "_g" name is used when gray is requested or no colour image exists; if that is
			// also missing, getIdentifier returns 0.
			strResourceName = strResourceName + "_g";
		}
		int resId = getResources().getIdentifier(strResourceName, "drawable",  getActivity().getPackageName());
		return resId;
	}//getResourceOfDrawable

	public int getResourceOfRaw(String name) {
		String strResourceName = getFilename(name);
		int resId = getResources().getIdentifier(strResourceName, "raw", getActivity().getPackageName());
		return resId;
	}

	/**
	 * Strips only the last extension: "a.b.mp3" gives "a.b". A name with no dot, or whose only dot
	 * is at index 0 such as ".snd", is returned unchanged.
	 */
	public String getFilename(String strFile) {
		int px = strFile.lastIndexOf('.');

		if (-1 == px) {
			return strFile;
		} else if (0 == px) {
			return strFile;
		}
		return strFile.substring(0, px);
	}

	/**
	 * nResId_ary needs at least three ids. Example: [a,b,c,d] plays a, then calls play([b,c,d]),
	 * which plays b and then play(c,d), which plays c and finally d with no listener.
	 */
	public boolean play(MediaPlayer mp, final int[] nResId_ary) {
		boolean bRet = true;
		try {
			releasePlayer();
			// MediaPlayer.create returns null when it fails; the following call then throws, and
			// the catch returns false.
			player = MediaPlayer.create(
					getActivity().getApplicationContext(),
					nResId_ary[0]);
			if (nResId_ary.length<4) {
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						play(mediaPlayer, nResId_ary[1],nResId_ary[2]);
					}
				});
			} else {
				// 残りのリソースを順に再生する
				final int[] playNames = new int[nResId_ary.length-1];
				for (int a=0;a<playNames.length;a++){
					playNames[a] = nResId_ary[a+1];
				}
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						play(mediaPlayer, playNames);
					}
				});
			}
			player.start();
		} catch (Exception e) {
			bRet = false;
			Log.e(n.a, "PopupBaseFragment.play() = " + e.getMessage());
		}
		return bRet;

	}

	/**
	 * Plays nResId, then nResId2 through the single-id overload, which ends the chain.
	 */
	public boolean play(MediaPlayer mp, int nResId, final int nResId2) {
		boolean bRet = true;
		try {
			releasePlayer();
			MediaPlayer localPlayer = null;
			localPlayer = MediaPlayer.create(
					getActivity().getApplicationContext(),
					nResId);
			player = localPlayer;
			localPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					play(mediaPlayer, nResId2);
				}
			});
			localPlayer.start();
		} catch (Exception e) {
			bRet = false;
			Log.e(n.a, "PopupBaseFragment.play() = " + e.getMessage());
		}
		return bRet;

	}

	public boolean play(MediaPlayer mp, int nResId) {
		return play(nResId, null);
	}

	/**
	 * A null listener leaves the player with no completion action.
	 */
	public boolean play(int nResId, OnCompletionListener listener) {
		boolean bRet = true;
		try {
			releasePlayer();
			player = MediaPlayer.create(
					getActivity().getApplicationContext(),
					nResId);
			player.setOnCompletionListener(listener);
			player.start();
		} catch (Exception e) {
			bRet = false;
			Log.e(n.a, "PopupBaseFragment.play() = " + e.getMessage());
		}
		return bRet;
	}
	
	
	
	/**
	 * Plays filesDir/sounds/strFilename. nState 0 shows the after mask and hides the before mask,
	 * 1 does the opposite, and any other value leaves both masks unchanged.
	 */
	public boolean play(String strFilename, int nState,
                           OnCompletionListener progressVoiceSoundCompletion) {
		boolean bRet = true;

		try {
			releasePlayer();

			/* マスクの表示を切り替える */
			LinearLayout layout;
			LinearLayout layout2;
			switch (nState) {
			case 0:
				layout = (LinearLayout) getView().findViewById(R.id.exampleImgAfterMask);
				if (layout != null)
					layout.setVisibility(View.VISIBLE);
				layout2 = (LinearLayout) getView().findViewById(R.id.exampleImgBeforeMask);
				if (layout2 != null)
					layout2.setVisibility(View.INVISIBLE);
				break;
			case 1:
				layout = (LinearLayout) getView().findViewById(R.id.exampleImgAfterMask);
				if (layout != null)
					layout.setVisibility(View.INVISIBLE);
				layout2 = (LinearLayout) getView().findViewById(R.id.exampleImgBeforeMask);
				if (layout2 != null)
					layout2.setVisibility(View.VISIBLE);
				break;
			case 2:
			default:
				break;
			}//switch

			// The player is created before the file is opened, so the inner catches can release it
			// if opening or preparing fails.
			player = new MediaPlayer();
			FileInputStream input = null;
			try {
				File fl = new File(getActivity().getFilesDir(), "sounds/" + strFilename);
				input = new FileInputStream(fl.getAbsolutePath());
				FileDescriptor fd = input.getFD();
				player.setDataSource(fd);
				player.prepare();
				player.setOnCompletionListener(progressVoiceSoundCompletion);
				player.start();
			} catch (NullPointerException e) {
				bRet = false;
				Log.e(n.a, "PopupBaseFragment.play() = " + e.getMessage());
				player.release();
				player = null;
			} catch (IOException e) {
				bRet = false;
				Log.e(n.a, "PopupBaseFragment.play() = " + e.getMessage());
				player.release();
				player = null;
			} finally {
				// The stream is closed on every path, including after a successful start.
				if (null != input) {
					try {
						input.close();
					} catch (IOException e) {
						Log.e(n.a, "failed load voice file. file = " + strFilename, e);
					}
				}
			}
		} catch (Exception e) {
			bRet = false;
			Log.e(n.a, "PopupBaseFragment.play() = " + e.getMessage());
		}

		return bRet;
	}



	/**
	 * Opens wordbook-b1/voice/filename from the app assets and returns null when the asset cannot
	 * be opened.
	 */
	public synchronized AssetFileDescriptor getFromObb(String filename) {
		AssetFileDescriptor fd = null;
		try
		{
			AssetManager assetManager = getActivity().getAssets();
			fd = assetManager.openFd("wordbook-b1/voice/" + filename);
		} catch (IOException e) {
			Log.e(n.a, "PopupBaseFramgment.getFromObb() = " + e.getMessage());
		}
		return fd;
	}

	public boolean isPlaying() {
		if (player == null) {
			return false;
		}
		return player.isPlaying();
	}

	/**
	 * Acts on the player field, not on the argument, and leaves the object in place for reuse.
	 */
	public void checkPlayer(MediaPlayer playerVoice) {
		if (player != null) {
			player.stop();
			player.reset();
		}
	}

	/**
	 * Empties the filename of each slot that holds an object; slots are not set to null.
	 */
	public void clearRvf(){
		for(int i=0;i<rvf.length; i++){
			if(rvf != null)
				if(rvf[i] != null)
					rvf[i].setFilename(null);
		}
	}

	public class GetVoiceFileTask extends AsyncTask<Void, Void, Void> {
		public String[] voiceFilenames;
		public int length;

		public GetVoiceFileTask(String[] many,int length) {
			this.voiceFilenames = many;
			this.length = length;
		}

		@Override
		public Void doInBackground(Void... params) {
			int i = 0;
			// length must not exceed rvf.length, or the assignment below throws; the loop also
			// stops early once the task is cancelled.
			while(i < length && !isCancelled()) {
				rvf[i] = new ReadVoiceFile();
				if (rvf != null)
					if (voiceFilenames != null)
						if (rvf[i] != null)
							if (voiceFilenames[i] != null)
								if (rvf[i].getFilename() != null)
									if (voiceFilenames[i].equals(rvf[i].getFilename()))
										rvf[i].setFilename(voiceFilenames[i]);
				i++;
			}
			return null;
		}
	}

	public class AccessObb extends AsyncTask<Void, Void, Void> {
		public String voiceFilename;
		public int position;
		public AccessObb(String fileName, int pos) {
			this.voiceFilename = fileName;
			this.position = pos;
		}
		@Override
		public Void doInBackground(Void... params) {
			// Replaces whatever was at position with a fresh entry carrying voiceFilename.
			rvf[position] = new ReadVoiceFile();
			rvf[position].setFilename(voiceFilename);
			return null;
		}
	}

	public AssetFileDescriptor getFromObbForce(String filename) {
		AssetFileDescriptor fd = null;
		try
		{
			AssetManager assetManager = getActivity().getAssets();
			fd = assetManager.openFd("wordbook-b1/voice/" + filename);
		} catch (IOException e) {
			Log.e(n.a, "PopupBaseFramgment.getFromObb() = " + e.getMessage());
		}
		return fd;
	}

	/**
	 * Stops, resets and releases the player, then nulls it, so isPlaying returns false until the
	 * next play.
	 */
	public void releasePlayer() {
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;
		}
	}//releasePlayer

	/**
	 * Unlike releasePlayer, keeps the object, so player stays non-null.
	 */
	public void stopPlayer() {
		if(player != null){
			player.stop();
			player.reset();
		}
	}


	/**
	 * アクティビティ側へフラグメントの状態を通知するためのリスナーインターフェイス
	 */
	public interface PopupListener {
		/**
		 * Popupを開いたときに呼び出されます。
		 */
		public void openPopup();
		/**
		 * Popupを閉じたときに呼び出されます。
		 */
		public void closePopup();
	}

	private class ReadVoiceFile {
		public String filename = new String();
		public ReadVoiceFile(){}
		public String getFilename() {
			return filename;
		}
		public void setFilename(String data) {
			this.filename = data;
		}
	}
}
