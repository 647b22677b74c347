/*
 * Drives the main nazori pager, with one page per word id. loadData fetches a word set in the
 * background and settles the skill level on the main thread. It then rebuilds the id list that
 * sizes the pager and posts the bean on the bus. Each NazoriJudge event draws the traced strokes
 * onto a copy of the bitmap and saves it as a PNG. It also records a per-word row under one
 * history row, which is created on the first judge. Then it either moves to the next page or,
 * after the last word, averages the scores, updates the history and posts the total result. The
 * history id, the scores and the wrong flag are shared across judges and reset on every load.
 */
package com.garrebex.vlj_v_b1.nazori.view.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;

import com.activeandroid.Cache;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.model.WordSearchBean;
import com.garrebex.vlj_v_b1.nazori.otto.BusHolder;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriBodyChangePage;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriJudge;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriLoadImage;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriTotalJudge;
import com.garrebex.vlj_v_b1.nazori.otto.PlaySound;
import com.garrebex.vlj_v_b1.nazori.subscribe.NazoriWordDataSubscribe;
import com.garrebex.vlj_v_b1.nazori.view.NazoriViewCommon;
import com.garrebex.vlj_v_b1.nazori.view.fragment.NazoriBodyFragment;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * ナゾリ問題Viewのメインとなる画面
 */
public class NazoriBodyAdapter extends NazoriAdapter {

    /** migration db */
    private static final String TABLE_NAME = "nazori_single_history";
    private static final String TABLE_HISTORY_NAME = "nazori_history";

    public final Context context;
    /** 多言語データ */
    public final HashMap<String, String> tagengo;

    /** ナゾリ単文のIDリスト */
    public List<String> nazoriWordIdList;
    /** ヘッダーのページ */
    public int page;
    /** スキルレべル */
    public int skillLevel;
    /** スコア */
    public SparseIntArray scoreSparseIntArray;
    /** 間違ったなぞりがあったか */
    public boolean isWrongNazori;

    /** 履歴ID: 最初の判定時にinsertする */
    public long historyId = 0;

    /** 処理中のナゾリ単文のID */
    public String processNazoriWordId = "";
    public WordSearchBean wordSearchBean;

    /**
     * The first load passes rank 0 and no chapter sound, so the level comes from the fetched data.
     */
    public NazoriBodyAdapter(Context context, FragmentManager fm, final String firstNazoriWordId, final Func0<Integer> headerPositionResolver, NazoriStatusInfo info, HashMap<String, String> tagengo) {
        super(fm, info);
        this.context = context;
        this.tagengo = tagengo;

        loadData(firstNazoriWordId, 0, headerPositionResolver, false);
    }

    /**
     * データをロードする
     * @param nazoriWordId ナゾリ単文のID
     * @param rank 認定級　(0の場合skillLevelをそのまま使う)
     */
    public void loadData(final String nazoriWordId, final int rank, final Func0<Integer> headerPositionResolver, final boolean isPlayChapterSound) {
        // The level is cleared only when the id changes, so reloading the same id keeps a level
        // raised by the last total judge.
        if (!processNazoriWordId.equals(nazoriWordId)) { // IDが変わった時
            processNazoriWordId = nazoriWordId;
            skillLevel = 0;
        }
        // The query runs on a new thread and onNext runs on the main thread, so the fields below
        // are set only on the main thread.
        NazoriWordDataSubscribe
                .request(context, nazoriWordId, 0, info.searchType, info.searchCategory)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WordSearchBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(WordSearchBean nazoriWord) {
                        // Example: with rank 0 and skillLevel still 0, a fetched rank of 2 gives
                        // level 2. A caller rank of 3 always overrides the fetched one.
                        if (rank == 0) {
                            if (skillLevel == 0) { // 取得したデータのrankをとる
                                skillLevel = nazoriWord.rank;
                            }
                        } else {
                            skillLevel = rank;
                        }
                        // ランクを設定
                        if (info.isSearchCategoryJi()) {
                            // Example: for the Ji category a fetched rank of 5 becomes 3. The
                            // sound category always uses level 1.
                            if (3 < skillLevel) {
                                // 上限を3に設定
                                skillLevel = 3;
                            }
                        } else if (info.isSearchCategorySound()) {
                            skillLevel = 1;
                        }

                        // 例）"1/2/3/2/2/1/2/3/2/1" のデータが帰ってくる
                        // 画面でwordIdsをセットすることでViewPagerのFragmentの数が決定される。
                        nazoriWord.rank = skillLevel;
                        // The resolver is called when the data arrives, so page is the header
                        // position at that moment, not when loadData was called.
                        setNazoriWordIdList(nazoriWord, headerPositionResolver.call());
                        // The bean is posted after the id list is set, so a subscriber that
                        // refreshes the pager already sees the new count.
                        BusHolder.mBus.post(nazoriWord);

                        // ローディングが終わったら一問目の読み上げ。
                        if (isPlayChapterSound) {
                            BusHolder.mBus.post(new PlaySound());
                        }
                    }
                });
    }

    /**
     * Resets all per-round state (history id, scores, wrong flag), so a reload starts a fresh
     * history row on its first judge.
     */
    private void setNazoriWordIdList(WordSearchBean wordSearchBean, int headerPosition) {
        this.wordSearchBean = wordSearchBean;
        this.page = headerPosition;
        // Example: wordIds "1/2/3" gives three ids and so three pages. The list is fixed-size,
        // backed by the split array.
        nazoriWordIdList = Arrays.asList(wordSearchBean.wordIds.split("/"));
        historyId = 0;
        if (scoreSparseIntArray == null) {
            scoreSparseIntArray = new SparseIntArray();
        }
        scoreSparseIntArray.clear();
        isWrongNazori = false;
    }

    @Override
    public int getCount() {
        // Stays 0 until the first load arrives and again after onDestroy, so the pager shows no
        // pages then.
        return nazoriWordIdList == null ? 0 : nazoriWordIdList.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Each page gets a new fragment whose arguments snapshot the id, position, page, level and
        // history id at creation time. Later changes reach it only when the page is rebuilt.
        Fragment fragment = new NazoriBodyFragment();
        Bundle bundle = new Bundle();

        // nazoriWordId
        bundle.putString("nazori_single_id", nazoriWordIdList.get(i));
        // ポジションを渡す。
        bundle.putInt("position", i);
        // ページを渡す
        bundle.putInt("page", page);
        // levelを渡す。
        bundle.putInt("level", skillLevel);
        // ナゾリ履歴のID ナゾリ履歴がない場合は0が入っている
        bundle.putLong("history_id", historyId);
        // 検索範囲
        bundle.putInt("search_category", info.searchCategory);
        // 多言語データ
        bundle.putSerializable(context.getString(R.string.param_tagengo), tagengo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE
        return -2;
    }

    public void onResume() {


    }

    /**
     * The base class unregisters from the bus first, so no judge event can reach the nulled fields
     * afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        nazoriWordIdList = null;
        if (scoreSparseIntArray != null) {
            scoreSparseIntArray.clear();
        }
        scoreSparseIntArray = null;
        wordSearchBean = null;
    }

    // 次のページへ遷移するようにBusに投げる。
    // BusでbodyAdapterにNazoriJudgeが投げられここにくる。
    @Subscribe
    public void nazoriJudge(NazoriJudge judge) {
        int position = judge.position; // 現時点でのポジション。ナゾリ問題数が3問のときは0,1,2
        if (position == -1) {
            // -1の場合は処理をしない
            return;
        }
        // judged is the number of words answered so far. Example: position 1 of 3 gives 2.
        int judged = position + 1;
        int score = judge.score;

        // The history row is inserted once per round and its id is used by every later row and
        // file name in that round.
        if (historyId == 0) {
            // 最初に履歴が無い場合は登録
            historyId = saveHistory();
        }
        // A mutable ARGB_8888 copy is needed because a Canvas can only draw on a mutable bitmap,
        // and it leaves judge.bitmap itself unchanged.
        Bitmap bitmap = judge.bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // bitmapにtouchEventからの情報を描画する。
        Canvas canvas = new Canvas(bitmap);
        // Every recorded path is drawn with the shared paint, so the saved image shows the user's
        // strokes over the base image.
        for (Path path : judge.pathList) {
            canvas.drawPath(path, NazoriViewCommon.paint);
        }

        // 画像の保存先ファイル
        File saveFile = new File(context.getFilesDir(), String.format("nazori/%s.png", historyId + "-" + position));

        // 画像を保存する。　getFilesDir()/nazori/{history_id}-{position}.png の形で保存する。
        try {
            // A failed write is only logged: the score is still recorded and the round goes on.
            saveNazoriBitmap(saveFile, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Once any word in the round is traced wrongly, the flag stays true until the next load.
        isWrongNazori = isWrongNazori || judge.isWrongNazori;

        // NazoriLoadImageを投げる。
        BusHolder.mBus.post(new NazoriLoadImage(judge.bitmap.copy(Bitmap.Config.ARGB_8888, true), page, score, position));

        // score SparseIntArray 平均計算用
        scoreSparseIntArray.put(position, score);

        // nazori_single_historyへの保存
        ContentValues contentValues = new ContentValues();
        // Example: history id 5 and position 2 give the file name "5-2.png". The parent "nazori"
        // folder is not part of the stored name.
        contentValues.put("created", Calendar.getInstance().getTimeInMillis());
        contentValues.put("nazori_history_id", historyId);
        // The word id must be numeric, since Integer.valueOf throws on any other text.
        contentValues.put("nazori_single_id", (long) Integer.valueOf(nazoriWordIdList.get(position)));
        contentValues.put("score", score);
        contentValues.put("write_file_name", saveFile.getName());
        // Inserted through the ActiveAndroid database, one row per judged word.
        Cache.openDatabase().insert(TABLE_NAME, null, contentValues);

        // Example with three words: positions 0 and 1 move to pages 1 and 2, and position 2 ends
        // the round.
        if (judged < nazoriWordIdList.size()) { // position + 1 = 今まで書いたものの数。
            // ナゾリ問題が終わっていない。次の問題に移動
            BusHolder.mBus.post(new NazoriBodyChangePage(judged, false));
        } else {
            // 終わっていれば判定の処理をする。スコア平均を投げる事で通知する。
            int sum = 0;
            // Example: scores 80, 60 and 90 sum to 230.
            for (int i = 0; i < scoreSparseIntArray.size(); i++) {
                sum += scoreSparseIntArray.get(i);
            }
            // Integer division: 230 / 3 gives 76.
            int scoreAvg = sum / scoreSparseIntArray.size();

            // nazori_history への保存
            NazoriModels.updateNazoriHistoryTable(historyId, wordSearchBean.groupId, skillLevel, scoreAvg);

            // スコア平均が70点以上かを判定する。
            int previousSkillLevel = skillLevel;
            boolean isNext = false;
            // Category 1 raises the level by one on an average of 70 or more, capped at 3. It sets
            // isNext only when the level was already 3 before the round. Example: level 2 with 76
            // becomes level 3 with isNext false.
            switch (info.searchCategory) {
                case 1:
                    if (skillLevel == 3 && 70 <= scoreAvg) {
                        isNext = true;
                    }
                    if (70 <= scoreAvg) {
                        skillLevel++;
                        if (skillLevel > 3) {
                            skillLevel = 3;
                        }
                    }
                    break;
                // Category 2 leaves the level as it is and passes on 70 or more. Any other
                // category keeps the level and isNext stays false.
                case 2:
                    isNext = (70 <= scoreAvg);
                    break;
            }

            // Both the old and the new level are sent so subscribers can tell whether the level
            // went up. The raised skillLevel is also kept for the next load of the same id.
            BusHolder.mBus.post(new NazoriTotalJudge(page, scoreAvg, previousSkillLevel, skillLevel, isNext, info.searchCategory, isWrongNazori));
        }
    }

    /**
     * Creates the parent folder when it is missing, then writes the bitmap as PNG. The stream is
     * closed in finally even if compress or flush fails.
     */
    public void saveNazoriBitmap(File file, Bitmap bitmap) throws IOException {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Inserts the round's placeholder history row with word id 0 and score 0, and returns the new
     * row id from insert. The average is written later by updateNazoriHistoryTable.
     */
    private long saveHistory() {
        long timeStamp = new Date().getTime();
        int rank = skillLevel;
        int type = info.searchCategory;

        SQLiteDatabase db = Cache.openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("nazori_word_id", 0L);
        contentValues.put("score", 0);
        contentValues.put("created", timeStamp);
        contentValues.put("rank", rank);
        contentValues.put("type", type);
        return db.insert(TABLE_HISTORY_NAME, null, contentValues);
    }
}
