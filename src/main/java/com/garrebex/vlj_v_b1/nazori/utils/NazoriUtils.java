/*
 * Maps a tracing score to a result drawable in four bands: up to 49 gives result4, up to 69 gives
 * result3, up to 84 gives result2, and anything higher gives result1.
 */
package com.garrebex.vlj_v_b1.nazori.utils;

import com.garrebex.vlj_v_b1.R;

/**
 * なぞり結果の画像を算出します。
 */

public class NazoriUtils {
    public static int getJudgeImage(int judgePoint){
        if(judgePoint <= 49){
            return R.drawable.result4;
        }else if(judgePoint <= 69){
            return R.drawable.result3;
        }else if(judgePoint <= 84){
            return R.drawable.result2;
        }else{
            return R.drawable.result1;
        }
    }
}
