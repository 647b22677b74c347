/*
 * Callback a host activity implements to hear when a HiraKanCommonDialog closes.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

public interface DialogCloseListener {
    public void dialogClose();
}
