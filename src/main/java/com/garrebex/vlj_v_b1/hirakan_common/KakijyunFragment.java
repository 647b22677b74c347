/*
 * Shows a dialog that presents up to three views of one character: a stroke-order movie drawn on a
 * SurfaceView with a seek bar, and two pinch-zoomable images, switched with a radio group, plus an
 * optional voice clip with a looping frame animation. newInstance packs file names and button
 * labels into the arguments, and onCreateDialog reads them, checks which files exist under the
 * app's files directory, hides the buttons for missing content and chooses the first view from a
 * digit code. The movie player is built only in surfaceCreated once the surface exists, started
 * from its prepared callback, and tracked by SeekRunner on a single-thread scheduler. onPause
 * saves the position in mediaPlayerSeekTo, surfaceDestroyed releases the player, and onDestroyView
 * stops the scheduler.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * 書き順
 *
 * 書き順
 *
 */
public class KakijyunFragment extends HiraKanCommonDialog implements SurfaceHolder.Callback, HiraKanUtils.CompletionSoundListener {

    @Override
    public void onPause(){
        // The playback position is stored before pausing. Because it is then no longer -1, the
        // next onPrepared seeks back to it and takes the short play-then-pause path.
        super.onPause();
        if(mMediaPlayer!=null){
            mediaPlayerSeekTo = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
        }
        // Stops the voice clip, and cancels the wave animation below so it does not keep cycling
        // frames while the dialog is not in the foreground.
        HiraKanUtils.stopSound();

        if (animationTask != null){
            animationTask.cancel(true);
        }

    }

    /**
     * Shutting the scheduler down stops the repeating SeekRunner tasks. They would otherwise keep
     * polling the player and the seek bar after the views are gone.
     */
    @Override
    public void onDestroyView() {
        if (scheduledEx != null) {
            scheduledEx.shutdownNow();
        }
        super.onDestroyView();
    }

    /** SurfaceView */
    public SurfaceView mSurfaceView;
    public SurfaceHolder mSurfaceHolder;

    /** 書き順画像 */
    public PinchInOutView mPointImageView;
    public PinchInOutView mHitsujyunImageView;

    public Button buttonRepeat;
    public RadioGroup radioGroup;
    public RadioButton mHitsujyunRadioButton;
    public RadioButton mStrokeRadioButton;
    public RadioButton mPointRadioButton;

    public static final String KAKIJYUN_MOVIE_FILE_NAME = "kakijyun_movie_file_name";
    public static final String POINT_IMAGE_FILE_NAME = "point_image_file_name";
    public static final String HITSUJYUN_IMAGE_FILE_NAME = "hitsujyun_image_file_name";
    public static final String VOICE_FILE_NAME = "voice_file_name";
    public static final String IS_KANJI = "is_kanji";

    public static final String KAKIJYUN_LABEL = "kakijyun";
    public static final String POINT_LABEL = "point";
    public static final String HITSUJYUN_LABEL = "hitsujyun";

    /** 書き順動画ファイル名 */
    public String mKakijyunMovieFilename;

    /** 書き順画像ファイル名 */
    public String mPointImageFilename;
    public String mHitsujyunImageFilename;



    /** 音声ファイル名 */
    public String mVoiceFileName;

    public SeekBar seekBar;
    public TextView allTimeTextView;
    public TextView nowTimeTextView;
    // Handler
    public Handler handler = new Handler();

    public LinearLayout seekBarLayout;
    public FrameLayout cancelLayout;

    /**
     * Holds -1 when there is no saved position; any other value is a position in milliseconds,
     * saved by onPause and used once by onPrepared.
     */
    public int mediaPlayerSeekTo = -1;

    /** 音声再生アニメーション制御クラス */
    public ImageView animation;
    /**
     * Holds the running voice animation so that onPause and onCompletionSound can cancel it. Each
     * tap that starts a clip replaces it with a new task.
     */
    public ProgressAnimationTask animationTask;

    public ImageView soundImageView;
    public ImageView playImgAnimation;
    /**
     * Created in onCreateDialog and used by onPrepared to schedule SeekRunner. It stays null when
     * the dialog is dismissed early because every file name is empty.
     */
    public ScheduledExecutorService scheduledEx ;


    /**
     * Builds the fragment with its arguments: three content file names, a voice file name, a flag
     * that makes the movie the first view, and the texts for the three radio buttons. Any name may
     * be null or empty; onCreateDialog treats those as missing content.
     */
    public static KakijyunFragment newInstance(String kakijyunMovieFilename, String pointImageFilename, String hitsujyunImageFilename, String voiceFileName, boolean isKanji, String kakijyun, String point, String hitsujyun) {
        KakijyunFragment fragment = new KakijyunFragment();
        Bundle args = new Bundle();
        args.putString(KAKIJYUN_MOVIE_FILE_NAME, kakijyunMovieFilename);
        args.putString(POINT_IMAGE_FILE_NAME, pointImageFilename);
        args.putString(HITSUJYUN_IMAGE_FILE_NAME, hitsujyunImageFilename);
        args.putString(VOICE_FILE_NAME, voiceFileName);
        args.putBoolean(IS_KANJI,isKanji);

        args.putString(KAKIJYUN_LABEL, kakijyun);
        args.putString(POINT_LABEL, point);
        args.putString(HITSUJYUN_LABEL, hitsujyun);
        fragment.setArguments(args);


        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = createDialog(getActivity(), R.layout.fragment_hirakata_kakijyun);

        // Clears any saved position so a newly created dialog starts the movie from the beginning
        // rather than taking the resume path in onPrepared.
        mediaPlayerSeekTo = -1;

        // 引数取得
        mKakijyunMovieFilename = getArguments().getString(KAKIJYUN_MOVIE_FILE_NAME);
        mPointImageFilename = getArguments().getString(POINT_IMAGE_FILE_NAME);
        mHitsujyunImageFilename = getArguments().getString(HITSUJYUN_IMAGE_FILE_NAME);

        mVoiceFileName = getArguments().getString(VOICE_FILE_NAME);

        // When all three content names are empty there is nothing to show, so the dialog is
        // dismissed at once and none of the setup below runs. Names that are set but point to
        // files that do not exist are caught later by case 111.
        if ((TextUtils.isEmpty(mKakijyunMovieFilename) && TextUtils.isEmpty(mPointImageFilename) && TextUtils.isEmpty(mHitsujyunImageFilename))){
            this.dismiss();
        }else{
            // The three radio button texts come from the arguments, so the buttons carry whatever
            // labels the caller passed in.
            mHitsujyunRadioButton.setText(getArguments().getString(KAKIJYUN_LABEL));
            mStrokeRadioButton.setText(getArguments().getString(HITSUJYUN_LABEL));
            mPointRadioButton.setText(getArguments().getString(POINT_LABEL));

            // SurfaceView
            mSurfaceView.setZOrderOnTop(true);

            // A single thread is used, so seek-bar updates run one after another and never overlap
            // each other.
            scheduledEx = Executors.newSingleThreadScheduledExecutor();

            mSurfaceHolder = mSurfaceView.getHolder();
            // Translucent pixels, together with the surface being placed on top, let the areas of
            // the movie surface that hold no frame show the dialog behind them.
            mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Registering the callback is what later triggers surfaceCreated, where the movie
            // player is actually built. This has to happen before the surface view is shown.
            mSurfaceHolder.addCallback(this);

            // For a kanji the movie is shown first. The switch below can still override this when
            // some of the content is missing.
            if (getArguments().getBoolean(IS_KANJI)){
                mStrokeRadioButton.setChecked(true);
                mHitsujyunImageView.setVisibility(View.GONE);
                mPointImageView.setVisibility(View.GONE);
                mSurfaceView.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.VISIBLE);
            }

            buttonRepeat.setVisibility(View.INVISIBLE);

            // 画像読み込み
            int visibilityCount = 0;
            // Each piece of content counts as present only when its name is non-empty, has the
            // expected extension and the file exists. Each missing piece adds its own digit to
            // visibilityCount: 100 for the hitsujyun image, 10 for the movie and 1 for the point
            // image.
            if (TextUtils.isEmpty(mHitsujyunImageFilename)==false&&
                    mHitsujyunImageFilename.indexOf(".png")!=-1 &&
                    new File(getActivity().getFilesDir() + "/images/" + mHitsujyunImageFilename).exists()) {
                mHitsujyunImageView.setImage(getActivity().getFilesDir() + "/images/" + mHitsujyunImageFilename);
            } else {
                visibilityCount = visibilityCount + 100;
                mHitsujyunRadioButton.setVisibility(View.GONE);
            }
            // The branch for a present movie is left empty because the player is set up later in
            // surfaceCreated. Only a missing movie changes anything here.
            if (TextUtils.isEmpty(mKakijyunMovieFilename)==false&&
                    mKakijyunMovieFilename.indexOf(".mp4")!=-1 &&
                    new File(getActivity().getFilesDir() + "/movies/" + mKakijyunMovieFilename).exists()) {

            } else {
                visibilityCount = visibilityCount + 10;
                mStrokeRadioButton.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(mPointImageFilename)==false&&
                    mPointImageFilename.indexOf(".png")!=-1 &&
                    new File(getActivity().getFilesDir() + "/images/" + mPointImageFilename).exists()) {
                mPointImageView.setImage(getActivity().getFilesDir() + "/images/" + mPointImageFilename);
            } else {
                visibilityCount = visibilityCount + 1;
                mPointRadioButton.setVisibility(View.GONE);
            }

            // The code lists which pieces are missing. For example, a missing hitsujyun image and
            // a missing point image give 100 + 1 = 101, which shows only the movie. 111 means
            // nothing can be shown, and 0 leaves the views as they already are.
            switch (visibilityCount) {
                case 0: // 全表示
                    break;
                case 1: //  書き順と見取り図のみ表示
                    // 書き順ボタン選択
                    mStrokeRadioButton.setBackgroundResource(R.drawable.button_search_color_right);
                    // 見取り図を表示
                    mHitsujyunImageView.setVisibility(View.VISIBLE);
                    mPointImageView.setVisibility(View.INVISIBLE);
                    // 動画非表示
                    mSurfaceView.setVisibility(View.INVISIBLE);
                    // シークバー非表示
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    //動画を停止
                    if(mMediaPlayer!=null) {
                        // At this point mMediaPlayer is only non-null if surfaceCreated has
                        // already run, so each case checks it before calling it.
                        mMediaPlayer.stop();
                    }
                    break;
                case 10: //  筆順と書き順のみ表示
                    mHitsujyunImageView.setVisibility(View.VISIBLE);
                    mPointImageView.setVisibility(View.INVISIBLE);
                    // 動画非表示
                    mSurfaceView.setVisibility(View.INVISIBLE);
                    // シークバー非表示
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    //動画を停止
                    if(mMediaPlayer!=null) {
                        mMediaPlayer.stop();
                    }
                    break;
                case 11: //  筆順のみ表示
                    // 筆順ボタン選択
                    mHitsujyunRadioButton.setBackgroundResource(R.drawable.btn_list);
                    // 見取り図を表示
                    mHitsujyunImageView.setVisibility(View.VISIBLE);
                    mPointImageView.setVisibility(View.INVISIBLE);
                    // 動画非表示
                    mSurfaceView.setVisibility(View.INVISIBLE);
                    // シークバー非表示
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    //動画を停止
                    if(mMediaPlayer!=null) {
                        mMediaPlayer.stop();
                    }
                    break;
                case 100: // 書きと筆順のみ表示
                    // 書き順ボタン選択
                    mStrokeRadioButton.setBackgroundResource(R.drawable.button_search_color_left);
                    // 書き順ボタンを選択
                    mStrokeRadioButton.setChecked(true);
                    // 書き順アニメーション表示
                    mHitsujyunImageView.setVisibility(View.INVISIBLE);
                    mPointImageView.setVisibility(View.INVISIBLE);
                    mSurfaceView.setVisibility(View.VISIBLE);
                    seekBarLayout.setVisibility(View.VISIBLE);
                    buttonRepeat.setVisibility(View.VISIBLE);
                    //動画開始
                    if(mMediaPlayer!=null) {
                        mMediaPlayer.start();
                    }
                    break;
                case 110: // ポイントのみ表示
                    // ポイントボタン選択
                    mPointRadioButton.setBackgroundResource(R.drawable.btn_list);
                    mPointRadioButton.setChecked(true);
                    //見取り図、アニメーションを非表示
                    mHitsujyunImageView.setVisibility(View.INVISIBLE);
                    mPointImageView.setVisibility(View.VISIBLE);
                    mSurfaceView.setVisibility(View.INVISIBLE);
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    buttonRepeat.setVisibility(View.INVISIBLE);

                    //動画を停止
                    if(mMediaPlayer!=null) {
                        mMediaPlayer.stop();
                    }
                    break;
                case 101: // 書き順のみ表示
                    // 書き順ボタン選択
                    mStrokeRadioButton.setBackgroundResource(R.drawable.btn_list);
                    // 書き順ボタンを選択
                    mStrokeRadioButton.setChecked(true);
                    // 書き順アニメーション表示
                    mHitsujyunImageView.setVisibility(View.INVISIBLE);
                    mPointImageView.setVisibility(View.INVISIBLE);
                    mSurfaceView.setVisibility(View.VISIBLE);
                    seekBarLayout.setVisibility(View.VISIBLE);
                    buttonRepeat.setVisibility(View.VISIBLE);
                    //動画開始
                    if(mMediaPlayer!=null) {
                        mMediaPlayer.start();
                    }
                    break;
                case 111:
                    if(mMediaPlayer!=null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                    }
                    // 表示するものがないので閉じる
                    this.dismiss();
                    break;
                default:
            }

            // Switches between the three views when the user picks a button. Leaving the movie
            // stops the player, and returning to it calls start.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch(checkedId)
                    {
                        case R.id.hitsujyunRadioButton: // 筆順ボタンが選択されたとき、見取り図のみ表示
                            mHitsujyunImageView.setVisibility(View.VISIBLE);
                            mPointImageView.setVisibility(View.INVISIBLE);
                            mSurfaceView.setVisibility(View.INVISIBLE);
                            seekBarLayout.setVisibility(View.INVISIBLE);
                            buttonRepeat.setVisibility(View.INVISIBLE);

                            //動画を停止
                            if(mMediaPlayer!=null) {
                                mMediaPlayer.stop();
                            }
                            break;
                        case R.id.strokeRadioButton: // 書き順ボタンが選択されたとき、アニメーションを表示
                            mHitsujyunImageView.setVisibility(View.INVISIBLE);
                            mPointImageView.setVisibility(View.INVISIBLE);
                            mSurfaceView.setVisibility(View.VISIBLE);
                            seekBarLayout.setVisibility(View.VISIBLE);
                            buttonRepeat.setVisibility(View.VISIBLE);
                            //動画開始
                            if(mMediaPlayer!=null) {
                                mMediaPlayer.start();
                            }
                            break;
                        case R.id.pointRadioButton: // ポイントボタンが選択されたとき、ポイントの画像を表示
                            mHitsujyunImageView.setVisibility(View.INVISIBLE);
                            mPointImageView.setVisibility(View.VISIBLE);
                            mSurfaceView.setVisibility(View.INVISIBLE);
                            seekBarLayout.setVisibility(View.INVISIBLE);
                            buttonRepeat.setVisibility(View.INVISIBLE);

                            //動画を停止
                            if(mMediaPlayer!=null) {
                                mMediaPlayer.stop();
                            }
                            break;

                    }
                }
            });


            // The voice clip is offered only when its name ends in .mp3 and the file exists under
            // sounds. Otherwise the sound button, the animation and the cancel area are all
            // hidden.
            if (TextUtils.isEmpty(mVoiceFileName)==false && mVoiceFileName.indexOf(".mp3")!=-1 &&
                    new File(getActivity().getFilesDir() + "/sounds/" + mVoiceFileName).exists()) {
                soundImageView.setVisibility(View.VISIBLE);
                playImgAnimation.setVisibility(View.VISIBLE);
                soundImageView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v)
                    {
                        // A tap is ignored while a clip is already playing. This keeps a second
                        // animation task and an overlapping playback from starting.
                        if (HiraKanUtils.isPlaySound() == false) {
                            // 音声再生
                            animationTask = new ProgressAnimationTask();
                            // On API 11 and later AsyncTasks run one at a time by default, so the
                            // thread-pool executor is used to keep the endless animation loop from
                            // blocking other tasks.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // API Level 11以上
                                animationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // API Level 11未満
                                animationTask.execute();
                            }

                            playSounds();
                        }
                    }
                });
                // The clip also plays once automatically when the dialog opens, with the same
                // animation setup that a tap uses.
                animationTask = new ProgressAnimationTask();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API Level 11以上
                    animationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else{ // API Level 11未満
                    animationTask.execute();
                }
                playSounds();
            } else {
                soundImageView.setVisibility(View.GONE);
                playImgAnimation.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.GONE);
            }
        }
        return dialog;
    }

    /**
     * 読み上げ音声を再生する.
     */
    private void playSounds() {
        // Passing this fragment as the listener means onCompletionSound is called when the clip
        // ends, and that stops the animation.
        HiraKanUtils.playSound(getActivity(), mVoiceFileName, this);
    }

    // 音声再生アニメーション制御タスク
    private class ProgressAnimationTask extends AsyncTask<Void, Void, Void> {
        public int animationCount;
        /**
         * The frame list is read from resources when the task is constructed, so the task can only
         * be created while the fragment is attached.
         */
        public TypedArray progress = getResources().obtainTypedArray(R.array.play_array_wave);

        @SuppressLint("Recycle")
        public ProgressAnimationTask() {
        }

        /**
         * Advances one frame every 100 ms until the task is cancelled. With four frames the
         * indexes go 1, 2, 3, 0, 1 and so on, so the first pass starts at index 1 and the loop
         * then wraps to 0.
         */
        @Override
        public Void doInBackground(Void... params) {
            animationCount = 1;
            while (isCancelled() == false) {
                publishProgress();

                // 0.1秒待つ
                SystemClock.sleep(100);

                // The index wraps before it reaches the length, so progress.getDrawable is never
                // given an index out of range.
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
            // Runs on the UI thread, so the image can be changed here even though the loop itself
            // runs on a background thread.
            animation.setImageDrawable(progress.getDrawable(animationCount));
        }

    }

    /**
     * Called when the voice clip finishes. Cancelling makes isCancelled true, so the loop in
     * doInBackground exits after its current sleep.
     */
    @Override
    public void onCompletionSound() {
        if (animationTask != null){
            animationTask.cancel(true);
        }
    }

    /**
     * Turns milliseconds into zero-padded minutes and seconds. For example, 125000 gives 2 min and
     * 5 s, shown as "02:05". Minutes are not capped, so 6000000 gives "100:00".
     */
    private String strMMDD(int i) {
        int min = i / 1000 / 60;
        int sec = (i /1000) % 60 ;
        return String.format("%02d:%02d", min, sec);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int arg2, int arg3) {
    }

    /**
     * Runs each time the surface is (re)created, including after the dialog comes back from the
     * background. Each time it builds a new player, because surfaceDestroyed releases the old one.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        File moviefile = new File(getActivity().getFilesDir() + "/movies/" + mKakijyunMovieFilename);
        // The same extension and existence test used in onCreateDialog. If it fails, no player is
        // created and mMediaPlayer stays null.
        if(mKakijyunMovieFilename.indexOf(".mp4")!=-1 && moviefile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(moviefile);
                mMediaPlayer = new MediaPlayer();//動画準備
                mMediaPlayer.reset();//リセット
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                FileDescriptor fd = fis.getFD();
                mMediaPlayer.setDataSource(fd);//データの指定
                // The player is given the file descriptor, and the stream is closed as soon as
                // setDataSource returns; the player does not need the stream to stay open after
                // that.
                fis.close();
                mMediaPlayer.setDisplay(holder);//動画表示場所の指定

                // 動画再生を準備し、準備が整うとコールバックを呼び出す
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // A value other than -1 means the surface is being rebuilt after onPause,
                        // so the player seeks to the saved position, runs for 500 ms to draw a
                        // frame and then pauses.
                        if(mediaPlayerSeekTo != -1){
                            mMediaPlayer.seekTo(mediaPlayerSeekTo);
                            mMediaPlayer.start();
                            // SeekBar更新を行うタスクを1ミリ秒間隔で行う
                            scheduledEx.scheduleAtFixedRate(new SeekRunner("seek task"), 0, 1, TimeUnit.MILLISECONDS);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (mMediaPlayer != null) {
                                        mMediaPlayer.pause();
                                    }
                                }
                            }, 500);
                            // Clearing the saved position makes a later prepare take the normal
                            // path and play without pausing.
                            mediaPlayerSeekTo = -1;
                        } else {
                            if(mMediaPlayer != null) {
                                mMediaPlayer.start();
                                // SeekBar更新を行うタスクを1ミリ秒間隔で行う
                                scheduledEx.scheduleAtFixedRate(new SeekRunner("seek task"), 0, 1, TimeUnit.MILLISECONDS);
                            }
                        }
                    }
                });


                try {
                    // prepare() blocks until the file is ready, so getDuration below returns the
                    // real length. A failure here is only logged, and the seek bar and total time
                    // stay unset.
                    mMediaPlayer.prepare();//再生準備

                    // 総再生時間をシークバーの最大値に指定
                    int maxDurationMillSec = mMediaPlayer.getDuration();
                    // Because the maximum is the duration in milliseconds, a seek-bar progress
                    // value is a playback position that can be passed straight to seekTo.
                    seekBar.setMax(maxDurationMillSec);

                    // シークバーを操作時に再生位置を変更
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // ユーザ操作のときだけ再生位置を変更
                            if (fromUser) {
                                mMediaPlayer.seekTo(progress);
                            }
                        }
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    allTimeTextView.setText(strMMDD(maxDurationMillSec));
                }catch (Exception e) {
                    e.printStackTrace();
                }

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    public void onCompletion(MediaPlayer mediaPlayer){
                        // Clears the saved position when the movie ends, so the next prepare plays
                        // from the start in the normal way.
                        mediaPlayerSeekTo = -1;
                    }
                });
            }
            catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing the player and setting it to null lets the null checks in the radio handlers
        // and in the delayed pause skip the player once the surface is gone.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    // シークバーとテキストを更新する
    class SeekRunner implements Runnable {
        /**
         * The name is stored but not read inside run.
         */
        public String name;
        public SeekRunner(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            // Runs on the scheduler thread, not the UI thread. The seek bar is updated directly
            // here, while the text view update is posted to the handler below.
            final int currentPosition = mMediaPlayer.getCurrentPosition();
            seekBar.setProgress(currentPosition);

            // The position is captured as a final local so the posted runnable shows the value
            // read here, even though it runs later on the handler's thread.
            handler.post(new Runnable() {

                public void run() {
                    nowTimeTextView.setText(strMMDD(currentPosition));
                }
            });
        }
    }


    /**
     * Binds every view field from the dialog layout. onCreateDialog uses these fields right after
     * createDialog returns, so they must be set by then.
     */
    @Override
    public void createViews(Dialog dialog) {
        mSurfaceView = (SurfaceView)dialog.findViewById(R.id.surfaceView);
        mPointImageView = (PinchInOutView) dialog.findViewById(R.id.pointImageView);
        mHitsujyunImageView = (PinchInOutView) dialog.findViewById(R.id.hitsujyunImageView);
        buttonRepeat = (Button) dialog.findViewById(R.id.buttonRepeat);
        radioGroup = (RadioGroup) dialog.findViewById(R.id.selectRadioGroup);
        mHitsujyunRadioButton = (RadioButton) dialog.findViewById(R.id.hitsujyunRadioButton);
        mStrokeRadioButton = (RadioButton) dialog.findViewById(R.id.strokeRadioButton);
        mPointRadioButton = (RadioButton) dialog.findViewById(R.id.pointRadioButton);
        // Both animation and playImgAnimation are looked up with R.id.playImgAnimation, so they
        // refer to the same view: one is used for showing and hiding it, the other for changing
        // its frames.
        animation = (ImageView) dialog.findViewById(R.id.playImgAnimation);
        soundImageView = (ImageView) dialog.findViewById(R.id.onSoundImageView);
        playImgAnimation = (ImageView) dialog.findViewById(R.id.playImgAnimation);
        cancelLayout = (FrameLayout) dialog.findViewById(R.id.cancelLayout);
        seekBarLayout = (LinearLayout) dialog.findViewById(R.id.seekBarLayout);
        nowTimeTextView = (TextView) dialog.findViewById(R.id.nowTimeTextView);
        allTimeTextView = (TextView)  dialog.findViewById(R.id.allTimeTextView);
        seekBar = (SeekBar)  dialog.findViewById(R.id.seekBar);
    }

}
