/*
 * Lets the user choose Nazori words either from a reading search list or from a lesson list, with
 * a NazoriSearchControlPresenter making the choices. The presenter switches between mode 1 (set by
 * onClickYomi) and mode 2 (set by the lesson buttons). It calls back into showYomi, showLesson,
 * initJiPractice, result and resultLesson to swap which layout and list are visible and to fill
 * them. Picking a lesson opens ClassActivity for a result, and that result is routed back to the
 * presenter. Tapping a reading row or a lesson child passes the list of word IDs and the tapped
 * position to presenter.showNazoriActivity.
 */
package com.garrebex.vlj_v_b1.nazori.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.ClassActivity;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.presenter.NazoriSearchControlPresenter;
import com.garrebex.vlj_v_b1.nazori.utils.IMEUtils;
import com.garrebex.vlj_v_b1.nazori.view.adapter.NazoriLessonAdapter;
import com.garrebex.vlj_v_b1.nazori.view.adapter.NazoriSearchListAdapter;
import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriSearchActivityMvpView;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;
import com.garrebex.vlj_v_b1.utils.StartButtonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NazoriSearchActivity extends NazoriCommonActivity implements NazoriSearchActivityMvpView {
    //region フィールド
    /**
     * プレゼンター
     */
    public NazoriSearchControlPresenter presenter;

    /**
     * ボタンラジオ（読み）
     */
    public RadioButton yomiRadioButton;

    /**
     * ボタンラジオ（レッスン）
     */
    public RadioButton lessonRadioButton;

    /**
     * エキスパンダブルリスト（レッスン名）
     */
    public ExpandableListView lessonExpandableListView;

    /**
     * リストアダプタ（レッスン名）
     */
    public NazoriLessonAdapter lessonAdapter;

    /**
     * レイアウトリスト（レッスン名）
     */
    public LinearLayout lessonLayout;

    /**
     * 選択レッスン名
     */
    public Button lessonButton;

    /**
     * レイアウトリスト（読み）
     */
    public LinearLayout yomiLayout;

    /**
     * リストビュー（読み）
     */
    public ListView searchListView;

    /**
     * リストアダプタ（読み）
     */
    public NazoriSearchListAdapter adapter;

    /**
     * 検索入力
     */
    public EditText searchEditWord;

    /**
     * レッスン選択リクエストコード
     */
    public static final int REQUEST_CODE_LESSON = 123;
    //endregion

    public static Intent newInstance(Context context, NazoriStatusInfo info) {
        return new Intent(context, NazoriSearchActivity.class).putExtra(context.getString(R.string.param_nazori_status_info), info);
    }

    /**
     * Same as the two-argument form, but it also stores lessonFirst under the lesson-id resource
     * key next to the status info.
     */
    public static Intent newInstance(Context context, String lessonFirst, NazoriStatusInfo info) {
        return new Intent(context, NazoriSearchActivity.class).putExtra(context.getString(R.string.param_nazori_status_info), info).
                putExtra(context.getString(R.string.param_lesson_id), lessonFirst);
    }

    //region コンポーネント関連
    /**
     * プレゼンター生成
     */
    @Override
    public void createPresenter() {
        // The parent onCreate runs this before createView, so the item-click listener below always
        // has a presenter.
        presenter = new NazoriSearchControlPresenter();
        presenter.attachView(this);
    }

    /**
     * コンポーネント生成
     */
    @Override
    public void createView() {
        //検索関連
        yomiRadioButton = (RadioButton)(findViewById(R.id.yomiRadioButton));
        lessonRadioButton = (RadioButton)(findViewById(R.id.lessonRadioButton));

        //エキスパンダブルリスト（レッスン）
        lessonExpandableListView = (ExpandableListView)(findViewById(R.id.lessonExpandableListView));

        //レッスン名関連
        lessonLayout = (LinearLayout)(findViewById(R.id.lessonLayout));
        lessonButton = (Button)(findViewById(R.id.lessonButton));

        //検索関連
        yomiLayout = (LinearLayout)(findViewById(R.id.yomiLayout));
        searchListView = (ListView)(findViewById(R.id.searchListView));
        searchEditWord = (EditText)(findViewById(R.id.searchEditWord));
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after initJiPractice has set adapter, so the adapter's whole
                // current list and the tapped row's position are passed on.
                presenter.showNazoriActivity(NazoriSearchActivity.this, adapter.getList(), position);
            }
        });
    }

    /**
     * 親クラスのコンポーネント生成を初期化
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        // After this returns, the layout is set and presenter and all view fields are bound, so
        // the code below can use them.
        super.onCreate(savedInstanceState, R.layout.activity_nazori_search);

        NazoriStatusInfo info = getNazoriStatusInfo();

        //タイトル
        headerTxtTitle.setText(getLocalizedResourceString(info.isSearchCategoryJi() ? "306" : "305"));
        searchEditWord.setHint(getLocalizedResourceString("271"));
        yomiRadioButton.setText(getLocalizedResourceString("141"));
        lessonRadioButton.setText(getLocalizedResourceString("307"));

        // The search input area and the title key both depend on isSearchCategoryJi, so only that
        // category shows the reading input.
        View searchArea = findViewById(R.id.searchLayout);
        searchArea.setVisibility(info.isSearchCategoryJi() ? View.VISIBLE : View.GONE);

        //カテゴリ制御
        presenter.controlCategory();

        // sound practiceから来た場合にはIntentに何かつめられているはずなので、そこからレッスンを取得する
        if (info.isSearchCategorySound()) {
            // The launch intent, which may carry the lesson-id extra from the three-argument
            // newInstance, goes to the same presenter method that handles lesson-picker results.
            presenter.onActivityResult(getIntent());
        }
    }

    /**
     * 受け渡し情報取得
     *
     * @return なぞり状態情報
     */
    @Override
    public NazoriStatusInfo getNazoriStatusInfo() {
        // The info is read from the launch intent on every call rather than cached, so showLesson
        // forwards whatever the intent holds.
        Intent intent = getIntent();
        return (NazoriStatusInfo)intent.getSerializableExtra(getString(R.string.param_nazori_status_info));
    }

    /**
     * 親クラスのコンポーネント終了処理
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is detached after the activity's own onDestroy, and both adapter
        // references are then dropped.
        presenter.detachView();

        if (adapter != null) {
            adapter = null;
        }

        if (lessonAdapter != null) {
            lessonAdapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    //endregion

    //region activity result
    /**
     * レッスン選択してきた結果
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the lesson-picker request is handled, and only on RESULT_OK; cancelled picks and
        // other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_LESSON:
                if (resultCode == RESULT_OK) {
                    presenter.onActivityResult(data);
                }
                break;
        }
    }
    //endregion

    //region クリックイベント
    /**
     * クリア済みボタン
     */
    public void clearedRadioButton(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        // The keyboard is hidden before the status changes. Status values per handler are all 10,
        // cleared 11, playing 12 and not played 13.
        IMEUtils.dismissIME(getApplicationContext(), searchEditWord);
        presenter.changeSearchStatus(11);

        // The reading search is re-run with the current text only in mode 1; in other modes only
        // the status is passed on.
        if (presenter.getMode() == 1) {
            presenter.searchWord(searchEditWord);
        }
    }

    /**
     * 再生中ボタン
     */
    public void playingRadioButton(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        IMEUtils.dismissIME(getApplicationContext(), searchEditWord);
        presenter.changeSearchStatus(12);

        if (presenter.getMode() == 1) {
            presenter.searchWord(searchEditWord);
        }
    }

    /**
     * 未再生ボタン
     */
    public void notPlayRadioButton(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        IMEUtils.dismissIME(getApplicationContext(), searchEditWord);
        presenter.changeSearchStatus(13);

        if (presenter.getMode() == 1) {
            presenter.searchWord(searchEditWord);
        }

    }

    /**
     * すべてボタン
     */
    public void allRadioButton(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        IMEUtils.dismissIME(getApplicationContext(), searchEditWord);
        presenter.changeSearchStatus(10);

        if (presenter.getMode() == 1) {
            presenter.searchWord(searchEditWord);
        }
    }

    /**
     * レッスンボタンクリック時
     */
    public void onClickLesson(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        // Unlike onClickLessonButton, this requests mode 2 even when it is already active.
        presenter.changeSearchMode(2);
    }

    /**
     * 読みボタンクリック時
     */
    public void onClickYomi(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        // A second tap while already in mode 1 runs the search with the current text instead of
        // switching modes again.
        if (presenter.getMode() != 1) {
            presenter.changeSearchMode(1);
        } else {
            presenter.searchWord(searchEditWord);
        }
    }

    /**
     * レッスンボタンクリック時
     */
    public void onClickLessonButton(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        if (presenter.getMode() != 2) {
            presenter.changeSearchMode(2);
        }
    }

    /**
     * レッスンの選択クリア
     */
    public void lessonClearButton(View v) {
        if (!StartButtonUtils.isClick()) {
            return;
        }

        // clearLesson calls this with a null view, so that path is also subject to the isClick
        // guard and can be skipped.
        lessonExpandableListView.setVisibility(View.GONE);
        lessonButton.setText("");
    }

    //endregion

    //region レッスン関連
    /**
     * レッスン（カテゴリと値）を反映
     *
     * @param data          レッスンデータ
     * @param access        カテゴリ番号
     * @param openedPos     グループポジション
     * @param isFirstSearch 初回検索フラグ（true:初回, false:カテゴリ変更)
     */
    @Override
    public void resultLesson(List<Map<String, String>> data, int access, int openedPos, boolean isFirstSearch) {

        Log.v("speedTest", "lesson show start.");
        //レッスンリストを表示
        lessonExpandableListView.setVisibility(View.VISIBLE);
        // A new adapter and child listener are built when none exists or when the category changes
        // (isFirstSearch false). On a first search with an existing adapter, only the list's
        // visibility changes.
        if (lessonAdapter == null || !isFirstSearch) {
            lessonAdapter = new NazoriLessonAdapter(this, data, access, openedPos, presenter);
            lessonExpandableListView.setAdapter(lessonAdapter);
            lessonExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                    // Collects the word ID under the resource key from each row of group i. The
                    // result list and child position i1 then go to showNazoriActivity, so i1
                    // indexes into that list.
                    List<Map<String, String>> data = lessonAdapter.getData(i);
                    ArrayList<String> list = new ArrayList<>();
                    for (Map<String, String> map : data) {
                        String id = map.get(getString(R.string.param_nazori_word_id));
                        list.add(id);
                    }
                    presenter.showNazoriActivity(NazoriSearchActivity.this, list, i1);

                    return false;
                }
            });
        }
        Log.v("speedTest", "lesson show end.");
    }

    @Override
    public void resultLessonData(SparseArray<List<Map<String, String>>> data) {
        // Depends on resultLesson having created lessonAdapter first; the merged data is then
        // redrawn.
        lessonAdapter.putAllData(data);
        lessonAdapter.notifyDataSetChanged();
    }

    /**
     * レッスンを選択
     *
     * @param lessonLabel レッスン名
     */
    @Override
    public void setLessonButtonLabel(String lessonLabel) {
        lessonButton.setText(lessonLabel);
    }

    /**
     * クリア
     */
    @Override
    public void clearLesson() {
        lessonClearButton(null);
    }

    /**
     * 初期表示
     */
    @Override
    public void initSoundPractice() {
        // The cast picks the ExpandableListAdapter overload, because a bare null would be
        // ambiguous between the two setAdapter methods. lessonAdapter still keeps its old
        // reference.
        lessonExpandableListView.setAdapter((ExpandableListAdapter)null);
    }
    //endregion

    //region JI関連
    /**
     * 読みを反映
     *
     * @param data 読みデータ
     */
    @Override
    public void result(ArrayList<String> data) {
        // adapter must already exist from initJiPractice.
        adapter.setList(data);
        Log.v("count1", "count : " + data.size());
        searchListView.setVisibility(View.VISIBLE);
    }

    /**
     * 初期状態
     */
    @Override
    public void initJiPractice() {
        // The adapter takes the presenter's current category and type, so calling this again is
        // what reflects new ones.
        adapter = new NazoriSearchListAdapter(this, presenter.getSearchCategory(), presenter.getSearchType());
        searchListView.setAdapter(adapter);

        //展開されるキーボードの「検索」ボタンを押下時
        searchEditWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 押されたボタンで処理を変える
                switch (actionId) {
                    // Only the keyboard's search action runs a search, but returning true consumes
                    // every editor action.
                    case EditorInfo.IME_ACTION_SEARCH:
                        // 検索時
                        presenter.searchWord(searchEditWord);
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * 画面を読みに変更
     */
    @Override
    public void showYomi() {
        // showYomi and showLesson both clear the input and hide the keyboard before swapping the
        // visible layouts.
        searchEditWord.setText("");

        presenter.dismissIME(searchEditWord);

        yomiLayout.setVisibility(View.VISIBLE);
        lessonLayout.setVisibility(View.GONE);
        searchListView.setVisibility(View.VISIBLE);
        lessonExpandableListView.setVisibility(View.GONE);
    }

    /**
     * 画面をレッスンに変更
     */
    @Override
    public void showLesson() {
        searchEditWord.setText("");
        presenter.dismissIME(searchEditWord);

        yomiLayout.setVisibility(View.GONE);
        lessonLayout.setVisibility(View.VISIBLE);
        searchListView.setVisibility(View.GONE);

        // The three boolean extras and the status info tell ClassActivity where it was opened
        // from. Its RESULT_OK comes back through onActivityResult under REQUEST_CODE_LESSON.
        Intent intent = new Intent(getApplicationContext(), ClassActivity.class);
        intent.putExtra("lesson", true);
        intent.putExtra("nazori", true);//なぞりから遷移
        intent.putExtra("nazori_search", true);//なぞり検索から遷移

        intent.putExtra(getString(R.string.param_nazori_status_info), getNazoriStatusInfo());

        StartActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_LESSON);
    }

    /**
     * 画面表示状態か判定（読み）
     *
     * @return 読み：true,  レッスン：false
     */
    @Override
    public boolean isSearchRecyclerView() {
        // This check and isLessonExpandableListView read only visibility, so a list hidden by
        // showLesson or lessonClearButton reports false.
        return (searchListView.getVisibility() == View.VISIBLE);
    }

    /**
     * 画面表示状態か判定（レッスン）
     *
     * @return 読み：false,  レッスン：true
     */
    @Override
    public boolean isLessonExpandableListView() {
        return (lessonExpandableListView.getVisibility() == View.VISIBLE);
    }

    @Override
    public Context getViewContext() {
        return this;
    }
    //endregion
}
