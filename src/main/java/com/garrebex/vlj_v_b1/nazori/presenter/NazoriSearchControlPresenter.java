/*
 * Runs a search screen with two sub-presenters: word search at key 1 and lesson search at key 2.
 * They are kept in a sparse array and chosen by showMode. attachView must run first: it reads
 * status info from the view, creates and attaches both sub-presenters, and picks the starting mode
 * from the category (Ji gives 1, any other gives 2). Later calls pass mode and status changes,
 * searches and lesson results to the active sub-presenter. showNazoriActivity hands a chosen id
 * list to the tracing screen with fromActivity set to 51.
 */
package com.garrebex.vlj_v_b1.nazori.presenter;

import android.support.v4.util.SparseArrayCompat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.activeandroid.Cache;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.mvp.MvpView;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriActivity;
import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriSearchActivityMvpView;
import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriSearchLessonMvpView;
import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriSearchWordMvpView;
import com.garrebex.vlj_v_b1.presenter.Presenter;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;

import java.util.ArrayList;

public class NazoriSearchControlPresenter extends NazoriCommonPresenter implements Presenter<NazoriSearchActivityMvpView>,
        NazoriSearchWordMvpView, NazoriSearchLessonMvpView {
    public NazoriSearchActivityMvpView mvp;

    // 1: 単語検索, 2: レッスン検索
    public SparseArrayCompat<NazoriSearchPresenter> presenterSparseArray;

    public int showMode;
    public int searchStatus;

    @Override
    public void attachView(MvpView mvpView) {
        this.mvpView = mvpView;
    }

    /**
     * Reinitializes the new active sub-presenter and gives it the current searchStatus before the
     * view switches. Only modes 1 and 2 change the view.
     */
    public void changeSearchMode(int searchMode) {
        showMode = searchMode;
        NazoriSearchPresenter searchPresenter = presenterSparseArray.get(showMode);
        searchPresenter.init();
        searchPresenter.setStatus(searchStatus);

        switch (showMode) {
            case 1: {
                mvp.showYomi();
                break;
            }
            case 2: {
                mvp.showLesson();
                break;
            }
        }
    }

    /**
     * Stores the status so that changeSearchMode applies it again after a switch.
     */
    public void changeSearchStatus(int ruiji) {
        searchStatus = ruiji;
        NazoriSearchPresenter searchPresenter = presenterSparseArray.get(showMode);
        searchPresenter.changeStatus(searchStatus);
    }

    public void controlCategory() {
        if (info.isSearchCategoryJi()) {
            mvp.initJiPractice();
        } else {
            mvp.initSoundPractice();
        }
    }

    /**
     * レベルIDに前方一致するレベル名から段位を取り出す
     *
     * @param levelId レベルID
     * @return 段位
     */
    public String convertFromLevelIdToLevelName(String levelId) {
        // The bound parameter levelId + "%" matches by prefix. The first row whose level_name
        // contains "-" gives the text before its first "-", so "A-1" yields "A". If no row has a
        // "-", the result is an empty string.
        String selectLevelSql = "select * from level where level_id like ?";

        String likeLevelId = levelId + "%";

        String[] likeParams = new String[]{
                likeLevelId
        };

        Cursor cursor = Cache.openDatabase().rawQuery(selectLevelSql, likeParams);

        String levelName = "";

        while (cursor.moveToNext()) {
            String level = cursor.getString(cursor.getColumnIndex("level_name"));

            if (!level.contains("-")) {
                continue;
            }

            levelName = level.split("-")[0];

            break;
        }

        cursor.close();

        return levelName;
    }

    @Override
    public void detachView() {
        super.detachView();

        // Both sub-presenters are detached, whichever mode is active.
        presenterSparseArray.get(1).detachView();
        presenterSparseArray.get(2).detachView();

        mvp = null;
    }

    @Override
    public void attachView(NazoriSearchActivityMvpView mvpView) {
        this.mvpView = mvpView;
        mvp = mvpView;

        info = mvp.getNazoriStatusInfo();

        // 単語検索のPresenter生成
        NazoriSearchWordPresenter wordPresenter = new NazoriSearchWordPresenter();
        wordPresenter.attachView(mvp);
        wordPresenter.setSearchInfo(info.searchType, info.searchCategory);

        // レッスン検索のPresenter生成
        NazoriSearchLessonPresenter lessonPresenter = new NazoriSearchLessonPresenter();
        lessonPresenter.attachView(mvp);
        lessonPresenter.setSearchInfo(info.searchType, info.searchCategory);

        presenterSparseArray = new SparseArrayCompat<>(10);
        presenterSparseArray.put(1, wordPresenter);
        presenterSparseArray.put(2, lessonPresenter);

        // The view is not switched here; changeSearchMode does that.
        showMode = info.isSearchCategoryJi() ? 1 : 2;
    }

    @Override
    public int getSearchCategory() {
        return info.searchCategory;
    }

    @Override
    public int getSearchType() {
        return info.searchType;
    }

    public int getMode() {
        return showMode;
    }

    public WordSearchProcess.SearchBase getSearchBean() {
        return ((NazoriSearchLessonPresenter) presenterSparseArray.get(showMode)).searchBean;
    }

    @Override
    public Context getViewContext() {
        return mvp.getViewContext();
    }

    /**
     * The lesson id is parsed from a string extra with Long.valueOf, which throws
     * NumberFormatException on a non-numeric string. The cast requires the active mode to be the
     * lesson presenter. In the Ji category only, the button label is formatted from the level-name
     * prefix and the lesson name.
     */
    public void onActivityResult(Intent intent) {
        long lesson = Long.valueOf(intent.getStringExtra(getApplicationContext().getString(R.string.param_lesson_id)));

        NazoriSearchLessonPresenter lessonPresenter = (NazoriSearchLessonPresenter) presenterSparseArray.get(showMode);
        lessonPresenter.searchLesson(lesson);

        if (info.isSearchCategoryJi()) {
            String lessonName = intent.getStringExtra(getApplicationContext().getString(R.string.param_lesson_name));
            String levelId = intent.getStringExtra(getApplicationContext().getString(R.string.param_level_id));
            String title = getApplicationContext().getString(R.string.nazori_search_lesson, convertFromLevelIdToLevelName(levelId), lessonName);
            mvp.setLessonButtonLabel(title);
        }
    }

    /**
     * Runs the search again on resume only when the active view shows results. For mode 1 that is
     * the recycler view. For mode 2 it is the lesson list with a lesson chosen, meaning not -1.
     */
    public void onResume() {
        NazoriSearchPresenter searchPresenter = presenterSparseArray.get(showMode);

        if ((showMode == 1 && mvp.isSearchRecyclerView()) || (showMode == 2 && mvp.isLessonExpandableListView() && ((WordSearchProcess.SearchLesson) searchPresenter.searchBean).lesson != -1L)) {
            searchPresenter.search();
        }
    }

    @Override
    public void registNazoriStatusInfo(NazoriStatusInfo info) {
        this.info = info;
    }

    /**
     * Hides the keyboard before passing the typed text to the active presenter.
     */
    public void searchWord(EditText text) {
        dismissIME(text);
        NazoriSearchWordPresenter searchPresenter = (NazoriSearchWordPresenter) presenterSparseArray.get(showMode);
        searchPresenter.searchWord(text.getText().toString());
    }

    /**
     * Writes the list, the position and 51 into info before starting the screen. NazoriPresenter
     * reads 51 as "the list already holds group ids".
     */
    public void showNazoriActivity(Activity activity, ArrayList<String> list, int position) {
        info.wordIdList = list;
        info.position = position;
        info.fromActivity = 51;
        StartActivityUtils.startActivity(activity, NazoriActivity.newInstance(getApplicationContext(), info));
    }
}
