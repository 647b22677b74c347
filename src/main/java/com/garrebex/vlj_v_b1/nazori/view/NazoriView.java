/*
 * Provides the tracing canvas. The view records finger strokes as Paths, draws them onto an
 * off-screen bitmap over a frame with a dashed center cross, and forwards every touch to
 * NazoriViewPresenter. setData loads the stroke and parameter files and then turns touch input on.
 * judge switches to result mode, where strokes are colored by correctness. Category, level and
 * stroke position are stored in the presenter, and drawing asks the presenter for them.
 */
package com.garrebex.vlj_v_b1.nazori.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.nazoridata.PointData;
import com.garrebex.vlj_v_b1.nazori.model.table.NazoriSingleTable;

import java.io.IOException;
import java.util.ArrayList;

public class NazoriView extends View implements View.OnTouchListener, NazoriViewListener {
    public final NazoriViewPresenter presenter;
    /**
     * The stroke currently being drawn. It is created on ACTION_DOWN and extended on ACTION_MOVE.
     */
    public Path path;
    /**
     * Holds every stroke in drawing order. It is handed out through getPathList, and in result
     * mode its index is matched against presenter.isWrongNazori.
     */
    public ArrayList<Path> pathList = new ArrayList<>();
    /**
     * False while onDraw runs and true once a draw has finished.
     */
    public boolean isPainted = false;
    public boolean isResult = false;
    /**
     * True while a finger is down; it hides the start-point guide during a stroke.
     */
    public boolean isDown;
    /**
     * The off-screen buffer whose size comes from the presenter. bmpCanvas draws into it, and
     * onDraw copies it to the screen.
     */
    public Bitmap bmp;
    public Canvas bmpCanvas;
    public NazoriSingleTable table;

    /**
     * New instance.
     * @param context
     */
    public NazoriView(Context context) {
        this(context, null);
    }

    public NazoriView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new NazoriViewPresenter(context, this);
        isResult = false;
        // Touch stays disabled until setData has loaded the stroke data.
        setCanvasInfo();
    }

    private void setCanvasInfo() {
        // 自身にBitmapにmyPathを描いていく
        bmp = Bitmap.createBitmap(presenter.getCanvasWidth(), presenter.getCanvasHeight(), Bitmap.Config.ARGB_8888);
        bmpCanvas = new Canvas(bmp);
        disableOnTouchListener();
    }

    /**
     * Clear canvas.
     */
    public void clear(){
        presenter.clear();
        isResult = false;
        // Only redraws the empty frame on the bitmap; any change to the strokes comes from
        // presenter.clear.
        createWaku();
    }

    @Override
    public void disableOnTouchListener() {
        setOnTouchListener(null);
    }

    public void enableOnTouchListener() {
        setOnTouchListener(this);
    }

    /**
     * PorterDuff CLEAR makes the bitmap transparent whatever color is passed. The border is then
     * inset by 1px, and dashed lines cross at the horizontal and vertical centers.
     */
    private void createWaku(){
        // フィルをクリア
        bmpCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

        bmpCanvas.drawRect(1, 1, presenter.getCanvasWidth() - 1, presenter.getCanvasHeight() - 1, NazoriViewCommon.getPaintWaku());
        bmpCanvas.drawLine(presenter.getCanvasWidth() / 2, 1, presenter.getCanvasWidth() / 2, presenter.getCanvasHeight() - 1, NazoriViewCommon.getPaintWakuStroke());
        bmpCanvas.drawLine(1, presenter.getCanvasHeight() / 2, presenter.getCanvasWidth() - 1, presenter.getCanvasHeight() / 2, NazoriViewCommon.getPaintWakuStroke());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The frame is redrawn before the strokes, so each onDraw repaints everything from
        // pathList on a cleared bitmap.
        isPainted = false;

        //表示の初期化
        createWaku();

        //描画 書いたところ
        int i = 0;
        for (Path a : pathList) {
            Paint paint;
            // In result mode, category 1 colors stroke i red or blue by
            // presenter.isWrongNazori(i), and other categories draw everything blue. While
            // writing, category 1 at level 1 draws blue and every other case draws black.
            if (isResult){
              if(presenter.getCategory() == 1) {
                  paint =  presenter.isWrongNazori(i) ? NazoriViewCommon.getPaintRed(): NazoriViewCommon.getPaintBlue();
                   i++;
              }else{
                  paint =  NazoriViewCommon.getPaintBlue();
              }
            }else{
                if(presenter.getCategory() != 1 || presenter.getLevel() != 1) {
                    paint = NazoriViewCommon.getPaint();
                }else {
                    paint = NazoriViewCommon.getPaintBlue();
                }
            }
            bmpCanvas.drawPath(a, paint);
        }
        // 自身にBitmapを描画
        canvas.drawBitmap(bmp, 0, 0, null);
        // The numbered start point is shown only while writing and never during a stroke, so it
        // reappears after ACTION_UP.
        if (!isResult) {
            if (!isDown) {
                //お手本 ポイントをだす  //すでに書いたところ
                int strokePoint = presenter.getNowStrokeNumber();
                showPoint(canvas,strokePoint);
            }
        }
        isPainted = true;
    }

    /**
     * Nothing is marked without a start point. Category 2 marks only when n is 0; other categories
     * mark when the presenter reports a first point and isLevel(1, 3) holds.
     */
    public void showPoint(Canvas canvas, int n){
        Log.v("strokePoint", "strokePoint : " + n);
        if (!isResult) {
            if(presenter.getCategory() == 2){
                PointData point = presenter.getStartPointData();
                PointData point2 = point != null ? getDrawTextPoint(point,n) : null;
                if (n == 0 && point != null) {
                    // The circle radius comes from the nazori_point_size dimension; the label is
                    // drawn at the offset from getDrawTextPoint.
                    canvas.drawCircle(point.x, point.y, getContext().getResources().getDimensionPixelSize(R.dimen.nazori_point_size), NazoriViewCommon.getPaintBluePoint());
                    canvas.drawText(String.valueOf(n + 1), point2.x , point2.y , NazoriViewCommon.getPaintMoji());
                }
            }else {
                PointData point = presenter.getStartPointData();
                PointData point2 = point != null ? getDrawTextPoint(point,n) : null;
                if (point != null && presenter.isFirstPoint()) {
                    if (presenter.isLevel(1, 3)) {
                        canvas.drawCircle(point.x, point.y, getContext().getResources().getDimensionPixelSize(R.dimen.nazori_point_size), NazoriViewCommon.getPaintBluePoint());
                        canvas.drawText(String.valueOf(n + 1), point2.x, point2.y, NazoriViewCommon.getPaintMoji());
                    }
                }
            }
        }
    }

    /**
     * Places the stroke-number label beside the start point, on the side facing the frame center.
     * baseWaku is half the frame size, using integer division. Labels for n of 9 or more, which
     * read 10 and up, shift further left. For example, with mojiSize 40, baseWaku 250, n 0 and a
     * point at (300, 100), x becomes 300 - 20 = 280 and y becomes 100 + 48 = 148.
     */
    public PointData getDrawTextPoint(PointData point, int n) {
        float baseWaku = getContext().getResources().getDimensionPixelSize(R.dimen.nazoriWriteWakuSize) /2;
        float mojiSize =  getContext().getResources().getDimensionPixelSize(R.dimen.nazori_moji_size);
        PointData result = new PointData();
        float percent;
        float percent2;
        if( n >= 9) {
            percent = 1f;
            percent2 = -0.3f;
        }else{
            percent = 0.5f;
            percent2 = 0.1f;
        }

        float x;
        if(baseWaku >= point.x){
            x = point.x + (mojiSize  * (percent2));
        }else{
            x = point.x - (mojiSize * (percent));
        }
        float y;
        if(baseWaku >= point.y){
            y = point.y + (mojiSize  * 1.2f);
        }else{
            y = point.y - (mojiSize / 2);
        }
        result.setX(x);
        result.setY(y);
        return result;
    }

    @Override
    public ArrayList<Path> getPathList() {
        return pathList;
    }

    @Override
    public boolean isPainted() {
        return isPainted;
    }

    /**
     * Set category.
     * @param category category
     */
    public void setCategory(int category) {
        presenter.setCategory(category);
    }

    /**
     * なぞりデータを設定する
     * @throws IOException
     */
    public void setData(NazoriSingleTable table) throws IOException {
        // Both file names are resolved under "images/". An empty initJsonFile falls back to the
        // nazori_default_parameter string resource. If loading throws, touch input stays disabled.
        this.table = table;
        presenter.createPointData("images/" + table.strokeJsonFileName);
        String s = "images/" + (TextUtils.isEmpty(table.initJsonFile) ? getContext().getString(R.string.nazori_default_parameter) : table.initJsonFile);
        presenter.createInitJsonFile(s);
        enableOnTouchListener();
    }

    /**
     * 筆順位置を設定する
     * @param n
     */
    public void setPosition(int n){
        presenter.setPosition(n);
    }
    /**
     * Set level.
     * @param level level
     */
    public void setLevel(int level) {
        presenter.setLevel(level);
    }

    @Override
    public void judge() {
        // ここに採点表示の処理をする
        isResult = true;
        // Redraws in result mode, which recolors the strokes and hides the start-point guide.
        invalidate();
    }

    /**
     * タッチ、書き込み処理
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // table is always set here, because touch is enabled only by setData. DOWN starts and
        // stores a new Path, and MOVE extends it. UP and other actions return without invalidating
        // the view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.v("touch_test", table.name + " : DOWN");
                presenter.actionDown(x, y);
                path = new Path();
                path.moveTo(x, y);
                pathList.add(path);
                isDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.v("touch_test", table.name + " : MOVE");
                presenter.actionMove(x, y);
                path.lineTo(x, y);
                break;

            case MotionEvent.ACTION_UP:
                Log.v("touch_test", table.name + " : UP");
                presenter.actionUp(x, y);
                isDown = false;
                return true;
            default:
                return true;
        }

        // Redraws after DOWN and MOVE so the stroke follows the finger.
        invalidate();
        return true;
    }

    @Override
    public Bitmap getBitmap() {
        return bmp;
    }

    @Override
    public void invalidateView() {
        invalidate();
    }
}
