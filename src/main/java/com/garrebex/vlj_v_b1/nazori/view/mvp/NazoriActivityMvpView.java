/*
 * Declares no methods beyond MvpView, so it only names a view type.
 */
package com.garrebex.vlj_v_b1.nazori.view.mvp;

import com.garrebex.vlj_v_b1.mvp.MvpView;

public interface NazoriActivityMvpView extends MvpView {
}
