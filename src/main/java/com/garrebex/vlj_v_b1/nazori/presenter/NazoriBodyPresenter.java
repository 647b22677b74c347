/*
 * Connects a body fragment view to the shared presenter state. Category, type and status-info
 * calls go to the common base unchanged, so registNazoriStatusInfo must come before either getter.
 */
package com.garrebex.vlj_v_b1.nazori.presenter;

import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriBodyFragmentMvpView;
import com.garrebex.vlj_v_b1.presenter.Presenter;

public class NazoriBodyPresenter extends NazoriCommonPresenter implements Presenter<NazoriBodyFragmentMvpView> {
    /**
     * MVPのView
     */
    @Override
    public void attachView(NazoriBodyFragmentMvpView mvpView) {
        this.mvpView = mvpView;
    }

    /**
     * The base call clears both the view and the registered status info, so the getters throw
     * until a new info is registered.
     */
    @Override
    public void detachView() {
        super.detachView();
        this.mvpView = null;
    }

    public int getSearchCategory() {
        return super.getSearchCategory();
    }

    public int getSearchType() {
        return super.getSearchType();
    }

    public void registNazoriStatusInfo(NazoriStatusInfo info) {
        super.registNazoriStatusInfo(info);
    }
}
