package com.garrebex.vlj_v_b1.nazori.model.nazoridata;

/**
 * One point of a stroke, read from the stroke JSON. isPass is set while tracing.
 */
public class PointData {
    public float x;

    public float y;

    public boolean isPass;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
