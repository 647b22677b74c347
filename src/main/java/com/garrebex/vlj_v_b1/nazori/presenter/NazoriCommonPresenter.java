/*
 * Holds the state shared by the nazori presenters: the attached view, which supplies the Context,
 * and the registered NazoriStatusInfo, which supplies the search category and type. The getters
 * read info directly and throw NullPointerException if registNazoriStatusInfo has not run.
 * getApplicationContext and dismissIME likewise need an attached view. detachView clears both, so
 * a presenter must be attached and given info again before reuse.
 */
package com.garrebex.vlj_v_b1.nazori.presenter;

import android.content.Context;
import android.widget.EditText;

import com.garrebex.vlj_v_b1.mvp.MvpView;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.utils.IMEUtils;

public class NazoriCommonPresenter {
    /**
     * MVPのView
     */
    public MvpView mvpView;

    public NazoriStatusInfo info;

    public void attachView(MvpView mvpView) {
        this.mvpView = mvpView;
    }

    public void detachView() {
        // Clearing info as well as the view means any status read after detach fails until
        // registNazoriStatusInfo runs again.
        this.mvpView = null;
        this.info = null;
    }

    public Context getApplicationContext() {
        return mvpView.getViewContext();
    }

    public int getSearchCategory() {
        return this.info.searchCategory;
    }

    public int getSearchType() {
        return this.info.searchType;
    }

    public void registNazoriStatusInfo(NazoriStatusInfo info) {
        this.info = info;
    }

    public void dismissIME(EditText editText) {
        IMEUtils.dismissIME(getApplicationContext(), editText);
    }
}
