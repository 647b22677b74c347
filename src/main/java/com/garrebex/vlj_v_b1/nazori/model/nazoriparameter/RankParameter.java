/*
 * Plain holder for the four values of one rank entry: sep, rank, range and minus_point, each with
 * a getter and a setter. The getter and setter names keep the underscore of the minus_point field.
 */
package com.garrebex.vlj_v_b1.nazori.model.nazoriparameter;

public class RankParameter {

    public int sep;
    public int rank;
    public int range;
    /**
     * Stored as a double, unlike the three int fields above.
     */
    public double minus_point;

    public double getMinus_point() {
        return minus_point;
    }

    public int getRange() {
        return range;
    }

    public int getRank() {
        return rank;
    }

    public int getSep() {
        return sep;
    }

    public void setMinus_point(double minus_point) {
        this.minus_point = minus_point;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSep(int sep) {
        this.sep = sep;
    }
}
