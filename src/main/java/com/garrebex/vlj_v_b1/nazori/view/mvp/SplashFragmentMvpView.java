/*
 * Lets a view show a message by resource ID and learn a check finished.
 */
package com.garrebex.vlj_v_b1.nazori.view.mvp;

import com.garrebex.vlj_v_b1.mvp.MvpView;

public interface SplashFragmentMvpView extends MvpView {
    void showMessage(int resId);

    void onCheckComplete();
}
