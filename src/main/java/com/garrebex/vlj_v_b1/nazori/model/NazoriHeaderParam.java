/*
 * An immutable, serializable bundle of the header state for one question: the word id, its
 * position among size questions, progress info, flags for whether next and previous questions
 * exist, and the question data. All fields are final and set once in the constructor.
 */
package com.garrebex.vlj_v_b1.nazori.model;

import java.io.Serializable;

/**
 * 顕示模型
 * なぞり読み ヘッダー パラメータ　キープ
 */
public class NazoriHeaderParam implements Serializable {

    public final String nazoriWordId;        // ワードID
    public final int position;                     // 問題順序
    public final int size;                              // 問題サイズ
    public final NazoriStatusInfo info;         // 進捗情報ビーン
    public final boolean isNext;         // 次の問題ある？
    public final boolean isPrev;        // 前の問題ある？
    public final WordSearchBean data; // 問題情報ビーン

    /**
     * Each x-prefixed argument is assigned unchanged to the field of the same name. Java
     * serialization also writes the info and data objects, so their types must be serializable as
     * well, or writing fails with NotSerializableException.
     */
    public NazoriHeaderParam(String xnazoriWordId, int xposition, int xsize,
                             NazoriStatusInfo xinfo, boolean xisNext, boolean xisPrev,WordSearchBean xdata) {
        nazoriWordId = xnazoriWordId;
        position = xposition;
        size = xsize;
        info = xinfo;
        isNext = xisNext;
        isPrev = xisPrev;
        data = xdata;
    }
}
