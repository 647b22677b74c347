/*
 * Scores a user tracing a character over reference points, stroke by stroke. createPointData and
 * convertData load the reference points into strokePointDataArray. createInitJsonFile then loads
 * the pass rules and setLevel picks one rank from them; category must be set before
 * createInitJsonFile, because it chooses which rank list is kept. The view feeds actionDown,
 * actionMove and actionUp, which mark points passed in order, record whether each stroke began and
 * ended inside the judge area, and add stray movement to minusPoint. Once nowStrokeNumber reaches
 * the stroke count, judgeProcess computes a 0 to 100 score, posts it on the bus and notifies the
 * listener.
 */
package com.garrebex.vlj_v_b1.nazori.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.nazoridata.BasePointData;
import com.garrebex.vlj_v_b1.nazori.model.nazoridata.PointData;
import com.garrebex.vlj_v_b1.nazori.model.nazoridata.StrokePointData;
import com.garrebex.vlj_v_b1.nazori.model.nazoriparameter.NazoriSingleParameter;
import com.garrebex.vlj_v_b1.nazori.model.nazoriparameter.RankParameter;
import com.garrebex.vlj_v_b1.nazori.otto.BusHolder;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriJudge;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriStart;
import com.garrebex.vlj_v_b1.nazori.utils.SizeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import net.arnx.jsonic.JSON;

public class NazoriViewPresenter {
    /**
     * 現在の筆番号
     */
    public int nowStrokeNumber = 0;
    /**
     * タッチフラグ(何らかの操作を行っているか)
     */
    public boolean isStartStroke = false;
    /**
     * 点のデータ集
     */
    public SparseArray<SparseArray<PointData>> strokePointDataArray = null;
    /**
     * 次に判定する点の番号
     */
    public int nextPoint;
    /**
     * 判定エリアの大きさ
     */
    public int judgeAreaSize = 0;
    /**
     * Set to true by judge() once a score has been computed; isJudge() does not read it, since it
     * compares the stroke counter with the stroke count.
     */
    public boolean judge;

    /// 最初と最後
    /**
     * 判定時の一つ前の点
     */
    public float prevX = -1;
    /**
     * -1 in both prevX and prevY means there is no previous sample, so calcMinusPoint records the
     * next sample without charging any distance; actionDown, actionUp and reaching the start area
     * reset them.
     */
    public float prevY = -1;

    /**
     * Per stroke number, whether the touch-down landed within judgeAreaSize of the stroke's first
     * point; only actionDown writes it, so entering the start area later during the move leaves it
     * false.
     */
    public SparseBooleanArray startPointArray = new SparseBooleanArray();
    /**
     * Per stroke number, whether the touch-up landed near the stroke's last point; written as
     * false when lastPointAreaOut was set during that stroke.
     */
    public SparseBooleanArray endPointArray = new SparseBooleanArray();
    /**
     * Set when, after every point of the stroke was passed, the finger moved outside the last
     * point's area; cleared on each actionDown.
     */
    public boolean lastPointAreaOut = false;

    /**
     * デフォルトの合否判定パラメータ
     */
    public static final String DEFAULT_JSON = "{\"ji\":[{\"rank\":1,\"range\":10,\"sep\":20,\"minus_point\":0.2},{\"rank\":2,\"range\":7,\"sep\":20,\"minus_point\":1},{\"rank\":3,\"range\":10,\"sep\":20,\"minus_point\":0.5}],\"sound\":[{\"rank\":1,\"range\":10,\"sep\":0,\"minus_point\":0}]}";
    /**
     * Rank parameters keyed by rank, filled from the ji list for category 1 or the sound list for
     * category 2, and left empty for any other category.
     */
    public SparseArray<RankParameter> judgeParameterArray;
    /**
     * Parameters for the current level, chosen by setLevel; judge() reads sep and minus_point from
     * it.
     */
    public RankParameter judgeParameter;
    /**
     * 点中割合
     */
    public double pointValue;
    /**
     * 最初と最後の点の割合
     */
    public double startEndValue;
    /**
     * マイナスポイント
     */
    public double minusPoint;

    /// メタ
    public int category;
    public int level;
    public long historyId;
    public int position;

    public final Context context;
    public final NazoriViewListener listener;

    public NazoriViewPresenter(Context context, NazoriViewListener listener) {
        this.context = context;
        this.listener = listener;

        // 筆数
        nextPoint = 0;
        nowStrokeNumber = 0;
        this.judge = false;
        this.isStartStroke = false;
        pointValue = 0;
        startEndValue = 0;
        minusPoint = 0;
    }

    /**
     * 2点間の距離の計算
     *
     * @param x     タッチされたX値
     * @param y     タッチされたY値
     * @param dataX 読み込み値のX値
     * @param dataY 読み込み値のY値
     */
    private double calcDistance(float x, float y, float dataX, float dataY) {
        // Euclidean distance in the units of the inputs, e.g. from (0,0) to (3,4) gives 5.
        float resultX = Math.abs(x - dataX);
        float resultY = Math.abs(y - dataY);
        double distance = Math.sqrt(resultY * resultY + resultX * resultX);
        Log.v("distance", " distance : " + distance + " x : " + x + " y : " + y + " dataX : " + dataX + " dataY : " + dataY);
        return distance;
    }

    /**
     * すべての筆に点判定がついた時の合否判定
     *
     * @return 0 ~ 100
     */
    private int judge() {
        // Touch input is disabled first, so the finished drawing receives no more events.
        listener.disableOnTouchListener();
        // 通っている点の取得
        int judgeCount = 0;
        // 点の総数
        int pointCount = 0;

        for (int i = 0; i < strokePointDataArray.size(); i++) {
            // 筆データ
            SparseArray<PointData> dataArray = strokePointDataArray.get(i);
            for (int ii = 0; ii < dataArray.size(); ii++) {
                PointData pointData = dataArray.get(ii);
                if (pointData.isPass) judgeCount++;
                pointCount++;
            }
        }
        Log.v("judge", "category : " + category);

        Log.v("nazori_view", "judgeParameter.getSep() : " + judgeParameter.getSep() + " judgeParameter.getMinus_point() : " + judgeParameter.getMinus_point());

        // Share of passed points, scaled to 100 - sep; e.g. with rank 1 of DEFAULT_JSON's ji list
        // (sep 20), 8 of 10 points passed gives 0.8 * 80 = 64.
        pointValue = ((float) judgeCount / pointCount) * (100 - judgeParameter.getSep());

        int cnt = countStartEndPoint(startPointArray) + countStartEndPoint(endPointArray);
        // The sep bonus is all or nothing: it is given only when the hit count equals twice the
        // stroke count, i.e. every start and end was hit, turning 64 above into 84.
        startEndValue = cnt == strokePointDataArray.size() * 2 ? judgeParameter.getSep() : 0;
        Log.v("judge", "(startCount + endCount) : " + cnt);
        // Stray travel costs minus_point per unit, e.g. 15 units at 0.2 subtract 3, giving 81; the
        // result is then clamped to 0..100 and truncated to an int.
        double score = pointValue + startEndValue - (judgeParameter.getMinus_point() * minusPoint);
        if (score > 100) {
            score = 100;
        }

        if (score < 0) {
            score = 0;
        }

        judge = true;
        return (int) score;
    }

    /**
     * なぞり率が3割未満の筆があるか
     */
    private boolean isWrongNazori() {
        // Category 2 is never reported as wrong; otherwise any stroke with under 30 percent of its
        // points passed counts, e.g. 2 of 10 is 20 percent.
        if (category == 2) return false;
        for (int i = 0; i < strokePointDataArray.size(); i++) {
            SparseArray<PointData> dataArray = strokePointDataArray.get(i);
            int judgeCount = 0;
            for (int ii = 0; ii < dataArray.size(); ii++) {
                PointData pointData = dataArray.get(ii);
                if (pointData.isPass) {
                    judgeCount++;
                }
            }
            if (((double) judgeCount / dataArray.size()) * 100.0 < 30.0) {
                return true;
            }
        }
        return false;
    }

    private float convertPoint(float point) {
        // Touch and reference coordinates both go through this division by
        // NazoriViewCommon.density before any distance is compared with judgeAreaSize.
        return point / NazoriViewCommon.density;
    }

    /**
     * 判定されるDataArrayの取得
     */
    public SparseArray<PointData> getAllPointData() {
        // Points of the stroke being drawn, or null once all strokes are done.
        return !isJudge() ? strokePointDataArray.get(getNowStrokeNumber()) : null;
    }

    /**
     * 判定処理
     */
    private void judgeProcess() {
        // Arguments are evaluated left to right, so judge() disables touch and fixes the score
        // before the wrong-stroke check runs and the listener's bitmap and path list are read.
        BusHolder.mBus.post(new NazoriJudge(position, judge(), isWrongNazori(), listener.getBitmap(), listener.getPathList()));
        listener.judge();
    }

    /**
     * 各アクションの制限
     */
    public void actionDown(float x, float y) {
        x = convertPoint(x);
        y = convertPoint(y);

        // Each stroke starts with no previous sample and no passed points, so neither stray
        // distance nor progress carries over from the last stroke.
        prevX = prevY = -1;

        nextPoint = 0;
        lastPointAreaOut = false;

        // 開始する点の設定
        if (isJudge()) {
            // A touch-down after the last stroke only runs judgement again.
            judgeProcess();
        } else {
            // 書き始め
            checkStartStroke();
            // 書き始めの点チェック
            checkStartPoint(x, y);
        }
    }

    public void actionMove(float x, float y) {
        if (isJudge()) {
            return;
        }
        x = convertPoint(x);
        y = convertPoint(y);
        float pointX = x;
        float pointY = y;

        // Until the first reference point is passed, a stroke whose touch-down missed the start
        // area is not traced: movement is charged to minusPoint until the finger reaches the start
        // point's area, and tracing begins from that sample.
        if (isFirstPoint()) {
            Log.v("test", "isFirstPoint : " + nextPoint + " / " + (getNowStrokeMaxPoint() - 1));
            if (!startPointArray.get(nowStrokeNumber)) {
                calcMinusPoint(pointX, pointY);

                if (checkStartEndPoint(pointX, pointY, getStartPointData())) {
                    prevX = prevY = -1;
                } else {
                    prevX = pointX;
                    prevY = pointY;
                    // Returning here skips pointJudge, so no point can be passed while the finger
                    // is outside the start area.
                    return;
                }
            } else {
                prevX = prevY = -1;
            }
        } else if (getNowStrokeMaxPoint() == nextPoint) {
            Log.v("test", "getNowStrokeMaxPoint() == nextPoint : " + nextPoint + " / " + (getNowStrokeMaxPoint() - 1));
            // All points are passed, so only leaving the last point's area matters now; it is
            // charged as stray distance and flagged so that checkEndPoint records a miss.
            if (!checkStartEndPoint(pointX, pointY, getLastPointData())) {
                Log.v("test", "!checkStartEndPoint(x, y, getLastPointData()");
                calcMinusPoint(pointX, pointY);
                lastPointAreaOut = true;
            }
            return;
        } else {
            Log.v("test", "else : " + nextPoint + " / " + (getNowStrokeMaxPoint() - 1));

        }
        // Reached when the start was hit or has just been entered, or when points remain to be
        // passed.
        pointJudge(pointX, pointY);
    }

    public void actionUp(float x, float y) {
        x = convertPoint(x);
        y = convertPoint(y);

        // The end check must run before nowStrokeNumber advances, because it reads the current
        // stroke's last point and records the result under that stroke's number.
        checkEndPoint(x, y);

        // Advancing past the last stroke makes isJudge() true, which triggers judgeProcess below.
        nowStrokeNumber++;
        nextPoint = 0;

        listener.invalidateView();

        if (isJudge()) {
            //　ここから判定行為の実行
            judgeProcess();
        }
        prevX = prevY = -1;
    }

    /**
     * 現在のタッチの点が文字顔に合っているかの判定
     *
     * @param x タッチされたX値
     * @param y タッチされたY値
     */
    private void pointJudge(float x, float y) {
        // 筆ベースデータが存在する場合、チェックを行う
        if (isStrokeData()) {
            checkPoint(x, y);
        }
    }

    /**
     * 文字顔点データとユーザーの一致確認
     *
     * @param x タッチされたX値
     * @param y タッチされたY値
     */
    private void checkPoint(float x, float y) {
        // Only the next expected point is compared, so points pass strictly in order and at most
        // one per sample; a sample near a later point passes nothing.
        if (!isJudge()) {
            // 筆単位のデータ
            SparseArray<PointData> strokePointDataArray = this.strokePointDataArray.get(nowStrokeNumber);
            if (nextPoint < strokePointDataArray.size()) {
                // 見本と一致するかのチェック
                PointData pointData = strokePointDataArray.get(nextPoint);
                float dataX = convertPoint(pointData.x);
                float dataY = convertPoint(pointData.y);

                double distance = calcDistance(x, y, dataX, dataY);

                // The test is strict: a distance exactly equal to judgeAreaSize is a miss.
                if (distance < judgeAreaSize) {
                    // 通過済みにする
                    pointData.isPass = true;
                    strokePointDataArray.put(nextPoint, pointData);
                    this.strokePointDataArray.put(nowStrokeNumber, strokePointDataArray);
                    nextPoint++;
                }
            }
        }
    }

    /**
     * 最初と最後の点の判定位置ずれの判定（誤差範囲による）
     */
    private boolean checkStartEndPoint(float x, float y, PointData pointData) {
        if (pointData != null) {
            float dataX = convertPoint(pointData.x);
            float dataY = convertPoint(pointData.y);

            double distance = calcDistance(x, y, dataX, dataY);

            // 座標の差分が規定値以内であれば、点を満たしているとする
            return distance < judgeAreaSize;
        }
        return false;
    }

    /**
     * 書き始めの点チェック
     */
    private void checkStartPoint(float x, float y) {
        boolean isStartPoint = checkStartEndPoint(x, y, getStartPointData());
        startPointArray.put(nowStrokeNumber, isStartPoint);
        // A missed start keeps the down position as the previous sample, so actionMove charges the
        // distance travelled from there.
        prevX = isStartPoint ? -1 : x;
        prevY = isStartPoint ? -1 : y;
    }

    /**
     * 書き終わりの点チェック
     */
    private void checkEndPoint(float x, float y) {
        if (lastPointAreaOut) {
            endPointArray.put(nowStrokeNumber, false);
        } else {
            PointData lastPointData = getLastPointData();
            endPointArray.put(nowStrokeNumber, checkStartEndPoint(x, y, lastPointData));
        }
    }

    /**
     * 書き始め
     */
    private void checkStartStroke() {
        // NazoriStart is posted only on the first touch-down after construction or clear().
        if (!isStartStroke) {
            BusHolder.mBus.post(new NazoriStart());
        }
        isStartStroke = true;
    }

    private void calcMinusPoint(float x, float y) {
        // The first sample after a reset only records its position; each later sample adds its
        // distance from the previous one, e.g. moving from (10,10) to (13,14) adds 5.
        if (prevX != -1 && prevY != -1) {
            double distance = calcDistance(x, y, prevX, prevY);
            minusPoint += distance;
        }

        prevX = x;
        prevY = y;
    }

    /**
     * 現在の筆の点数
     */
    private int getNowStrokeMaxPoint() {
        // Needs an entry for nowStrokeNumber; without one the size() call throws a
        // NullPointerException, so callers check isJudge() first.
        return strokePointDataArray.get(nowStrokeNumber).size();
    }

    /**
     * 筆データのすべての値を設定する
     */
    public void convertData(BasePointData basePointData) {
        List<StrokePointData> data = basePointData.getStrokePointData();
        // Replaces any earlier data. Strokes are keyed by their stroke number and later visited by
        // counting nowStrokeNumber up from 0, so the numbers are expected to run from 0 to n-1; a
        // repeated number overwrites the earlier stroke.
        strokePointDataArray = new SparseArray<>();
        for (StrokePointData strokePointData : data) {
            int strokeNumber = strokePointData.getStroke();
            List<PointData> pointData = strokePointData.getPointData();

            SparseArray<PointData> sparseArray = new SparseArray<>();
            int pointNumber = 0;
            for (PointData pointData2 : pointData) {
                // Each point is scaled in place from dp to px and by NazoriViewCommon.rate, and
                // its pass flag is reset; points are keyed 0..n-1 in list order.
                pointData2.x = SizeUtils.getFromDpToPx(context, pointData2.x) * NazoriViewCommon.rate;
                pointData2.y = SizeUtils.getFromDpToPx(context, pointData2.y) * NazoriViewCommon.rate;
                pointData2.isPass = false;
                sparseArray.put(pointNumber, pointData2);
                pointNumber++;
            }
            strokePointDataArray.put(strokeNumber, sparseArray);
        }
    }

    // getter-setter
    public boolean isStrokeData() {
        return strokePointDataArray != null && strokePointDataArray.size() != 0;
    }

    public int getNowStrokeNumber() {
        return nowStrokeNumber;
    }

    public PointData getLastPointData() {
        // Last point of the current stroke, or null once every stroke is done.
        if (isJudge()) return null;
        SparseArray<PointData> data = strokePointDataArray.get(nowStrokeNumber);
        return data.get(data.size() - 1);
    }

    public boolean isFirstPoint() {
        return nextPoint == 0;
    }

    public int getNazoriRankParameter() {
        return judgeAreaSize;
    }

    public int getCanvasWidth() {
        return NazoriViewCommon.width;
    }

    public int getCanvasHeight() {
        return NazoriViewCommon.height;
    }

    public PointData getStartPointData() {
        return isJudge() ? null : strokePointDataArray.get(nowStrokeNumber).get(0);
    }

    /**
     * Counts true entries under keys 0 to size-1, which matches stroke numbers counted from 0.
     */
    private int countStartEndPoint(SparseBooleanArray array) {
        int count = 0;
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Resets the stroke counters and the start flag only; pass flags, start and end results and
     * minusPoint stay as they are.
     */
    public void clear() {
        nowStrokeNumber = 0;
        nextPoint = 0;
        isStartStroke = false;
    }

    public int getLevel() {
        return level;
    }

    /**
     * True when level equals any argument; false when no arguments are given.
     */
    public boolean isLevel(int... l) {
        for (int l2 : l) {
            if (l2 == level) {
                return true;
            }
        }
        return false;
    }

    public int getCategory() {
        return category;
    }

    public int getMinusPoint() {
        // Accumulated stray distance, truncated toward zero.
        return (int) minusPoint;
    }

    public int getPointValue() {
        return (int) pointValue;
    }

    public int getStartEndValue() {
        return (int) startEndValue;
    }

    public boolean isJudge() {
        // True once nowStrokeNumber has moved past the last stroke; with no strokes loaded it is
        // true from the start.
        return strokePointDataArray.size() <= nowStrokeNumber;
    }

    /**
     * 点データのJsonファイルを読み込む
     * ファイル名が空の場合は何もしない
     */
    public void createPointData(String fileName) throws IOException {
        // A null or empty name leaves the current points unchanged.
        if (!TextUtils.isEmpty(fileName)) {
            convertData(JSON.decode(loadJson(context, fileName), BasePointData.class));
        }
    }

    /**
     * 合否判定用Jsonファイルの読み取り
     */
    public void createInitJsonFile(String fileName) {
        NazoriSingleParameter parameter;
        try {
            Log.v("nazori_view", "fileName : " + fileName);
            // An empty name uses DEFAULT_JSON directly; from here on, fileName holds JSON text
            // rather than a path.
            if (TextUtils.isEmpty(fileName)) {
                fileName = DEFAULT_JSON;
            } else {
                fileName = loadJson(context, fileName);
            }
            parameter = JSON.decode(fileName, NazoriSingleParameter.class);

        } catch (Exception e) {
            // Any failure in reading or decoding falls back to the file named by the
            // nazori_default_parameter string under images/, and if that also fails, to
            // DEFAULT_JSON.
            String defaultFileName = "images/" + context.getString(R.string.nazori_default_parameter);

            try {
                parameter = JSON.decode(loadJson(context, defaultFileName), NazoriSingleParameter.class);
            } catch (Exception ee) {
                parameter = JSON.decode(DEFAULT_JSON, NazoriSingleParameter.class);
            }
        }
        convertNazoriSingleParameter(parameter);
    }

    /**
     * Levelにより合否判定などの値配列を設定
     *
     * @param level
     */
    public void setLevel(int level) {
        this.level = level;
        // This is null when no loaded rank equals level, so level must be one of the ranks loaded
        // by createInitJsonFile.
        this.judgeParameter = judgeParameterArray.get(level);
        // The rank's range is in dp and is converted to px here; e.g. rank 2 of ji gives 7 dp.
        this.judgeAreaSize = SizeUtils.getFromDpToPx(context, judgeParameter.getRange());
        Log.v("nazori_view", "judgeAreaSize : " + judgeAreaSize);
    }

    /**
     * 文字顔カテゴリーのセット
     *
     * @param category 文字顔のカテゴリー
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void convertNazoriSingleParameter(NazoriSingleParameter parameter) {
        judgeParameterArray = new SparseArray<>();

        List<RankParameter> rankParameterArray = null;

        switch (category) {
            case 1:
                rankParameterArray = parameter.getJi();
                break;
            case 2:
                rankParameterArray = parameter.getSound();
                break;
        }

        if (rankParameterArray != null) {
            for (RankParameter data : rankParameterArray) {
                judgeParameterArray.put(data.getRank(), data);
            }
        }
    }

    private String loadJson(Context context, String filePath) throws IOException {
        BufferedReader reader = null;
        try {
            // The path is resolved against the app's internal files directory.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(context.getFilesDir(), filePath))));
            StringBuilder sb = new StringBuilder();
            String data;
            // Reading stops at the first empty line or at end of file, because readLine then
            // returns null; lines are joined without separators.
            while (!TextUtils.isEmpty(data = reader.readLine())) {
                sb.append(data);
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isWrongNazori(int stroke) {
        // Per-stroke form of the 30 percent test; unlike the private overload, it ignores category
        // and returns false for an unknown stroke.
        SparseArray<PointData> dataArray = strokePointDataArray.get(stroke);
        if (dataArray == null) {
            return false;
        }
        int judgeCount = 0;
        for (int ii = 0; ii < dataArray.size(); ii++) {
            PointData pointData = dataArray.get(ii);
            if (pointData.isPass) {
                judgeCount++;
            }
        }
        return ((double) judgeCount / dataArray.size()) * 100.0 < 30.0;
    }
}
