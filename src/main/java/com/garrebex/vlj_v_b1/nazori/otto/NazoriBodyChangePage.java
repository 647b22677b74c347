/*
 * Otto event carrying a page number and an isSampleTouch flag; both fields can still be changed
 * after the event is posted.
 */
package com.garrebex.vlj_v_b1.nazori.otto;

public class NazoriBodyChangePage {
    public int showPage;
    public boolean isSampleTouch = false;

    public NazoriBodyChangePage(int showPage, boolean isSampleTouch) {
        this.showPage = showPage;
        this.isSampleTouch = isSampleTouch;
    }
}
