/*
 * Otto event pairing a word id, passed as a String, with its WordSearchBean; both references are
 * final.
 */
package com.garrebex.vlj_v_b1.nazori.otto;

import com.garrebex.vlj_v_b1.nazori.model.WordSearchBean;

public class NazoriHeaderData {
    public final String nazoriWordId;
    public final WordSearchBean bean;

    public NazoriHeaderData(String nazoriWordId, WordSearchBean bean) {
        this.nazoriWordId = nazoriWordId;
        this.bean = bean;
    }
}
