package com.garrebex.vlj_v_b1.popup.mvp;

import com.garrebex.vlj_v_b1.mvp.MvpView;

/**
 * ポップアップ２画面のView
 */
public interface Possible2MvpView extends MvpView{
    /**
     * 音声再生中のアニメーション
     */
    void playingSound(int position, int soundMode);
    /**
     * 音声再生終了時
     */
    void finishSound();
}
