/*
 * Keeps a static Otto Bus named "default"; get() returns whatever mBus currently holds.
 */
package com.garrebex.vlj_v_b1.nazori.otto;

import com.squareup.otto.Bus;

public class BusHolder {
    public static Bus mBus = new Bus("default");

    public BusHolder() {
    }

    public static Bus get() {
        return mBus;
    }
}
