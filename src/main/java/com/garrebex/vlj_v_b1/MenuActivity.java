/*
 * Builds the main menu from the comma-separated level ids stored under SELECT_CLASS_CLASS_ID. When
 * those ids select only kanji or only hiragana content and no tracing applies, it hands straight
 * over to that content's screen instead. onCreate reads the ids once, and the startWords and
 * startVOC prefix checks decide which sections and buttons are shown. Word buttons open their
 * screens directly. The tracing buttons open MenuDialog, which calls back selectNazoriMenu, and
 * startNazori turns the chosen mode and script code into an Intent.
 */
package com.garrebex.vlj_v_b1;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.customview.MenuButtonView;
import com.garrebex.vlj_v_b1.hirakata.HirakataMainActivity;
import com.garrebex.vlj_v_b1.kanji.KanjiMainActivity;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriSearchActivity;
import com.garrebex.vlj_v_b1.util.MenuUtils;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;
import com.garrebex.vlj_v_b1.utils.StartButtonUtils;

import app.core.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as MenuDialog's listener: the dialog finds this activity through its host context and
 * reports the chosen tracing mode here.
 */
public class MenuActivity extends BaseActivity implements MenuDialog.MenuDialogListener {

    public MenuButtonView freeWordButton;
    public MenuButtonView lessonButton;
    public MenuButtonView hinshibetuButton;
    public MenuButtonView myWordButton;
    public MenuButtonView hirakataButton;
    public MenuButtonView kanjiButton;
    public MenuButtonView menuHirakataNazoriButton;
    public MenuButtonView menuKanjiNazoriButton;
    /**
     * Spacer views: set to INVISIBLE they keep a slot in their row so a lone visible button keeps
     * its position, and set to GONE they take no space.
     */
    public MenuButtonView menuDummyButton1;
    public MenuButtonView menuDummyButton2;
    public TextView tangoContentsTextView;
    public TextView nazoriContentsTextView;
    public LinearLayout wordLinearLayout;
    public LinearLayout nazoriContentsLinearLayout;
    public LinearLayout tangoContentsLinearLayout;
    public LinearLayout hirakanLayout;
    /**
     * Localized strings keyed by resource id ("304", "305"), filled at the end of onCreate and
     * handed to MenuDialog for its two button labels; null until then.
     */
    public HashMap<String, String> tagengo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Empty when nothing is stored; "".split(",") then yields one empty id, which matches no
        // prefix, so every prefix check below returns false.
        String levelIds = PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "");
        if(!MenuUtils.containOtherHiraKan(levelIds)) {
            if (!this.hasNazori()) {
                // Example: "kan1" makes kanOnly true, while "kan1,hira1" makes both flags false,
                // so the full menu is built.
                final boolean kanOnly = this.startWords(levelIds, "kan") && !this.startWords(levelIds, "hira");
                final boolean hiraOnly = this.startWords(levelIds, "hira") && !this.startWords(levelIds, "kan");
                if(kanOnly) {
                    final Intent intent = new Intent(getApplicationContext(), KanjiMainActivity.class);
                    StartActivityUtils.startActivity(this, intent);
                    // finish() does not return from onCreate, so the layout setup below still runs
                    // on this activity before it closes.
                    this.finish();
                }else if(hiraOnly) {
                    final Intent intent = new Intent(getApplicationContext(), HirakataMainActivity.class);
                    StartActivityUtils.startActivity(this, intent);
                    this.finish();
                }
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Log.v("levelIds", "levelIds : " + levelIds);

        TextView headerTxtTitle = findViewById(R.id.headerTxtTitle);
        headerTxtTitle.setText(getLocalizedResourceString("2"));
        this.createView();

        this.tangoContentsTextView.setText(this.getLocalizedResourceString("301"));
        this.nazoriContentsTextView.setText(this.getLocalizedResourceString("302"));
        this.freeWordButton.setData(this.isSelectedJapanese(), this.getLocalizedResourceString("3"));
        this.lessonButton.setData(this.isSelectedJapanese(), this.getLocalizedResourceString("5"));
        this.hinshibetuButton.setData(this.isSelectedJapanese(), this.getLocalizedResourceString("4"));
        this.myWordButton.setData(this.isSelectedJapanese(), this.getLocalizedResourceString("124"));
        // The keys "249" and "250" label both the word button and the tracing button of each
        // script.
        this.hirakataButton.setData(this.isSelectedJapanese(), this.getLocalizedResourceString("249"));
        this.kanjiButton.setData(this.isSelectedJapanese(), this.getLocalizedResourceString("250"));
        // Tracing buttons always get false as the first setData argument, whatever language is
        // selected, unlike the word buttons above.
        this.menuHirakataNazoriButton.setData(false, this.getLocalizedResourceString("249"));
        this.menuKanjiNazoriButton.setData(false, this.getLocalizedResourceString("250"));

        //既存の処理
        this.wordLinearLayout.setVisibility(this.startVOC(levelIds) ? View.VISIBLE : View.GONE);
        this.nazoriContentsLinearLayout.setVisibility(this.hasNazori() ? View.VISIBLE : View.GONE);

        //ひらがなとひらがなのなぞりが選択されていない時はひらがなとひらがなのなぞりを表示しない
        this.hirakataButton.setVisibility(startWords(levelIds, "hira") ? View.VISIBLE : View.GONE);

        //漢字と漢字のなぞりが選択されてない時は漢字,漢字のなぞりを表示しない.
        this.kanjiButton.setVisibility(startWords(levelIds, "kan") ? View.VISIBLE : View.INVISIBLE);

        // Relies on the two different hidden states set just above (GONE for hiragana, INVISIBLE
        // for kanji); changing either one means changing this test and the next.
        if(this.hirakataButton.getVisibility() == View.GONE && this.kanjiButton.getVisibility() == View.INVISIBLE) {
            this.hirakanLayout.setVisibility(View.GONE);
        }

        //ひらがなの選択がなく、漢字が選択されている時は漢字の表示を固定にする。
        if(this.hirakataButton.getVisibility() == View.GONE && this.kanjiButton.getVisibility() == View.VISIBLE) {
            // An INVISIBLE view still takes layout space while a GONE one does not, so the spacer
            // fills the missing hiragana slot and the kanji button stays in place.
            this.menuDummyButton1.setVisibility(View.INVISIBLE);
        }else{
            this.menuDummyButton1.setVisibility(View.GONE);
        }
        //ひらがなが選択されていないかつvocが選択されていない時にひらがなのなぞりボタンを表示しない
        this.menuHirakataNazoriButton.setVisibility(!this.startWords(levelIds, "hira") && !this.startVOC(levelIds) ? View.GONE : View.VISIBLE);

        //漢字が選択されていないかつvocが選択されていない時に漢字のなぞりボタンを表示しない
        this.menuKanjiNazoriButton.setVisibility(!this.startWords(levelIds, "kan") && !this.startVOC(levelIds) ? View.INVISIBLE : View.VISIBLE);

        //ひらがなが選択されていないVOCが選択されている時の漢字の表示を固定にする。
        if(this.menuHirakataNazoriButton.getVisibility() == View.GONE && this.menuKanjiNazoriButton.getVisibility() == View.VISIBLE) {
            // Same spacer rule as menuDummyButton1, applied to the tracing row.
            this.menuDummyButton2.setVisibility(View.INVISIBLE);
        }else{
            this.menuDummyButton2.setVisibility(View.GONE);
        }

        // Writes "DB" = false through setSPKeyValue whenever TopActivity's static sUpdateDBFlag is
        // false; when it is true the stored value is left untouched.
        if(TopActivity.sUpdateDBFlag == false) {
            this.setSPKeyValue("DB", false);
        }

        //ダイアログ用の多言語用データを取得
        this.tagengo = new HashMap<>();
        // These two keys are the only ones MenuDialog reads.
        this.tagengo.put("304", this.getLocalizedResourceString("304"));
        this.tagengo.put("305", this.getLocalizedResourceString("305"));

    }

    /**
     * Has to run after setContentView, because every lookup searches the activity_menu layout, and
     * onCreate uses the fields straight after.
     */
    private void createView(){
        this.tangoContentsLinearLayout = (LinearLayout)findViewById(R.id.tangoContentsLinearLayout);
        this.nazoriContentsLinearLayout = (LinearLayout)findViewById(R.id.nazoriContentsLinearLayout);
        this.tangoContentsTextView = (TextView)findViewById(R.id.tangoContentsTextView);
        this.nazoriContentsTextView = (TextView)findViewById(R.id.nazoriContentsTextView);
        this.wordLinearLayout = (LinearLayout)findViewById(R.id.wordLinearLayout);
        this.freeWordButton = findViewById(R.id.menuFreeWordButton);
        this.lessonButton = findViewById(R.id.menuLessonButton);
        this.hinshibetuButton = findViewById(R.id.menuHinshibetuButton);
        this.myWordButton = findViewById(R.id.menuMyWordButton);
        this.hirakataButton = findViewById(R.id.menuHirakataButton);
        this.kanjiButton = findViewById(R.id.menuKanjiButton);
        this.menuHirakataNazoriButton = findViewById(R.id.menuHirakataNazoriButton);
        this.menuKanjiNazoriButton = findViewById(R.id.menuKanjiNazoriButton);
        this.menuDummyButton1 = findViewById(R.id.menuDummyButton1);
        this.menuDummyButton2 = findViewById(R.id.menuDummyButton2);
        this.hirakanLayout = (LinearLayout)findViewById(R.id.hirakanLayout);
    }

    //ダイアログからの選択結果を受け取るメソッド
    @Override
    public void selectNazoriMenu(int type, int id){
        // The dialog passes (mode, script code), which lands in startNazori's (status, type) order
        // despite the differing parameter names.
        this.startNazori(type, id);
    }

    public void onClickHirakataNazori(View view){
        // When StartButtonUtils.isClick() returns false, the tap is dropped without opening
        // anything.
        if(!StartButtonUtils.isClick()) {
            return;
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        //ダイアログが表示されてない場合
        if(fragmentManager.findFragmentByTag("menuDialog") == null){
            // 1001 is the hiragana script code; it travels through the dialog's arguments and
            // comes back into startNazori as type.
            MenuDialog newFragment = MenuDialog.newInstance(MenuActivity.this, 1001, this.tagengo);
            // The transaction is committed with commitAllowingStateLoss, which goes through even
            // after the activity state is saved, where commit() would throw.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            //トランザクションの追加
            transaction.add(newFragment, "menuDialog");
            //コミット
            transaction.commitAllowingStateLoss();
        }
    }

    public void onClickKanjiNazori(View view){
        if(!StartButtonUtils.isClick()) {
            return;
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        //ダイアログが表示されてない場合
        if(fragmentManager.findFragmentByTag("menuDialog") == null){
            // Same flow as onClickHirakataNazori, with script code 1002 for kanji.
            MenuDialog newFragment = MenuDialog.newInstance(MenuActivity.this, 1002, this.tagengo);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            //トランザクションの追加
            transaction.add(newFragment, "menuDialog");
            //コミット
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Status 1 opens NazoriSearchActivity; status 2 opens ClassActivity in lesson mode with the
     * tracing and sound flags; any other status returns without starting anything. Example: (2,
     * 1002) builds a ClassActivity intent that carries NazoriStatusInfo(2, 1002) under the
     * param_nazori_status_info key.
     */
    private void startNazori(int status, int type) {
        Intent intent = null;
        NazoriStatusInfo nazoriStatusInfo = new NazoriStatusInfo(status, type);
        switch (status) {
            case 1:
                intent = NazoriSearchActivity.newInstance(this.getApplicationContext(), nazoriStatusInfo);
                break;
            case 2:
                intent = new Intent(getApplicationContext(), ClassActivity.class);
                intent.putExtra("lesson", true);
                intent.putExtra("nazori", true);
                intent.putExtra("nazori_sound", true);
                intent.putExtra(this.getString(R.string.param_nazori_status_info), nazoriStatusInfo);
                break;
            default:
                return;
        }
        StartActivityUtils.startActivity(this, intent);
    }

    /**
     * True when at least one comma-separated id starts with "voc" and does not contain "common";
     * "voc_common,kan1" gives false, "voc3,kan1" gives true.
     */
    private boolean startVOC(final String levelIds) {
        String[] prefixs = new String[]{
                "voc",
        };
        List ids = Arrays.asList(levelIds.split(","));
        List<String> replaced = new ArrayList<String>();
        for(final Object id : ids) {
            for(final String prefix : prefixs) {
                if ((((String)id).startsWith(prefix) && !((String) id).contains("common"))){
                    replaced.add(String.valueOf(id));
                }
            }
        }
        return replaced.size() != 0 ? true : false;
    }

    /**
     * True when any id starts with any given prefix; matching is case-sensitive and ids are not
     * trimmed, so " kan1" with a leading space does not match "kan".
     */
    private boolean startWords(final String levelIds,final String... prefixs) {
        List ids = Arrays.asList(levelIds.split(","));
        List<String> replaced = new ArrayList<String>();
        for(final Object id : ids) {
            for(final String prefix : prefixs) {
                if (((String)id).startsWith(prefix)) {
                    replaced.add(String.valueOf(id));
                }
            }
        }
        return replaced.size() != 0 ? true : false;
    }

    /**
     * The word buttons open their screens without the isClick gate used by the tracing buttons.
     */
    public void onClickFreeWord(View view) {
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        StartActivityUtils.startActivity(this, intent);
    }

    public void onClickLesson(View view) {
        Intent intent = new Intent(getApplicationContext(), ClassActivity.class);
        StartActivityUtils.startActivity(this, intent);
    }

    public void onClickHinshibetu(View view) {
        Intent intent = new Intent(getApplicationContext(), SituationActivity.class);
        StartActivityUtils.startActivity(this, intent);
    }

    public void onClickMyWord(View view) {
        final Intent intent = new Intent(getApplicationContext(), MyWordSummaryActivity.class);
        StartActivityUtils.startActivity(this, intent);
    }

    public void onClickHirakata(View view){
        final Intent intent = new Intent(getApplicationContext(), HirakataMainActivity.class);
        StartActivityUtils.startActivity(this, intent);
    }

    public void onClickKanji(View view) {
        final Intent intent = new Intent(getApplicationContext(), KanjiMainActivity.class);
        StartActivityUtils.startActivity(this, intent);
    }

    /**
     * Direct entry points that skip the dialog and pass the same (status, script code) pairs the
     * dialog would produce.
     */
    public void onClickHirakataJi(View view){
        this.startNazori(1, 1001);
    }

    public void onClickHirakataSound(View view){
        this.startNazori(2, 1001);
    }

    public void onClickKanjiJi(View view){
        this.startNazori(1, 1002);
    }

    public void onClickKanjiSound(View view){
        this.startNazori(2, 1002);
    }
}
