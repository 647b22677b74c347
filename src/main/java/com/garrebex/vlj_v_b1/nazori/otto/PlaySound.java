/*
 * Otto event without fields, whose posting alone is the signal.
 */
package com.garrebex.vlj_v_b1.nazori.otto;

public class PlaySound {

    public PlaySound() {
    }
}
