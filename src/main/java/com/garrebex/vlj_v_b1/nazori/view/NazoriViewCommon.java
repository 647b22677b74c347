/*
 * Keeps the shared drawing state of the tracing canvas in static fields: Paints configured once in
 * the static block, plus canvas size, scale rate and density taken from a Context. width, height,
 * rate and density stay 0 until setContext runs. getPaintMoji also resizes its text from resources
 * once a context is set.
 */
package com.garrebex.vlj_v_b1.nazori.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.garrebex.vlj_v_b1.R;

/**
 * なぞりキャンバスの設定を総合的に管理するクラスです。
 */

public class NazoriViewCommon {
    /** 外枠 */
    public final static Paint paintWaku = new Paint();
    /** 中線（点線） */
    public final static Paint paintWakuStroke = new Paint();
    /** 通常の線 */
    public final static Paint paint = new Paint();
    /** 間違った線 */
    public final static Paint paintRed = new Paint();
    /** ポイント */
    public final static Paint paintBluePoint = new Paint();
    /** 書く線 */
    public final static Paint paintBlue = new Paint();
    /** 文字 */
    public final static Paint paintMoji = new Paint();
    /** 採点 */
    public final static Paint resultPaint = new Paint();
    /**
     * Stays 0 until setContext runs.
     */
    public static float density;
    /** 基準枠に対する倍率 */
    public static float rate;
    public static Context context;
    public static int width;
    public static int height;

    static {
        paintWaku.setColor(Color.GRAY);
        paintWaku.setStyle(Paint.Style.STROKE);
        paintWaku.setAntiAlias(true);
        // Stroke widths here are raw pixels and are not scaled by density or rate.
        paintWaku.setStrokeWidth(8);

        paintWakuStroke.setColor(Color.GRAY);
        DashPathEffect effect = new DashPathEffect(new float[]{10, 10},
                0);
        paintWakuStroke.setPathEffect(effect);
        paintWakuStroke.setStyle(Paint.Style.STROKE);
        paintWakuStroke.setAntiAlias(true);
        paintWakuStroke.setStrokeWidth(8);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(15);

        paintRed.setColor(Color.RED);
        paintRed.setStyle(Paint.Style.STROKE);
        paintRed.setAntiAlias(true);
        paintRed.setStrokeWidth(15);

        paintBluePoint.setColor(Color.BLUE);
        paintBluePoint.setStyle(Paint.Style.FILL);
        paintBluePoint.setAntiAlias(true);
        paintBluePoint.setStrokeWidth(20);

        paintBlue.setColor(Color.BLUE);
        paintBlue.setStyle(Paint.Style.STROKE);
        paintBlue.setAntiAlias(true);
        paintBlue.setStrokeWidth(15);

        paintMoji.setColor(Color.RED);
        // Text size 100 is only the starting value; getPaintMoji replaces it with the
        // nazori_moji_size dimension once a context is set.
        paintMoji.setTextSize(100);

        resultPaint.setAntiAlias(true);
        resultPaint.setTextSize(30);
        resultPaint.setColor(Color.rgb(0, 0, 0));
    }

    public static Paint getPaint() {
        return paint;
    }

    public static Paint getPaintRed() {
        return paintRed;
    }

    public static Paint getPaintBluePoint() {
        return paintBluePoint;
    }

    public static Paint getPaintBlue() {
        return paintBlue;
    }

    public static Paint getPaintWaku() {
        return paintWaku;
    }

    public static Paint getPaintWakuStroke() {
        return paintWakuStroke;
    }

    public static Paint getPaintMoji() {
        // Changes the single shared paint on each call, so every user of paintMoji sees the new
        // size.
        if (isContext()) {
            paintMoji.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.nazori_moji_size));
        }
        return paintMoji;
    }
    public static boolean isContext() {
        return context != null;
    }

    public static Paint getResultPaint() {
        return resultPaint;
    }

    public static float getRate() {
        return rate;
    }

    public static float getDensity() {
        return density;
    }

    public static int getCanvasWidth(){
        return width;
    }

    public static int getCanvasHeight(){
        return height;
    }

    public static void setContext(Context context) {
        NazoriViewCommon.context = context;
        // The canvas is always square, sized by nazoriWriteWakuSize.
        width = height = context.getResources().getDimensionPixelSize(R.dimen.nazoriWriteWakuSize);
        // The ratio of the actual frame size to the base frame size: for example, 600px over 300px
        // gives a rate of 2.0.
        rate = width / (float)context.getResources().getDimensionPixelSize(R.dimen.nazoriWriteBaseWakuSize);
        density = context.getResources().getDisplayMetrics().density;
    }
}
