/*
 * A view in the MVP split implements this so the other layers can get an Android Context from it.
 */
package com.garrebex.vlj_v_b1.mvp;

import android.content.Context;

//MVP-MODEL---VIEW---PRESENTER---
public interface MvpView {
    Context getViewContext();

}
