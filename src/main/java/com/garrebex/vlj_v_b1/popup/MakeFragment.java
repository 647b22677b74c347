/*
 * Shows a popup of five word cards (three active, two passive) for one word id, with a voice clip
 * for each card. GetDbTask reads the word's rows on a background thread, keeps those whose
 * long/short type matches mIsLong, and fills the card texts. It also fills the shared resource and
 * isExistWords arrays and then starts GetVoiceFileTask. Tapping a card text plays that slot, and
 * the speaker icon plays every non-empty slot in turn through completion callbacks, lighting only
 * the card being spoken. A "refresh_fragment" local broadcast reloads the cards with a new long
 * flag, and onPause cancels every pending task.
 */
package com.garrebex.vlj_v_b1.popup;

import android.support.v4.content.LocalBroadcastManager;
import a.a.b.k.n;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DBAdapter;
import com.garrebex.vlj_v_b1.db.beans.DBWordMakeBean;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MakeFragment extends PopupBaseFramgment {
    /**
     * Opened and closed inside GetDbTask.doInBackground for each load.
     */
    public DBAdapter dbAdapter;
    public ImageView makeImgActive1;
    public ImageView makeImgActive2;
    public ImageView makeImgActive3;
    public ImageView makeImgPassive1;
    public ImageView makeImgPassive2;
    public GetDbTask task;
    /**
     * Becomes true only after a load has filled the cards; until then every card and speaker tap
     * is ignored.
     */
    public boolean playFlg;
    public String mId;
    public boolean mIsLong;
    public String mBaseFilename;
    public final int CARD_MAX = 5;
    /**
     * Voice file name per slot, indexed 0 to 4 in the same order as isExistWords.
     */
    public String[] resource;
    public boolean isSpeaker;
    /**
     * A slot is false when it has no row or its word is a dash placeholder; both play paths skip
     * false slots.
     */
    public boolean[] isExistWords;
    public GetVoiceFileTask getVoiceFileTask;
    /**
     * Filled outside this class; accessObbKill cancels and clears each entry.
     */
    public AccessObb[] accessTask;

    /**
     * All three arrays are sized by CARD_MAX, which matches the five card views and the indexes 0
     * to 4 used by the tap handlers.
     */
    public MakeFragment() {
        super();
        playFlg = false;
        resource = new String[CARD_MAX];
        isSpeaker = false;
        isExistWords = new boolean[CARD_MAX];
        accessTask = new AccessObb[CARD_MAX];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((PopupListener) getActivity()).openPopup();
        View view = inflater.inflate(R.layout.fragment_make, null);

        dbAdapter = new DBAdapter(getActivity());
        makeImgActive1 = (ImageView) view.findViewById(R.id.makeImgActive1);
        makeImgActive2 = (ImageView) view.findViewById(R.id.makeImgActive2);
        makeImgActive3 = (ImageView) view.findViewById(R.id.makeImgActive3);
        makeImgPassive1 = (ImageView) view.findViewById(R.id.makeImgPassive1);
        makeImgPassive2 = (ImageView) view.findViewById(R.id.makeImgPassive2);
        ImageView imgClose = (ImageView) view.findViewById(R.id.makeImgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        TextView txtActive1 = (TextView) view.findViewById(R.id.makeTxtActive1);
        // Slot indexes passed to singleVoice follow the image order in changeCardImg: active 1 to
        // 3 are 0 to 2, passive 1 and 2 are 3 and 4.
        txtActive1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playFlg) {
                    singleVoice(0);
                }
            }
        });
        TextView txtActive2 = (TextView) view.findViewById(R.id.makeTxtActive2);
        txtActive2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playFlg) {
                    singleVoice(1);
                }
            }
        });
        TextView txtActive3 = (TextView) view.findViewById(R.id.makeTxtActive3);
        txtActive3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playFlg) {
                    singleVoice(2);
                }
            }
        });
        TextView txtPassive1 = (TextView) view.findViewById(R.id.makeTxtPassive1);
        txtPassive1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playFlg) {
                    singleVoice(3);
                }
            }
        });
        TextView txtPassive2 = (TextView) view.findViewById(R.id.makeTxtPassive2);
        txtPassive2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playFlg) {
                    singleVoice(4);
                }
            }
        });
        ImageView ivSpeaker = (ImageView) view.findViewById(R.id.makeImgSpeaker);
        ivSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSpeaker and playFlg are both set at the end of a successful load, so the
                // speaker does nothing until the cards are filled.
                if (isSpeaker && playFlg) {
                    allVoice(0);
                }
            }
        });

        // The arguments must carry WORD_ID, ISLONG and BASE_FILENAME; a missing Bundle would throw
        // here.
        mId = getArguments().getString("WORD_ID");
        mIsLong = getArguments().getBoolean("ISLONG");
        mBaseFilename = getArguments().getString("BASE_FILENAME");
        getDb(mId);
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the long flag changes; the same word id is reloaded, and the default false
                // selects the short rows.
                mIsLong = intent.getBooleanExtra("isLong", false);
                getDb(mId);
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver,
                new IntentFilter("refresh_fragment"));
        return view;
    }

    /*
     * 全ての単語を発声させる
     */
    private void allVoice(final int nextIndex) {
        // Recursion stops one past the last slot and lights every card again. Example with
        // isExistWords {true,false,true,false,false}: slot 0 plays, its completion calls index 1,
        // which is skipped, then slot 2 plays, 3 and 4 are skipped, and index 5 ends the run.
        if (nextIndex >= isExistWords.length) {
            changeCardImg(0, true);
            return;
        }

        if (!isExistWords[nextIndex]) {
            allVoice(nextIndex + 1);
            return;
        }

        changeCardImg(nextIndex, false);
        boolean isVoice = play(resource[nextIndex], nextIndex,
                new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        allVoice(nextIndex + 1);
                    }
                });
        // When play returns false no completion callback will come, so the sequence stops here
        // with all cards lit.
        if (!isVoice) {
            changeCardImg(0, true);
        }
    }

    /*
     * 指定のカードを点灯状態にする
     */
    private void changeCardImg(int position, boolean isAllOn) {
        // Both drawables depend on mBaseFilename and mIsLong; lit cards get the one chosen with a
        // last argument of false.
        int rscOnId = getResourceOfDrawable(4, mBaseFilename, mIsLong, false);
        int rscOffId = getResourceOfDrawable(4, mBaseFilename, mIsLong, true);
        ImageView[] makeImgArray = {
                makeImgActive1, makeImgActive2, makeImgActive3, makeImgPassive1, makeImgPassive2
        };

        for (int i = 0; i < makeImgArray.length; i++) {
            // With isAllOn true the position is ignored. For example, changeCardImg(2, false)
            // lights only makeImgActive3 and dims the other four.
            if (isAllOn || i == position) {
                makeImgArray[i].setImageResource(rscOnId);
            } else {
                makeImgArray[i].setImageResource(rscOffId);
            }
        }
    }

    /*
     * 単語を1つだけ発声させる
     */
    private void singleVoice(final int position) {
        // A single tap never interrupts a clip that is already playing.
        if (this.isPlaying()) {
            return;
        }

        if (!isExistWords[position]) {
            return;
        }

        changeCardImg(position, false);
        boolean isVoice = play(resource[position], position,
                new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // After the clip ends, every card is lit again.
                        changeCardImg(0, true);
                    }
                });
        if (!isVoice) {
            changeCardImg(0, true);
        }
    }

    /*
     * 読み込み途中のアクセスタスクを中止する
     */
    public boolean accessObbKill() {
        // Returns true only when no access task was pending. Each pending task is cancelled with
        // interruption and its slot is cleared.
        boolean result = true;
        for (int i = 0; i < accessTask.length; i++) {
            if (accessTask[i] == null) {
                continue;
            }
            accessTask[i].cancel(true);
            accessTask[i] = null;
            result = false;
        }
        return result;
    }

    public void getDb(String id) {
        stopPlayer();
        if (task != null) {
            // cancel(false) does not interrupt a query that is already running, but the old task's
            // onPostExecute is then not called, so only the newest load updates the cards.
            task.cancel(false);
        }
        task = new GetDbTask(id);
        // The serial executor runs loads one after another.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void getDb(String id, boolean isLong, String baseFilename) {
        stopPlayer();
        // Both fields are set before the task starts, because onPostExecute reads them to filter
        // rows and pick drawables.
        this.mIsLong = isLong;
        this.mBaseFilename = baseFilename;
        task = new GetDbTask(id);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class GetDbTask extends AsyncTask<Void, Void, Void> {
        public String id = "";
        public ArrayList<DBWordMakeBean> dataArray;

        public GetDbTask(String id) {
            super();
            this.id = id;
        }

        @Override
        public Void doInBackground(Void... arg0) {
            clearRvf();
            accessObbKill();
            // If open fails, dataArray stays null and onPostExecute returns without changing the
            // cards; close is called either way.
            if (dbAdapter.open()) {
                Log.d(n.a, "db");
                dataArray = dbAdapter.wordMake(id);
            }
            dbAdapter.close();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (dataArray == null || dataArray.size() == 0) {
                return;
            }
            // getView is null once the fragment's view has been destroyed, so the results are
            // dropped.
            if (getView() == null) {
                return;
            }
            TextView txtActive1 = (TextView) getView().findViewById(
                    R.id.makeTxtActive1);
            TextView txtActive2 = (TextView) getView().findViewById(
                    R.id.makeTxtActive2);
            TextView txtActive3 = (TextView) getView().findViewById(
                    R.id.makeTxtActive3);
            TextView txtPassive1 = (TextView) getView().findViewById(
                    R.id.makeTxtPassive1);
            TextView txtPassive2 = (TextView) getView().findViewById(
                    R.id.makeTxtPassive2);
            txtActive1.setText("");
            txtActive2.setText("");
            txtActive3.setText("");
            txtPassive1.setText("");
            txtPassive2.setText("");

            // Rows store 1 for long and 2 for short in their isLong column.
            int typeId = 1;
            if (!mIsLong) {
                typeId = 2;
            }

            // Clearing every slot first keeps a previous word's clips and flags out of a reload
            // that matches fewer rows.
            for (int j = 0; j < CARD_MAX; j++) {
                isExistWords[j] = false;
                resource[j] = null;
            }
            int cnt = 0;
            for (int i = 0; i < dataArray.size(); i++) {
                if (dataArray.get(i).getIsLong() != typeId) {
                    continue;
                }
                // The text view is chosen from each row's position column, while isExistWords and
                // resource are indexed by cnt, the order in which rows match.
                switch (dataArray.get(i).getPosition()) {
                    case 1:
                        txtActive1.setText(dataArray.get(i).getWord());
                        break;
                    case 2:
                        txtActive2.setText(dataArray.get(i).getWord());
                        break;
                    case 3:
                        txtActive3.setText(dataArray.get(i).getWord());
                        break;
                    case 4:
                        txtPassive1.setText(dataArray.get(i).getWord());
                        break;
                    case 5:
                        txtPassive2.setText(dataArray.get(i).getWord());
                        break;
                }
                // A plain hyphen or the U+2015 horizontal bar marks a card with no word.
                if (dataArray.get(i).getWord().equals("-")
                        || dataArray.get(i).getWord().equals("\u2015")) {
                    isExistWords[cnt] = false;
                } else {
                    isExistWords[cnt] = true;
                }
                resource[cnt] = dataArray.get(i).getVoiceFileName();
                cnt++;
            }
            // If fewer than five rows match, the later slots count as empty in this check.
            if (!isExistWords[0] && !isExistWords[1] && !isExistWords[2]
                    && !isExistWords[3] && !isExistWords[4]) {
                // popBackStack is asynchronous, so the lines below still run for a popup that has
                // no words.
                getFragmentManager().popBackStack();
            }

            isSpeaker = true;
            // Passes the whole resource array; slots left null stay null.
            getVoiceFileTask = new GetVoiceFileTask(resource, resource.length);
            getVoiceFileTask.execute();
            playFlg = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again only if no task exists and nothing has been loaded. After onPause clears
        // task, playFlg stays true once cards were filled, so returning does not reload them.
        if (task == null && !playFlg) {
            getDb(mId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (task != null) {
            task.cancel(true);
            // Clearing the reference lets onResume and getDb tell that no load is pending.
            task = null;
        }
        if (getVoiceFileTask != null) {
            getVoiceFileTask.cancel(true);
            getVoiceFileTask = null;
        }
        accessObbKill();
    }
}
