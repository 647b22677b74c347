/*
 * Runs a record-and-compare speaking screen. It shows a word, either as text over a drawable or as
 * an image from internal storage. It records the microphone into one 3GP file, then plays a stored
 * voice file, the recording and the stored voice again. The int iStatus drives the flow:
 * changeStatus(1) shows a loading animation and schedules RecordTask, which calls record() after
 * two seconds to start recording (state 2). A second record(), from the stop button or from
 * RecordTimerTask at 30 seconds, stops recording and starts playback (state 3), and the last
 * completion listener moves to state 4. The recorder, both players and the background tasks are
 * shared fields that onPause, closeDialog and onDestroy stop or release; closing pops the back
 * stack and notifies the host through DialogCloseListener.
 */
package com.garrebex.vlj_v_b1;

import app.core.util.log.LogTags;
import app.lang.loader.LangConfCache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_v_b1.hirakan_common.DialogCloseListener;
import com.garrebex.vlj_v_b1.util.LocalizationManager;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Every view field is bound by findViewByIds inside onCreateView, so any method that touches views
 * is only usable after that call; iStatus stays 0 until changeStatus(1) runs at the end of
 * onCreateView.
 */
@SuppressLint("NewApi")
public class RecFragment extends Fragment{
    /**
     * Screen state: 1 waiting to record, 2 recording, 3 playing back, 4 playback finished; written
     * only by changeStatus and read by the two button handlers.
     */
    public int iStatus = 0;
    
    public Chronometer chronometer; //クロノメーター(計測・計時)
    public MediaRecorder recorder; //レコーダ
    public MediaPlayer player = null;
    public MediaPlayer playerUser = null;
    /**
     * A recording whose chronometer base is B is stopped on the first one-second poll of
     * RecordTimerTask at or after B + 30000 ms.
     */
    final static int RECORD_MSEC = 30000;  // 録音時間 
    /**
     * Fixed output path from createPath, reused for every take, so each new recording overwrites
     * the previous one and playback always reads the latest.
     */
    public String recFilePath;
    public RecordTask recordTask;
    public RecordTimerTask recordTimerTask;
    public progressAnimationTask animationTask;
    public AccessObb accessObb;
    public FrameLayout btnStop;
    public FrameLayout imgStatus;
    public ImageView imgLoading;
    public FrameLayout btnRepeat;
    public LinearLayout playLinearLayout;
    public LinearLayout recImageLoadingLinearLayout;
    
    /**
     * Localized labels kept so changeStatus can switch the stop button text between stop and play
     * without looking them up again.
     */
    public String stop ;
    public String play ;
 
    public String mFilename;
    public boolean mIsLong;
    public String mBaseFilename;
    /**
     * Chooses the playback path: true plays the stored voice, the recording and the stored voice
     * again; false plays only the recording. It starts false in onCreateView and turns true when
     * AccessObb finishes.
     */
    public boolean mFileIsExist;
    /**
     * True only between a successful recorder.start() and the next stop; record() uses it to
     * choose between stopping and starting, and onPause and closeDialog use it to decide whether
     * recorder.stop() is needed.
     */
    public boolean bIsRecording = false;

    public TextViewAutoResizeFont recBtnStopTextView;
    public TextViewAutoResizeFont recBtnRepeatTextView;
    
    public TextViewAutoResizeFont teacherTextView1;
    public TextViewAutoResizeFont youTextView;
    public TextViewAutoResizeFont teacherTextView2;
    
    public boolean mLanguage;
    /**
     * Stays null when the activity does not implement DialogCloseListener; closing then only pops
     * the back stack.
     */
    public DialogCloseListener listener;
    
    @Override
    public void onAttach(Activity activity) { 
        super.onAttach(activity); 
        if (activity instanceof DialogCloseListener) { 
            listener = (DialogCloseListener) activity; 
        } 
    } 
    
    /**
     * Leaving the screen ends the session: playback and any running take are stopped, each
     * background task is cancelled and the dialog is closed. Cancelling makes AsyncTask skip
     * onPostExecute, which keeps RecordTask and RecordTimerTask from calling record() after the
     * pause.
     */
    @Override
       public void onPause() {
        super.onPause();
        checkPlayer();    //再生を停止
        if (recorder!=null && bIsRecording) {
            chronometer.stop();
            try {
                recorder.stop(); //録音停止
            } catch (RuntimeException e) {
                Log.e(LogTags.TAG, "RecFragment.onPause() = " + e.getMessage());
            }
            // reset runs even when stop threw, so the recorder is back in its initial state before
            // closeDialog releases it.
            recorder.reset();
            bIsRecording = false;
        }
        if (recordTask != null) {
            recordTask.cancel(true);
            recordTask = null;
        }
        if (animationTask != null) {
            animationTask.cancel(true);
            animationTask = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel(true);
            recordTimerTask = null;
        }
        
        if (accessObb != null) {
            accessObb.cancel(true);
            accessObb = null;
        }
        
        closeDialog();
       }
    
    private void play1(String file) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(getActivity().getFilesDir(), "sounds/" + file).getAbsolutePath());
            FileDescriptor fd = fis.getFD();
            player.setDataSource(fd);
            player.prepare();
            // Setting the listener after prepare() is enough because completion can only follow
            // start().
            player.setOnCompletionListener(new OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    imgStatus.setBackgroundResource(R.drawable.img_rec_play2_e);
                    teacherTextView1.setTextColor(getResources().getColor(R.color.brown));
                    youTextView.setTextColor(getResources().getColor(android.R.color.white));
                    teacherTextView2.setTextColor(getResources().getColor(R.color.brown));
                    play2(recFilePath, file);
                }
            });
            player.start();   
        } catch (IOException e) {
            Log.e(LogTags.TAG, "RecFragment.play1() = " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(LogTags.TAG, "RecFragment.play1() = " + e.getMessage());
        } finally {
            try {
                if (null != fis) fis.close();
            } catch (IOException e) {
                Log.e(LogTags.TAG, "failed load voice file. file = " + file, e);
            }
        }
    }
    
    /**
     * Plays only the user's recording, used when mFileIsExist is false. Both listeners are set
     * before prepare() so the prepared callback fires for this prepare; it waits 50 ms and
     * highlights the middle label, and completion highlights the last label and moves to state 4,
     * where the stop button offers replay. Any exception is logged and nothing plays.
     */
    private void play2(String recFile) {
        if (playerUser != null) {
            playerUser.release();
        }
        playerUser = new MediaPlayer();
        try {
            playerUser.setDataSource(recFile);
            playerUser.setOnPreparedListener(new OnPreparedListener() {
                
                @Override
                public void onPrepared(MediaPlayer player) {
                    SystemClock.sleep(50);
                    imgStatus.setBackgroundResource(R.drawable.img_rec_play2_e);
                    teacherTextView1.setTextColor(getResources().getColor(R.color.brown));
                    youTextView.setTextColor(getResources().getColor(android.R.color.white));
                    teacherTextView2.setTextColor(getResources().getColor(R.color.brown));
                }
            });
            playerUser.setOnCompletionListener(new OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer player) {
                    imgStatus.setBackgroundResource(R.drawable.img_rec_play3_e);
                    teacherTextView1.setTextColor(getResources().getColor(R.color.brown));
                    youTextView.setTextColor(getResources().getColor(R.color.brown));
                    teacherTextView2.setTextColor(getResources().getColor(android.R.color.white));
                    changeStatus(4);
                }
            });
            playerUser.prepare();
            playerUser.start();   
        } catch (Exception e) {
            Log.e(LogTags.TAG, "再生に失敗しました " + e.getMessage());
        }
    }
    
    /**
     * Second clip of the full chain: plays the recording at filePath and, on completion,
     * highlights the third label and passes the same stored name to play3 so the stored voice is
     * heard again. file is final because the anonymous listener captures it.
     */
    private void play2(final String filePath,final String file) {
        if (playerUser != null) {
            playerUser.release();
        }
        playerUser = new MediaPlayer();
        try {
            Log.v(LogTags.TAG, "path : " + filePath);
            playerUser.setDataSource(filePath);
            playerUser.setOnCompletionListener(new OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer player) {
                    imgStatus.setBackgroundResource(R.drawable.img_rec_play3_e);
                    teacherTextView1.setTextColor(getResources().getColor(R.color.brown));
                    youTextView.setTextColor(getResources().getColor(R.color.brown));
                    teacherTextView2.setTextColor(getResources().getColor(android.R.color.white));
                    play3(file);
                }
            });
            playerUser.prepare();
            playerUser.start();   
        } catch (Exception e) {
            Log.e(LogTags.TAG, "再生に失敗しました " + e.getMessage());
        }
    }
    
    private void play3(String file) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        FileInputStream fis = null;
        try {
            Log.v(LogTags.TAG, "3 : " + new File(getActivity().getFilesDir(), "sounds/" + file).getAbsolutePath());
            fis = new FileInputStream(new File(getActivity().getFilesDir(), "sounds/" + file).getAbsolutePath());
            FileDescriptor fd = fis.getFD();
            player.setDataSource(fd);
            player.prepare();
            player.setOnCompletionListener(new OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    changeStatus(4);
                }
            });
            player.start();   
        } catch (IOException e) {
            Log.e(LogTags.TAG, "RecFragment.play3() = " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(LogTags.TAG, "RecFragment.play3() = " + e.getMessage());
        } finally {
            try {
                if (null != fis) fis.close();
            } catch (IOException e) {
                Log.e(LogTags.TAG, "failed load voice file. file = " + file, e);
            }
        }
    }

    //録音スタート_ストップ
    private void record() {
        // Toggles between recording and playback; called by the stop button in state 2, by
        // RecordTask after its two-second wait and by RecordTimerTask at the limit. When stopping,
        // the timer task is cancelled first so it cannot call record() again and start a new take;
        // the recorder is stopped and reset, and playback begins in state 3 along the path chosen
        // by mFileIsExist.
        if (bIsRecording) {
        		// bIsRecording = false --> record playback
            if(recordTimerTask != null) {
                recordTimerTask.cancel(true);
                recordTimerTask = null;
            }
            chronometer.stop(); //録音時間表示ストップ
            // stop() throws a RuntimeException when the recorder has no valid data yet; catching
            // it lets reset and the state change still run.
            try {
                recorder.stop(); //録音停止
            } catch (RuntimeException e) {
                Log.e(LogTags.TAG, "RecFragment.record() = " + e.getMessage());
            }
            recorder.reset();
            bIsRecording = false;
            changeStatus(3);
            
            if (mFileIsExist) {
                play1(mFilename);
            } else {
                play2(recFilePath);
            }
            
        } else {
        		// bIsRecording = true --> recording
        		changeStatus(2);
            //再生中なら停止
            checkPlayer();
            // Any recorder from an earlier take is released before a new one is built, so only one
            // instance holds the microphone.
            if (recorder != null) {
                Log.e(LogTags.TAG, "_____recorder.release");
                recorder.release();
                recorder = null;
            }
            
            recorder = new MediaRecorder(); //インスタンス化
            //録音の音源指定
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //出力フォーマット指定
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            //音声エンコーダ指定
            recorder.setAudioEncoder( MediaRecorder.AudioEncoder.AMR_NB);
            //出力ファイル指定
            recorder.setOutputFile(recFilePath);
            // start() without a successful prepare() throws IllegalStateException, which the catch
            // below handles by closing the dialog.
            try {
                recorder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            } 
            changeStatus(2);
            try {
                recorder.start(); //録音開始
                // The chronometer puts its own MM:SS text into %s, so twelve seconds show as
                // 00:00:12; the base set here is also the start time RecordTimerTask measures the
                // limit from.
                chronometer.setFormat("00:%s"); //クロノメーター表示(分:秒)
                chronometer.setBase(SystemClock.elapsedRealtime()); //経過時間を記録
                chronometer.start(); //カウント開始
                bIsRecording = true;
                recordTimerTask = new RecordTimerTask();
                // From API 11 on, execute() runs tasks one at a time, so the thread pool lets the
                // timer run alongside AccessObb, the animation and RecordTask.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    recordTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    recordTimerTask.execute();
                }
            } catch (IllegalStateException e) {
                Log.e(LogTags.TAG, "RecFragment.record() = "+e.getMessage());
                getFragmentManager().popBackStack();
                if (listener!=null) {
                    listener.dialogClose();
                }
            }
        }
    }
    
    /**
     * Stops and resets both players so they can take a new data source; null players are skipped.
     * Called before recording, when leaving state 3 and on every close.
     */
    public void checkPlayer(){
        //再生中なら停止
        if (player!=null) {
            player.stop();
            player.reset();
        }

        if (playerUser!=null) {
            playerUser.stop();
            playerUser.reset();
        }
    }
    
    /**
     * Strips the last extension: "word_s_01.png" gives "word_s_01" and "a.b.c" gives "a.b". A name
     * without a dot, or whose only dot is the first character such as ".png", is returned
     * unchanged.
     */
    public String getFilename(final String filename) {
        int index = filename.lastIndexOf('.');
        if (index == -1) {
            return filename;
        } else if (index == 0) {
            return filename;
        } else {
            return filename.substring(0, index);
        }
    }
    
    /**
     * Maps a file name to the short or long drawable variant: every "_s_" becomes "_l_" when
     * longImage is true and every "_l_" becomes "_s_" otherwise, so "kana_s_03.png" with longImage
     * true looks up "kana_l_03". getIdentifier returns 0 when no drawable has that name.
     */
    public int getResourceOfDrawable(final String filename, final boolean longImage) {
        final String filenameWithoutExtension = getFilename(filename);
        final String newFilename = longImage ? filenameWithoutExtension.replaceAll("_s_", "_l_") : filenameWithoutExtension.replaceAll("_l_", "_s_");
        final int id = getResources().getIdentifier(newFilename, "drawable", getActivity().getPackageName());
        return id;
    }
    
    /**
     * Builds the view and starts the session. findViewByIds must run before labels are set; labels
     * come from LocalizationManager in the language stored under "select_lang", defaulting to
     * Japanese. The arguments bundle must be present because every getArguments() result is
     * dereferenced. recFilePath is created before changeStatus(1) because that call schedules
     * RecordTask, whose record() writes to it two seconds later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_rec, null);
        
        findViewByIds(v);
        
        // 言語
        
        // アプリの設定読み出し
        SharedPreferences pref = getActivity().getSharedPreferences("wordbook", Context.MODE_PRIVATE);     
        String lang = pref.getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
        
        LocalizationManager manager = LocalizationManager.getInstance(getActivity());
        
        // viewNowLoading language
        TextView recImageLoadingTextView = (TextView)v.findViewById(R.id.recImageLoadingTextView);
        recImageLoadingTextView.setText(manager.getLocalizedMessageResource("16", lang));
        
        // viewHeader language
        String teacherString = manager.getLocalizedMessageResource("18", lang);
        teacherTextView1.setText(teacherString);
        youTextView.setText(manager.getLocalizedMessageResource("19", lang));
        teacherTextView2.setText(teacherString);
        // 録音停止
        stop = manager.getLocalizedMessageResource("17", lang);
        // 再生
        play = manager.getLocalizedMessageResource("20", lang);
        recBtnStopTextView.setText(stop);
        // 録音する
        recBtnRepeatTextView.setText(manager.getLocalizedMessageResource("21", lang));
        
        ImageView imageView = (ImageView) v.findViewById(R.id.recImgClose);
        imageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        
        btnStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapBtnStop(v);
            }
        });
        btnRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapBtnRepeat(v);
            }
        });
       
        // VOICE_FILENAME names the stored voice under files/sounds used by play1 and play3; ISLONG
        // and BASE_FILENAME choose the word drawable.
        mFilename = getArguments().getString("VOICE_FILENAME");
        mIsLong   = getArguments().getBoolean("ISLONG");
        mBaseFilename = getArguments().getString("BASE_FILENAME");
        mLanguage = getArguments().getBoolean("LANGUAGE");
        
        String hiragana  = getArguments().getString("WORD_HIRAGANA");
        String hirakataImageFileName  = getArguments().getString("HIRAKATA_IMAGE_FILE_NAME");

        // Reset here and set true only in AccessObb.onPostExecute, so playback before that task
        // completes takes the recording-only path.
        mFileIsExist = false;
        accessObb = new AccessObb();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            accessObb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            accessObb.execute();
        }
        
        TextView  hiraganaTextView = (TextView) v.findViewById(R.id.recTxtHiragana);
        ImageView hiraganaImageView = (ImageView) v.findViewById(R.id.recImgHiragana);
        hiraganaTextView.setText(TextUtils.isEmpty(hiragana) ? "" : hiragana);
        // With a base file name the word is shown as text over a drawable; otherwise the text view
        // is hidden and files/images/<HIRAKATA_IMAGE_FILE_NAME> is decoded into the image view,
        // which stays empty if the file cannot be opened or decodeStream returns null.
        if (!TextUtils.isEmpty(mBaseFilename)) {
            hiraganaTextView.setBackgroundResource(getResourceOfDrawable(mBaseFilename, mIsLong));
        } else {
            hiraganaTextView.setVisibility(View.INVISIBLE);
            hiraganaImageView.setVisibility(View.VISIBLE);
            FileInputStream imageInputStream = null;
            try {
                imageInputStream = new FileInputStream(new File(getActivity().getFilesDir() + "/images" + "/" + hirakataImageFileName));
                Bitmap bitmap = BitmapFactory.decodeStream(imageInputStream);
                hiraganaImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                hiraganaImageView.setImageBitmap(null);
            } finally {
                if (imageInputStream != null) {
                    try {
                        imageInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        //録音ファイルの保存先パスを作成
        recFilePath = createPath();
        
        // Entering state 1 starts the loading animation and the two-second countdown to recording.
        changeStatus(1);
        
        return v;
    }

    /**
     * Stop button: state 2 ends the take and record() starts playback, state 3 stops playback and
     * jumps to state 4, and state 4 replays the clips by the mFileIsExist rule. State 1 ignores
     * taps; changeStatus also disables the button there.
     */
    private void tapBtnStop(View v) {
        switch (iStatus) {
        case 1: //停止(録音前)
            break;
        case 2: //録音中
            record();
            break;
        case 4: //停止(再生後)
            changeStatus(3);
            
            if (mFileIsExist) {
                play1(mFilename);
            } else {
                play2(recFilePath);
            }
            
            break;
        case 3: //再生中
            checkPlayer();
            changeStatus(4);
            break;
        }
    }

    /**
     * Repeat button: states 3 and 4 return to state 1, which restarts the countdown to a new take
     * that overwrites the old file; state 3 stops the players first. In states 1 and 2
     * changeStatus hides the button and a tap does nothing.
     */
    private void tapBtnRepeat(View v) {
        switch (iStatus) {
        case 1: //停止(録音前)
            break;
        case 2: //録音中   
            break;
        case 4: //停止(再生後)
            changeStatus(1);
            break;
        case 3: //再生中
            checkPlayer();
            changeStatus(1);
            break;
        }
    }
    
    /**
     * Releases the recorder and both players and nulls the fields so later checks skip them, then
     * clears the shared WordBookActivity.fragmentFlag as this fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (recorder!=null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerUser != null) {
            playerUser.release();
            playerUser = null;
        }
        WordBookActivity.fragmentFlag = false;
    }

    /**
     * Shared by the close icon and onPause: stops playback, stops and resets the recorder only
     * while recording, ignoring any error so the release still runs, then always releases it. It
     * cancels the countdown and timer so neither fires record() later, pops this fragment and
     * notifies the listener.
     */
    private void closeDialog() {
        checkPlayer();
        if (recorder!=null) {
            if (bIsRecording) {
                chronometer.stop();
                
                try {
                    recorder.stop(); //録音停止
                    recorder.reset();
                } catch (Exception e) {
                }
            }
            recorder.release();
            recorder = null;
        }
        
        if (recordTask != null) {
            recordTask.cancel(true);
        }
        
        if (recordTimerTask != null) {
            recordTimerTask.cancel(true);
        }
        
        getFragmentManager().popBackStack();
        if (listener!=null) {
            listener.dialogClose();
        }
    }

    /** ----- Launch Play Record Sound -----*/
    
    private class RecordTimerTask extends AsyncTask<Void, Void, Void>{
        /**
         * Polls once a second on a worker thread until RECORD_MSEC has passed since the
         * chronometer base, so with base B the loop ends between B + 30000 and about B + 31000 ms.
         * onPostExecute then calls record() on the UI thread, which stops the take because
         * bIsRecording is still true; a cancelled task skips onPostExecute and leaves the
         * recording alone.
         */
        @Override 
        public Void doInBackground(Void... params) {
            while(SystemClock.elapsedRealtime() < chronometer.getBase() + RECORD_MSEC) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        
        @Override
        public void onPostExecute(Void result){
            record(); //再生 
        }
    }
   
    /**
     * Animates the loading image with frames from rec_array_progress, one every 100 ms, until
     * cancelled by changeStatus(2), onPause or a new state 1. The index runs 1, 2, up to length -
     * 1 and wraps to 0; with 8 frames that is 1 to 7, then 0, 1 and so on. Frames are set in
     * onProgressUpdate because views may only change on the UI thread.
     */
    private class progressAnimationTask extends AsyncTask<Void, Void, Void> {
        public int animationCount;
        /**
         * Read when the task is constructed, which happens on the UI thread inside changeStatus.
         */
        public TypedArray progress = getResources().obtainTypedArray(R.array.rec_array_progress);
        @SuppressLint("Recycle")
        public progressAnimationTask() {
        }

        @Override
        public Void doInBackground(Void... arg0) {
            animationCount = 1;
            while(!isCancelled()) {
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
        public void onProgressUpdate(Void...params) {
            imgLoading.setImageDrawable(progress.getDrawable(animationCount));
        }
    }

    /**
     * Two-second delay before a take starts automatically in state 1: onPostExecute calls record()
     * while bIsRecording is false, which starts recording. Cancelling it in onPause, closeDialog
     * or a new changeStatus(1) prevents that start.
     */
    private class RecordTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            Log.d(LogTags.TAG, "doInBackgroundS");
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(LogTags.TAG, "doInBackgroundE");
            return null;
        }
        
        @Override
        public void onPostExecute(Void success) {
            Log.d(LogTags.TAG, "recordStart");
            record();
        }
    }
    
    /**
     * Stores iStatus and updates the views for that state. State 1 also stops playback and
     * restarts the animation and record countdown, cancelling earlier ones so only one countdown
     * runs. State 2 stops the animation and enables the stop button, state 3 shows the three-label
     * header with the first label in white, and state 4 only turns the stop button into a play
     * button. Other values only store iStatus.
     */
    private void changeStatus(int status) {
        iStatus = status;
        switch (iStatus) {
        case 1: //停止(録音前)
            checkPlayer();
            imgStatus.setBackgroundResource(R.drawable.img_rec_zyunbi_e);
            btnStop.setBackgroundResource(R.drawable.btn_rec_stop2_e);
            recBtnStopTextView.setText(stop);
            recBtnStopTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.stop), null, null, null);
            btnRepeat.setBackgroundResource(R.drawable.btn_rec_record_e);
            
            btnStop.setEnabled(false);
            chronometer.setVisibility(View.INVISIBLE);
            imgStatus.setVisibility(View.VISIBLE);
            recImageLoadingLinearLayout.setVisibility(View.VISIBLE);
            playLinearLayout.setVisibility(View.INVISIBLE);
            
            imgLoading.setVisibility(View.VISIBLE);
            btnRepeat.setVisibility(View.GONE);
            
            if (animationTask != null) {
                animationTask.cancel(true);
            }
            animationTask = new progressAnimationTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                animationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                animationTask.execute();
            }
            
            // An earlier timer is cancelled so it cannot stop the take this state's countdown will
            // start.
            if (recordTimerTask != null) {
                recordTimerTask.cancel(true);
            }
            
            if (recordTask != null) {
                recordTask.cancel(true);
            }
            recordTask = new RecordTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                recordTask.execute();
            }
            break;
        case 2: //録音中
        		
            if (animationTask != null) {
                animationTask.cancel(true);
            }
            btnStop.setEnabled(true);
            chronometer.setVisibility(View.VISIBLE);
            imgStatus.setVisibility(View.INVISIBLE);
            imgLoading.setVisibility(View.GONE);
            
            btnRepeat.setVisibility(View.GONE);
            
            btnStop.setBackgroundResource(R.drawable.button_rec_stop_e);
            
            recBtnStopTextView.setText(stop);
            recBtnStopTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.stop), null, null, null);
            break;
        case 3: //再生中
        		
            chronometer.setVisibility(View.INVISIBLE);
            imgStatus.setVisibility(View.VISIBLE);
            recImageLoadingLinearLayout.setVisibility(View.INVISIBLE);
            playLinearLayout.setVisibility(View.VISIBLE);
            
            btnRepeat.setVisibility(View.VISIBLE);
            
            imgStatus.setBackgroundResource(R.drawable.img_rec_play1_e);
            btnStop.setBackgroundResource(R.drawable.button_rec_stop_e);
            recBtnStopTextView.setText(stop);
            recBtnStopTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.stop), null, null, null);
            
            teacherTextView1.setTextColor(getResources().getColor(android.R.color.white));
            youTextView.setTextColor(getResources().getColor(R.color.brown));
            teacherTextView2.setTextColor(getResources().getColor(R.color.brown));
            
            break;
        case 4: //再生完了
        		
            btnStop.setBackgroundResource(R.drawable.button_rec_play_e);
            recBtnStopTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.play), null, null, null);
            recBtnStopTextView.setText(play);

            break;
        }
    }

    /**
     * Returns <filesDir>/rec/WordBookRec.3gp, creating the rec directory when missing; the fixed
     * name means only one recording exists on disk at a time.
     */
    private String createPath(){
    	   String dirPath = getActivity().getFilesDir().getAbsolutePath();
    	   //DirPathMaker
    	   dirPath += "/" + "rec";
    	   File dir = new File(dirPath);
    	   if(false == dir.exists()){
    		   dir.mkdir();
    	   }
    	   return dirPath + "/" + "WordBookRec.3gp" ;
    	}
    
    /**
     * Binds the view fields from the inflated layout; changeStatus, the play methods and the label
     * setup all use these fields without null checks.
     */
    private void findViewByIds(View v) {
        chronometer = (Chronometer) v.findViewById(R.id.recChronometer);
        btnStop = (FrameLayout) v.findViewById(R.id.recBtnStop);
        btnRepeat = (FrameLayout) v.findViewById(R.id.recBtnRepeat);
        imgStatus = (FrameLayout) v.findViewById(R.id.recImgLoadingFrameLayout);
        recImageLoadingLinearLayout = (LinearLayout) v.findViewById(R.id.recImageLoadingLinearLayout);
        playLinearLayout = (LinearLayout) v.findViewById(R.id.playLinearLayout);
        
        teacherTextView1 = (TextViewAutoResizeFont) v.findViewById(R.id.teacherTextView1);
        youTextView = (TextViewAutoResizeFont) v.findViewById(R.id.youTextView);
        teacherTextView2 = (TextViewAutoResizeFont) v.findViewById(R.id.teacherTextView2);
        imgLoading = (ImageView) v.findViewById(R.id.recImgLoading);
        recBtnStopTextView = (TextViewAutoResizeFont) v.findViewById(R.id.recBtnStopTextView);
        recBtnRepeatTextView = (TextViewAutoResizeFont) v.findViewById(R.id.recBtnRepeatTextView);
    }
    
    //	ダミークラス
    public class AccessObb extends AsyncTask<Void, Void, Void> {
        // コンストラクタ
        public AccessObb() {
        }

        /**
         * The background step is empty; only onPostExecute acts, setting mFileIsExist to true on
         * the UI thread, which switches later playback to the three-clip chain. If onPause cancels
         * the task first, the flag stays false.
         */
        @Override
        public Void doInBackground(Void... params) {
            return null;
        }
        
        @Override
        public void onPostExecute(Void result) {
            try {
               mFileIsExist = true;
            } catch (NullPointerException e) {
            }
        }
    }  //	End ダミークラス
}
