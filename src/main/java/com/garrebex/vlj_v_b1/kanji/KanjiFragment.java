/*
 * Shows the detail page for one kanji inside a paged detail screen. setLoader starts or restarts a
 * loader with this fragment as its callbacks, and setLoadFinished receives the loaded Kanji bean
 * and fills the inflated views. Per-page show/hide flags live in KanjiDetailUtils, keyed by the
 * inherited page index. changeFlash flips a stored flag, and the settingFlash* methods then
 * re-render the views and checkboxes from the store. Click listeners open reading, stroke-order
 * and sound dialogs, launch search or tracing, and the memorization radio buttons save a 0/1/2
 * level through KanjiHelper.
 */
package com.garrebex.vlj_v_b1.kanji;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SimpleArrayMap;
import a.a.b.k.n;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_v_b1.PlayFragment;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.SearchActivity;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanBaseActivity;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanDetailActivity;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanDetailFragment;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanHelper;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanUtils;
import com.garrebex.vlj_v_b1.hirakan_common.YomikataFragment;
import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class KanjiFragment extends HiraKanDetailFragment implements CompoundButton.OnCheckedChangeListener {
    public static final int LOADER_ID = 11;
    /**
     * Null until setLoadFinished runs; every settingFlash* method checks for null, so a flag
     * toggled before loading is only stored and is drawn later by setFlash.
     */
    public KanjiHelper.Kanji mBean;
    public TextView kakusuTextView, onTextView, kunTextView, onyomiLabelTextView, kunyomiLabelTextView;
    public ImageView kanjiSurfaceView, kanjiImageView, onSoundImageView, kunSoundImageView;
    public ImageButton morphingButton;
    public FrameLayout morphingFrameLayout;
    public LinearLayout wordLayoutKanjiChk, wordLayoutOnyomiChk, wordLayoutKunyomiChk, wordLayoutKanjireiChk, exampleLayout;
    public CheckBox wordImgKanjiCheck, wordImgOnyomiCheck, wordImgKunyomiCheck, wordImgKanjireiCheck;
    public ImageView wordImgUpdate;
    public ImageButtonPlus searchButton;
    public FrameLayout kanjiFrameLayout;
    public Button nazoriButtonKanji;
    /**
     * Example-word count returned by setTangorei; when it is 0 the search button stays invisible
     * whatever the example-word flag says.
     */
    public int tangoreiCount;
    /**
     * Memorization level read back from KanjiHelper: 0 maps to the do-not-remember button, 1 to
     * remember and 2 to remember-half.
     */
    public int mMemory = 0;

    /*
    下部フラグチェックの切り替え
     */
    private void changeFlash(CheckBox imgFlash) {
        // The new flag is the inverse of the checkbox's current state. The checkbox itself is not
        // toggled here: the matching settingFlash* call reads the stored flag back and calls
        // setChecked, so the store and the box stay in step.
        boolean isFlash = !imgFlash.isChecked();

        // Dispatches on the checkbox id, so each of the four row listeners passes its own
        // checkbox; any other id changes nothing.
        switch (imgFlash.getId()) {
            case R.id.wordImgKanjiCheck:        // 漢字
                KanjiDetailUtils.isKanjiArray.append(page, isFlash);
                this.settingFlashKanji();
                break;
            case R.id.wordImgOnyomiCheck:       // 音読み
                KanjiDetailUtils.isOnyomiArray.append(page, isFlash);
                this.settingFlashOnyomi();
                break;
            case R.id.wordImgKunyomiCheck:      // 訓読み
                KanjiDetailUtils.isKunyomiArray.append(page, isFlash);
                this.settingFlashKunyomi();
                break;
            case R.id.wordImgKanjireiCheck:     // 単語例
                KanjiDetailUtils.isTangoreiArray.append(page, isFlash);
                this.settingFlashTangorei();
                break;
        }
    }

    /*
    読み方ダイアログ表示
     */
    private void showYomikataDialog(String heading, String text, String voiceFilename) {
        // The activity-wide flag keeps a second dialog from stacking while one is showing; it is
        // set before the dialog is built and put back to false only if building or committing
        // throws.
        if (!((HiraKanBaseActivity) getActivity()).isShowDialog()) {
            // すでにDialogが表示中かどうかのフラグをtrueにする
            ((HiraKanBaseActivity) getActivity()).setShowDialog(true);

            try {
                // The cancel button label comes from the inherited tagengo table under the key
                // "cancel".
                Fragment dialogFragment = YomikataFragment.newInstance(heading, text, voiceFilename, tagengo.get("cancel"));
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(dialogFragment, null);
                // Commits even after the activity state is saved, so a tap late in the lifecycle
                // does not throw and leave the dialog flag stuck at true.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                // すでにDialogが表示中かどうかのフラグをfalseに戻す
                ((HiraKanBaseActivity) getActivity()).setShowDialog(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.content_kanji, null);

        // Maps label view ids to tagengo keys for the onyomi, kunyomi and example-word labels; it
        // is assigned to the inherited map before setView gets the inflated view.
        SimpleArrayMap<Integer, String> tagengoMap = new SimpleArrayMap<>();
        tagengoMap.put(R.id.onyomiLabelTextView, "onyomi");
        tagengoMap.put(R.id.kunyomiLabelTextView, "kunyomi");
        tagengoMap.put(R.id.tangoLabelTextView, "tangorei");
        tagengoViewMap = tagengoMap;

        // 共通処理
        setView(view);

        // createViews runs after setView(view), and every field it sets comes from the inherited
        // findById lookup.
        createViews();

        // Listens for the local "showActivity" broadcast with the inherited receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("showActivity"));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // 音声再生中だったら停止
        if (HiraKanUtils.isPlaySound()) {
            HiraKanUtils.stopSound();
        }
    }

    @Override
    public void setLoader() {
        try {
            // Uses initLoader the first time; if a loader with LOADER_ID already exists,
            // restartLoader discards its old result so the current page loads again. Any exception
            // is only printed.
            if (getLoaderManager().getLoader(LOADER_ID) == null) {
                getLoaderManager().initLoader(LOADER_ID, null, this);
            } else {
                getLoaderManager().restartLoader(LOADER_ID, null, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 各種ViewをIDから参照して割り当てる
    private void createViews() {
        // Binds every view field once per created view; the listeners below capture the fragment,
        // not a bean, so they read mBean at click time.
        kanjiSurfaceView = findById(R.id.kanjiSurfaceView);
        kakusuTextView = findById(R.id.kakusuTextView);
        onTextView = findById(R.id.onTextView);
        kunTextView = findById(R.id.kunTextView);
        onyomiLabelTextView = findById(R.id.onyomiLabelTextView);
        kunyomiLabelTextView = findById(R.id.kunyomiLabelTextView);
        morphingButton = findById(R.id.morphingButton);
        exampleLayout = findById(R.id.exampleLayout);
        wordImgKanjiCheck = findById(R.id.wordImgKanjiCheck);
        wordImgOnyomiCheck = findById(R.id.wordImgOnyomiCheck);
        wordImgKunyomiCheck = findById(R.id.wordImgKunyomiCheck);
        wordImgKanjireiCheck = findById(R.id.wordImgKanjireiCheck);
        morphingFrameLayout = findById(R.id.morphingFrameLayout);
        searchButton = findById(R.id.searchButton);
        wordLayoutKanjiChk = findById(R.id.wordLayoutKanjiChk);
        wordLayoutOnyomiChk = findById(R.id.wordLayoutOnyomiChk);
        wordLayoutKunyomiChk = findById(R.id.wordLayoutKunyomiChk);
        wordLayoutKanjireiChk = findById(R.id.wordLayoutKanjireiChk);
        wordImgUpdate = findById(R.id.wordImgUpdate);
        kanjiImageView = findById(R.id.kanjiImageView);
        nazoriButtonKanji = findById(R.id.nazoriButtonKanji);

        /*
        イベント処理
         */
        kanjiSurfaceView.setOnClickListener(new KanjiClickListener());
        onTextView.setOnClickListener(new OnTextClickListener());
        kunTextView.setOnClickListener(new KunTextClickListener());
        wordLayoutKanjiChk.setOnClickListener(new WordKanjiCheckClickListener()); // 単語漢字
        wordLayoutOnyomiChk.setOnClickListener(new WordOnyomiCheckClickListener()); // 単語音読み
        wordLayoutKunyomiChk.setOnClickListener(new WordKunyomiCheckClickListener()); // 単語訓読み
        wordLayoutKanjireiChk.setOnClickListener(new WordTangoreiCheckClickListener()); // 単語単語例
        searchButton.setOnClickListener(new SearchClickListener()); // 検索
        onSoundImageView = findById(R.id.onSoundImageView);
        kunSoundImageView = findById(R.id.kunSoundImageView);
        onSoundImageView.setOnClickListener(new OnSoundClickListener());
        kunSoundImageView.setOnClickListener(new KunSoundClickListener());
        kanjiFrameLayout = findById(R.id.kanjiFrameLayout);
    }

    /*
    暗記状況の設定
     */
    private void setFavorites() {
        View view = getView();
        RadioGroup rg = view.findViewById(R.id.selectRadioGroup);
        // Reads the saved level for this kanji id; values other than 0, 1 and 2 leave the radio
        // group as it is.
        mMemory = KanjiHelper.getMemorization(getActivity(), mBean.id);
        if (mMemory == 0) {
            rg.check(R.id.doNotRememberRadioButton);
        } else if (mMemory == 1) {
            rg.check(R.id.rememberRadioButton);
        } else if (mMemory == 2) {
            rg.check(R.id.rememberHalfRadioButton);
        }

        // On the first load the check above runs before these listeners are attached, so showing
        // the stored level does not write it back. On a later load the listeners are still
        // attached and re-save the value just read.
        RadioButton memorization1 = view.findViewById(R.id.rememberRadioButton);
        memorization1.setOnCheckedChangeListener(this);

        RadioButton memorization2 = view.findViewById(R.id.rememberHalfRadioButton);
        memorization2.setOnCheckedChangeListener(this);

        RadioButton memorization3 = view.findViewById(R.id.doNotRememberRadioButton);
        memorization3.setOnCheckedChangeListener(this);
    }

    /*
    フラグを変更後の画面
     */
    private void setFlash() {
        // 漢字
        this.settingFlashKanji();
        // 音読み
        this.settingFlashOnyomi();
        // 訓読み
        this.settingFlashKunyomi();
        // 単語例
        this.settingFlashTangorei();
    }

    private void setMorphing() {
        // 変形
        if (HiraKanUtils.isFileCheck(getActivity(), mBean.morphing_filename, "mp4")) {
            morphingFrameLayout.setVisibility(View.GONE);
        } else {
            morphingFrameLayout.setVisibility(View.VISIBLE);
            setMorphingClickListener(morphingButton, mBean.morphing_filename);
        }
    }

    /*
    漢字フラグ設定
     */
    private void settingFlashKanji() {

        if (mBean != null) {
            // Reads the stored kanji flag for the current page. INVISIBLE keeps the layout space,
            // so hiding the kanji does not shift the rows below.
            boolean isFlash = KanjiDetailUtils.isKanji(this.page);
            // 漢字
            kanjiFrameLayout.setVisibility(isFlash ? View.VISIBLE : View.INVISIBLE);
            kakusuTextView.setVisibility(isFlash ? View.VISIBLE : View.INVISIBLE);
            // 変形
            if (!HiraKanUtils.isFileCheck(getActivity(), mBean.morphing_filename, "mp4")) {
                // The morphing frame is only touched when setMorphing would show it, and it uses
                // GONE instead of INVISIBLE. The tracing button below is shown only when the flag
                // is on and NazoriModels finds an id other than -1L for this kanji.
                morphingFrameLayout.setVisibility(isFlash ? View.VISIBLE : View.GONE);
            }
            // なぞり書きボタン
            nazoriButtonKanji.setVisibility(isFlash ?
                    (NazoriModels.getNazoriId(mBean.kanji_name, mBean.id) == -1L ? View.GONE : View.VISIBLE) : View.GONE);
            // Syncs the checkbox with the stored flag; changeFlash depends on this to show its
            // toggle.
            wordImgKanjiCheck.setChecked(isFlash);
        }
    }

    /*
    訓読み音声ボタンのフラグ設定
     */
    private void settingFlashKunyomi() {

        if (mBean != null) {
            boolean isFlash = KanjiDetailUtils.isKunyomi(page);
            // 訓読み
            kunTextView.setVisibility(isFlash ? View.VISIBLE : View.INVISIBLE);
            // 訓読み音声ボタン
            if (!HiraKanUtils.isFileCheck(getActivity(), mBean.yomi_kun_filename, "mp3")) {
                // The sound icon follows the flag only when isFileCheck reports false for the mp3;
                // otherwise it stays as setLoadFinished left it.
                kunSoundImageView.setVisibility(isFlash ? View.VISIBLE : View.INVISIBLE);
            }
            // Writes the stored kunyomi flag back to its checkbox, finishing the toggle begun in
            // changeFlash.
            wordImgKunyomiCheck.setChecked(isFlash);
        }
    }

    /*
    音読み音声ボタンフラグ設定
     */
    private void settingFlashOnyomi() {

        if (mBean != null) {
            boolean isFlash = KanjiDetailUtils.isOnyomi(page);

            // 音読み
            onTextView.setVisibility(isFlash ? View.VISIBLE : View.INVISIBLE);
            // 音読み音声ボタン
            if (!HiraKanUtils.isFileCheck(getActivity(), mBean.yomi_on_filename, "mp3")) {
                // Same rule as the kunyomi icon: the flag applies only when isFileCheck reports
                // false for the onyomi mp3.
                onSoundImageView.setVisibility(isFlash ? View.VISIBLE : View.INVISIBLE);
            }
            wordImgOnyomiCheck.setChecked(isFlash);
        }
    }

    /*
    例単語フラグ設定
     */
    private void settingFlashTangorei() {

        if (mBean != null) {
            boolean isFlash = KanjiDetailUtils.isTangorei(page);
            // 単語例
            if (tangoreiCount == 0) {
                // With no example words there is nothing to search, so the button stays hidden
                // even when the example-word flag is on.
                searchButton.setVisibility(View.INVISIBLE);
            } else {
                searchButton.setVisibility(isFlash ? View.VISIBLE : View.INVISIBLE);
            }
            // The example list follows the flag no matter what the count is; only the search
            // button depends on tangoreiCount.
            exampleLayout.setVisibility(isFlash ? View.VISIBLE : View.INVISIBLE);
            wordImgKanjireiCheck.setChecked(isFlash);
        }
    }

    /**
     * 訓読み音声ボタンClickリスナー
     */
    class KunSoundClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Uses the same dialog flag as showYomikataDialog, so a sound dialog and a reading
            // dialog cannot both open.
            if (!((KanjiActivity) getActivity()).isShowDialog()) {
                // すでにDialogが表示中かどうかのフラグをtrueにする
                ((KanjiActivity) getActivity()).setShowDialog(true);

                try {
                    PlayFragment dialogFragmentWord = new PlayFragment();
                    Bundle bundle = new Bundle();
                    // LANGUAGE is true only when the tagengo value for "language" is the string
                    // "1"; a null value gives false.
                    bundle.putBoolean("LANGUAGE", "1".equals(tagengo.get("language")));
                    bundle.putString("VOICE_FILENAME", mBean.yomi_kun_filename);
                    bundle.putString("CANCEL_LABEL", tagengo.get("cancel"));
                    dialogFragmentWord.setArguments(bundle);
                    HiraKanUtils.showDialogFragment(getActivity().getSupportFragmentManager(), dialogFragmentWord);
                } catch (IndexOutOfBoundsException e) {
                    // Only IndexOutOfBoundsException is caught here; in that case the dialog flag
                    // is reset so later taps can open a dialog again.
                    Log.e(n.a, "WordBookActivity.play() = " + e.getMessage());
                    // すでにDialogが表示中かどうかのフラグをfalseに戻す
                    ((KanjiActivity) getActivity()).setShowDialog(false);
                }
            }
        }
    }

    /**
     * 音読み音声ボタンClickリスナー
     */
    class OnSoundClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!((KanjiActivity) getActivity()).isShowDialog()) {
                // すでにDialogが表示中かどうかのフラグをtrueにする
                ((KanjiActivity) getActivity()).setShowDialog(true);
                try {
                    PlayFragment dialogFragmentWord = new PlayFragment();
                    Bundle b = new Bundle();
                    // Same arguments as the kunyomi sound dialog, but with the onyomi voice file.
                    b.putBoolean("LANGUAGE", "1".equals(tagengo.get("language")));
                    b.putString("VOICE_FILENAME", mBean.yomi_on_filename);
                    b.putString("CANCEL_LABEL", tagengo.get("cancel"));
                    dialogFragmentWord.setArguments(b);
                    HiraKanUtils.showDialogFragment(getActivity().getSupportFragmentManager(), dialogFragmentWord);

                } catch (IndexOutOfBoundsException e) {
                    Log.e(n.a, "WordBookActivity.play() = " + e.getMessage());
                    // すでにDialogが表示中かどうかのフラグをfalseに戻す
                    ((KanjiActivity) getActivity()).setShowDialog(false);
                }
            }
        }
    }

    /**
     * Clickリスナー
     */
    class KanjiClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // 音声再生中だったら停止
            if (HiraKanUtils.isPlaySound()) {
                // Stops any running sound before the stroke-order dialog opens, so two sounds do
                // not overlap.
                HiraKanUtils.stopSound();
            }

            // Dialogに漢字と書き順を表示する
            showKakijyunDialog(mBean.stroke_filename, mBean.point_filename,
                    mBean.kakijun_filename, mBean.voice_filename, true,
                    tagengo.get("kakijyunLabel"), tagengo.get("pointLabel"),
                    tagengo.get("hitujyunLabel"));
        }
    }

    /**
     * 音読みTextView Clickリスナー
     */
    class OnTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // getLineEnd(0) is the character offset where the first laid-out line ends. For
            // example, a 12-character reading whose first line ends at 8 gives 12 != 8, so the
            // full text opens in a dialog; a reading that fits one line ends exactly at its length
            // and the tap does nothing.
            int lineEndIndex = onTextView.getLayout().getLineEnd(0);
            // 1行に収まっていない場合のみダイアログを表示
            if (onTextView.getText().toString().length() != lineEndIndex) {
                // 音声再生中だったら停止
                if (HiraKanUtils.isPlaySound()) {
                    HiraKanUtils.stopSound();
                }

                // The dialog heading is the label's displayed text, so it matches the label the
                // user sees.
                showYomikataDialog(onyomiLabelTextView.getText().toString(), mBean.yomi_on, mBean.yomi_on_filename);
            }
        }
    }

    /**
     * 訓読みTextView Clickリスナー
     */
    class KunTextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Same one-line test as the onyomi text: the dialog opens only when the kunyomi text
            // wraps or is cut off.
            int lineEndIndex = kunTextView.getLayout().getLineEnd(0);
            // 1行に収まっていない場合のみダイアログを表示
            if (kunTextView.getText().toString().length() != lineEndIndex) {
                // 音声再生中だったら停止
                if (HiraKanUtils.isPlaySound()) {
                    HiraKanUtils.stopSound();
                }

                showYomikataDialog(kunyomiLabelTextView.getText().toString(), mBean.yomi_kun, mBean.yomi_kun_filename);
            }
        }
    }

    /**
     * 漢字フラグClickリスナー
     */
    class WordKanjiCheckClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The listener sits on the whole row layout, not the checkbox, so a tap anywhere in
            // the row flips the flag.
            changeFlash(wordImgKanjiCheck);
        }
    }

    /**
     * 音読みフラグリスナー
     */
    class WordOnyomiCheckClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            changeFlash(wordImgOnyomiCheck);
        }
    }

    /**
     * 訓読みフラグClickリスナー
     */
    class WordKunyomiCheckClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            changeFlash(wordImgKunyomiCheck);

        }
    }

    /**
     * 単語LayoutClickリスナー
     */
    class WordTangoreiCheckClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            changeFlash(wordImgKanjireiCheck);

        }
    }

    /**
     * 漢字例単語ClickListener
     */
    class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Closes the shared HiraKanHelper database, if it is open, before SearchActivity
            // starts.
            if (HiraKanHelper.isOpenDB()) {
                HiraKanHelper.closeDB();
            }

            if (mBean != null) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Searches by the kanji itself under the "search_key" extra; without a loaded bean
                // the tap does nothing.
                intent.putExtra("search_key", mBean.kanji_name);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one radio button also unchecks the previous one and fires this listener with
        // false; saving only on true writes one level per change.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rememberRadioButton: {
                    // Saved codes match the ones setFavorites reads: 1 remember, 2 remember-half,
                    // 0 do-not-remember.
                    KanjiHelper.saveMemorization(getActivity(), mBean.id, 1);
                    break;
                }
                case R.id.rememberHalfRadioButton: {
                    KanjiHelper.saveMemorization(getActivity(), mBean.id, 2);
                    break;
                }
                case R.id.doNotRememberRadioButton: {
                    KanjiHelper.saveMemorization(getActivity(), mBean.id, 0);
                    break;
                }
            }
        }
    }

    @TargetApi(11)
    @Override
    public void setLoadFinished(Serializable bean) {
        // The bean must be a KanjiHelper.Kanji, or the cast throws ClassCastException.
        this.mBean = (KanjiHelper.Kanji) bean;

        // The kanji image file name is the bean id followed by "_kan.png", so id 42 loads
        // "42_kan.png".
        HiraKanUtils.setImage(getActivity(), kanjiImageView, mBean.id + "_kan.png");

        // 書き順ファイルの有無で漢字SurfaceViewの表示を切り替え
        if (HiraKanUtils.isFileCheck(getActivity(), mBean.kakijun_filename, "png") && //
                HiraKanUtils.isFileCheck(getActivity(), mBean.point_filename, "png") && //
                HiraKanUtils.isFileCheck(getActivity(), mBean.stroke_filename, "mp4")) {
            // The tappable kanji view is hidden only when isFileCheck reports true for all three
            // stroke-order files; if any check reports false it stays visible and opens the
            // stroke-order dialog.
            kanjiSurfaceView.setVisibility(View.INVISIBLE);
        } else {
            kanjiSurfaceView.setVisibility(View.VISIBLE);
        }

        // 音読み
        onTextView.setText(mBean.yomi_on);

        // 訓読み
        kunTextView.setText(mBean.yomi_kun);

        // These icons are only ever hidden here; when the check is false they keep their current
        // visibility, and settingFlashOnyomi/Kunyomi set it.
        if (HiraKanUtils.isFileCheck(getActivity(), mBean.yomi_on_filename, "mp3")) {
            onSoundImageView.setVisibility(View.INVISIBLE);
        }

        if (HiraKanUtils.isFileCheck(getActivity(), mBean.yomi_kun_filename, "mp3")) {
            kunSoundImageView.setVisibility(View.INVISIBLE);
        }

        // 画数
        kakusuTextView.setText(String.format("%d\u304b\u304f", mBean.kakusu));

        // 暗記状況の設定
        setFavorites();

        try {
            // On an exception tangoreiCount keeps its previous value, which is 0 on the first
            // load, so the search button is hidden.
            tangoreiCount = setTangorei(mBean.id, 1, mBean.kanji_name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This first setting can be overridden by setFlash below, which hides the button when the
        // example-word flag is off.
        searchButton.setVisibility(tangoreiCount == 0 ? View.INVISIBLE : View.VISIBLE);

        setMorphing();

        // Runs after setMorphing, the tangorei count and the sound-icon checks, so the stored
        // per-page flags are applied last and can hide whatever those steps showed.
        setFlash();

        // 下部アイコン画像
        wordImgUpdate.setVisibility(View.VISIBLE);
        // The bottom icon file name comes from the bean's class_id, such as "3.png" for class 3.
        HiraKanUtils.setImage(getActivity(), wordImgUpdate, mBean.class_id + ".png");

        nazoriButtonKanji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> allPages = new ArrayList<>();
                // Copies the inherited idList array into a list, so the tracing screen gets every
                // page id of the pager.
                Collections.addAll(allPages, idList);
                // Passes the whole page list and the current page index to the tracing activity,
                // together with the fixed values shown.
                NazoriStatusInfo statusInfo = new NazoriStatusInfo(1, 1002, allPages, page, 21, false);
                ((HiraKanDetailActivity) getActivity()).startActivityToNazori(statusInfo);
            }
        });
    }
}
