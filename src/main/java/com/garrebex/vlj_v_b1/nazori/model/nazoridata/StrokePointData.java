/*
 * Pairs a stroke number with its list of points; BasePointData adds up the sizes of these lists to
 * count all the points of a shape.
 */
package com.garrebex.vlj_v_b1.nazori.model.nazoridata;

import java.util.List;

public class StrokePointData {
    public int stroke;

    public List<PointData> pointData;

    public List<PointData> getPointData() {
        return pointData;
    }

    public int getStroke() {
        return stroke;
    }

    public void setPointData(List<PointData> pointData) {
        this.pointData = pointData;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }
}
