/*
 * Shows up to six inflected forms of one word from the database, each with a tappable label and a
 * card image, and plays their voice files one at a time or in sequence while a frame animation
 * runs on the central character. onCreateView wires the taps, reads the word id, length flag and
 * base filename from the arguments and starts GetDbTask, which fills the labels and the shared
 * resource and isExistWords arrays and then sets playFlg, the gate every tap checks. A local
 * "refresh_fragment" broadcast reloads with a new length flag. The voice completion listeners and
 * AnimationTask.onPostExecute coordinate on syncObj, so the cards go back to the fully highlighted
 * state once both the clip and the animation have ended. onPause cancels every task and resets the
 * cards.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DBAdapter;
import com.garrebex.vlj_v_b1.db.beans.DBWordPotentialFormBean;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PossibleFragment extends PopupBaseFramgment {


    /**
     * Both views show the current animation frame. Playback shows characterImg2 and hides
     * characterImg, and changeCardImg swaps them back once every card has its first image.
     */
    public ImageView characterImg;
    public ImageView characterImg2;

    /**
     * The four corner cards. changeCardImg addresses them as slots 0 (top right), 1 (bottom
     * right), 2 (top left) and 3 (bottom left).
     */
    public ImageView possibleImgTopLeft;
    public ImageView possibleImgTopRight;
    public ImageView possibleImgBottomLeft;
    public ImageView possibleImgBottomRight;

    /**
     * possibleImgBottom only ever gets a background image and is not part of the card cycle.
     * possibleImgBottom2 and possibleImgBottom3 are card slots 4 and 5.
     */
    public ImageView possibleImgBottom;
    public ImageView possibleImgBottom2;
    public ImageView possibleImgBottom3;

    /**
     * Selects which database rows are shown (getIsLong 1 when true, 2 when false) and is passed to
     * getResourceOfDrawable. The refresh broadcast can change it.
     */
    public boolean mIsLong;
    public String mBaseFilename;

    /**
     * Milliseconds between frames in AnimationTask. A 10-entry frame array takes about two
     * seconds.
     */
    public final static int ANIMATION_SLEEP  = 200;
    public final static int WAIT_TIME  = 100;


    public DBAdapter dbAdapter;
    /**
     * isPlaying is true while a clip plays, and singleVoice ignores taps while it is set.
     * isAllPlay marks sequential playback. isAnimation is set when an AnimationTask is built and
     * cleared in its onPostExecute.
     */
    public boolean isPlaying;
    public boolean isAllPlay;
    public boolean isAnimation;

    /**
     * resourceLength is the number of rows that matched the length flag on the last load, and
     * nextVoice stops there. wordCount is the slot being played in sequence.
     */
    public int resourceLength;
    public int wordCount;

    /**
     * Sizes resource, accessTask and the card array in changeCardImg.
     */
    public final int CARD_MAX = 6;
    /**
     * Slot i is true when the i-th matching row's word is not "―". nextVoice skips slots that are
     * false.
     */
    public boolean[] isExistWords = { false, false, false, false, false, false, false };
    /**
     * Set at the end of a successful load. Every tap listener checks it, so nothing plays before
     * resource holds file names.
     */
    public boolean playFlg = false;

    public GetVoiceFileTask getVoiceFileTask;
    /**
     * Voice file names in the order the matching rows were read. The tap handlers pass fixed
     * indices 0–5, so a clip is looked up by row order, not by potential number.
     */
    public String[] resource = new String[CARD_MAX];

    public String mId;

    public AnimationTask animationTask;
    public GetDbTask task;
    /**
     * Guards the hand-off between the voice completion listeners and AnimationTask.onPostExecute
     * over isPlaying and isAnimation.
     */
    public Object syncObj = new Object();
    /**
     * Per-card task slots. accessObbKill empties them before each load and on pause.
     */
    public com.garrebex.vlj_v_b1.popup.PopupBaseFramgment.AccessObb[] accessTask = new PopupBaseFramgment.AccessObb[CARD_MAX];

    /**
     * Set after the first load that returns rows. The speaker button plays all clips only when
     * both this flag and playFlg are set.
     */
    public boolean isSpeaker = false;

    /**
     * 画面の初期化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((PopupListener)getActivity()).openPopup();
        View v = inflater.inflate(R.layout.fragment_possible, null);

        // Opened and closed for each load inside GetDbTask.doInBackground.
        dbAdapter = new DBAdapter(getActivity());

        characterImg = (ImageView) v.findViewById(R.id.possibleImgCentor);
        characterImg2 = (ImageView) v.findViewById(R.id.possibleImgCentorAnim);

        possibleImgTopLeft = (ImageView) v.findViewById(R.id.possibleImgTopLeft);
        possibleImgTopRight = (ImageView) v.findViewById(R.id.possibleImgTopRight);
        possibleImgBottomLeft = (ImageView) v.findViewById(R.id.possibleImgBottomLeft);
        possibleImgBottomRight = (ImageView) v.findViewById(R.id.possibleImgBottomRight);

        possibleImgBottom = (ImageView) v.findViewById(R.id.possibleImgBottom);
        possibleImgBottom2 = (ImageView) v.findViewById(R.id.possibleImgBottom2);
        possibleImgBottom3 = (ImageView) v.findViewById(R.id.possibleImgBottom3);

        /**
         * 戻るボタン押下
         */
        ImageView possibleImgClose = (ImageView) v.findViewById(R.id.possibleImgClose);
        // Popping the back stack removes this popup, and onPause then stops its tasks.
        possibleImgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        ImageView possibleImgSpeaker = (ImageView) v.findViewById(R.id.possibleImgSpeaker);
        possibleImgSpeaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSpeaker){
                    // Sequential playback of every slot, starting from slot 0.
                    if (playFlg) allVoice();
                }
            }
        });

        /**
         * 右上タップ、マス（します）
         */
        TextView possibleTxtTopRight = (TextView) v.findViewById(R.id.possibleTxtTopRight);
        // The index picks both the resource slot and the card (0 is the top-right card). The array
        // id picks the animation frames, and nextVoice's switch uses the same index-to-array
        // mapping.
        possibleTxtTopRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) singleVoice(0,R.array.possible_masu);
            }
        });

        /**
         * 右下タップ、マス（しません）
         */
        TextView possibleTxtBottomRight = (TextView) v.findViewById(R.id.possibleTxtBottomRight);
        possibleTxtBottomRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) singleVoice(1, R.array.possible_masen);
            }
        });

        /**
         * 左上タップ、マス（しました）
         */
        TextView possibleTxtTopLeft = (TextView) v.findViewById(R.id.possibleTxtTopLeft);
        possibleTxtTopLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) singleVoice(2, R.array.possible_mashita);

            }
        });

        /**
         * 左下タップ、マス（しませんでした）
         */
        TextView possibleTxtBottomLeft = (TextView) v.findViewById(R.id.possibleTxtBottomLeft);
        possibleTxtBottomLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) singleVoice(3, R.array.possible_masendeshita);
            }
        });

        /**
         * 下段タップ（〜ば）
         */
        TextView possibleTxtBottom2 = (TextView) v.findViewById(R.id.possibleTxtBottom2);
        possibleTxtBottom2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) singleVoice(4, R.array.possible_ba);
            }
        });

        /**
         * 下段タップ（〜なければ）
         */
        TextView possibleTxtBottom3 = (TextView) v.findViewById(R.id.possibleTxtBottom3);
        possibleTxtBottom3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) singleVoice(5, R.array.possible_nakereba);
            }
        });

        // The fragment must be created with an arguments bundle carrying these keys.
        mId = getArguments().getString("WORD_ID");
        mIsLong = getArguments().getBoolean("ISLONG");
        mBaseFilename = getArguments().getString("BASE_FILENAME");

        // DBから取得開始
        getDb(mId);

        // Only the length flag is re-read; the word id and base filename stay the same. A missing
        // extra reads as false.
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mIsLong = intent.getBooleanExtra("isLong", false);
                getDb(mId);
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, new IntentFilter("refresh_fragment"));

        return v;
    }

    /** 全てボイス再生 */
    private void allVoice() {
        // Starting at -1 means the first increment in nextVoice lands on slot 0.
        isAllPlay = true;
        wordCount = -1;
        nextVoice();
    }

    /** 次のボイス再生 */
    private void nextVoice() {
        // Runs first from allVoice and then from each completion listener while that listener
        // holds syncObj. Every skipped slot recurses once, so the depth is bounded by the number
        // of slots.
        wordCount++;
        Log.d(n.a, "wordCount:" + wordCount );

        // Past the last row, all cards get their first image and the character views swap back.
        // isAllPlay stays true, so a finishing animation does not reset the cards a second time.
        if (wordCount >= resourceLength ) {
            changeCardImg(0, true);
        } else {
            if (resource[wordCount].equals(null)) {
                nextVoice();
            } else {
                //  wordCountでwordを切り替える
                if (!isExistWords[wordCount]) {
                    // Slots whose word is "―" have no voice to play and are skipped.
                    nextVoice();
                } else {
                    characterImg2.setVisibility(View.VISIBLE);
                    characterImg.setVisibility(View.INVISIBLE);
                    isPlaying = true;
                    int resourcesid = 0;
                    // Maps the slot to its frame array, matching the tap listeners (0 masu … 5
                    // nakereba).
                    switch (wordCount) {
                        case 0:
                            resourcesid = R.array.possible_masu;
                            break;
                        case 1:
                            resourcesid = R.array.possible_masen;
                            break;
                        case 2:
                            resourcesid = R.array.possible_mashita;
                            break;
                        case 3:
                            resourcesid = R.array.possible_masendeshita;
                            break;
                        case 4:
                            resourcesid = R.array.possible_ba;
                            break;
                        case 5:
                            resourcesid = R.array.possible_nakereba;
                            break;
                        default:
                            break;
                    }
                    changeCardImg(wordCount, false);
                    // When the clip ends, any running animation is cancelled. A cancelled
                    // AsyncTask gets onCancelled instead of onPostExecute, so the card reset comes
                    // from the recursive nextVoice rather than from the animation.
                    boolean isStat = play(resource[wordCount], wordCount, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            synchronized (syncObj) {

                                isPlaying = false;
                                if (animationTask != null && isAnimation) {
                                    Log.v(n.a, "animationTask = cancel");
                                    animationTask.cancel(true);
                                }
                                nextVoice();
                            }
                        }
                    });
                    // If play reports failure, the sequence stops and every card is reset.
                    if (isStat) {
                        startAnimation(resourcesid);
                    } else {
                        isAllPlay = true;
                        isPlaying = false;
                        changeCardImg(0, true);
                    }
                }
            }
        }
    }

    /**
     * The card at index gets the first image and the others get the second; flgAll gives all six
     * the first. Example: index 2 with flgAll false makes the top-left card savage, the other five
     * orange or the _g drawable, and leaves characterImg hidden. flgAll true makes all six first
     * images, so the character views swap back.
     */
    private void changeCardImg(int index, boolean flgAll) {
        // The fourth argument chooses between the two drawables. They are looked up on each call,
        // so a changed mIsLong or base filename is picked up.
        final int savage = getResourceOfDrawable(3,mBaseFilename,mIsLong,false);
        final int orange = getResourceOfDrawable(3,mBaseFilename,mIsLong,true);

        ImageView[] possibleImgArray = new ImageView[CARD_MAX];
        possibleImgArray[0] = possibleImgTopRight;
        possibleImgArray[1] = possibleImgBottomRight;
        possibleImgArray[2] = possibleImgTopLeft;
        possibleImgArray[3] = possibleImgBottomLeft;
        possibleImgArray[4] = possibleImgBottom2;
        possibleImgArray[5] = possibleImgBottom3;


        boolean isAllSavage = true;
        for (int i = 0; i < possibleImgArray.length; i++) {

            // Slots 0–3 use drawables derived from the base filename; slots 4 and 5 use fixed
            // drawables.
            if ( i <= 3) {
                if (flgAll || index == i) {
                    possibleImgArray[i].setImageResource(savage);
                } else {
                    possibleImgArray[i].setImageResource(orange);
                    isAllSavage = false;
                }
            }else{
                if (flgAll || index == i) {
                    possibleImgArray[i].setImageResource(R.drawable.do_0_reba_katsu);
                } else {
                    possibleImgArray[i].setImageResource(R.drawable.do_0_reba_katsu_g);
                    isAllSavage = false;
                }
            }


        }

        // Only when no card received the second image is the static character shown again and the
        // animated view removed.
        if (isAllSavage) {
            characterImg.setVisibility(View.VISIBLE);
            characterImg2.setVisibility(View.GONE);
        }

    }

    /**
     * リソースの一覧を取得する
     */
    private class GetDbTask extends AsyncTask<Void, Void, Void> {

        public String id = "";
        public ArrayList<DBWordPotentialFormBean> dataArray;

        public GetDbTask(String id) {
            this.id = id;
        }

        @Override
        public Void doInBackground(Void... params) {

            // Runs on the background thread before the query and cancels every accessTask slot.
            clearRvf();
            accessObbKill();


            // If open fails, dataArray stays null and onPostExecute returns early, so labels and
            // playFlg keep their previous values. close is called either way.
            if (dbAdapter.open()) {
                Log.d(n.a, "db");
                dataArray = dbAdapter.wordPotentialForm(id);
            }
            dbAdapter.close();
            return null;
        }

        //	length無しは非表示にする
        private void isVisibleGone(TextView text, ImageView img) {
            // A label that is empty, "-" or "―" is hidden together with its card image.
            int flag = View.VISIBLE;
            if (text.getText().toString().equals("") ||
                    text.getText().toString().equals("-") ||
                    text.getText().toString().equals("―")) flag = View.GONE;
            text.setVisibility(flag);
            img.setVisibility(flag);
        }

        @Override
        public void onPostExecute(Void result) {
            // 取得完了

            if (dataArray == null || dataArray.size() == 0) {
                // With no rows the screen keeps whatever it showed before.
                return;
            }

            final int savage = getResourceOfDrawable(3,mBaseFilename,mIsLong);

            // The view is gone once the fragment has been destroyed, so nothing is updated.
            if ( getView() == null ) {
                return;
            }

            TextView possibleTxtTopLeft = (TextView) getView().findViewById(R.id.possibleTxtTopLeft);
            TextView possibleTxtTopRight = (TextView) getView().findViewById(R.id.possibleTxtTopRight);
            TextView possibleTxtBottomLeft = (TextView) getView().findViewById(R.id.possibleTxtBottomLeft);
            TextView possibleTxtBottomRight = (TextView) getView().findViewById(R.id.possibleTxtBottomRight);

            TextView possibleTxtBottom = (TextView) getView().findViewById(R.id.possibleTxtBottom);
            TextView possibleTxtBottom2 = (TextView) getView().findViewById(R.id.possibleTxtBottom2);
            TextView possibleTxtBottom3 = (TextView) getView().findViewById(R.id.possibleTxtBottom3);

            // Clearing first means a reload with fewer matching rows leaves no old file names in
            // resource.
            for (int i = 0; i < resource.length; i++) {
                resource[i] = "";
            }
            resourceLength = 0;

            possibleTxtTopLeft.setText("");
            possibleTxtTopRight.setText("");
            possibleTxtBottomLeft.setText("");
            possibleTxtBottomRight.setText("");
            possibleTxtBottom.setText("");
            possibleTxtBottom2.setText("");
            possibleTxtBottom3.setText("");

            int   isLong = mIsLong ? 1 : 2;
            int len = 0;
            for (int i = 0; i < dataArray.size(); i++) {
                if (dataArray.get(i).getIsLong() == isLong) {

                    // Potential 1–6 chooses the label and card. Potential 5 also blanks
                    // possibleTxtBottom and gives it a background image.
                    switch (dataArray.get(i).getPotential()) {
                        case 1:
                            possibleImgTopRight.setImageResource(savage);
                            possibleTxtTopRight.setText(dataArray.get(i).getWord());
                            break;
                        case 2:
                            possibleImgBottomRight.setImageResource(savage);
                            possibleTxtBottomRight.setText(dataArray.get(i).getWord());
                            break;
                        case 3:
                            possibleImgTopLeft.setImageResource(savage);
                            possibleTxtTopLeft.setText(dataArray.get(i).getWord());
                            break;
                        case 4:
                            possibleImgBottomLeft.setImageResource(savage);
                            possibleTxtBottomLeft.setText(dataArray.get(i).getWord());
                            break;
                        case 5:
                            possibleImgBottom.setImageResource(R.drawable.bg_title_none);
                            possibleTxtBottom.setText("");
                            possibleImgBottom2.setImageResource(R.drawable.do_0_reba_katsu);
                            possibleTxtBottom2.setText(dataArray.get(i).getWord());
                            break;
                        case 6:
                            possibleImgBottom3.setImageResource(R.drawable.do_0_reba_katsu);
                            possibleTxtBottom3.setText(dataArray.get(i).getWord());
                            break;
                        default:
                            break;
                    }
                    // isExistWords and resource are indexed by len, the count of matching rows so
                    // far, not by potential. Example: matching rows with potentials 1, 2 and 3
                    // fill slots 0, 1 and 2.
                    if (!dataArray.get(i).getWord().equals("―")) {
                        // 存在チェック用配列
                        isExistWords[len] = true;
                    } else {
                        isExistWords[len] = false;
                    }

                    resource[len] = dataArray.get(i).getVoiceFilename();
                    len++;
                }
                // Updated after each row, so after the loop it equals the number of rows that
                // matched the length flag.
                resourceLength = len;
            }

            for (int j = 0; j < isExistWords.length; j++) {
                if (!isExistWords[j]) {
                    if (j == isExistWords.length) {
                        getFragmentManager().popBackStack();
                    }
                    break;
                }
            }

            // GetVoiceFileTask receives the whole resource array, including slots cleared to "".
            isSpeaker = true;
            getVoiceFileTask = new GetVoiceFileTask(resource, resource.length);
            getVoiceFileTask.execute();

            //	possibleTxtBottomは長い場合非表示
            if(possibleTxtBottom.getText().toString().equals("")){
                // possibleTxtBottom is never given a word above, so this branch always runs and
                // only chooses the short or long background by mIsLong.
                if(!mIsLong)possibleImgBottom.setImageResource(R.drawable.bg_title_none_s);
                else possibleImgBottom.setImageResource(R.drawable.bg_title_none);
                possibleTxtBottom.setText("");
            }
            isVisibleGone(possibleTxtBottom2,possibleImgBottom2);
            isVisibleGone(possibleTxtBottom3,possibleImgBottom3);
            // Set last so taps are enabled only after labels, resource and isExistWords are
            // filled.
            playFlg = true;

        }
    }

    /**
     * AsyncTaskArray一括停止
     */
    public boolean accessObbKill() {
        // Returns true when no slot held a task, and false when at least one was cancelled and
        // cleared.
        boolean flg = true;
        for (int i = 0; i < accessTask.length; i++) {
            if (accessTask[i] != null) {
                accessTask[i].cancel(true);
                accessTask[i] = null;
                flg = false;
            }
        }
        return flg;
    }

    public void getDb(String id ){
        // Stops any playing clip before new data replaces resource.
        stopPlayer();

        // 変形途中に取得したらアニメーションを元に戻す
        if(animationTask != null) {
            animationTask.cancel(true);
            characterImg.setVisibility(View.VISIBLE);
            characterImg2.setVisibility(View.GONE);
        }

        if(task != null){
            // cancel(false) lets a running query finish and close the database, and its
            // onPostExecute is not called after cancellation.
            task.cancel(false);
        }
        task = new GetDbTask(id);

        /* honeycomb以上の場合 */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // The serial executor runs this query only after an earlier load has closed the
            // database.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            task.execute();
        }
    }


    /**
     * Also stores the length flag and base filename. Unlike getDb(String), it leaves an earlier
     * task running and uses the thread pool.
     */
    public void getDb(String id, boolean isLong, String baseFilename){
        stopPlayer();

        // 変形途中に取得したらアニメーションを元に戻す
        if(animationTask != null) {
            animationTask.cancel(true);
            characterImg.setVisibility(View.VISIBLE);
            characterImg2.setVisibility(View.GONE);
        }

        mIsLong = isLong;
        mBaseFilename = baseFilename;
        task = new GetDbTask(id);

        /* honeycomb以上の場合 */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // onPause nulls task, so a pause before a load finished triggers a reload here. After a
        // successful load playFlg stays true and no reload happens.
        if(task == null && !playFlg){
            getDb(mId);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Cleared so the next tap after resuming is accepted.
        isPlaying = false;
        if(animationTask != null) {
            animationTask.cancel(true);
            animationTask = null;
            characterImg.setVisibility(View.VISIBLE);
            characterImg2.setVisibility(View.GONE);
        }

        if(task != null){
            task.cancel(true);
            task = null;
        }


        if (getVoiceFileTask != null) {
            getVoiceFileTask.cancel(true);
            getVoiceFileTask = null;
        }

        // Shows every card with its first image and restores the static character.
        changeCardImg(0, true);

        accessObbKill();
    }


    /**
     *	potentialのアニメーションを実現する
     */
    private class AnimationTask extends AsyncTask<Void, Void, Void>{

        /**
         * Frame drawables for one form, recycled in onPostExecute or onCancelled. animationCount
         * is the frame index, written on the background thread and read in onProgressUpdate.
         */
        public TypedArray imgArray;
        public int animationCount;

        @SuppressLint("Recycle")
        public AnimationTask(int rs){
            // Marks the animation as running from construction, before execution starts.
            isAnimation = true;
            imgArray = getResources().obtainTypedArray(rs);
        }

        @Override
        public Void doInBackground(Void... params){

            // Cancellation is checked before each frame. SystemClock.sleep ignores interrupts, so
            // a cancel takes effect at the next frame, up to ANIMATION_SLEEP later.
            for (animationCount = 0;animationCount < imgArray.length();animationCount++){
                if(isCancelled()){
                    Log.v(n.a,"isCancelled");
                    break;
                }
                publishProgress();
                SystemClock.sleep(ANIMATION_SLEEP);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values){
            try{
                // The frame is read from animationCount when the update runs on the UI thread. Any
                // error from getDrawable is logged and the frame skipped.
                characterImg.setImageDrawable(imgArray.getDrawable(animationCount));
                characterImg2.setImageDrawable(imgArray.getDrawable(animationCount));
            }catch (Exception e){
                Log.e(n.a, "InflectFragment.onProgressUpdate() = "+e.getMessage());
            }
        }

        @Override
        public void onPostExecute(Void result){
            // If the clip has already ended and playback is not sequential, the cards are reset
            // here. Otherwise the completion listener in singleVoice resets them, because
            // isAnimation is false by then. Example: clip ends first, isAnimation is still true,
            // so the listener only clears isPlaying and this method resets the cards.
            synchronized(syncObj){
                if (!isPlaying && !isAllPlay) {
                    changeCardImg(0, true);
                }
                isAnimation = false;
            }
            imgArray.recycle();
        }

        @Override
        public void onCancelled(){
            // A cancel of the task that is still current also clears isPlaying.
            if (animationTask == this) {
                isPlaying = false;
            }
            // The frame array is released on cancellation as well.
            imgArray.recycle();
        }
    }

    /**
     * 1つのボイス再生
     */
    private void singleVoice(int index, int rsAnimation) {
        // A tap during playback is ignored.
        if(isPlaying) {
            return;
        }
        isPlaying = true;
        // Set before play so an early completion callback does not reset the cards while the
        // animation is still to start.
        isAnimation = true;
        isAllPlay = false;
        characterImg2.setVisibility(View.VISIBLE);
        characterImg.setVisibility(View.INVISIBLE);

        // play's return value tells whether playback started. The listener resets the cards only
        // if the animation has already ended.
        boolean isStat = play(resource[index], index, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (syncObj) {
                    if (!isAnimation) {
                        changeCardImg(0, true);
                    }
                    isPlaying = false;
                }
            }
        });
        // The tapped card is highlighted and the animation started only after playback began. On
        // failure all flags are cleared.
        if (isStat) {
            changeCardImg(index, false);
            startAnimation(rsAnimation);
        } else {
            isPlaying = false;
            isAnimation = false;
            changeCardImg(0, true);
        }
    }


    /**
     * アニメーションスタート
     */
    private void startAnimation(int rsAnimation) {
        // アニメーション実行
        if(animationTask != null){
            // cancel runs before animationTask is reassigned, so the old task's onCancelled finds
            // animationTask pointing at the new task and does not clear isPlaying.
            animationTask.cancel(true);
        }
        animationTask = new AnimationTask(rsAnimation);

        /* honeycomb以上の場合 */
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            // The thread pool lets the frame loop run alongside a database load on the serial
            // executor.
            animationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            animationTask.execute();
        }
    }

}
