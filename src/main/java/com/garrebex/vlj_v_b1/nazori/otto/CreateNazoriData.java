/*
 * Otto event carrying one final flag, isCreateNazoriData, set when the event is built.
 */
package com.garrebex.vlj_v_b1.nazori.otto;

public class CreateNazoriData {
    public final boolean isCreateNazoriData;

    public CreateNazoriData(boolean isCreateNazoriData) {
        this.isCreateNazoriData = isCreateNazoriData;
    }
}
