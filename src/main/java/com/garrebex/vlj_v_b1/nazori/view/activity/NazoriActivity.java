/*
 * Runs the Nazori practice screen. It reads a NazoriStatusInfo from the launch intent and hands it
 * to a NazoriPresenter, together with the fragment manager, a map of localized strings, the two
 * pagers, the mask frames and the buttons; the presenter does the actual work.
 * NazoriCommonActivity.onCreate sets the order: layout, then createPresenter, then createView.
 * Only after that does this onCreate pass in the info and build the ID list and pagers. Clicks,
 * lifecycle events and judge or history dialog callbacks go to the presenter, and both back paths
 * return the current word ID and the isLong flag to the caller.
 */
package com.garrebex.vlj_v_b1.nazori.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.customview.OnOffViewPager;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.presenter.NazoriPresenter;
import com.garrebex.vlj_v_b1.nazori.view.fragment.HistoryDialog;
import com.garrebex.vlj_v_b1.nazori.view.fragment.JudgeDialog;
import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriActivityMvpView;
import com.garrebex.vlj_v_b1.utils.StartButtonUtils;

import java.util.HashMap;

public class NazoriActivity extends NazoriCommonActivity implements JudgeDialog.JudgeDialogListener, NazoriActivityMvpView, HistoryDialog.HistoryDialogListener {
    /**
     * プレゼンター
     */
    public NazoriPresenter presenter;

    /**
     * ヘッダーの戻るボタン
     */
    public ImageView headerImgBack;

    /**
     * Stores the info under the resource key that onCreate reads back; onCreate restores it with
     * getSerializableExtra and a cast, so it travels as a Serializable.
     */
    public static Intent newInstance(Context context, NazoriStatusInfo info) {
        return new Intent(context, NazoriActivity.class).putExtra(context.getString(R.string.param_nazori_status_info), info);
    }

    /**
     * コンポーネント生成
     */
    @Override
    public void createView() {
        //MaskView
        FrameLayout maskView = (FrameLayout)(findViewById(R.id.maskView));
        // The mask starts visible. Giving it a click listener makes it clickable, so taps on it
        // are consumed here instead of reaching views beneath; both listeners only log.
        maskView.setVisibility(View.VISIBLE);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("test_click", "maskView");
            }
        });
        FrameLayout clickFrameLayout = (FrameLayout)(findViewById(R.id.clickFrameLayout));
        clickFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("test_click", "clickFrameLayout");
            }
        });

        //PagerView
        OnOffViewPager headerPagerView = (OnOffViewPager)(findViewById(R.id.headerPager));
        OnOffViewPager bodyPagerView = (OnOffViewPager)(findViewById(R.id.bodyPager));
        
        //Buttons
        Button clearButton = (Button)(findViewById(R.id.clearButton));
        Button levelUpButton = (Button)(findViewById(R.id.levelUpButton));
        Button levelDownButton = (Button)(findViewById(R.id.levelDownButton));

        // These labels use keys 312 to 314, which createPresenter also puts into the presenter's
        // map, so both hold the same strings.
        clearButton.setText(getLocalizedResourceString("312"));
        levelDownButton.setText(getLocalizedResourceString("313"));
        levelUpButton.setText(getLocalizedResourceString("314"));

        Button leftArrowButton = (Button)(findViewById(R.id.leftArrowButton));
        Button rightArrowButton = (Button)(findViewById(R.id.rightArrowButton));

        // presenter is non-null here only because NazoriCommonActivity.onCreate runs
        // createPresenter before createView.
        presenter.setViewPager(headerPagerView, bodyPagerView, maskView, clickFrameLayout);
        presenter.setButton(clearButton, levelUpButton, levelDownButton, leftArrowButton, rightArrowButton);
    }

    /**
     * 親クラスのコンポーネント生成を初期化
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        // The parent overload calls the Activity onCreate, sets this layout (binding
        // headerTxtTitle) and runs createPresenter then createView. That is why the title view and
        // presenter are ready below, and why the lint warning about the super call is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_nazori);
        headerTxtTitle.setText(getLocalizedResourceString("308"));

        //受け渡し情報取得
        NazoriStatusInfo info = (NazoriStatusInfo)getIntent().getSerializableExtra(getString(R.string.param_nazori_status_info));

        //プレゼンターにデータ設定
        presenter.setFragmentManager(getSupportFragmentManager());
        presenter.registNazoriStatusInfo(info);

        // Without a word ID list the screen closes at once, and no ID list or pager is built.
        if (info.wordIdList == null) {
            finish();
            //TODO エラーメッセージを表示した方がいい？
        } else {
            //IDListを作成
            presenter.createIdList();

            // Both pagers are built after createIdList, and allIdList runs only once both exist.
            presenter.createHeaderViewPager();
            presenter.createBodyViewPager();

            presenter.allIdList();
        }
    }

    /**
     * プレゼンターとの紐づけ
     */
    @Override
    public void createPresenter() {
        presenter = new NazoriPresenter();
        presenter.attachView(this);

        //多言語読み込み
        HashMap<String, String> tagengo = new HashMap<>();
        // Each string is stored under its own resource key, so the presenter can look texts up by
        // key without calling back into the activity.
        tagengo.put("309", getLocalizedResourceString("309"));
        tagengo.put("310", getLocalizedResourceString("310"));
        tagengo.put("311", getLocalizedResourceString("311"));
        tagengo.put("312", getLocalizedResourceString("312"));
        tagengo.put("313", getLocalizedResourceString("313"));
        tagengo.put("314", getLocalizedResourceString("314"));
        tagengo.put("315", getLocalizedResourceString("315"));
        tagengo.put("316", getLocalizedResourceString("316"));
        tagengo.put("317", getLocalizedResourceString("317"));
        tagengo.put("15" , getLocalizedResourceString("15"));
        tagengo.put("183", getLocalizedResourceString("183"));
        tagengo.put("318", getLocalizedResourceString("318"));
        tagengo.put("319", getLocalizedResourceString("319"));
        tagengo.put("320", getLocalizedResourceString("320"));
        tagengo.put("321", getLocalizedResourceString("321"));
        tagengo.put("322", getLocalizedResourceString("322"));
        tagengo.put("323", getLocalizedResourceString("323"));
        tagengo.put("324", getLocalizedResourceString("324"));
        tagengo.put("325", getLocalizedResourceString("325"));

        presenter.setTagengo(tagengo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.callOnDestroy();
    }

    /**
     * 戻るボタン押下イベントを上書き
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through the header back handler so the result intent is set before finish.
            // Super is not called, so the default back handling never runs, and a press rejected
            // by StartButtonUtils.isClick() does nothing.
            case KeyEvent.KEYCODE_BACK:
                onClickBackBtn(null);

                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.callOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("test", "NazoriActivity#onPause");
        // Uses the same "judgeDialog" tag as close(). The level drops to 0 on pause only while
        // that dialog is not showing.
        if (getSupportFragmentManager().findFragmentByTag("judgeDialog") == null) {
            //判定モーダルが開いていない場合、レベルを0にする
            presenter.changeLevelOnPause(0, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("test", "NazoriActivity#onStop");
    }

    /**
     * 難問度レベルを変更
     * @param level 難問度レベル
     */
    @Override
    public void levelUp(int level) {
        // levelUp and retry both pass the dialog's level straight to changeLevel.
        presenter.changeLevel(level);
    }

    /**
     * もう一度押した時の処理
     */
    @Override
    public void retry(int level) {
        presenter.changeLevel(level);
    }

    /**
     * 次の問題
     */
    @Override
    public void nextNazori() {
        presenter.setNextNazoriPosition();
    }

    /**
     * 判定ダイアログを閉じる
     */
    @Override
    public void close() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("judgeDialog");
        // With no fragment under that tag there is nothing to remove, so the call is a no-op.
        if (fragment == null) {
            return;
        }

        // FragmentTransactionを開始
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // remove()でFragmentを削除
        beginTransaction.remove(fragment);
        beginTransaction.commit();
    }

    /**
     * 履歴クローズ
     */
    @Override
    public void historyClose() {
        presenter.getShowNazoriHeaderFragment().historyClose();
    }

    ///クリックイベント
    /**
     * クリアボタン押下
     */
    public void clearButton(View v) {
        // Each click handler returns early when StartButtonUtils.isClick() is false, so only
        // accepted clicks reach the presenter.
        if (!StartButtonUtils.isClick()) {
            return;
        }

        // Clear sets level 0, the same level onPause falls back to.
        presenter.changeLevel(0);
    }

    /**
     * 難問度ダウンボタン押下
     */
    public void levelDownButton(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        presenter.levelDown();
    }

    /**
     * 難問度アップボタン押下
     */
    public void levelUpButton(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        presenter.levelUp();
    }

    /**
     * 左矢印ボタン押下（ページ戻る）
     */
    public void leftArrowButton(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        presenter.bodyPrevPage();
    }

    /**
     * 右矢印ボタン押下（ページ送る）
     */
    public void rightArrowButton(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        presenter.bodyNextPage();
    }

    /**
     * ヘッダーの戻るボタン押下イベント
     */
    @Override
    public void onClickBackBtn(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        // The word ID goes under a resource-string key and the flag under the literal key
        // "isLong"; the caller must read both with those keys on RESULT_OK.
        String wordId = presenter.getNowTangoId();
        boolean isLong = presenter.isLong();
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.param_word_id), wordId);
        intent.putExtra("isLong", isLong);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Context getViewContext() {
        return this;
    }
}
