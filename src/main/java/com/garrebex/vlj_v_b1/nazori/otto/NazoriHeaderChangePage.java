/*
 * Otto event carrying a single final boolean, isRight.
 */
package com.garrebex.vlj_v_b1.nazori.otto;

public class NazoriHeaderChangePage {
    public final boolean isRight;

    public NazoriHeaderChangePage(boolean isRight) {
        this.isRight = isRight;
    }
}
