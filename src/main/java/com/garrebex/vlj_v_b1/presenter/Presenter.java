package com.garrebex.vlj_v_b1.presenter;

/**
 * Presenter bound to a view of type V.
 * attachView() connects the view, detachView() releases the reference to it.
 */
public interface Presenter<V> {
    /**
     * Pair each call with a later detachView so the presenter does not keep the view.
     */
    void attachView(V view);

    void detachView();
}
