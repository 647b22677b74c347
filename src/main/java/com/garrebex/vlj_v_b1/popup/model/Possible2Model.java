package com.garrebex.vlj_v_b1.popup.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrebex.vlj_v_b1.db.DBAdapter;
import com.garrebex.vlj_v_b1.db.DataBaseHelperMemorization;
import com.garrebex.vlj_v_b1.popup.model.bean.Possible2Bean;

import java.util.ArrayList;

/**
 * Reads the conjugated forms of one word from the memorization database and decides whether the
 * long or short side may be shown.
 */
public class Possible2Model {
    /*--------------------------*
     * メンバ変数
     *--------------------------*/
    /** コンテキスト */
    public final Context context;
    /*--------------------------*
     * コンストラクタ
     *--------------------------*/
    public Possible2Model(final Context context) {
        //コンテキストの取得
        this.context = context;
    }
    /*--------------------------*
     * 公開メソッド
     *--------------------------*/
    /**
     * データ取得(可能形のリスト)
     * @param wordId 単語ID
     * @param isLong true:長い方　false:短い方
     * @return possible2BeanList ポップアップ２の一覧画面に表示するデータ
     */
    public ArrayList<Possible2Bean> getPossible2BeanList(final String wordId, final boolean isLong) {
        // 戻り値用のリスト
        final ArrayList<Possible2Bean> possible2BeanList = new ArrayList<>();
        final DataBaseHelperMemorization helperM = new DataBaseHelperMemorization(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Any exception is only printed, so the caller gets the rows read so far, or an empty
        // list; it never gets null.
        try {
            // DB接続
            db = helperM.openM();
            // tekeiから取得
            cursor = db.query("tekei", // table
                    null, // columns
                    "word_id = ? and is_long = ?", // selection
                    new String[]{wordId, isLong ? "1" : "2"},  // selectionArgs
                    null, // groupBy
                    null, // having
                    "tekei asc"); // orderBy
            // 画面側に渡すデータ作成のループ
            while (cursor.moveToNext()) {
                // Rows arrive in ascending tekei order, but the presenter re-sorts them into its
                // own display slots.
                final Possible2Bean possible2Bean = new Possible2Bean();
                // 単語
                possible2Bean.cardLabel = cursor.getString(cursor.getColumnIndex("word"));
                // 品詞データ(てい形、ない形 等の表示データ)
                possible2Bean.tekei = cursor.getInt(cursor.getColumnIndex("tekei"));
                //音声ファイル
                possible2Bean.soundName = cursor.getString(cursor.getColumnIndex("voice_filename"));
                //リストに追加
                possible2BeanList.add(possible2Bean);
            }
        } catch (Exception e) {
            // A failed query leaves the list empty or partly filled, and the caller cannot tell
            // this apart from a word with few forms.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            //DB切断
            if (db != null) db.close();
            // The cursor is closed first, then the database, then the helper, on both the success
            // and the failure path.
            helperM.closeM();
        }
        return possible2BeanList;
    }
    /**
     * 取得データ判定
     * @param wordId 単語ID
     * @param isLong true:長い方　false:短い方
     * @return isKanouFlg 可能かの判定　true:可能 false:不可能
     */
    public boolean isKanou(final String wordId, final boolean isLong) {
        final DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        int isLong2=0;
        try {
            // The adapter is closed even if the check throws, and the exception still reaches the
            // caller.
            isLong2 = dbAdapter.checkIsKanou(wordId);
        } finally {
            dbAdapter.close();
        }
        // Codes are 0 for both sides, 1 for long only and 2 for short only.
        switch (isLong2) {
            case 0: // 0:両方可
                return true;
            case 1: // 1:長い方のみ可
                return isLong;
            case 2: // 2:短い方のみ可
                return !isLong;
        }
        // Any other code makes both sides not possible.
        return false;
    }
}
