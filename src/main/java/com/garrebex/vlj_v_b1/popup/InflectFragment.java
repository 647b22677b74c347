/*
 * Shows a popup with up to seven inflected forms of one word, loads them from the database and
 * plays each form's voice alongside a frame animation of the centre character. onCreateView reads
 * the word id, length flag, base filename and group from the arguments and starts GetDbTask.
 * GetDbTask's onPostExecute fills the seven text slots, stores per-slot voice filenames and
 * existence flags in resource and isExistWords, starts GetVoiceFileTask and sets playFlg. Tapping
 * a slot calls singleVoice, while the speaker calls allVoice, which walks the slots through
 * nextVoice chained from each playback's completion callback. Both paths share isPlaying,
 * isAnimation and animationTask, and use changeCardImg to dim every card except the one playing
 * and to restore them afterwards.
 */
package com.garrebex.vlj_v_b1.popup;

import a.a.b.k.n;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DBAdapter;
import com.garrebex.vlj_v_b1.db.beans.DBWordInflectBean;

import java.util.ArrayList;

/**
 *活用形
 */
@SuppressLint("NewApi")
public class InflectFragment extends PopupBaseFramgment {
    // アニメーションの待機時間
    public static final int ANIMATION_SLEEP = 200;

    // 待機時間
    public static final int WAIT_TIME = 100;

    // カードの数
    public final int CARD_MAX = 7;

    // view
    public ImageView characterImg, characterImg2, inflectImgTopLeft, inflectImgTopRight, inflectImgBottomLeft,
            inflectImgBottomRight, inflectImgBottom, inflectImgBottom2, inflectImgBottom3;
    // 再生ｌファイル名配列
    public String[] resource = new String[CARD_MAX];

    // ワード存在
    public boolean[] isExistWords = new boolean[CARD_MAX];


    // タスク
    public GetDbTask task;
    /**
     * One slot per card; accessObbKill cancels and nulls every non-null entry, and GetDbTask runs
     * it before each query.
     */
    public AccessObb[] accessTask = new AccessObb[CARD_MAX];

    // DB
    public DBAdapter dbAdapter;

    // 長さフラグ
    public boolean mIsLong;

    // ベースファイル名
    public String mBaseFilename;

    // 語幹の分類
    public String mVGroup;

    /**
     * Number of database rows that matched the current length flag in the last load; nextVoice
     * stops once wordCount reaches it, so it also bounds the indices read from resource and
     * isExistWords.
     */
    public int resourceLength;

    // アニメーションタスク
    public AnimationTask animationTask;
    /**
     * True from the creation of an AnimationTask until its onPostExecute or a single-play
     * completion clears it; completion callbacks cancel animationTask only while it is set.
     */
    public boolean isAnimation;
    /**
     * Slot being played during all-play; allVoice sets it to -1 so the first increment in
     * nextVoice lands on slot 0.
     */
    public int wordCount;

    // WORD_ID
    public String mId;

    /**
     * 全再生中か
     * true : 再生中
     */
    public boolean isAllPlay;

    /**
     * 再生中か
     * true : 再生中
     */
    public boolean isPlaying;
    /**
     * Set once a load has filled the slots; every slot tap and the speaker do nothing until then,
     * and onResume skips reloading once it is true.
     */
    public boolean playFlg = false;
    /**
     * Started after each successful load with the whole resource array, and cancelled and nulled
     * by taskKiller.
     */
    public GetVoiceFileTask getVoiceFileTask;
    /**
     * Lock taken by the all-play completion callback around the isPlaying reset and the chained
     * nextVoice call.
     */
    public Object syncObj = new Object();

    /**
     * Set together with playFlg at the end of a successful load; the speaker needs both before
     * allVoice runs.
     */
    public boolean isSpeaker = false;

    /**
     * The host activity must implement PopupListener, and the arguments must carry WORD_ID,
     * ISLONG, BASE_FILENAME and VGROUP. BASE_FILENAME must be non-null because the slot handlers
     * and changeCardImg call startsWith on it. The layout is inflated without a parent, so layout
     * parameters on its XML root are not applied against a container.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        ((PopupListener) getActivity()).openPopup();

        View inflectView = inflater.inflate(R.layout.fragment_inflect, null);

        // DBアダプタ生成
        dbAdapter = new DBAdapter(getActivity());

        characterImg = (ImageView) inflectView.findViewById(R.id.inflectImgCentor);
        characterImg2 = (ImageView) inflectView.findViewById(R.id.inflectImgCentorAnim);

        inflectImgTopLeft = (ImageView) inflectView.findViewById(R.id.inflectImgTopLeft);
        inflectImgTopRight = (ImageView) inflectView.findViewById(R.id.inflectImgTopRight);
        inflectImgBottomLeft = (ImageView) inflectView.findViewById(R.id.inflectImgBottomLeft);
        inflectImgBottomRight = (ImageView) inflectView.findViewById(R.id.inflectImgBottomRight);
        inflectImgBottom = (ImageView) inflectView.findViewById(R.id.inflectImgBottom);
        inflectImgBottom2 = (ImageView) inflectView.findViewById(R.id.inflectImgBottom2);
        inflectImgBottom3 = (ImageView) inflectView.findViewById(R.id.inflectImgBottom3);

        // 閉じる処理
        ImageView closeBt = (ImageView) inflectView.findViewById(R.id.inflectImgClose);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // スピーカーボタン
        ImageView speaker = (ImageView) inflectView.findViewById(R.id.inflectImgSpeaker);
        speaker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that arrive before any load has finished are ignored here.
                if (!isSpeaker) {
                    return;
                }
                if (playFlg) {
                    allVoice();
                }
            }
        });

        TextView inflectTxtTopRight = (TextView) inflectView.findViewById(R.id.inflectTxtTopRight);
        // Each slot handler passes a fixed slot index, shared with resource, isExistWords,
        // nextVoice and changeCardImg, together with that form's frame array; the top-right text
        // is slot 0.
        inflectTxtTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) {
                    singleVoice(0, R.array.inflect_masu);
                }
            }
        });

        TextView inflectTxtBottomRight = (TextView) inflectView.findViewById(R.id.inflectTxtBottomRight);
        inflectTxtBottomRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) {
                    // Words whose base filename starts with do_ use a different frame array for
                    // this slot than all other words; nextVoice applies the same split.
                    if (mBaseFilename.startsWith("do_")) {
                        singleVoice(1, R.array.inflect_masen);
                    } else {
                        singleVoice(1, R.array.inflect_kunai);
                    }
                }
            }
        });

        TextView inflectTxtTopLeft = (TextView) inflectView.findViewById(R.id.inflectTxtTopLeft);
        inflectTxtTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) {
                    singleVoice(2, R.array.inflect_mashita);
                }
            }
        });

        TextView inflectTxtBottomLeft = (TextView) inflectView.findViewById(R.id.inflectTxtBottomLeft);
        inflectTxtBottomLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) {
                    if (mBaseFilename.startsWith("do_")) {
                        singleVoice(3, R.array.inflect_masendeshita);
                    } else {
                        singleVoice(3, R.array.inflect_kunakatta);
                    }
                }
            }
        });

        TextView inflectTxtBottom = (TextView) inflectView.findViewById(R.id.inflectTxtBottom);
        inflectTxtBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) {
                    // Slot 4 plays only for do_ words; for any other word a tap on the bottom text
                    // does nothing.
                    if (mBaseFilename.startsWith("do_")) {
                        singleVoice(4, R.array.inflect_masho);
                    }
                }
            }
        });

        TextView inflectTxtBottom2 = (TextView) inflectView.findViewById(R.id.inflectTxtBottom2);
        inflectTxtBottom2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) {
                    singleVoice(5, R.array.inflect_ba);
                }
            }
        });

        TextView inflectTxtBottom3 = (TextView) inflectView.findViewById(R.id.inflectTxtBottom3);
        inflectTxtBottom3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) {
                    if (mBaseFilename.startsWith("do_")) {
                        singleVoice(6, R.array.inflect_nakereba);
                    } else {
                        singleVoice(6, R.array.inflect_kunakereba);
                    }
                }
            }
        });

        //詳細画面とのこする部分
        mId = getArguments().getString("WORD_ID");
        // The refresh receiver later overwrites mIsLong, and the three-argument getDb overwrites
        // both mIsLong and mBaseFilename; mId and mVGroup keep these argument values.
        mIsLong = getArguments().getBoolean("ISLONG");
        mBaseFilename = getArguments().getString("BASE_FILENAME");
        mVGroup = getArguments().getString("VGROUP");
        //語幹の分類表示
        final TextView vgroupTextView = (TextView) inflectView.findViewById(R.id.vgroupTextView);
        vgroupTextView.setText(mVGroup);

        // DBにデータ取得を実行
        getDb(mId);

        // 再読み込み要求の受信
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing isLong extra falls back to false, the short variant, before the same
                // word is reloaded.
                mIsLong = intent.getBooleanExtra("isLong", false);
                getDb(mId);
            }
        };

        // LocalBroadcast登録
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, new IntentFilter("refresh_fragment"));

        return inflectView;
    }

    /**
     * すべてを音声を再生
     */
    private void allVoice() {
        // isAllPlay tells AnimationTask.onPostExecute to leave the cards alone, since nextVoice
        // restores them when the run ends.
        isAllPlay = true;
        wordCount = -1;
        nextVoice();
    }

    /**
     * 次の音声を再生
     */
    private void nextVoice() {

        Log.v(n.a, "nextVoice");
        wordCount++;

        // Example: with resourceLength 7 the run plays slots 0 to 6, and the eighth call reaches 7
        // here and restores every card to normal.
        if (wordCount >= resourceLength) {
            changeCardImg(0, true);

            return;
        }

        // Missing slots are skipped by recursing, so a run over seven slots with three missing
        // plays four voices; the recursion depth is at most resourceLength.
        if (!isExistWords[wordCount]) {
            nextVoice();

            return;
        }

        // The animated image replaces the still one; changeCardImg swaps them back once no card is
        // dimmed.
        characterImg2.setVisibility(ImageView.VISIBLE);
        characterImg.setVisibility(ImageView.INVISIBLE);

        // Set before play so that singleVoice ignores slot taps for the rest of the run.
        isPlaying = true;

        int resId = 0;

        // Picks this slot's frame array with the same mapping as the slot tap handlers, including
        // the do_ split for slots 1, 3 and 6.
        switch (wordCount) {

            case 0:
                resId = R.array.inflect_masu;
                break;
            case 1:
                if (mBaseFilename.startsWith("do_")) {
                    resId = R.array.inflect_masen;

                } else {
                    resId = R.array.inflect_kunai;
                }
                break;

            case 2:
                resId = R.array.inflect_mashita;
                break;
            case 3:
                if (mBaseFilename.startsWith("do_")) {
                    resId = R.array.inflect_masendeshita;
                } else {
                    resId = R.array.inflect_kunakatta;
                }
                break;
            case 4:
                resId = R.array.inflect_masho;
                break;
            case 5:
                resId = R.array.inflect_ba;
                break;
            case 6:
                if (mBaseFilename.startsWith("do_")) {
                    resId = R.array.inflect_nakereba;
                } else {
                    resId = R.array.inflect_kunakereba;
                }
                break;
        }
        // Highlights the current card and dims the rest before playback starts.
        changeCardImg(wordCount, false);

        // play receives the voice filename and slot; its completion callback drives the next step,
        // so the slots play one after another.
        boolean result = play(resource[wordCount], wordCount, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                synchronized (syncObj) {
                    // 音声の再生が終了した時点でフラグを変える
                    isPlaying = false;

                    // Stops the finished slot's frame loop before nextVoice starts the next one; a
                    // cancelled task skips onPostExecute, so isAnimation stays true until the next
                    // AnimationTask sets it again.
                    if (animationTask != null && isAnimation) {
                        Log.v(n.a, "animationTask = cancel");
                        animationTask.cancel(true);
                    }
                    nextVoice();
                }
            }
        });

        // The animation starts only if play reported success; otherwise playback state is cleared
        // and all cards return to normal.
        if (result) {
            Log.v(n.a, "result is true");
            startAnimation(resId);

        } else {
            Log.v(n.a, "result is false");
            isAllPlay = true;
            isPlaying = false;

            changeCardImg(0, true);
        }
    }

    /**
     * アニメーションの開始
     *
     * @param resArrayId アニメーション画像配列のID
     */
    private void startAnimation(int resArrayId) {
        Log.v(n.a, "startAnimation");
        // Only one AnimationTask runs at a time. The previous one is cancelled with interruption
        // before the field is replaced, so its own isPlaying reset no longer applies.
        if (animationTask != null) {

            animationTask.cancel(true);
        }

        animationTask = new AnimationTask(resArrayId);

        // The thread pool executor lets the frame loop run beside the load task, which the
        // one-argument getDb puts on the serial executor.
        animationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 単一の音声再生
     *
     * @param mainSentence 再生する位置
     * @param resArrayId アニメーション画像配列のID
     */
    private void singleVoice(int mainSentence, int resArrayId) {
        // Ignores taps while any voice is playing, including during an all-play run.
        if (isPlaying) {

            return;
        }
        isPlaying = true;
        isAnimation = true;

        // Clearing isAllPlay lets AnimationTask.onPostExecute restore the cards if the frames end
        // after the voice.
        isAllPlay = false;

        characterImg2.setVisibility(ImageView.VISIBLE);
        characterImg.setVisibility(ImageView.INVISIBLE);

        // The completion callback stops the animation and restores all cards; unlike the all-play
        // callback, it does not take syncObj.
        boolean result = play(resource[mainSentence], mainSentence, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                if (animationTask != null && isAnimation) {
                    Log.v(n.a, "animationTask = cancel");
                    animationTask.cancel(true);
                }
                isAnimation = false;
                changeCardImg(0, true);
            }
        });
        // The card is highlighted only after play succeeds; on failure the flags are reset and all
        // cards show normally.
        if (result) {
            changeCardImg(mainSentence, false);
            startAnimation(resArrayId);
        } else {
            isPlaying = false;
            isAnimation = false;

            changeCardImg(0, true);
        }
    }

    /**
     * アニメーション処理
     */
    private class AnimationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Frame images for one form, indexed by animationCount in onProgressUpdate.
         */
        public TypedArray imgArray;
        /**
         * Written on the background thread and read by onProgressUpdate on the UI thread to pick
         * the frame.
         */
        public int animationCount;

        @SuppressLint("Recycle")
        public AnimationTask(int resArrayId) {
            // Set in the constructor, on the creating thread, so isAnimation is already true when
            // the caller's completion callback checks it.
            isAnimation = true;

            imgArray = getResources().obtainTypedArray(resArrayId);
        }

        @Override
        public Void doInBackground(Void... params) {

            animationCount = 0;

            // Shows each frame once, ANIMATION_SLEEP ms apart; an array of 5 frames takes about
            // 1000 ms, whatever the length of the voice.
            while (animationCount < imgArray.length()) {
                if (isCancelled()) {
                    Log.v(n.a, "isCancelled");
                    // A cancelled AsyncTask skips onPostExecute, so this is the only reset a
                    // cancelled run makes here, and only while it is still the current task.
                    // Callers restore the still image themselves.
                    if (animationTask == this) {
                        isPlaying = false;
                    }
                    break;
                }
                // publishProgress hands the frame change to onProgressUpdate on the UI thread,
                // because the image views cannot be touched from this background thread.
                publishProgress();
                SystemClock.sleep(ANIMATION_SLEEP);
                animationCount++;
            }

            String msg = "isPlaying : " + isPlaying;
            Log.v(n.a, msg);

            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
            try {
                // The still and animated images get the same frame, so switching their visibility
                // shows the same picture.
                characterImg.setImageDrawable(imgArray.getDrawable(animationCount));
                characterImg2.setImageDrawable(imgArray.getDrawable(animationCount));
            } catch (Exception e) {
                String msg = "InflectFragment.onProgressUpdate() = " + e.getMessage();
                Log.e(n.a, msg);
            }
        }

        @Override
        public void onPostExecute(Void result) {
            String msg = "AnimationTask#onPostExecute isPlaying : " + isPlaying;
            Log.v(n.a, msg);
            // This runs only when the frames ran to the end without cancellation. If the voice
            // already finished during a single play, the cards are restored here; during all-play,
            // nextVoice handles that.
            if (!isPlaying) {
                if (!isAllPlay) {
                    Log.v(n.a, "AnimationTask#onPostExecute isAllPlay = false");
                    changeCardImg(0, true);
                } else {
                    Log.v(n.a, "AnimationTask#onPostExecute");
                }
            }
            // Cleared whether or not the cards were reset.
            isAnimation = false;
        }
    }

    /**
     * カードイメージを変更する。
     *
     * @param pos 強調する位置
     * @param isDefualt true : すべてを通常表示にする
     */
    private void changeCardImg(int pos, boolean isDefualt) {
        // resId_g, fetched with the true flag, is used for every card other than pos unless
        // isDefualt is set.
        int resId = getResourceOfDrawable(1, mBaseFilename, mIsLong, false);
        int resId_g = getResourceOfDrawable(1, mBaseFilename, mIsLong, true);

        // Array order matches the slot indices 0 to 6 used by the tap handlers and nextVoice: top
        // right, bottom right, top left, bottom left, bottom, bottom 2, bottom 3.
        ImageView[] imgArray = {inflectImgTopRight, inflectImgBottomRight, inflectImgTopLeft, inflectImgBottomLeft,
                inflectImgBottom, inflectImgBottom2, inflectImgBottom3};

        // Becomes true once any card is dimmed; the still character image comes back only if no
        // card is dimmed.
        boolean isNoAnimation = false;

        for (int i = 0; i < imgArray.length; i++) {
            // For do_ words, slots 5 and 6 use their own fixed drawables and slots 0 to 4 use the
            // word's drawable.
            if (mBaseFilename.startsWith("do_")) {
                if (i > 4) {
                    if (isDefualt || i == pos) {
                        imgArray[i].setImageResource(R.drawable.do_0_reba_katsu);
                    } else {
                        imgArray[i].setImageResource(R.drawable.do_0_reba_katsu_g);
                        isNoAnimation = true;
                    }
                } else {
                    if (isDefualt || i == pos) {
                        imgArray[i].setImageResource(resId);
                    } else {
                        imgArray[i].setImageResource(resId_g);
                        isNoAnimation = true;
                    }
                }
            } else {
                // For other words, slot 4 always shows the switch image, short or long according
                // to mIsLong, and is never dimmed.
                if (i == 4) {
                    /* 形容詞 中央下 */
                    if (!mIsLong) {
                        imgArray[i].setImageResource(R.drawable.kirikae_s);
                    } else {
                        imgArray[i].setImageResource(R.drawable.kirikae);
                    }
                } else if (i > 4) {
                    if (isDefualt || i == pos) {
                        imgArray[i].setImageResource(R.drawable.keiyo_0_reba_katsu);
                    } else {
                        imgArray[i].setImageResource(R.drawable.keiyo_0_reba_katsu_g);
                        isNoAnimation = true;
                    }
                } else {
                    if (isDefualt || i == pos) {
                        imgArray[i].setImageResource(resId);
                    } else {
                        imgArray[i].setImageResource(resId_g);
                        isNoAnimation = true;
                    }
                }
            }
        }
        // Example: changeCardImg(0, true) dims nothing, so the still image returns;
        // changeCardImg(2, false) dims slot 0 among others and keeps the animated image visible.
        if (!isNoAnimation) {
            characterImg.setVisibility(View.VISIBLE);
            characterImg2.setVisibility(View.GONE);
        }
    }

    /**
     * タスク終了
     *
     * @return 停止したタスクがなければ true
     */
    public boolean accessObbKill() {
        // Each non-null entry is cancelled with interruption and cleared; GetDbTask ignores the
        // returned value.
        boolean result = true;
        for (int i = 0; i < accessTask.length; i++) {
            if (accessTask[i] != null) {
                accessTask[i].cancel(true);
                accessTask[i] = null;
                result = false;
            }
        }
        return result;
    }

    /**
     * DBにアクセス
     */
    public void getDb(String builderId) {

        stopPlayer();

        // A cancelled animation skips onPostExecute, so the still image is restored here directly.
        if (animationTask != null) {
            animationTask.cancel(true);
            characterImg.setVisibility(ImageView.VISIBLE);
            characterImg2.setVisibility(ImageView.GONE);
        }
        if (task != null) {
            // The previous load is cancelled without interruption; a cancelled AsyncTask skips
            // onPostExecute, so its results never reach the views.
            task.cancel(false);
        }
        task = new GetDbTask(builderId);
        // The serial executor runs loads one after another in submission order.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * DBにアクセス
     */
    public void getDb(String builderId, boolean TF, String filename) {

        stopPlayer();

        if (animationTask != null) {
            animationTask.cancel(true);
            characterImg.setVisibility(ImageView.VISIBLE);
            characterImg2.setVisibility(ImageView.GONE);
        }

        // GetDbTask.onPostExecute and changeCardImg read these values, so they are set before the
        // task starts.
        this.mIsLong = TF;
        this.mBaseFilename = filename;
        task = new GetDbTask(builderId);
        // This form runs the load on the thread pool.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * DBからデータを取得する。
     */
    private class GetDbTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the database cannot be opened; onPostExecute then changes nothing and
         * playFlg keeps its value.
         */
        public ArrayList<DBWordInflectBean> dataArray;
        public String id = "";

        public GetDbTask(String builderWordId) {
            id = builderWordId;
        }

        @Override
        public Void doInBackground(Void... params) {
            // clearRvf and accessObbKill run on this background thread before the query.
            clearRvf();
            accessObbKill();
            if (dbAdapter.open()) {
                Log.d(n.a, "db");
                dataArray = dbAdapter.wordInflect(id);
            }
            // close is called even when open returned false.
            dbAdapter.close();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // A missing or empty result leaves the earlier slots, flags and playFlg untouched.
            if (dataArray != null && dataArray.size() != 0) {
                int resId = getResourceOfDrawable(1, mBaseFilename, mIsLong);

                // getView is null once the fragment's view is gone, for example when the popup was
                // closed during the query.
                if (getView() == null) {
                    return;
                }
                TextView inflectTxtTopLeft = (TextView) getView().findViewById(R.id.inflectTxtTopLeft);
                TextView inflectTxtTopRight = (TextView) getView().findViewById(R.id.inflectTxtTopRight);
                TextView inflectTxtBottomLeft = (TextView) getView().findViewById(R.id.inflectTxtBottomLeft);
                TextView inflectTxtBottomRight = (TextView) getView().findViewById(R.id.inflectTxtBottomRight);
                TextView inflectTxtBottom = (TextView) getView().findViewById(R.id.inflectTxtBottom);
                TextView inflectTxtBottom2 = (TextView) getView().findViewById(R.id.inflectTxtBottom2);
                TextView inflectTxtBottom3 = (TextView) getView().findViewById(R.id.inflectTxtBottom3);

                // All slots are blanked first so that forms absent from this result don't keep
                // text from an earlier load.
                inflectTxtTopLeft.setText("");
                inflectTxtTopRight.setText("");
                inflectTxtBottomLeft.setText("");
                inflectTxtBottomRight.setText("");
                inflectTxtBottom.setText("");
                inflectTxtBottom2.setText("");
                inflectTxtBottom3.setText("");

                // Rows carry 1 for the long variant and 2 for the short one; only rows of the
                // current variant are shown.
                int isLong;
                if (mIsLong) {
                    isLong = 1;
                } else {
                    isLong = 2;
                }
                // k counts matching rows and indexes resource and isExistWords, while the switch
                // places each row by its inflect code, slot being code minus 1. The two agree only
                // when matching rows come in code order with none missing, and at most CARD_MAX
                // matching rows fit.
                for (int i = 0, k = 0; i < dataArray.size(); i++) {
                    if (dataArray.get(i).getIsLong() == isLong) {
                        switch (dataArray.get(i).getInflect()) {
                            case 1:
                                inflectImgTopRight.setImageResource(resId);
                                inflectTxtTopRight.setText(dataArray.get(i).getWord());
                                break;
                            case 2:
                                inflectImgBottomRight.setImageResource(resId);
                                inflectTxtBottomRight.setText(dataArray.get(i).getWord());
                                break;
                            case 3:
                                inflectImgTopLeft.setImageResource(resId);
                                inflectTxtTopLeft.setText(dataArray.get(i).getWord());
                                break;
                            case 4:
                                inflectImgBottomLeft.setImageResource(resId);
                                inflectTxtBottomLeft.setText(dataArray.get(i).getWord());
                                break;
                            case 5:
                                inflectImgBottom.setImageResource(resId);
                                inflectTxtBottom.setText(dataArray.get(i).getWord());
                                break;
                            case 6:
                                // For words that do not start with do_, a code 6 row also turns
                                // the bottom slot into the switch image with a bar.
                                if (mBaseFilename.startsWith("do_")) {
                                    inflectImgBottom2.setImageResource(R.drawable.do_0_reba_katsu);
                                } else {
                                    /* 形容詞 中央下 */
                                    inflectImgBottom.setImageResource(R.drawable.kirikae);
                                    inflectTxtBottom.setText("\u2015");
                                    inflectImgBottom2.setImageResource(R.drawable.keiyo_0_reba_katsu);
                                }
                                inflectTxtBottom2.setText(dataArray.get(i).getWord());
                                break;
                            case 7:
                                if (mBaseFilename.startsWith("do_")) {
                                    inflectImgBottom3.setImageResource(R.drawable.do_0_reba_katsu);
                                } else {
                                    inflectImgBottom3.setImageResource(R.drawable.keiyo_0_reba_katsu);
                                }
                                inflectTxtBottom3.setText(dataArray.get(i).getWord());
                                break;
                        }

                        // The bar character marks a form with no word; nextVoice skips such slots.
                        if (!dataArray.get(i).getWord().equals("\u2015")) {
                            isExistWords[k] = true;
                        } else {
                            isExistWords[k] = false;
                        }

                        resource[k] = dataArray.get(i).getVoiceFilename();
                        k++;
                    }
                    // Assigned on every iteration, so after the loop it equals the number of
                    // matching rows.
                    resourceLength = k;

                }

                // 全て再生を可能にする
                isSpeaker = true;

                // Gets the whole array of CARD_MAX names, including any entries at or beyond
                // resourceLength that this load did not write.
                getVoiceFileTask = new GetVoiceFileTask(resource, resource.length);
                getVoiceFileTask.execute();

                // Flags for slots 4 to 6 are recomputed from the views, overriding what the loop
                // stored; for keiyo_ words slot 4 is always the switch and has no voice.
                if (mBaseFilename.startsWith("keiyo_")) {
                    if (!mIsLong) {
                        inflectImgBottom.setImageResource(R.drawable.kirikae_s);
                    } else {
                        inflectImgBottom.setImageResource(R.drawable.kirikae);
                    }
                    inflectTxtBottom.setText("\u2015");
                    isExistWords[4] = false;
                    isExistWords[5] = isVisibleGone(inflectTxtBottom2, inflectImgBottom2);
                    isExistWords[6] = isVisibleGone(inflectTxtBottom3, inflectImgBottom3);
                } else if (mBaseFilename.startsWith("do_") && mIsLong) {
                    if (inflectTxtBottom.getText().toString().equals("")) {
                        inflectImgBottom.setImageResource(R.drawable.bg_title_none);
                        isExistWords[4] = false;
                    } else {
                        isExistWords[4] = true;
                    }
                    isExistWords[5] = isVisibleGone(inflectTxtBottom2, inflectImgBottom2);
                    isExistWords[6] = isVisibleGone(inflectTxtBottom3, inflectImgBottom3);
                } else {
                    // For other words, slots 4 to 6 whose text is empty, a hyphen or the bar are
                    // hidden and marked missing.
                    isExistWords[4] = isVisibleGone(inflectTxtBottom, inflectImgBottom);
                    isExistWords[5] = isVisibleGone(inflectTxtBottom2, inflectImgBottom2);
                    isExistWords[6] = isVisibleGone(inflectTxtBottom3, inflectImgBottom3);
                }
                // Only from here on do taps and the speaker start playing.
                playFlg = true;
            }
        }

    }

    /**
     * テキストによって可視 不可視を変える。
     *
     * @param x 判定するテキスト
     * @param y 連動するイメージ
     * @return 表示した場合 true
     */
    private boolean isVisibleGone(TextView x, ImageView y) {
        // Hides both views for an empty text, a hyphen or the bar character; for example, text ""
        // sets both to GONE and returns false.
        if (x.getText().toString().equals("")
                || x.getText().toString().equals("-")
                || x.getText().toString().equals("\u2015")) {
            x.setVisibility(View.GONE);
            y.setVisibility(View.GONE);
            return false;
        } else {
            x.setVisibility(View.VISIBLE);
            y.setVisibility(View.VISIBLE);
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when no load task exists and nothing has been shown yet, which happens when
        // a pause cleared task before the first load finished.
        if (task == null && !playFlg) {
            getDb(mId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that singleVoice is not blocked after resuming.
        isPlaying = false;
        changeCardImg(0, true);
        taskKiller();
    }

    /**
     * タスクの停止
     */
    public void taskKiller() {
        // Every task is cancelled and its field nulled, so onResume can tell from task being null
        // that no load is pending.
        if (animationTask != null) {
            animationTask.cancel(true);
            animationTask = null;
            characterImg.setVisibility(ImageView.VISIBLE);
            characterImg2.setVisibility(ImageView.GONE);
        }
        if (task != null) {
            // The load is cancelled without interruption, so its onPostExecute is skipped.
            task.cancel(false);
            task = null;
        }
        if (getVoiceFileTask != null) {
            getVoiceFileTask.cancel(true);
            getVoiceFileTask = null;
        }
        // Also cancels every accessTask entry.
        accessObbKill();
    }
}
