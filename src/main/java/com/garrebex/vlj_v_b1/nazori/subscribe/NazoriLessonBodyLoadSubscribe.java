/*
 * Loads the body rows of a lesson search for NazoriSearchLessonPresenter, keyed by int in a
 * SparseArray. The pId passed in is checked against the presenter's current processId before the
 * model query, so a load started by an older getLessonBody call returns null. request wraps this
 * in an observable that emits the rows only when non-null and always completes, so a replaced load
 * reaches no onNext.
 */
package com.garrebex.vlj_v_b1.nazori.subscribe;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.presenter.NazoriSearchLessonPresenter;
import com.garrebex.vlj_v_b1.nazori.presenter.WordSearchProcess;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class NazoriLessonBodyLoadSubscribe {

    public static SparseArray<List<Map<String, String>>> createNazoriWordDataList(Context context, List<String> lessonWordList, WordSearchProcess.SearchBase searchBase, long pId) {
        Log.v("speedTest", "Lesson start");
        if (!NazoriSearchLessonPresenter.isProcess(pId)) {
            // モデルの引数とするデータのIDが違う時に処理を抜ける
            return null;
        }

        SparseArray<List<Map<String, String>>> dataList = NazoriModels.getNazoriWordIdForLesson(context, searchBase, pId, lessonWordList);
        return dataList;
    }

    public static Observable<SparseArray<List<Map<String, String>>>> request(final Context context, final WordSearchProcess.SearchBase searchBase, final List<String> lessonWordList, final long pId) {
        Observable observable = Observable.create(new Observable.OnSubscribe<SparseArray<List<Map<String, String>>>>() {
            @Override
            public void call(Subscriber<? super SparseArray<List<Map<String, String>>>> subscriber) {

                SparseArray<List<Map<String, String>>> dataList = createNazoriWordDataList(context, lessonWordList, searchBase,  pId);

                if (dataList != null) {
                    subscriber.onNext(dataList);
                }
                subscriber.onCompleted();
            }
        });

        return observable;
    }
}
