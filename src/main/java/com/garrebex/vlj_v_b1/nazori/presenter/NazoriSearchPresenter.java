/*
 * Shared base for the word and lesson search presenters: it holds the view, one WordSearchProcess
 * created in attachView and the subclass's searchBean, and routes each finished search back to the
 * subclass's searchResult. The last result is also kept in the searchResult field so a lesson view
 * can be redrawn on a status change without a new query. attachView and the subclass's
 * setSearchInfo must run before search, setStatus or changeStatus.
 */
package com.garrebex.vlj_v_b1.nazori.presenter;

import android.util.Log;

import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriSearchActivityMvpView;
import com.garrebex.vlj_v_b1.presenter.Presenter;

public abstract class NazoriSearchPresenter implements Presenter<NazoriSearchActivityMvpView> {

    public NazoriSearchActivityMvpView mvpView;
    public WordSearchProcess wordSearchProcess;
    public WordSearchProcess.SearchBase searchBean;

    public Object searchResult;

    // 初期化
    public abstract void init();

    @Override
    public void attachView(NazoriSearchActivityMvpView mvpView) {
        this.mvpView = mvpView;
        wordSearchProcess = new WordSearchProcess(mvpView.getViewContext());
    }

    public void setStatus(int  searchStatus) {
        searchBean.searchStatus = searchStatus;
    }

    public void search() {
        wordSearchProcess.wordSearch(searchBean, new WordSearchProcess.WordSearchResultListener() {
            @Override
            public void result(Object result) {
                searchResult = result;
                searchResult(result);
            }
        });
    }

    public void changeStatus(int status) {
        searchBean.searchStatus = status;
        if (searchBean instanceof WordSearchProcess.SearchYomi) {
            Log.v("search", "NazoriSearchPresenter#changeStatus");
        } else if(searchBean instanceof WordSearchProcess.SearchLesson) {
            // Replays the stored result with the new status; for reading searches only the status
            // field changes.
            searchResult(searchResult);
        }
    }

    public abstract void searchResult(Object result);

    @Override
    public void detachView() {
        this.mvpView = null;
    }
}
