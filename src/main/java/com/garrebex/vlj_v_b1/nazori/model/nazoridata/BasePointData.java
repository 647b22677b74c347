/*
 * Holds the per-stroke point lists of one shape and can total their points across all strokes.
 */
package com.garrebex.vlj_v_b1.nazori.model.nazoridata;

import java.util.List;

public class BasePointData {
    public List<StrokePointData> strokePointData;

    public List<StrokePointData> getStrokePointData() {
        return strokePointData;
    }

    /**
     * Adds up the size of each stroke's point list; for example, strokes of 3 and 5 points give 8,
     * and an empty stroke list gives 0.
     */
    public int getAllPointCount() {
        int count = 0;
        for (StrokePointData pointData : strokePointData) {
            count += pointData.getPointData().size();
        }
        return count;
    }

    public void setStrokePointData(List<StrokePointData> strokePointData) {
        this.strokePointData = strokePointData;
    }
}
