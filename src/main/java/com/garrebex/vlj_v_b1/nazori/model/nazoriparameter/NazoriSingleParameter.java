/*
 * Groups two lists of RankParameter entries, one under ji and one under sound, with a plain getter
 * and setter for each list.
 */
package com.garrebex.vlj_v_b1.nazori.model.nazoriparameter;

import java.util.List;

public class NazoriSingleParameter {

    public List<RankParameter> ji;
    public List<RankParameter> sound;

    public List<RankParameter> getJi() {
        return ji;
    }

    public List<RankParameter> getSound() {
        return sound;
    }

    public void setJi(List<RankParameter> ji) {
        this.ji = ji;
    }

    public void setSound(List<RankParameter> sound) {
        this.sound = sound;
    }
}
