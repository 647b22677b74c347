/*
 * Plays an .mp4 from the app's "movies" files folder inside a dialog, drawing it on a SurfaceView
 * with a seek bar and elapsed and total time labels. onCreateDialog reads the file name that
 * newInstance stored in the arguments. It dismisses when the name is empty, lacks ".mp4" or the
 * file is missing, and otherwise registers this class as the surface callback. surfaceCreated
 * builds and prepares the MediaPlayer, and its prepared listener starts playback and schedules
 * SeekRunner to mirror the position into the views. onPause saves the position in
 * mediaPlayerSeekTo, while surfaceDestroyed and onDestroy release the player.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MorphingFragment extends HiraKanCommonDialog implements
		SurfaceHolder.Callback {

	/**
	 * Bundle key under which newInstance stores the movie file name and onCreateDialog reads it
	 * back.
	 */
	public static final String FILE_NAME = "filename";

	public String mFilename;
	public SurfaceView mSurfaceView;
	public SurfaceHolder mSurfaceHolder;
	/**
	 * -1 means no saved position. onPause stores the position, and onPrepared then seeks to it, plays briefly
	 * and pauses.
	 */
	public int mediaPlayerSeekTo=-1;
	public SeekBar seekBar;
	public TextView nowTimeTextView;
	public TextView allTimeTextView;
	/**
	 * Bound to the looper of the thread that constructs the fragment; SeekRunner's label update
	 * and the delayed pause are posted through it.
	 */
	public Handler handler = new Handler();
	/**
	 * Created in onCreateDialog only when the file checks pass, and shut down in onDestroy.
	 */
	public ScheduledExecutorService scheduledEx;

	@Override
	public void onPause() {
		super.onPause();
		Log.v("surfaceView", "onPause");
		// 再生位置を保存して一時停止する
		if (this.mMediaPlayer != null) {
			// The position is read before pausing so a later prepare can seek back to it.
			mediaPlayerSeekTo = this.mMediaPlayer.getCurrentPosition();
			this.mMediaPlayer.pause();
		}
		HiraKanUtils.stopSound();
	}

	/**
	 * onCreateDialog reads the file name from the arguments, so the fragment must be built through
	 * this factory.
	 */
	public static MorphingFragment newInstance(String movie) {
		MorphingFragment f = new MorphingFragment();
		// ファイル名をBundleに設定
		Bundle args = new Bundle();
		args.putString(FILE_NAME, movie);
		f.setArguments(args);

		return f;
	}
	
	/**
	 * Formats milliseconds as two-digit minutes and seconds, dropping the sub-second part; 125000
	 * gives ss=125, mm=2, ss=5, so "02:05". Minutes are not wrapped at 60, so 3725000 gives
	 * "62:05".
	 */
	private String strMMDD(int time)
    {
        int ss = time / 1000; // 秒を求める
        int mm = ss / 60; // 分を求める
        ss = ss % 60;
     
        return String.format("%02d:%02d", mm,ss); // フォーマットして返す
    }

	@Override
	public void createViews(Dialog dialog) {
		mSurfaceView = (SurfaceView) dialog.findViewById(R.id.surfaceView);
		nowTimeTextView = (TextView) dialog.findViewById(R.id.nowTimeTextView);
		allTimeTextView = (TextView) dialog.findViewById(R.id.allTimeTextView);
	    seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		Dialog dialog = createDialog(getActivity(),
				R.layout.fragment_kanji_morphing);
		Log.v("surfaceView", "onCreateDialog");
		// Each new dialog starts from the beginning rather than seeking to a position saved by an
		// earlier instance.
		mediaPlayerSeekTo = -1;
		// ファイル名を取得
		mFilename = getArguments().getString(FILE_NAME);

		// The ".mp4" check matches anywhere in the name, not only at the end, so "a.mp4.bak"
		// passes; surfaceCreated repeats these checks.
		if (TextUtils.isEmpty(mFilename)
				|| (mFilename.indexOf(".mp4") == -1)
				|| !new File(getActivity().getFilesDir() + "/movies/"
						+ mFilename).exists()) {
			// The dialog is still returned, but no surface callback is registered, so no player is
			// ever created.
			dismiss();
		} else {
			//前面に表示
			mSurfaceView.setZOrderOnTop(true);
			// シークバー更新用スレッドの生成
			scheduledEx = Executors.newSingleThreadScheduledExecutor();

			// サーフェスホルダーを取得
			this.mSurfaceHolder = mSurfaceView.getHolder();
			this.mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
			// push type
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// コールバック登録
			mSurfaceHolder.addCallback(this);
		}

		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("surfaceView", "onDestroy");
		if (scheduledEx != null) {
			// shutdownNow stops further SeekRunner runs before the player is released below,
			// though it does not wait for a run already in progress.
			scheduledEx.shutdownNow();
		}
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			// Nulling the field makes the null checks in the other callbacks skip the released
			// player.
			mMediaPlayer = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * The player is built here because setDisplay needs a live surface. A new one is created each
	 * time the surface returns, which is why onPause's saved position is needed.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		FileInputStream fis = null;

        //再生する動画ファイル
        File tmpFile = new File(getActivity().getFilesDir(), "/movies/" + mFilename);

        //ファイルの存在チェックを行う
        if (mFilename.indexOf(".mp4") != -1 && tmpFile.exists()) {

            try {
                // The stream is closed in the finally block once prepare has run; the player may
                // use the descriptor without it staying open after setDataSource returns.
                fis = new FileInputStream(tmpFile);
                // MediaPlayer オブジェクト生成
                this.mMediaPlayer = new MediaPlayer();
                this.mMediaPlayer.reset();
                this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // ストリームソースをセット
                FileDescriptor fd = fis.getFD();

                mMediaPlayer.setDataSource(fd);
                 //描画先サーフェスホルダをセット
                 mMediaPlayer.setDisplay(holder);
                 // 再生準備
                 mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                 @Override
                     public void onPrepared(MediaPlayer mp) {

                         // A position was saved in onPause. Seek to it, play briefly, start the seek
                         // bar task, then pause after 500 ms. Clearing the marker
                         // makes the next prepare play normally.
                         if(mediaPlayerSeekTo != -1){
                        	 mMediaPlayer.seekTo(mediaPlayerSeekTo);
                        	 mMediaPlayer.start();
                             // Polls the position every millisecond on the scheduler thread to
                             // drive the seek bar.
                             scheduledEx.scheduleAtFixedRate(
                                     new SeekRunner("seek task"), 0, 1, TimeUnit.MILLISECONDS);
                             // The null check covers the player being released during the 500 ms
                             // delay.
                             handler.postDelayed(new Runnable() {
                                 public void run() {
                                     if (mMediaPlayer != null) {
                                         mMediaPlayer.pause();
                                     }
                                 }
                             }, 500);
                             // Clearing the marker makes the next prepare take the normal start
                             // branch.
                             mediaPlayerSeekTo = -1;
                         }else if(mMediaPlayer != null){
                             //再生開始
                             mMediaPlayer.start();
                             scheduledEx.scheduleAtFixedRate(
                                     new SeekRunner("seek task"), 0, 1, TimeUnit.MILLISECONDS);
                         }
                     }
                 });
                 // prepare is synchronous, so getDuration below returns the real length.
                 mMediaPlayer.prepare();
                 int duration = mMediaPlayer.getDuration();
                 // The maximum is the duration in milliseconds, so progress values map directly to
                 // player positions.
                 seekBar.setMax(duration);
                 seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                     // つまみをドラッグしたときに呼ばれる
                     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    	// Skips the setProgress calls from SeekRunner; without this check, every
                    	// tick would seek the player to its own position.
                    	if(fromUser){
                            mMediaPlayer.seekTo(progress);
                    	}
                     }
                     // つまみに触れたときに呼ばれる
                     public void onStartTrackingTouch(SeekBar seekBar) {
                     }
                     // つまみを離したときに呼ばれる
                     public void onStopTrackingTouch(SeekBar seekBar) {
                     }
                     });
                 allTimeTextView.setText(strMMDD(duration));
                 // 再生が完了した時のリスナを設定
                 mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                     public void onCompletion(MediaPlayer mp) {
            			// Clears any saved position once playback reaches the end.
            			mediaPlayerSeekTo = -1;
                     }
                 });
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        // Errors from close are ignored because the player no longer needs the
                        // stream.
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("surfaceView", "surfaceDestroyed");
		// The display surface is gone, so the player is released; surfaceCreated builds a new one.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	  /**
	   * Runs on the scheduler thread. It sets the seek bar progress from there and posts the time
	   * label update to the handler. The name is only stored.
	   */
	  class SeekRunner implements Runnable {
	        public String name;

	        public SeekRunner(String str) {
	            this.name = str;
	        }
	        @Override
	        public void run() {
	            final int currentPosition = 
	                    mMediaPlayer.getCurrentPosition();
	           seekBar.setProgress(currentPosition);
	           // UIスレッドでの処理にする
	           handler.post(new Runnable() {
	               public void run() {
	                   nowTimeTextView.setText(strMMDD(currentPosition));
	               }
	           });

	        }
	    }
	
	
}
