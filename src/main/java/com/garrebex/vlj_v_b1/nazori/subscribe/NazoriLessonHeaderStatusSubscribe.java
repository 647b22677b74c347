/*
 * Wraps the lookup of whether a lesson's tracing is complete in an RxJava Observable, so callers
 * can choose the thread it runs on with their own schedulers.
 */
package com.garrebex.vlj_v_b1.nazori.subscribe;

import android.content.Context;

import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;

import rx.Observable;
import rx.Subscriber;

public class NazoriLessonHeaderStatusSubscribe {

    /**
     * レッスンのなぞり書きが完了しているかを取得する
     */
    public static Observable<Boolean> request(final Context context, final String lessonId, final int searchCategory, final int searchType) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // The lookup runs again for each subscription, on the subscribing thread, and
                // emits exactly one Boolean before completing.
                subscriber.onNext(NazoriModels.getNazoriLessonHeaderStatus(context, lessonId, searchCategory, searchType));
                subscriber.onCompleted();
            }
        });
    }
}
