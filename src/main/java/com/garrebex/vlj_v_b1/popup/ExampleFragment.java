/*
 * Shows a popup with a verb example and a noun example for one word, each with an image, Japanese
 * and English text and a voice clip. The word ID comes from the fragment arguments; getDb starts a
 * GetDbNounTask that queries the database in the background, and its onPostExecute fills the
 * views, starts one AccessObb task per voice file, stores the voice names and sets playFlg. The
 * speaker and the two images play those names only once playFlg is set. A local broadcast reloads
 * the same word, and onPause cancels the load and voice tasks so onResume can restart an
 * unfinished load.
 */
package com.garrebex.vlj_v_b1.popup;

import a.a.b.k.n;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.util.Utils;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DBAdapter;
import com.garrebex.vlj_v_b1.db.beans.DBWordExampleNounBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 用例
 */
@SuppressLint("NewApi")
public class ExampleFragment extends PopupBaseFramgment {
    /**
     * WORD_ID
     */
    public String mId;
    /**
     * Set true only at the end of a successful load, after the views and voice names are filled;
     * all three click handlers return early while it is false. getDb does not reset it, so during
     * a reload the previous names stay playable.
     */
    public boolean playFlg = false;
    /**
     * Created in onCreateView and opened and closed around each query in
     * GetDbNounTask.doInBackground.
     */
    public DBAdapter dbAdapter;
    /**
     * The latest load task; onPause nulls it, and onResume takes null as the sign that no load is
     * pending.
     */
    public GetDbNounTask getDbNounTask;
    /**
     * Slot 0 holds the voice task for the verb clip and slot 1 the one for the noun clip, matching
     * the index passed to play; accessObbKill cancels and clears both.
     */
    public AccessObb[] accessTask = new AccessObb[2];

    /**
     * Voice file names of the verb and noun examples from the last successful load; the speaker
     * and the before and after images play these.
     */
    public String resourceBefore;
    public String resourceAfter;

    /**
     * Builds the view, wires the three playback handlers, reads WORD_ID, starts the first load and
     * registers the refresh receiver. The host activity must implement PopupListener, or the first
     * statement throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((PopupListener) getActivity()).openPopup();

        // Inflated with a null parent, so layout parameters on the root of fragment_example are
        // not applied from a container.
        View view = inflater.inflate(R.layout.fragment_example, null);

        /**DB操作用object生成*/
        dbAdapter = new DBAdapter(getActivity());

        /**閉じるボタン*/
        ImageView closeBtn = (ImageView) view.findViewById(R.id.exampleImgClose);
        // Closing pops the fragment back stack, which removes this popup only when it was added
        // with a back stack entry.
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        /**スピーカー */
        ImageView speraker = (ImageView) view.findViewById(R.id.exampleImgSpeaker);
        // Plays the verb clip with index 0 and, from that clip's completion listener, the noun
        // clip with index 1, so the two run in sequence; after the second finishes both masks are
        // hidden.
        speraker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    return;
                }
                if (!playFlg) {
                    return;
                }

                play(resourceBefore, 0, new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        play(resourceAfter, 1, new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Once the last clip ends, both masks become INVISIBLE, which
                                // keeps their space in the layout.
                                LinearLayout wrapper = (LinearLayout) getView().findViewById(R.id.exampleImgAfterMask);
                                wrapper.setVisibility(View.INVISIBLE);
                                wrapper = (LinearLayout) getView().findViewById(R.id.exampleImgBeforeMask);
                                wrapper.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                });

            }
        });

        ImageView before = (ImageView) view.findViewById(R.id.exampleImgBefore);
        // Plays only the verb clip; its completion hides both masks, the same as the end of the
        // speaker sequence.
        before.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playFlg) {
                    return;
                }

                if (isPlaying()) {
                    return;
                }
                play(resourceBefore, 0, new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        LinearLayout wrapper = (LinearLayout) getView().findViewById(R.id.exampleImgAfterMask);
                        wrapper.setVisibility(View.INVISIBLE);
                        wrapper = (LinearLayout) getView().findViewById(R.id.exampleImgBeforeMask);
                        wrapper.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        ImageView after = (ImageView) view.findViewById(R.id.exampleImgAfter);
        // Plays only the noun clip with index 1; the checks are nested here but gate playback the
        // same way as in the other two handlers.
        after.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFlg) {
                    if (isPlaying()) {
                        return;
                    }
                    play(resourceAfter, 1, new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            LinearLayout wrapper = (LinearLayout) getView()
                                    .findViewById(R.id.exampleImgAfterMask);
                            wrapper.setVisibility(View.INVISIBLE);
                            wrapper = (LinearLayout) getView().findViewById(
                                    R.id.exampleImgBeforeMask);
                            wrapper.setVisibility(View.INVISIBLE);
                        }
                    });
                }

            }
        });

        /**ベースとなる見出しID取得*/
        Bundle bundle = this.getArguments();
        // getArguments() must return a bundle here, or this throws NullPointerException; mId is
        // kept for reloads from the receiver and from onResume.
        mId = bundle.getString("WORD_ID");

        /**データベースから参照する*/
        getDb(mId);

        // Each broadcast with action refresh_fragment reloads the same word through getDb, which
        // cancels any load still running.
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                getDb(mId);
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent through this app's local
        // manager reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver,
                new IntentFilter("refresh_fragment"));
        return view;
    }

    /**
     * 実行中のObbタスクを停止する。停止したタスクがなかった場合はtrueを返す。
     *
     * @return result 停止したタスクがなければtrue
     */

    public boolean accessObbKill() {
        // Starts true and turns false at the first non-null slot; with a running verb task and an
        // empty noun slot, it cancels the verb task, nulls slot 0 and returns false, and a second
        // call then returns true.
        boolean result = true;
        for (int i = 0; i < accessTask.length; i++) {
            if (null != accessTask[i]) {
                accessTask[i].cancel(true);
                accessTask[i] = null;
                result = false;
            }
        }
        return result;
    }

    /**
     * データベースから用例情報を取得する。
     *
     * @param id 見出しID※表示される単語
     */

    public void getDb(String id) {
        stopPlayer();
        if (null != getDbNounTask) {
            // cancel(false) lets the old query finish, but a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so its result never reaches the views.
            getDbNounTask.cancel(false);
        }
        getDbNounTask = new GetDbNounTask(id);
        // SERIAL_EXECUTOR runs loads one at a time in the order they were started, so a newer load
        // never finishes before an older one.
        getDbNounTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Unlike getDb(String), this leaves any running task uncancelled and uses
     * THREAD_POOL_EXECUTOR, so two loads can run at once and whichever finishes last fills the
     * views.
     */
    public void getDb(String id, boolean mode) {
        stopPlayer();
        getDbNounTask = new GetDbNounTask(id);
        getDbNounTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * データベースから用例情報を取得するための非同期処理。
     *
     * @param id 見出しID※表示される単語
     */

    private class GetDbNounTask extends AsyncTask<Void, Void, Void> {

        public String id = "";
        /**
         * Stays null when open() fails, which onPostExecute treats the same as an empty result.
         */
        public ArrayList<DBWordExampleNounBean> dataArray;

        public GetDbNounTask(String id) {
            this.id = id;
        }

        @Override
        public void onPreExecute() {
            // Cancels voice tasks from the previous load before fetching.
            clearRvf();
            accessObbKill();
        }

        @Override
        public Void doInBackground(Void... params) {
            // close() runs even when open() fails.
            if (dbAdapter.open()) {
                Log.d(n.a, "db");
                // Only the first row of the returned list is used in onPostExecute.
                dataArray = dbAdapter.wordExampleNoun(id);
            }
            dbAdapter.close();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // An empty or missing result returns before anything changes, so playFlg keeps its
            // value and a first load leaves every click handler inert.
            if (null == dataArray || 0 == dataArray.size()) {
                return;
            }

            // The fragment's view may already be destroyed when the task completes; the view
            // lookups below would otherwise fail.
            if (getView() == null) {
                return;
            }

            ImageView beforeImg = (ImageView) getView().findViewById(R.id.exampleImgBefore);
            TextView beforeKanji = (TextView) getView().findViewById(R.id.exampleTxtBeforeKanji);
            TextView beforeEnglish = (TextView) getView().findViewById(R.id.exampleTxtBeforeEnglish);

            ImageView afterImg = (ImageView) getView().findViewById(R.id.exampleImgAfter);
            TextView afterKanji = (TextView) getView().findViewById(R.id.exampleTxtAfterKanji);
            TextView afterEnglish = (TextView) getView().findViewById(R.id.exampleTxtAfterEnglish);

            // Image paths are built as images/<name>.png under the app's files directory, with
            // getFilename's result as the name; for a name foo this gives images/foo.png.
            String filenameBefore = getFilename(dataArray.get(0).getVerbFilename());
            Bitmap bf = BitmapFactory.decodeFile(new File(getActivity().getFilesDir(), String.format("%s%s%s",
                    "images/", filenameBefore, ".png")).getAbsolutePath());
            bf = Utils.scaleForDisplay(getActivity(), bf);
            Drawable bgFileBefore = Drawable.createFromPath(new File(getActivity().getFilesDir(), String.format("%s%s%s",
                    "images/", filenameBefore, ".png")).getAbsolutePath());

            String filenameAfter = getFilename(dataArray.get(0).getNounFilename());
            Bitmap af = BitmapFactory.decodeFile(new File(getActivity().getFilesDir(), String.format("%s%s%s",
                    "images/", filenameAfter, ".png")).getAbsolutePath());
            af = Utils.scaleForDisplay(getActivity(), af);
            Drawable bgFileAfter = Drawable.createFromPath(new File(getActivity().getFilesDir(), String.format("%s%s%s",
                    "images/", filenameAfter, ".png")).getAbsolutePath());

            beforeImg.setImageBitmap(bf);
            afterImg.setImageBitmap(af);

            // execute() uses AsyncTask's serial executor, so the two voice tasks run one after
            // another, as the queries do.
            accessTask[0] = new AccessObb(dataArray.get(0).getVerbVoiceFilename(), 0);
            accessTask[0].execute();
            // The voice names are stored after their tasks start; the click handlers read them
            // only after playFlg is set below.
            resourceBefore = dataArray.get(0).getVerbVoiceFilename();

            accessTask[1] = new AccessObb(dataArray.get(0).getNounVoiceFilename(), 1);
            accessTask[1].execute();
            resourceAfter = dataArray.get(0).getNounVoiceFilename();

            beforeKanji.setText(dataArray.get(0).getVerbJapaneseLong());
            beforeEnglish.setText(dataArray.get(0).getVerbEnglish());
            afterKanji.setText(dataArray.get(0).getNounJapanese());
            afterEnglish.setText(dataArray.get(0).getNounEnglish());

            // Set last, so the handlers can play only once both voice names and all views are
            // filled.
            playFlg = true;
        }
    }

    /**
     * Restarts a load only when onPause cancelled one that had not finished (task null and playFlg
     * false); after a completed load playFlg is true and the shown data is kept. On the first
     * resume after onCreateView the task exists, so no second load starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null == getDbNounTask && !playFlg) {
            getDb(mId);
        }
    }

    /**
     * cancel(true) interrupts a running query, and nulling the field lets onResume detect the
     * cancelled load; voice tasks are cancelled too and are not restarted by onResume once a load
     * has completed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != getDbNounTask) {
            getDbNounTask.cancel(true);
            getDbNounTask = null;
        }
        accessObbKill();
    }

}
