/*
 * Builds the eight-card list for the second popup and plays its voice files. getListData loads
 * rows through Possible2Model, places each in a fixed display slot by form code, fills empty slots
 * with placeholders, then sets titles and drawable IDs; onClickCard, allPlaySound and stopSound
 * share one MediaPlayer held in player, whose files come from the app's files directory under
 * "sounds/". attachView must run first, because it creates the model and the code-to-slot table
 * that getListData relies on, and every method that reaches mvpView needs the view still attached.
 */
package com.garrebex.vlj_v_b1.popup.presenter;

import a.a.b.k.n;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.popup.model.Possible2Model;
import com.garrebex.vlj_v_b1.popup.model.bean.Possible2Bean;
import com.garrebex.vlj_v_b1.popup.mvp.Possible2MvpView;
import com.garrebex.vlj_v_b1.presenter.Presenter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Possible2Presenter implements Presenter<Possible2MvpView> {
    /*--------------------------*
     * メンバ変数
     *--------------------------*/
    /** possible2Model */
    public Possible2Model possible2Model;
    /** possible2MvpView */
    public Possible2MvpView mvpView;
    /** カード画像のベースファイル名 */
    public String baseFileName;
    /** 音声再生用インスタンス */
    public MediaPlayer player = null;
    /**　単語ID */
    public String wordId;
    /** 　長い:true 短い:false */
    public boolean isLong;
    /**
     * The eight beans in display order, set by getListData; onClickCard and allPlaySound index
     * into it, so they need getListData to have run.
     */
    public List<Possible2Bean> listData;
    /**
     * Maps form code to display slot 0..7; filled once in attachView and read both ways by
     * convertSortData and convertHinshiData.
     */
    public SparseIntArray sortSparseIntArray;
    /*--------------------------*
     * 公開メソッド
     *--------------------------*/
    @Override
    public void attachView(final Possible2MvpView mvpView) {
        this.mvpView = mvpView;
        // The model is built from the view's context, so the view must be set on the line above
        // first.
        this.possible2Model = new Possible2Model(this.mvpView.getViewContext());
        // 品詞コード → 表示順
        sortSparseIntArray = new SparseIntArray();
        sortSparseIntArray.put(2,0);
        sortSparseIntArray.put(3,1);
        sortSparseIntArray.put(7,2);
        sortSparseIntArray.put(8,3);
        sortSparseIntArray.put(1,4);
        sortSparseIntArray.put(4,5);
        sortSparseIntArray.put(5,6);
        sortSparseIntArray.put(6,7);
    }
    /**
     * After this, any method that reaches mvpView (playback, image lookup, sizing) fails with a
     * NullPointerException.
     */
    @Override
    public void detachView() {
        mvpView = null;
    }
    /**
     * 長い形、短い形のカードの大きさ
     * @param isLong true:長い方　false:短い方
     * @return カードのサイズ
     */
    public Map<String, Integer> getDefaultCardSize(boolean isLong) {
        // Decodes the plain verb card drawable for the chosen length only to read its pixel size,
        // which serves as the default card size.
        Bitmap defaultSize = BitmapFactory.decodeResource(mvpView.getViewContext().getResources(), (isLong ? R.drawable.do_0_l_katsu : R.drawable.do_0_s_katsu));
        Map<String, Integer> sizeMap = new HashMap<>();
        sizeMap.put("width", defaultSize.getWidth());
        sizeMap.put("height", defaultSize.getHeight());
        return sizeMap;
    }
    /**
     * 画面に表示する一覧データの作成
     * @param wordId 単語ID
     * @param isLong true:長い方　false:短い方
     * @param kind 品詞の種類
     * @return listData
     */
    public List<Possible2Bean> getListData(String wordId, boolean isLong, String kind){
        this.wordId = wordId;
        this.isLong = isLong;
        // Picked from the prefix of kind: "do..." gives "do_1_l", "keiyo..." gives "keiyo_1_l",
        // anything else gives "".
        this.baseFileName = convertBaseFileName(kind);
        final List<Possible2Bean> possible2BeanList = getPossible2BeanList(wordId, isLong);
        // Eight slots, one per code in sortSparseIntArray; a row's slot comes from its code, not
        // from the query order.
        final Possible2Bean[] possible2BeanArray = new Possible2Bean[8];
        {
            // 取得したリストを並び順の配列（0~7の順）に追加
            for (Possible2Bean possible2Bean : possible2BeanList) {
                // SparseIntArray.get returns 0 for a missing key, so a code outside the table
                // lands in slot 0; two rows with the same code leave only the later one.
                possible2BeanArray[convertSortData(possible2Bean.tekei)] = possible2Bean;
            }
            // データなかったら初期値を追加
            {
                int i = 0;
                for (Possible2Bean possible2Bean : possible2BeanArray) {
                    // An empty slot gets a bean holding only its code, so its label and images are
                    // set below but cardLabel and soundName stay null, and playback later skips
                    // it.
                    if (possible2Bean == null) {
                        //配列初期化
                        possible2Bean = new Possible2Bean();
                        // 品詞コード
                        possible2Bean.tekei = convertHinshiData(i);
                        //データを配列に追加
                        possible2BeanArray[i]=possible2Bean;
                    }
                    i++;
                }
            }
        }
        // 配列をリストに変換
        listData = Arrays.asList(possible2BeanArray);
        // ルビ等を整形
        for (Possible2Bean ret : listData) {
            // Codes 7 and 8 get no labelRuby; of the rest, 2 and 3 take the te-form image and 1,
            // 4, 5 and 6 take the katsu image.
            switch (ret.tekei) {
                case 1:
                    ret.label = "可能形";
                    ret.labelRuby = "かのうけい";
                    getKatsu(ret, baseFileName);
                    break;
                case 5:
                    ret.label = "使役形";
                    ret.labelRuby = "しえきけい";
                    getKatsu(ret, baseFileName);
                    break;
                case 6:
                    ret.label = "使役受身形";
                    ret.labelRuby = "しえきうけみけい";
                    getKatsu(ret, baseFileName);
                    break;
                case 4:
                    ret.label = "受身形";
                    ret.labelRuby = "うけみけい";
                    getKatsu(ret, baseFileName);
                    break;
                case 2:
                    ret.label = "て形";
                    ret.labelRuby = "てけい";
                    getTe(ret, baseFileName);
                    break;
                case 7:
                    ret.label = "～たい";
                    getKeiyoushi(ret, baseFileName);
                    break;
                case 8:
                    ret.label = "～たくない";
                    getKeiyoushi(ret, baseFileName);
                    break;
                case 3:
                    ret.label = "ないで形";
                    ret.labelRuby = "ないでけい";
                    getTe(ret, baseFileName);
                    break;
            }
        }
        return listData;
    }
    /**
     * データ取得(可能形のリスト)
     * @param wordId 単語ID
     * @param isLong true:長い方　false:短い方
     * @return possible2BeanList ポップアップ２の一覧画面に表示するデータ
     */
    public List<Possible2Bean> getPossible2BeanList(String wordId, boolean isLong) {
        // Rows come ordered by tekei ascending; getListData reorders them into display slots.
        return possible2Model.getPossible2BeanList(wordId, isLong);
    }
    /**
     * 取得データ判定
     * @param wordId 単語ID
     * @param isLong true:長い方　false:短い方
     * @return isKanouFlg 可能かの判定　true:可能 false:不可能
     */
    public boolean isKanou(String wordId, boolean isLong) {
        return possible2Model.isKanou(wordId, isLong);
    }
    /**
     * 音声再生
     * @param fileName 音声ファイル名
     */
    public boolean play(String fileName, final MediaPlayer.OnCompletionListener onCompletionListener) {
        // Releases any earlier player first, so at most one sound plays at a time.
        stopPlayer();
        player = new MediaPlayer();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(mvpView.getViewContext().getFilesDir(), "sounds/" + fileName).getAbsolutePath());
            FileDescriptor fd = in.getFD();
            player.setDataSource(fd);
            player.prepare();
            player.setOnCompletionListener(onCompletionListener);
            player.start();
        } catch (NullPointerException e) {
            String msg = "PopupBaseFragment.play() = " + e.getMessage();
            Log.e(n.a, msg);
            player.release();
            player = null;
            throw e;
        } catch (IOException e) {
            String msg = "PopupBaseFragment.play() = " + e.getMessage();
            Log.e(n.a, msg);
            player.release();
            player = null;
            // Lets the IOException leave as is without a throws clause, so callers catch it as a
            // plain Exception.
            throw sneakyThrow(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(n.a, "failed load voice file. file = " + fileName, e);
                }
            }
        }
        return true;
    }
    /**
     * 音声再生停止
     */
    public void stopPlayer() {
        // Once stop, reset and release have run, player is nulled, so isPlaying reports false.
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
        }
        player = null;
    }
    public void onClickCard(final int position) {
        final Possible2Bean data = listData.get(position);
        // The code 1 card opens another dialog through a local broadcast, but only while no sound
        // is playing; every other card plays its own voice.
        if (data.tekei == 1) {
            if (!isPlaying()) {
                LocalBroadcastManager.getInstance(mvpView.getViewContext()).sendBroadcast(new Intent("possible_dialog"));
            }
        } else {
            singleVoice(position, data);
        }
    }
    public int isSpeakerVisible() {
        if (listData != null) {
            for (Possible2Bean pos2bean : listData) {
                // Returns VISIBLE as soon as one bean's voice file exists in files/sounds; no list
                // or no file gives INVISIBLE.
                if (TextUtils.isEmpty(pos2bean.soundName)) continue;
                if (new File(mvpView.getViewContext().getFilesDir(), "sounds/" + pos2bean.soundName).exists()) {
                    return View.VISIBLE;
                }
            }
        }
        return View.INVISIBLE;
    }
    /**
     * 音声再生中かどうか
     * @return true:再生中 false:停止中
     */
    public boolean isPlaying() {
        // Checking for null first keeps this false after stopPlayer or a failed play.
        return player != null && player.isPlaying();
    }
    /**
     * 全ての音声ファイル再生
     * @param startNumber 再生スタート番号 0スタート
     */
    public void allPlaySound(final int startNumber) {
        // 再生中は再タップで再生させない
        if (isPlaying()) return;
        // 再生終了時
        if (listData.size() <= startNumber) {
            // Reached once the index passes the last slot, which ends every sequence, whether
            // played or skipped.
            mvpView.finishSound();
            return;
        }

        // Each call handles one slot, then moves to the next either at once (skip or error) or
        // from the completion listener once the sound ends.
        final Possible2Bean data = listData.get(startNumber);

        try {
            // 再生可能かどうか
            if (!isPlaySound(data.cardLabel, data.soundName)) {
                // 最後まで到達したらreturn
                if (listData.size() <= startNumber - 1) {
                    mvpView.finishSound();
                } else {
                    // With startNumber at most size - 1 this test is false, so the chain always
                    // goes on to startNumber + 1, and the size check at the top calls finishSound.
                    // Example: with 8 slots, index 7 calls allPlaySound(8), which ends.
                    allPlaySound(startNumber + 1);
                }
                return;
            }

            //音声再生中のアニメーション
            mvpView.playingSound(startNumber, 2);

            // Passes 2 to playingSound where a single card passes 1.
            play(data.soundName, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stopping here makes isPlaying false, so the next call is not blocked by the
                    // guard at the top.
                    mp.stop();
                    // 最後まで到達したらreturn
                    if (listData.size() <= startNumber - 1) {
                        mvpView.finishSound();
                    } else {
                        allPlaySound(startNumber + 1);
                    }
                }
            });
        } catch (Exception e) {
            // 最後まで到達したらreturn
            if (listData.size() <= startNumber - 1) {
                mvpView.finishSound();
            } else {
                allPlaySound(startNumber + 1);
            }
        }
    }
    public void stopSound() {
        // finishSound is called even when nothing was playing, so the view always resets its
        // animation.
        if(isPlaying()) stopPlayer();
        mvpView.finishSound();
    }
    /**
     * 単語クリックで動いているGrid List View を現在のポジションに合わせてスクロール
     * @param scrollView スクロールさせる枠のView
     * @param linearLayout 単語が存在するLinearLayout
     * @param position 現在のポジション
     */
    public int scrollPosition(ScrollView scrollView, LinearLayout linearLayout, int position) {
        // Uses the height of the child at position as the height of every row.
        int viewHeight = ((LinearLayout) linearLayout.getChildAt(position)).getHeight();
        int windowHeight = scrollView.getHeight();
        // Only the row multiplier is held at 0 or more. Example: position 3, row height 100,
        // window 500 gives 4 * 100 - 500 / 2 = 150.
        int num = position;
        if(position < 0){
            num = 0;
        }
        //viewHeightの小数点数を繰り上げ、windowHeightの小数点数を切り捨て
        return (int)Math.ceil((num+1) * viewHeight) - ((int)Math.floor(windowHeight) / 2);
    }
    /*--------------------------*
     * 非公開メソッド
     *--------------------------*/
    /**
     * １つの音声ファイル再生
     * @param possible2Bean　possible2Bean 品詞データ(てい形、ない形 等の表示データ)
     * @param position クリックされたカードの現在のポジション
     */
    private void singleVoice(final int position, final Possible2Bean possible2Bean) {
        // 再生中は再タップで再生させない
        if (isPlaying()) return;
        // 再生可能かどうか
        if (!isPlaySound(possible2Bean.cardLabel, possible2Bean.soundName)) return;
        //音声再生中のアニメーション
        mvpView.playingSound(position, 1);
        // play either returns true or throws, so this stays false only when it threw, and the
        // animation is stopped below.
        boolean isPlay=false;
        try {
            isPlay = play(possible2Bean.soundName, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //音声再生停止のアニメーション
                    mvpView.finishSound();
                }
            });
        } catch (Exception e) {
            // 再生失敗時はログ出力
            Log.e("test", "singleVoice possible2Bean : " + possible2Bean.cardLabel + " " + possible2Bean.soundName + " " + position);
        }
        // 再生できなかった場合は音声再生停止のアニメーション
        if(!isPlay) {
            mvpView.finishSound();
        }
    }
    /**
     * 再生可能な音声ファイルか判定
     * @param cardName String カード名
     * @param soundName String 音声ファイル
     * @return 再生できるかの判定 true:再生可、そうでない場合再生不可
     */
    private boolean isPlaySound(String cardName, String soundName) {
        //カード名なし
        if (TextUtils.isEmpty(cardName)) return false;
        //音声ファイル名なし
        if (TextUtils.isEmpty(soundName)) return false;
        //音声ファイルは .mp3 か
        if (!soundName.endsWith(".mp3")) return false;
        // filesDir 内に音声ファイルが存在するか
        final String assetPath = new StringBuilder().append("sounds/").append(soundName).toString();
        // Checks the same files/sounds path that play opens, so a missing file is skipped before a
        // player is built.
        if (!new File(mvpView.getViewContext().getFilesDir(), assetPath).exists()) return false;
        return true;
    }
    /**
     * 品詞データから表示順番に
     * @param data 品詞データ(てい形、ない形 等の表示データ)
     * @return 表示順番に設定したデータ
     */
    private int convertSortData(int data){
        // Example: code 7 gives slot 2.
        return sortSparseIntArray.get(data);
    }
    /**
     * 表示順番から品詞データに
     * @param positionData 表示順番
     * @return 品詞データ
     */
    private int convertHinshiData(int positionData){
        // Reverse lookup by value; the slot values are unique, so slot 4 gives code 1.
        return sortSparseIntArray.keyAt(sortSparseIntArray.indexOfValue(positionData));
    }
    private void getTe(Possible2Bean ret, String baseFileName){
        if(!TextUtils.isEmpty(ret.cardLabel)){
            // For "do_1_l" this gives "do_0" plus "_reba_katsu", which is "do_0_reba_katsu", with
            // no long or short variant.
            setImageResource(ret, baseFileName.replace("_1", "_0").replace("_l", "").concat("_reba_katsu"));
        }
    }
    /**
     * 品詞が形容詞のカード添付画像の取得
     * @param ret possible2Bean
     * @param baseFileName 長い・短い・品詞データ等のファイル名
     */
    private void getKeiyoushi(Possible2Bean ret, String baseFileName){
        if(!TextUtils.isEmpty(ret.cardLabel)){
            // For "do_1_l" this gives "keiyo_0_l_katsu", and "keiyo_0_s_katsu" when isLong is
            // false.
            String fileName = baseFileName.replace("do_1", "keiyo_0").concat("_katsu");
            if(!isLong){
                fileName = fileName.replace("_l","_s");
            }
            setImageResource(ret, fileName);
        }
    }
    /**
     * 品詞がどう形・動詞のカード添付画像の取得
     * @param ret possible2Bean
     * @param baseFileName 長い・短い・品詞データ等のファイル名
     */
    private void getKatsu(Possible2Bean ret, String baseFileName){
        if(!TextUtils.isEmpty(ret.cardLabel)){
            // For "do_1_l" this gives "do_0_l_katsu", or "do_0_s_katsu" when isLong is false, the
            // same drawables that getDefaultCardSize measures.
            String fileName = baseFileName.replace("_1", "_0").concat("_katsu");
            if(!isLong){
                fileName = fileName.replace("_l","_s");
            }
            setImageResource(ret, fileName);
        }
    }
    private void setImageResource(Possible2Bean ret, String fileName){
        // getIdentifier returns 0 when no drawable has that name; the grey image uses the same
        // name with "_g" appended.
        ret.cardResId=mvpView.getViewContext().getResources().getIdentifier(fileName, "drawable", mvpView.getViewContext().getPackageName());
        ret.disableCardResId=mvpView.getViewContext().getResources().getIdentifier(fileName.concat("_g"), "drawable", mvpView.getViewContext().getPackageName());
    }
    private String convertBaseFileName(String word){
        String baseFileName = "";
        if (word.startsWith("do")) {
            baseFileName = "do_1_l";
        } else if (word.startsWith("keiyo")) {
            baseFileName = "keiyo_1_l";
        }
        return baseFileName;
    }
    /**
     * 検査例外を宣言せずにそのまま投げ直す
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast checks nothing at run time and the original exception
        // is thrown; the method never returns normally.
        throw (T) thrown;
    }
}
