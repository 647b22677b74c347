/*
 * Shows a dialog with a label, its reading and, when a matching .mp3 file exists in the app's
 * sounds folder, a play button. The voice plays once as soon as the dialog is created and again on
 * each tap. The arguments stored by newInstance are read in onCreateDialog, which fills the views
 * that createViews looks up. While a sound plays, ProgressAnimationTask cycles the wave frames in
 * the animation view until onCompletionSound or onPause cancels it, and onPause also stops the
 * sound.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;

import java.io.File;

/**
 * 単語ひらがなの音声再生
 */
public class YomikataFragment extends HiraKanCommonDialog implements HiraKanUtils.CompletionSoundListener {

	/**
	 * Bundle keys shared by newInstance and onCreateDialog; a value stored under one key is read
	 * back under the same key.
	 */
	public static final String LABEL = "label";
	public static final String YOMIKATA = "yomikata";
	public static final String VOICE_FILENAME = "voice_filename";
	public static final String CANCEL = "cancel";

	/* 音声ファイル名 */
	public String voiceFileName;

	public TextView englishTextView;
	public TextView wordTxtEnglish;
	public ImageView soundImageView;
	public LinearLayout soundLayout;
	public ImageView animation;
	public TextView playBtnCancelTextView;
	/**
	 * Holds the latest animation task so onCompletionSound and onPause can cancel it; each new
	 * playback replaces it.
	 */
	public ProgressAnimationTask animationTask;

	/**
	 * インスタンス生成
	 */
	public static YomikataFragment newInstance(String label, String yomikata, String voiceFileName, String cancel) {

		YomikataFragment fragment = new YomikataFragment();
		Bundle args = new Bundle();
		args.putString(LABEL, label);
		args.putString(YOMIKATA, yomikata);
		args.putString(VOICE_FILENAME, voiceFileName);
		args.putString(CANCEL, cancel);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 音声再生
	 */
	private void playSounds() {
		// Passes this fragment as the listener, so onCompletionSound runs when playback ends.
		HiraKanUtils.playSound(getActivity(), voiceFileName, this);
	}

	/**
	 * 各ViewをXMLから取得
	 *
	 * @param view
	 */
	@Override
	public void createViews(Dialog view) {
		englishTextView = (TextView) view.findViewById(R.id.englishTextView);
		wordTxtEnglish = (TextView) view.findViewById(R.id.wordTxtEnglish);
		soundImageView = (ImageView) view.findViewById(R.id.onSoundImageView);
		animation = (ImageView) view.findViewById(R.id.playImgAnimation);
		soundLayout = (LinearLayout) view.findViewById(R.id.soundLayout);
		playBtnCancelTextView = (TextView) view.findViewById(R.id.playBtnCancelTextView);
	}

	private class ProgressAnimationTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Frame drawables from the play_array_wave resource; the loop below indexes it with
		 * animationCount.
		 */
		public TypedArray progress = getResources().obtainTypedArray(R.array.play_array_wave);
		public int									animationCount;

		@SuppressLint("Recycle")
		public ProgressAnimationTask() {
		}

		@Override
		public Void doInBackground(Void... unused) {
			// Starts at frame 1 and wraps to 0 after the last index, so with 4 frames the order is
			// 1, 2, 3, 0, 1 and so on.
			animationCount = 1;

			while (!isCancelled()) {
				publishProgress();
				// Shows about ten frames a second; the loop ends only when cancel makes
				// isCancelled true.
				SystemClock.sleep(100);

				int next = animationCount + 1;

				if (next >= progress.length()) {
					next = 0;
				}
				animationCount = next;
			}

			return (null);
		}

		@Override
		public void onProgressUpdate(Void... unused) {
			// Runs on the UI thread, so the frame can be set on the view here.
			animation.setImageDrawable(progress.getDrawable(animationCount));
		}
	}

	@Override
	public void onCompletionSound() {
		// Null until a playback has started.
		if (animationTask != null) {
			animationTask.cancel(true);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = createDialog(getActivity(), R.layout.fragment_yomikata);

		Bundle args = getArguments();
		String label = args.getString(LABEL);
		String yomikata = args.getString(YOMIKATA);
		// A missing label or reading closes the dialog at once, but a Dialog must still be
		// returned.
		if (TextUtils.isEmpty(label) || TextUtils.isEmpty(yomikata)) {
			dismiss();
			return dialog;
		}

		englishTextView.setText(args.getString(LABEL));
		wordTxtEnglish.setText(args.getString(YOMIKATA));

		/* 音声ファイル名を取得 */
		voiceFileName = args.getString(VOICE_FILENAME);

		/* 再生ボタン制御 */
		if (!TextUtils.isEmpty(voiceFileName) && voiceFileName.indexOf(".mp3") != -1) {
			// Only names containing ".mp3" whose file exists show the play button; for example,
			// "a.mp3" is looked for as filesDir/sounds/a.mp3.
			File file = new File(getActivity().getFilesDir(), "sounds/" + voiceFileName);
			if (file.exists()) {
				soundLayout.setVisibility(View.VISIBLE);

				soundImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap while a sound is playing is ignored, so no second animation task
						// starts.
						if (!HiraKanUtils.isPlaySound()) {
							animationTask = new ProgressAnimationTask();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								// From Honeycomb on, plain execute runs tasks one after another,
								// so the thread-pool executor keeps this endless loop from holding
								// up other AsyncTasks.
								animationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								animationTask.execute();
							}
							playSounds();
						}
					}
				});

				// Playback and animation also start once when the dialog is created, without a
				// tap.
				animationTask = new ProgressAnimationTask();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					animationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					animationTask.execute();
				}
				playSounds();
			} else {
				soundLayout.setVisibility(View.GONE);
			}
		} else {
			soundLayout.setVisibility(View.GONE);
		}

		playBtnCancelTextView.setText(args.getString(CANCEL));

		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling ends the frame loop, and stopSound halts any audio still playing when the
		// dialog leaves the foreground.
		if (animationTask != null) {
			animationTask.cancel(true);
		}
		HiraKanUtils.stopSound();
	}

}
