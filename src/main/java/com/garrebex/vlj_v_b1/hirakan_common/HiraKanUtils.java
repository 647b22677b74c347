/*
 * Static helpers shared by the hiragana and katakana screens. They load images, sounds and movies
 * from subfolders of the app's internal files directory, and play one sound through a shared
 * static MediaPlayer. They also cache an asset typeface, add dialog fragments, and shrink radio
 * button text. The player field is the shared state: playSound sets it, and the completion
 * callback and stopSound release it and set it to null. isPlaySound only checks that field.
 * getFont creates the typeface through setFont the first time it is null.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import a.a.b.k.n;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.util.ResourceUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * ひらがな・カタカナ共通ユーティリティクラス。<br/>
 * <br/>
 * ひらがな・カタカナ共通処理で利用する共通メソッドを提供する。
 */
public class HiraKanUtils {
    // 　音声ファイル拡張子
    public static final String MP3 = "mp3";
    // 　動画ファイル拡張子
    public static final String MP4 = "mp4";
    // 　png画像ファイル拡張子
    public static final String PNG = "png";

    /**
     * The one tracked player; null means no sound is loaded or playing.
     */
    public static MediaPlayer player;

    /**
     * Null until getFont or setFont loads it.
     */
    public static Typeface typeface = null;

    /**
     * 背景画像から画像をセットする。
     *
     * @param context   　画面のデータを保持するContext。
     * @param imageView 　ImageViewのインスタンス。
     * @param fileName  　背景画像ファイル名。
     */
    public static void setImage(Context context, ImageView imageView, String fileName) {

        // For example, "bg.png" resolves to <filesDir>/images/bg.png.
        String fullPath = context.getFilesDir() + "/images/" + fileName;

        FileInputStream is = null;

        try {
            is = new FileInputStream(new File(fullPath));
            // If the data cannot be decoded, decodeStream returns null and the view ends up blank.
            imageView.setImageBitmap(BitmapFactory.decodeStream(is));

        } catch (IOException e) {

            // A missing file (FileNotFoundException is an IOException) clears the view instead of
            // keeping the previous bitmap.
            imageView.setImageBitmap(null);

        } finally {

            // is stays null when opening failed, so only a stream that was opened gets closed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 音声ファイルを再生する。
     *
     * @param context 　このアプリケーションで保持される Context。
     * @param soundVoiceFaceName  　音声ファイル名・ImageView名。
     */
    public static void playSound(Context context, String soundVoiceFaceName, final CompletionSoundListener listener) {

        FileInputStream is = null;

        // The static field is replaced before the file is opened, so isPlaySound() returns true
        // from here on, until playback ends or opening or prepare() throws.
        player = new MediaPlayer();
        try {
            // Sounds are read from the sounds subfolder of the internal files directory.
            String fullPath = new File(context.getFilesDir(), "sounds/" + soundVoiceFaceName).getAbsolutePath();
            is = new FileInputStream(fullPath);
            FileDescriptor fd = is.getFD();
            // The player reads from the descriptor, so the stream may be closed in finally once
            // setDataSource has returned.
            player.setDataSource(fd);
            // prepare() is synchronous and must finish before start() is called.
            player.prepare();

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Null when stopSound already released the player before playback reached its
                    // end.
                    if (player != null) {
                        player.stop();
                        player.release();
                        player = null;
                    }

                    // The listener is optional, and it runs after the field is cleared, so
                    // isPlaySound() already returns false inside it.
                    if (listener != null) {
                        listener.onCompletionSound();
                    }
                }
            });

            // start() returns immediately, and the end of playback arrives later through
            // onCompletion.
            player.start();

        } catch (NullPointerException e4) {
            Log.e(n.a, "PlayFragment.play()" + " = " + e4.getMessage());
            // On failure the player is released and cleared, so isPlaySound() reports no sound.
            player.release();
            player = null;
        } catch (IOException e4) {
            Log.e(n.a, "PlayFragment.play()" + " = " + e4.getMessage());
            player.release();
            player = null;
        } finally {
            // Runs on success and failure alike; a close error is only logged.
            closeStream(is, soundVoiceFaceName);
        }
    }

    /**
     * InputStreamをクローズする。
     *
     * @param fileInputStream 　FileInputStreamインスタンス。
     * @param fileName    　音声ファイル名。
     */
    private static void closeStream(FileInputStream fileInputStream, String fileName) {

        if (fileInputStream != null) {

            try {
                fileInputStream.close();
            } catch (IOException e) {

                String message = "failed load voice file. file = " + fileName;
                Log.e(n.a, message, e);
            }
        }
    }

    /**
     * フォントを取得する。
     *
     * @param context   　このアプリケーションで保持される Context。
     * @return Typeface 　Typeface。
     */
    public static Typeface getFont(Context context) {

        // Lazy load; later calls reuse the cached typeface.
        if (typeface == null) {
            setFont(context);
        }

        return typeface;
    }

    /**
     * 画面の幅を取得する。
     *
     * @param activity 　Activity。
     * @return int 　画面の幅。
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Activity activity) {
        // Width in pixels of the default display.
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * ダイアログを表示する。
     *
     * @param supportFragmentManager 　FragmentManager。
     * @param dialogFragment 　DialogFragment。
     */
    public static void showDialogFragment(FragmentManager supportFragmentManager, Fragment dialogFragment) {
        // FragmentTransactionの作成
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        // 追加
        ft.add(R.id.wordLayoutRecContainer, dialogFragment);
        // 遷移アニメーションの設定
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // BackStackへ追加
        ft.addToBackStack(null);
        // コミット(処理実行)
        ft.commit();
    }

    /**
     * 画像・動画ファイルの存在チェックを行う。
     *
     * @param context   　このアプリケーションで保持される Context。
     * @param fileName  　ファイル名。
     * @param extension 　ファイル拡張子。
     * @return boolean 　true：ファイル無し。
     */
    public static boolean isFileCheck(Context context, String fileName, String extension) {

        // An extension other than the three constants leaves no subfolder in the path.
        String path = "";

        if (HiraKanUtils.MP3.equals(extension)) {
            path = "sounds";
        } else if (HiraKanUtils.MP4.equals(extension)) {
            path = "movies";
        } else if (HiraKanUtils.PNG.equals(extension)) {
            path = "images";
        }

        // Returns true when the file is missing. For example, "a.mp3" with extension "png" gives
        // -1 from indexOf(".png"), so it returns true without touching the disk. The ".ext" text
        // may appear anywhere in the name, not only at the end.
        return TextUtils.isEmpty(fileName)
                || fileName.indexOf("." + extension) == -1
                || !new File(context.getFilesDir() + "/" + path + "/" + fileName).exists();
    }

    /**
     * 再生音声があるか判定する。
     *
     * @return boolean 　true：音声再生有り、false ：音声再生無し。
     */
    public static boolean isPlaySound() {
        return player != null;
    }

    /**
     * フォントを設定する。
     *
     * @param context   　コンテキスト。
     */
    public static void setFont(Context context) {
        // Replaces any cached typeface; the asset file name comes from a string resource.
        typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_file_name));
    }

    /**
     * RadioButtonの文字が見切れる場合にサイズを再計算して設定する。<br>
     *
     * @param context     　コンテキスト。
     * @param radioButton 　ラジオボタン。
     */
    public static void setSizeRadioButton(Context context, RadioButton radioButton) {

        // getLineEnd(0) is the character offset where the first line ends. A value below the text
        // length means the text wraps or is cut. getLayout() needs the button to be laid out
        // first.
        if (radioButton.getLayout().getLineEnd(0) < radioButton.getText().toString().length()) {

            // For example, a 48px text size at density 3 is 16, which gives 12. setTextSize(float)
            // applies it as sp, and each call reduces the size only once.
            float size = ResourceUtils.fromPxToDp(context, radioButton.getTextSize()) - 4;
            radioButton.setTextSize(size);
        }
    }

    /**
     * 音声再生を停止する。
     */
    public static void stopSound() {

        // Does nothing when no player exists; otherwise it stops, releases and clears the player
        // without calling any completion listener.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 音声再生完了リスナー
     */
    public interface CompletionSoundListener {
        /**
         * 音声再生完了リスナー
         */
        void onCompletionSound();
    }
}
