/*
 * Plays one voice file from the app's private sounds folder in a closable overlay and animates
 * wave frames while it plays. onCreateView reads its arguments, starts ProgressAnimationTask and
 * calls play. When playback ends, or the file cannot be read, a WaitTask pauses 400 ms and then
 * pops the back stack and notifies the host through DialogCloseListener; the cancel buttons do the
 * same at once. onPause stops the player and cancels both tasks, and onDestroy clears
 * WordBookActivity.fragmentFlag and releases the player.
 */
package com.garrebex.vlj_v_b1;

import android.support.v4.app.FragmentManager;
import a.a.b.k.n;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.hirakan_common.DialogCloseListener;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class PlayFragment extends Fragment {

	public MediaPlayer player;
	public WaitTask waitTask;
	public ProgressAnimationTask animationTask;
	public ImageView animation;
	public DialogCloseListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_play, null);

		ImageView closeImg = (ImageView)view.findViewById(R.id.playImgClose);
		closeImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tapBtnCancel(v);
			}
		});

		ImageView cancelBtn = (ImageView) view.findViewById(R.id.playBtnCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tapBtnCancel(v);
			}
		});

		TextView cancel = (TextView) view.findViewById(R.id.playBtnCancelTextView);
		cancel.setText(getArguments().getString("CANCEL_LABEL"));

		animation = (ImageView) view.findViewById(R.id.playImgAnimation);

		String msg = getArguments().getString("MESSAGE");
		if (!TextUtils.isEmpty(msg)) {
			TextView view1 = (TextView) view.findViewById(R.id.textView);
			view1.setText(msg);
			view1.setVisibility(View.VISIBLE);
		}

		String voiceFileName = getArguments().getString("VOICE_FILENAME");

		// LANGUAGE true selects the button_play_cancel_e image; false or absent selects
		// button_play_cancel, since getBoolean defaults to false.
		if (getArguments().getBoolean("LANGUAGE") == true) {
			cancelBtn.setImageResource(R.drawable.button_play_cancel_e);
		} else {
			cancelBtn.setImageResource(R.drawable.button_play_cancel);
		}

		animationTask = new ProgressAnimationTask();
		// The animation loops until cancelled, so it runs on the thread pool; on the default
		// serial executor it would block other tasks started with execute(), including WaitTask.
		animationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		try {
			this.play(voiceFileName);
		} catch (Exception e) {
			// Exceptions that escape play close the overlay at once instead of after WaitTask's
			// delay.
			e.printStackTrace();

			// エラー時にダイアログを非表示にする
			getFragmentManager().popBackStack();
			if(listener != null)
				listener.dialogClose();
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		checkPlayer();
		if (animationTask != null) {
			animationTask.cancel(true);
			animationTask = null;
		}
		if (waitTask != null) {
			waitTask.cancel(true);
			waitTask = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		WordBookActivity.fragmentFlag = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// listener stays null when the host does not implement DialogCloseListener, which is why
		// every close path checks it.
		if(activity instanceof DialogCloseListener)
			listener = (DialogCloseListener)activity;
	}

	public void tapBtnCancel(View view) {

		checkPlayer();
		if (animationTask != null)
			animationTask.cancel(true);
		if (waitTask != null)
			waitTask.cancel(true);

		getFragmentManager().popBackStack();
		if(listener != null)
			listener.dialogClose();
	}

	@SuppressLint("NewApi")
	private void play(final String fileName) {
		player = new MediaPlayer();

		FileInputStream fileIn = null;
		try {
			// The file is read from <filesDir>/sounds/<fileName>; a null fileName becomes
			// "sounds/null", which fails to open and goes to the IOException branch.
			fileIn = new FileInputStream(new File(getActivity().getFilesDir(), "sounds/" + fileName).getAbsolutePath());

			FileDescriptor fileDescriptor = fileIn.getFD();
			// MediaPlayer lets the caller close the descriptor once setDataSource returns, so
			// closing the stream in finally does not stop playback.
			player.setDataSource(fileDescriptor);

			player.prepare();

			// 終了したら画面を閉じる.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					waitTask = new WaitTask();
					waitTask.execute();
				}
			});
			player.start();

		} catch (NullPointerException e) {
			String message = "PlayFragment.play() = " + e.getMessage();
			Log.e(n.a, message);

			waitTask = new WaitTask();
			waitTask.execute();
		} catch (IOException e) {
			String msg = "PlayFragment.play() = " + e.getMessage();
			Log.e(n.a, msg);

			waitTask = new WaitTask();
			waitTask.execute();
		} finally {
			if (fileIn != null) {
				// ファイルをクローズ.
				try {

					fileIn.close();

				} catch (IOException e) {

					String message = "failed load voice file. file = " + fileName;

					Log.e(n.a, message, e);
				}
			}
		}
	}

	private void checkPlayer() {
		if (player != null) {
			player.stop();
		}
	}

	private class WaitTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... params) {
			SystemClock.sleep(400);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			FragmentManager fmanager = getFragmentManager();
			// getFragmentManager returns null once the fragment is detached, so a late WaitTask
			// then does nothing.
			if (fmanager != null) {
				fmanager.popBackStack();
				if(listener != null)
					listener.dialogClose();
			}
		}
	}

	private class ProgressAnimationTask extends AsyncTask<Void, Void, Void> {
		public TypedArray progress;
		public int animationCount;

		@SuppressLint("Recycle")
		public ProgressAnimationTask() {
			progress = getResources().obtainTypedArray(R.array.play_array_wave);
		}

		@Override
		public Void doInBackground(Void... params) {
			// Frames advance every 100 ms starting at index 1 and wrap after the last; with 4
			// frames the order is 1, 2, 3, 0, 1.
			animationCount = 1;
			while (isCancelled() != true) {
				publishProgress();
				SystemClock.sleep(100);

				int next = animationCount + 1;
				if (next >= progress.length()) {
					next = 0;
				}
				animationCount = next;
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
			animation.setImageDrawable(progress.getDrawable(animationCount));
		}
	}


    /**
     * Opens a voice clip from the APK assets under wordbook-b1/voice/ and returns null when it
     * cannot be opened, so callers must check the result.
     */
    public AssetFileDescriptor getFromObb(String fileName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String packageName = getActivity().getApplicationContext().getPackageName();
        new File(path + "/Android/obb/" + packageName + "/main.1.com.ntt.vlj_v_b1.obb");

       AssetFileDescriptor descriptor = null;
        try {
        	descriptor = getActivity().getAssets().openFd("wordbook-b1/voice/" + fileName);
        } catch (IOException e) {
			String message = "PlayFragment.getFromObb() = " + e.getMessage();

			Log.e(n.a, message);
        }
        return descriptor;
    }
}
